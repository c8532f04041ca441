/*
 * Helpers that fetch the Firebase messaging token, start the Facebook SDK and fetch deferred app
 * link data, play a raw sound once, format accelerometer readings as a nested bracket string, and
 * turn an FCM data message into a posted notification. The notification path runs in one IO
 * coroutine: create the channel, load the icon and the image, apply the fixed fields, then notify.
 * The channel id "quiz_news" must match between createNotificationChannel and the builder.
 */
package com.selvorix.bingoringo.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.annotation.RawRes
import androidx.core.app.NotificationCompat
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.selvorix.bingoringo.R
import com.selvorix.bingoringo.presentation.splash.SplashActivity
import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Adds the listener to the token task, which calls it with the token or the failure when the task
 * completes.
 */
fun initFirebase(listener: OnCompleteListener<String>) {
    FirebaseMessaging.getInstance().token.addOnCompleteListener(listener)
}

fun initDeeplink(context: Context, listener: AppLinkData.CompletionHandler) {
    // The SDK is initialized on the caller's thread before the deferred fetch is launched.
    FacebookSdk.sdkInitialize(context)
    // GlobalScope ties the fetch to no lifecycle, so it keeps running after the caller is gone.
    GlobalScope.launch(Dispatchers.IO) {
        AppLinkData.fetchDeferredAppLinkData(context, listener)
    }
}

/**
 * Plays the resource once; the player is released by the completion listener after a normal end,
 * or by a catch block if setup fails.
 */
fun playSomeSound(context: Context, @RawRes res: Int) {
    val mediaPlayer = MediaPlayer()
    try {
        // The start offset and length pick the resource out of the packaged file, and use closes
        // the descriptor once the data source is set.
        context.resources.openRawResourceFd(res).use { fd ->
            mediaPlayer.setDataSource(
                fd.fileDescriptor,
                fd.startOffset,
                fd.length
            )
        }
        mediaPlayer.isLooping = false
        mediaPlayer.setOnCompletionListener { it.release() }
        // prepare is synchronous, so start can follow directly.
        mediaPlayer.prepare()
        mediaPlayer.start()
    } catch (e : Exception) {
        mediaPlayer.release()
        e.printStackTrace()
    } catch (t : Throwable) {
        mediaPlayer.release()
        t.printStackTrace()
    }
}

/**
 * Formats at most 20 readings; for example, two readings (1, 2, 3) and (4, 5, 6) give [[1, 2, 3],
 * [4, 5, 6]] with values printed by toString, and an empty list gives [].
 */
fun sensorFormatter(list : ArrayList<SplashNetworkLayer.Companion.XYZCoordinate>, launcher : Boolean = false) : String {
    // With 25 readings only the first 20 are kept.
    val coordinates = if (list.size > 20) list.take(20) else list
    Log.e("Accelerometer", coordinates.size.toString())
    try {
        var result = "["
        coordinates.forEach {
            // Adds ", " after each reading except one equal to the last.
            result += if (it != coordinates.lastOrNull()) "[${it.x}, ${it.y}, ${it.z}], " else "[${it.x}, ${it.y}, ${it.z}]"
        }
        result += "]"
        Log.e("Accelerometer", result)
        return result
    } catch (e : Exception) {
        e.printStackTrace()
        Log.e("Accelerometer", e.toString())
        return "[]"
    }
}

fun createNotificationForFCM(context : Context, rm : RemoteMessage) {
    try {
        GlobalScope.launch(Dispatchers.IO) {
            // The safe cast yields null if the service is absent, and the later nm?. calls then do
            // nothing.
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            createNotificationChannel(nm)
            val intent = Intent(context, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Request code 0 with FLAG_ONE_SHOT means the intent can be sent only once.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            val builder =
                NotificationCompat.Builder(context, "quiz_news")
            // Icon and image are downloaded on the IO dispatcher before notify, so the
            // notification appears only after both loads finish; a missing "icon" or "image" key,
            // or a load that fails, skips that step.
            getIcon(builder, rm, context)
            getImage(builder, rm, context)
            ordinaryConfigurator(builder, rm, pendingIntent)
            // The fixed id 10254 makes each new message replace the previous notification.
            nm?.notify(10254, builder.build())
        }
    } catch (e : Exception) {
        e.printStackTrace()
    }
}

/**
 * Loads the URL under the "image" key and sets it as a big picture; allowHardware(false) keeps
 * Coil from returning a hardware bitmap, and a failed load returns without setting a style.
 */
private suspend fun getImage(builder: NotificationCompat.Builder, rm: RemoteMessage, context: Context) {
    val imageUrl = rm.data["image"] ?: return
    val imageLoader = ImageLoader(context)
    val request = ImageRequest.Builder(context).data(imageUrl).allowHardware(false).build()
    val result: SuccessResult = imageLoader.execute(request) as? SuccessResult ?: return
    val drawable = result.drawable
    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture((drawable as BitmapDrawable).bitmap))
}

/**
 * Same loading steps as getImage, but reads the "icon" key and sets the bitmap as the large icon.
 */
private suspend fun getIcon(builder: NotificationCompat.Builder, rm: RemoteMessage, context: Context) {
    val imageUrl = rm.data["icon"] ?: return
    val imageLoader = ImageLoader(context)
    val request = ImageRequest.Builder(context).data(imageUrl).allowHardware(false).build()
    val result = imageLoader.execute(request) as? SuccessResult ?: return
    val drawable = result.drawable
    builder.setLargeIcon((drawable as BitmapDrawable).bitmap)
}

private fun createNotificationChannel(nm: NotificationManager?) {
    // Channels exist only from API 26; creating one again with the same id adds no duplicate.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel("quiz_news", "Quiz!", importance)
        nm?.createNotificationChannel(notificationChannel)
    }
}

private fun ordinaryConfigurator(builder: NotificationCompat.Builder, rm: RemoteMessage, pendingIntent: PendingIntent) {
    builder.setSmallIcon(R.drawable.ic_notification)
    // A missing title or text key gives an empty string.
    builder.setContentTitle(rm.data["title"] ?: "")
    builder.setContentText(rm.data["text"] ?: "")
    builder.setContentIntent(pendingIntent)
    // Priority matters on devices below API 26; newer ones use the channel importance.
    builder.priority = NotificationCompat.PRIORITY_HIGH
    builder.setAutoCancel(true)
    builder.setCategory(NotificationCompat.CATEGORY_MESSAGE)
    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    builder.setSound(defaultSoundUri)
}
