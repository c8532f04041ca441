package com.selvorix.bingoringo

import android.content.Intent
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.selvorix.bingoringo.presentation.game.QuizActivity
import com.selvorix.bingoringo.presentation.internet.InternetActivity
import com.selvorix.bingoringo.presentation.splash.SplashActivity
import com.selvorix.bingoringo.presentation.splash.SplashNetworkLayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.IOException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Host.start(app)

    private fun launch(readings: Int): SplashActivity = Host.launchSplash(app, readings).also {
        assertTrue(ShadowLog.getLogsForTag("fuel").isNotEmpty())
    }

    @Test
    fun deviceWithReadingsOpensTheServersPage() {
        var sent: Request? = null
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request) = Host.server.executeRequest(request.also { sent = it })
        }
        val next: Intent = shadowOf(launch(readings = 3)).nextStartedActivity
        with(SplashNetworkLayer) {
            assertEquals(setOf(FCM_TOKEN, GOOGLE_ID, INSTALL_REFERRER, TIME, ABV, SYSTEM_LOCALE, CARRIER, LOCATION, AF_ID,
                APPLICATION_PACKAGE, FACEBOOK_DEEPLINK, ACCELEROMETER_ARRAY, HOST, FINGERPRINT), sent?.headers?.keys)
        }
        assertEquals(false, sent?.executionOptions?.allowRedirects)
        assertEquals(InternetActivity::class.java.name, next.component?.className)
        assertEquals("${SplashNetworkLayer.LINK}/play/${app.packageName}?loc=${Locale.getDefault()}",
            next.getStringExtra("link"))
    }

    @Test
    fun deviceWithoutReadingsOpensTheGame() {
        val next: Intent = shadowOf(launch(readings = 0)).nextStartedActivity
        assertEquals(QuizActivity::class.java.name, next.component?.className)
    }

    @Test
    fun failedRequestOpensNothing() {
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request): Response = throw IOException("no network")
        }
        val splash = launch(readings = 3)
        assertEquals("error", ShadowLog.getLogsForTag("fuel").single().msg)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
