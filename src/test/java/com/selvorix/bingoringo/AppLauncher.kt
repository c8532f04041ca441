package com.selvorix.bingoringo

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import com.selvorix.bingoringo.presentation.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import java.io.File

/**
 * Starts the app in its host, as the launcher would: mvn test -Dtest=AppLauncher [-Daccelerometer=true].
 * Prints the screen that the splash routes to and writes target/splash.png and target/<screen>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Host.start(app)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val shake = System.getProperty("accelerometer") == "true"
        if (shake) shadowOf(sensors).addSensor(accelerometer)
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        if (shake) shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(0.2f, 9.7f, 0.4f)).build())
        snapshot(splash, "splash")
        Host.idleUntil { ShadowLog.getLogsForTag("fuel").isNotEmpty() }
        val next = shadowOf(splash).nextStartedActivity
        println("Route: " + ShadowLog.getLogsForTag("fuel").joinToString { it.msg } + ", opened " +
            (next?.component?.className ?: "nothing") + (next?.getStringExtra("link")?.let { " with link $it" } ?: ""))
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
                .setup().get()
            snapshot(screen, screen.javaClass.simpleName)
        }
    }

    private fun snapshot(activity: Activity, name: String) {
        val view: View = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }
}
