package com.selvorix.bingoringo.conections

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer
import com.selvorix.bingoringo.utils.createNotificationForFCM

open class FCMHost : FirebaseMessagingService() {
    override fun onMessageReceived(rm: RemoteMessage) {
        /* SHOWING NOTIFICATION WHEN MESSAGE ARRIVED */
        Log.d("FCM", "From: " + rm.from)
        if (rm.data.isNotEmpty()) {
            createNotificationForFCM(this, rm)
        }
    }

    open class URLModel(var url: String? = null) : SplashNetworkLayer.Companion.NetworkSuperClass()
}
