package com.selvorix.bingoringo

import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import com.github.kittinunf.fuel.core.FuelManager
import com.google.firebase.FirebaseApp
import com.selvorix.bingoringo.presentation.splash.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import stubs.AppServer
import java.time.Duration

/** The phone's part: what its start-up and services would do before and around the app. */
object Host {
    val server = AppServer()

    fun start(app: Application) {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        ShadowChoreographer.setPaused(true) // frames follow the clock, so animations take their time
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        FuelManager.instance.client = server
    }

    /**
     * Starts the splash as the launcher does, gives the device an accelerometer with [readings] readings
     * when there are any, and waits until the server's answer is handled.
     */
    fun launchSplash(app: Application, readings: Int): SplashActivity {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        if (readings > 0) shadowOf(sensors).addSensor(accelerometer)
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        repeat(readings) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0.1f * it, 9.8f, 0.3f)).build())
        }
        idleUntil { ShadowLog.getLogsForTag("fuel").isNotEmpty() }
        return splash
    }

    /** Runs the main looper in 50 ms steps until [done] holds or [ms] have passed. */
    fun idleUntil(ms: Int = 15000, done: () -> Boolean): Boolean {
        repeat(ms / 100) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return done()
    }
}
