package com.selvorix.bingoringo

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.io.IOException
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @Before
    fun setUp() = Host.start(app)

    /** Starts the splash as the launcher does and waits for its answer to be handled. */
    private fun launch(readings: Int): SplashActivity {
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        if (readings > 0) shadowOf(sensors).addSensor(accelerometer)
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        repeat(readings) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0.1f * it, 9.8f, 0.3f)).build())
        }
        assertTrue(Host.idleUntil { ShadowLog.getLogsForTag("fuel").isNotEmpty() })
        return splash
    }

    @Test
    fun deviceWithReadingsOpensTheServersPage() {
        val next: Intent = shadowOf(launch(readings = 3)).nextStartedActivity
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
