package com.selvorix.bingoringo

import android.app.Application
import android.os.Looper
import com.github.kittinunf.fuel.core.FuelManager
import com.google.firebase.FirebaseApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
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
