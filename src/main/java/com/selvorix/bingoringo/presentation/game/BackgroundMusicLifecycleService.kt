package com.selvorix.bingoringo.presentation.game

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder

open class BackgroundMusicLifecycleService : Service() {
    protected lateinit var background: MediaPlayer

    override fun onBind(intent: Intent?): IBinder? {
        /* NULL LIFECYCLE METHOD */
        return null
    }

    override fun onDestroy() {
        /* SETUP LIFECYCLE METHOD */
        background.stop()
        background.release()
    }

    override fun onStart(intent: Intent?, startId: Int) {
        /* SETUP LIFECYCLE METHOD */
        background.start()
    }
}
