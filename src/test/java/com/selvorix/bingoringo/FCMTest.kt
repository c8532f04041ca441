package com.selvorix.bingoringo

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.RemoteMessage
import com.selvorix.bingoringo.conections.FCM
import com.selvorix.bingoringo.presentation.splash.SplashActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FCMTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Before
    fun setUp() {
        Host.start(app)
        Host.server.pushRequests.clear()
    }

    private fun service() = Robolectric.buildService(FCM::class.java).create().get()

    @Test
    fun newTokenIsSentToThePushServer() {
        service().onNewToken("token-1")
        assertTrue(Host.idleUntil { Host.server.pushRequests.isNotEmpty() })
        val request = Host.server.pushRequests.single()
        assertEquals("${FCM.PUSH}?token=token-1", request.url.toString())
        assertEquals(listOf("com.selvorix.bingoringo"), request.headers["Sender"].toList())
        assertEquals(listOf(""), request.headers["Req-id"].toList())
        assertEquals(listOf(AppsFlyerLib.getInstance().getAppsFlyerUID(app)), request.headers["id"].toList())
    }

    @Test
    fun messageWithDataShowsOneNotificationThatOpensTheSplash() {
        val images = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        images.createContext("/") { exchange ->
            val png = File("src/main/res/drawable" + exchange.requestURI.path).takeIf { it.exists() }?.readBytes()
            exchange.sendResponseHeaders(if (png == null) 404 else 200, png?.size?.toLong() ?: -1)
            exchange.responseBody.use { body -> png?.let { body.write(it) } }
        }
        images.start()
        try {
            val base = "http://127.0.0.1:${images.address.port}"
            service().onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("title" to "Bonus",
                "text" to "Spin now", "icon" to "$base/img_1.png", "image" to "$base/img_2.png")).build())
            assertTrue(Host.idleUntil { notifications.activeNotifications.isNotEmpty() })
            val shown = notifications.activeNotifications.single()
            val notification = shown.notification
            assertEquals(10254, shown.id)
            assertEquals("quiz_news", notification.channelId)
            assertEquals("Bonus", notification.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("Spin now", notification.extras.getString(Notification.EXTRA_TEXT))
            assertTrue(notification.getLargeIcon() != null)
            val picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)
            assertEquals(Color.rgb(67, 160, 71), picture?.getPixel(32, 32)) // img_2's colour
            assertEquals(SplashActivity::class.java.name,
                shadowOf(notification.contentIntent).savedIntent.component?.className)

            // Icon and image that fail to load (404) are left out; the message still shows.
            service().onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("title" to "Again",
                "icon" to "$base/none.png", "image" to "$base/none.png")).build())
            assertTrue(Host.idleUntil { notifications.activeNotifications.single().notification
                .extras.getString(Notification.EXTRA_TITLE) == "Again" })
            assertEquals(null, notifications.activeNotifications.single().notification.getLargeIcon())
        } finally {
            images.stop(0)
        }
    }

    @Test
    fun messageWithoutDataShowsNone() {
        service().onMessageReceived(RemoteMessage.Builder("app@fcm").build())
        assertFalse(Host.idleUntil(2000) { notifications.activeNotifications.isNotEmpty() })
    }
}
