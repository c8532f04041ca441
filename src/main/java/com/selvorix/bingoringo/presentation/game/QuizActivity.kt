/*
 * Runs a three-column slot machine game on one screen: a single button starts all columns
 * spinning, then stops them one at a time from right to left, and the middle row is scored after
 * the last stop. COUNTER carries the step between presses. The three AnimatorSet fields hold the
 * running column animations, so the press handler and onDestroy can cancel them. animateRow builds
 * each column animation, sliding, fading and scaling the images and swapping in random drawables
 * from randomSlot on every repeat. checkLuck compares the stopped middle images, updates score and
 * returns to the intro view when the score reaches zero, while background music plays only in the
 * foreground.
 */
package com.selvorix.bingoringo.presentation.game

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selvorix.bingoringo.R
import com.selvorix.bingoringo.conections.FCMHost
import com.selvorix.bingoringo.utils.playSomeSound

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QuizActivity : AppCompatActivity() {

    /**
     * Length in milliseconds of one step of every column animation, and also how long the button
     * stays disabled after each press.
     */
    internal val animationDuration = 250L
    /**
     * Starts at 100 and is put back to 100 by invalidate; checkLuck adds 10 or 20 on a match and
     * takes away 20 on a miss.
     */
    var score = 100
    /**
     * Alpha that an incoming top image starts from before fading in, and the alpha the bottom
     * image is held at.
     */
    val initAlpha = 0f

    companion object {
        /**
         * This lives in the companion object, so it is shared across instances; onCreate sets it
         * back to 0, as a new screen has no spinning columns. Between presses it only holds 0 to 3.
         */
        var COUNTER = 0

        /**
         * Builds a client and begins an asynchronous connection, then returns at once, so the
         * client may not be connected yet when the caller gets it. Setup results are only reported
         * through the listener, where failures are logged.
         */
        suspend fun initReferrer(context: Context): InstallReferrerClient {
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Connection established
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            Log.e("Play Install Referrer", "feature not supported")
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            Log.e("Play Install Referrer", "connection error")
                            FirebaseCrashlytics.getInstance()

                        }
                    }
                }

                // Only logged; no reconnect is attempted here.
                override fun onInstallReferrerServiceDisconnected() {
                    Log.e("Play Install Referrer", "disconnected")
                }
            })
            return referrerClient
        }
    }

    override fun onResume() {
        super.onResume()
        // Music plays while this screen is in the foreground and is stopped again in onPause, so
        // each resume and pause pair starts and stops the service once.
        startService(Intent(this, BackgroundMusicService::class.java))
    }

    override fun onPause() {
        super.onPause()
        stopService(Intent(this, BackgroundMusicService::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        // Every new screen starts in the intro state, with the logo shown, the score hidden and
        // score at 100.
        invalidate()
        COUNTER = 0

        findViewById<TextView>(R.id.button).text = resources.getString(R.string.retry)
        findViewById<TextView>(R.id.tv_score).text = score.toString()

        findViewById<TextView>(R.id.button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A press that would stop a column moveColumn has not started yet does nothing.
                val spinning = when (COUNTER) {
                    1 -> thirdAnimation.isStarted
                    2 -> secondAnimation.isStarted
                    3 -> firstAnimation.isStarted
                    else -> true
                }
                if (!spinning) return
                findViewById<TextView>(R.id.button).text = resources.getString(R.string.hold)
                // Disables the button for one animation step, so rapid taps cannot skip several
                // steps at once.
                GlobalScope.launch(Dispatchers.Main) {
                    findViewById<TextView>(R.id.button).isEnabled = false
                    delay(animationDuration)
                    findViewById<TextView>(R.id.button).isEnabled = true
                }

                // Press sequence: 0 starts all columns, 1 stops the right column (slots 3, 6, 9),
                // 2 stops the middle column (2, 5, 8), and 3 stops the left column (1, 4, 7) and
                // then scores.
                when (COUNTER) {
                    0 -> {
                        startGame()
                        findViewById<TextView>(R.id.tv_status).text = ""
                    }
                    1 -> thirdAnimation.cancel()
                    2 -> secondAnimation.cancel()
                    3 -> {
                    firstAnimation.cancel()
                    checkLuck()
                }
                }

                COUNTER++

                if (COUNTER == 4) {
                    COUNTER = 0
                }
            }
        })
    }

    // Each column holds an empty, never started set until moveColumn starts it.
    var firstAnimation = AnimatorSet()
    var secondAnimation = AnimatorSet()
    var thirdAnimation = AnimatorSet()

    // Endless column animations would otherwise keep running, and hold this screen, after it is gone.
    override fun onDestroy() {
        super.onDestroy()
        firstAnimation.cancel()
        secondAnimation.cancel()
        thirdAnimation.cancel()
    }

    /**
     * Starts the columns 500 ms apart: the right one at once, the middle one after 500 ms and the
     * left one after 1000 ms. Each start replaces the matching field, so the press handler cancels
     * the set that is actually running.
     */
    private fun moveColumn() {
        GlobalScope.launch(Dispatchers.Main) {
            GlobalScope.launch(Dispatchers.Main) {
                thirdAnimation = animateRow(
                    findViewById<ImageView>(R.id.iv_slot_3),
                    findViewById<ImageView>(R.id.iv_slot_6),
                    findViewById<ImageView>(R.id.iv_slot_9)
                )
                delay(animationDuration)
            }
            // These pauses run on the outer coroutine, so they alone set the gap between column
            // starts.
            delay(500)
            GlobalScope.launch(Dispatchers.Main) {
                secondAnimation = animateRow(
                    findViewById<ImageView>(R.id.iv_slot_2),
                    findViewById<ImageView>(R.id.iv_slot_5),
                    findViewById<ImageView>(R.id.iv_slot_8)
                )
                delay(animationDuration)
            }
            delay(500)
            GlobalScope.launch(Dispatchers.Main) {
                firstAnimation = animateRow(
                    findViewById<ImageView>(R.id.iv_slot_1),
                    findViewById<ImageView>(R.id.iv_slot_4),
                    findViewById<ImageView>(R.id.iv_slot_7)
                )
                delay(animationDuration)
            }
        }
    }

    /**
     * Expects three views of one column, top to bottom; extra views are ignored. Each view runs
     * its own group of endless animators one step long, so the column looks like images rolling
     * down. The top image fades and grows into the middle spot, the middle image slides down and
     * shrinks away, and the bottom view stays invisible.
     */
    internal fun animateRow(vararg row: ImageView): AnimatorSet {

        val firstImageView = row[0]
        val secondImageView = row[1]
        val thirdImageView = row[2]

        // Starting positions are captured once, so each repeat can snap the views back before the
        // next step.
        val firstYReset = row[0].y
        val secondYReset = row[1].y
        val thirdYReset = row[2].y

        row[2].visibility = View.INVISIBLE

        // Read once here, so every later repeat below reuses these same two drawables rather than
        // the images currently shown.
        val firstImage = row[0].drawable
        val secondImage = row[1].drawable

        //First
        val animationFirstY = ValueAnimator.ofFloat(firstImageView.y, secondImageView.y).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = animationDuration
            addUpdateListener {
                firstImageView.y = it.animatedValue as Float
            }
        }

        animationFirstY.addListener(object : Animator.AnimatorListener {
            // At the end of each step the top view jumps back, turns transparent and gets a new
            // random image for the next step.
            override fun onAnimationRepeat(animation: Animator) {
                row[0].y = firstYReset
                row[0].alpha = initAlpha
                row[0].setImageDrawable(randomSlot())
            }

            // End handlers mirror the repeat handlers, so a column that ends is left in the same
            // reset layout.
            override fun onAnimationEnd(animation: Animator) {
                row[0].y = firstYReset
                row[0].alpha = initAlpha
                row[0].setImageDrawable(randomSlot())
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        val animationFirstAlpha = ValueAnimator.ofFloat(initAlpha, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = animationDuration
            addUpdateListener {
                firstImageView.alpha = it.animatedValue as Float
            }
        }

        val animationFirstScale = ValueAnimator.ofFloat(0f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = animationDuration
            addUpdateListener {
                firstImageView.scaleX = it.animatedValue as Float
                firstImageView.scaleY = it.animatedValue as Float
            }
        }


        val animationSetFirst = AnimatorSet()
        animationSetFirst.playTogether(
            animationFirstY,
            animationFirstAlpha,
            animationFirstScale
        )




        //Second
        val animationSecondY =
            ValueAnimator.ofFloat(secondImageView.y, thirdImageView.y).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                duration = animationDuration
                addUpdateListener {
                    secondImageView.y = it.animatedValue as Float
                }
            }

        // The middle view snaps back fully visible and at full size, showing the drawable the top
        // view had when this column was built.
        animationSecondY.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                row[1].y = secondYReset
                row[1].alpha = 1f
                row[1].setImageDrawable(firstImage)
                row[1].scaleX = 1f
                row[1].scaleY = 1f
            }

            override fun onAnimationEnd(animation: Animator) {
                row[1].y = secondYReset
                row[1].alpha = 1f
                row[1].setImageDrawable(firstImage)
                row[1].scaleX = 1f
                row[1].scaleY = 1f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        val animationSecondAlpha = ValueAnimator.ofFloat(1f, initAlpha).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = animationDuration
            addUpdateListener {
                secondImageView.alpha = it.animatedValue as Float
            }
        }

        // Shrinking starts a quarter step late, 62 ms with the 250 ms step, so the middle image
        // stays full size briefly as it begins to slide.
        val animationSecondScale = ValueAnimator.ofFloat(1f, 0f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            startDelay = animationDuration / 4
            duration = animationDuration
            addUpdateListener {
                secondImageView.scaleX = it.animatedValue as Float
                secondImageView.scaleY = it.animatedValue as Float
            }
        }

        val animationSetSecond = AnimatorSet()
        animationSetSecond.playTogether(
            animationSecondY,
            animationSecondAlpha,
            animationSecondScale
        )

        //Third
        val animationThirdY =
            ValueAnimator.ofFloat(thirdImageView.y, thirdImageView.y - (secondImageView.y - thirdImageView.y)).apply {
                // The bottom view's target is one gap beyond its own y. With the middle view at
                // 200 and the bottom view at 400, it moves from 400 to 400 - (200 - 400) = 600.
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                duration = animationDuration
                addUpdateListener {
                    thirdImageView.y = it.animatedValue as Float
                }
            }

        animationThirdY.addListener(object : Animator.AnimatorListener {
            // On each repeat the bottom view returns to its spot, transparent and at zero scale,
            // with the drawable the middle view had at build time.
            override fun onAnimationRepeat(animation: Animator) {
                row[2].y = thirdYReset
                row[2].alpha = initAlpha
                row[2].setImageDrawable(secondImage)
                row[2].scaleX = 0f
                row[2].scaleY = 0f
            }

            override fun onAnimationEnd(animation: Animator) {
                row[2].y = thirdYReset
                row[2].alpha = initAlpha
                row[2].setImageDrawable(secondImage)
                row[2].scaleX = 0f
                row[2].scaleY = 0f
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        // Runs from 0 to 0, so the bottom view stays fully transparent throughout, matching the
        // INVISIBLE set above.
        val animationThirdAlpha = ValueAnimator.ofFloat(0f, 0f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            duration = animationDuration / 3
            addUpdateListener {
                thirdImageView.alpha = it.animatedValue as Float
            }
        }

        val animationSetThird = AnimatorSet()
        animationSetThird.playTogether(
            animationThirdY,
            animationThirdAlpha,
        )

        // All three view groups run together as one set, so one cancel stops the whole column.
        val fullAnimationSet = AnimatorSet()
        fullAnimationSet.playTogether(
            animationSetThird,
            animationSetSecond,
            animationSetFirst
        )

        // The set is already running when returned, unless the screen is gone; the caller keeps it
        // to cancel that column.
        if (!isDestroyed) fullAnimationSet.start()

        return fullAnimationSet
    }

    /**
     * Picks one of the eleven drawables img_1 to img_11 by name, each equally likely.
     */
    private fun randomSlot(): Drawable {
        val randomSlot = (1..11).random(Random)
        val resnameString = "img_$randomSlot"
        val imageResource = resources.getIdentifier(resnameString, "drawable", packageName)
        return resources.getDrawable(imageResource)
    }

    /**
     * Hides the logo, shows the score and status, then starts the staggered spin with a roll
     * sound.
     */
    internal fun startGame() {
        playSomeSound(this, R.raw.roll)
        newGame()
        moveColumn()
    }

    /**
     * Reads the middle image of each column, slots 4, 5 and 6, after all columns have stopped. All
     * three equal gives +20, any single pair gives +10 and no match gives -20. Starting from 100,
     * five misses in a row bring the score to 0.
     */
    internal fun checkLuck() {
        val firstImage = findViewById<ImageView>(R.id.iv_slot_4).drawable
        val secondImage = findViewById<ImageView>(R.id.iv_slot_5).drawable
        val thirdImage = findViewById<ImageView>(R.id.iv_slot_6).drawable

        if ((areDrawablesIdentical(firstImage, secondImage) && areDrawablesIdentical(firstImage, thirdImage))) {
            score += 20
            win()
        } else if (areDrawablesIdentical(firstImage, secondImage)) {
            score += 10
            win()
        } else if (areDrawablesIdentical(firstImage, thirdImage)) {
            score += 10
            win()
        } else if (areDrawablesIdentical(secondImage, thirdImage)) {
            score += 10
            win()
        } else {
            score -= 20
            lose()
        }

        findViewById<TextView>(R.id.tv_score).text = score.toString()

        // At zero or below, the screen returns to the intro view with score reset to 100, so a
        // negative score is never left on display.
        if (score <= 0) {
            invalidate()
        }
    }

    /**
     * Puts the screen into the intro state: retry label, logo shown, score and status hidden, and
     * score back to 100.
     */
    private fun invalidate() {
        findViewById<TextView>(R.id.button).text = resources.getString(R.string.retry)
        findViewById<LinearLayout>(R.id.ll_logo).visibility = LinearLayout.VISIBLE
        findViewById<LinearLayout>(R.id.ll_score).visibility = LinearLayout.GONE
        findViewById<TextView>(R.id.tv_status).visibility = TextView.GONE
        score = 100
        findViewById<TextView>(R.id.tv_score).text = score.toString()
    }

    private fun newGame() {
        findViewById<LinearLayout>(R.id.ll_logo).visibility = LinearLayout.GONE
        findViewById<LinearLayout>(R.id.ll_score).visibility = LinearLayout.VISIBLE
        findViewById<TextView>(R.id.tv_status).visibility = TextView.VISIBLE
    }

    private fun lose() {
        findViewById<TextView>(R.id.tv_status).text = resources.getString(R.string.lose)
        findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.button).text = resources.getString(R.string.retry)

        playSomeSound(this, R.raw.lose)
    }

    private fun win() {
        findViewById<TextView>(R.id.tv_status).text = resources.getString(R.string.win)
        findViewById<TextView>(R.id.tv_status).setTextColor(resources.getColor(R.color.gold))
        findViewById<TextView>(R.id.button).text = resources.getString(R.string.more)

        playSomeSound(this, R.raw.win)
    }

    /**
     * Matches on a shared non-null constant state first. Otherwise it falls back to comparing the
     * rendered bitmaps pixel by pixel with sameAs.
     */
    private fun areDrawablesIdentical(drawableA: Drawable, drawableB: Drawable): Boolean {
        val constantStateA = drawableA.constantState
        val constantStateB = drawableB.constantState
        // If the drawables have constant state and it's the same or their bitmaps
        // are the same, then we consider they are equals
        return (constantStateA != null && constantStateB != null
                && constantStateA == constantStateB
                || getBitmap(drawableA).sameAs(getBitmap(drawableB)))
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size, with a size of -1 or 0 clamped to 1, so a drawable with no
     * intrinsic size yields a 1 by 1 bitmap.
     */
    private fun getBitmap(drawable: Drawable): Bitmap {
        val bitmap: Bitmap = if (drawable is BitmapDrawable) {
            return drawable.bitmap
        } else {
            // We need to convert the drawable into a bitmap
            // Force the drawable to have a size
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            Bitmap.createBitmap(
                if (width <= 0) 1 else width,
                if (height <= 0) 1 else height, Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Delegates to onBackPressed; with the empty override below, neither the back press nor this
     * handler leaves the screen.
     */
    fun onCancelButtonOnClick(view: View) {
        onBackPressed()
    }

    /**
     * Empty body: the system back press is consumed and the screen stays open.
     */
    override fun onBackPressed() {
    }

    /**
     * Holds a status that defaults to -1 and an application id, and passes the url on to the
     * FCMHost.URLModel constructor.
     */
    class NetworkAPI(var status: Int = -1, url: String? = null, var applicationId: String? = null):
        FCMHost.URLModel(url)

    /**
     * Open holder for a single mutable z value that subclasses can extend.
     */
    open class ZCoordinate(var z: Float)




}
