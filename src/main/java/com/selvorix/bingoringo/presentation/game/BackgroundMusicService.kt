package com.selvorix.bingoringo.presentation.game

import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.selvorix.bingoringo.R

class BackgroundMusicService : BackgroundMusicLifecycleService() {
    override fun onBind(intent: Intent?): IBinder? {
        /* NULL LIFECYCLE METHOD */
        return null
    }

    override fun onCreate() {
        /* LIFECYCLE METHOD CONFIG */
        background = MediaPlayer.create(this, R.raw.theme)
        background.isLooping = true
    }
}
