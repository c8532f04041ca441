package com.selvorix.bingoringo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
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
        val splash = Host.launchSplash(app, readings = if (System.getProperty("accelerometer") == "true") 1 else 0)
        snapshot(splash, "splash")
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
