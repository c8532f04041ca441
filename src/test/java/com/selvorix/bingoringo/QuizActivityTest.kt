package com.selvorix.bingoringo

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selvorix.bingoringo.presentation.game.BackgroundMusicLifecycleService
import com.selvorix.bingoringo.presentation.game.BackgroundMusicService
import com.selvorix.bingoringo.presentation.game.QuizActivity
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
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuizActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Host.start(app)
        QuizActivity.COUNTER = 0
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Spin, then stop the right, middle and left columns while each spins (they start 500 ms apart;
     * the host ends an endless animation after its second cycle), which scores.
     */
    private fun playRound(game: QuizActivity) {
        listOf(400L, 300L, 400L, 300L).forEach {
            game.findViewById<View>(R.id.button).performClick()
            idle(it)
        }
    }

    private fun text(game: QuizActivity, id: Int) = game.findViewById<TextView>(id).text.toString()
    private fun middle(game: QuizActivity, id: Int) = game.findViewById<ImageView>(id).drawable
    private fun same(a: Drawable, b: Drawable) = (a as BitmapDrawable).bitmap.sameAs((b as BitmapDrawable).bitmap)

    @Test
    fun oneRoundScoresTheMiddleRow() {
        val game = Robolectric.buildActivity(QuizActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ll_logo).visibility)
        assertEquals("100", text(game, R.id.tv_score))
        val sounds = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds += shadow }

        playRound(game)
        idle(500) // each sound's player is released once it has played
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), sounds.map { it.state })

        val (a, b, c) = listOf(R.id.iv_slot_4, R.id.iv_slot_5, R.id.iv_slot_6).map { middle(game, it) }
        val change = when {
            same(a, b) && same(a, c) -> 20
            same(a, b) || same(a, c) || same(b, c) -> 10
            else -> -20
        }
        assertEquals((100 + change).toString(), text(game, R.id.tv_score))
        assertEquals(app.getString(if (change > 0) R.string.win else R.string.lose), text(game, R.id.tv_status))
        assertEquals(View.GONE, game.findViewById<View>(R.id.ll_logo).visibility)
    }

    @Test
    fun pressesStopOnlyColumnsThatSpin() {
        val screen = Robolectric.buildActivity(QuizActivity::class.java).setup()
        var game = screen.get()
        // The left column starts 1 s after the spin: a press at 900 ms leaves the round running.
        listOf(300L, 300L, 300L).forEach {
            game.findViewById<View>(R.id.button).performClick()
            idle(it)
        }
        game.findViewById<View>(R.id.button).performClick()
        assertEquals("", text(game, R.id.tv_status))
        idle(300)
        game.findViewById<View>(R.id.button).performClick()
        assertTrue(text(game, R.id.tv_status).isNotEmpty())

        // A screen recreated during a spin starts on the logo, and its first press spins.
        game.findViewById<View>(R.id.button).performClick()
        idle(300)
        screen.pause().stop().destroy()
        game = Robolectric.buildActivity(QuizActivity::class.java).setup().get()
        game.findViewById<View>(R.id.button).performClick()
        assertEquals(View.GONE, game.findViewById<View>(R.id.ll_logo).visibility)
    }

    @Test
    fun fiveLostRoundsResetToTheLogoAnd100() {
        val game = Robolectric.buildActivity(QuizActivity::class.java).setup().get()
        repeat(5) { round ->
            // The middle row ends with the top images that each column had when it started.
            listOf(R.id.iv_slot_1 to R.drawable.img_1, R.id.iv_slot_2 to R.drawable.img_2,
                R.id.iv_slot_3 to R.drawable.img_3).forEach { (slot, image) ->
                game.findViewById<ImageView>(slot).setImageResource(image)
            }
            playRound(game)
            if (round == 3) assertEquals("20", text(game, R.id.tv_score))
        }
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.ll_logo).visibility)
        assertEquals(View.GONE, game.findViewById<View>(R.id.ll_score).visibility)
        assertEquals("100", text(game, R.id.tv_score))
    }

    @Test
    fun musicPlaysOnlyWhileTheGameIsInFront() {
        val screen = Robolectric.buildActivity(QuizActivity::class.java).setup()
        val started = shadowOf(app).nextStartedService
        assertEquals(BackgroundMusicService::class.java.name, started.component?.className)
        val music = Robolectric.buildService(BackgroundMusicService::class.java, started).create().startCommand(0, 1)
        val player = BackgroundMusicLifecycleService::class.java.getDeclaredField("background")
            .apply { isAccessible = true }.get(music.get()) as android.media.MediaPlayer
        assertTrue(player.isPlaying && player.isLooping)

        screen.pause()
        assertEquals(BackgroundMusicService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        music.destroy()
        assertFalse(player.isPlaying)
    }
}
