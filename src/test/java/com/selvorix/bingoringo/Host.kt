package com.selvorix.bingoringo

import android.app.Application
import android.os.Looper
import com.github.kittinunf.fuel.core.FuelManager
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubs.AppServer
import java.time.Duration

/** The phone's part: what its start-up and services would do before and around the app. */
object Host {
    val server = AppServer()

    fun start(app: Application) {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        FuelManager.instance.client = server
    }

    /** Runs the main looper in 50 ms steps until [done] holds or 15 s have passed. */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(300) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        return done()
    }
}
