/*
 * Shows one text tip as a timed fade sequence: after a 1000 ms delay it fades in over 500 ms,
 * stays for 2000 ms, then fades out over 500 ms and becomes gone. The fade-in's end posts the
 * shared hide runnable on the UI thread, and that runnable starts the fade-out, whose end fires
 * the finish callback. Calling showTips again cancels the whole chain for the earlier tip, and
 * doDestroy clears the callback, the pending hide and both animators so nothing fires afterwards.
 */
package com.baidu.swan.games.loading

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.baidu.swan.apps.R
import com.baidu.swan.apps.util.UiThreadUtils

@SuppressLint("SwanCommentErr")
class SwanLoadingTipsView : RelativeLayout {

    private var messageView: TextView? = null
    private var fadeInAnimator: ObjectAnimator? = null
    private var fadeOutAnimator: ObjectAnimator? = null

    /**
     * A single instance is kept so the same object that was posted can later be passed to
     * removeOnUiThread.
     */
    private val hideRunnable: Runnable = HideRunnable()

    var tipsAnimationFinishCallback: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.aiapps_games_loading_tips_view, this)
        messageView = findViewById(R.id.aiapps_games_loading_tips_message)
    }

    fun showTips(tips: String?) {
        // A null or empty tip returns at once, leaving any current tip and its animations running.
        if (tips.isNullOrEmpty()) {
            return
        }

        messageView?.text = tips

        // The view stays gone through the start delay; the fade-in's onAnimationStart makes it
        // visible.
        visibility = View.GONE
        // Listeners are dropped before cancel() because cancelling an ObjectAnimator also fires
        // onAnimationEnd, which would otherwise schedule a hide for the replaced animation. The
        // replaced tip's pending hide and fade-out go too, so they neither hide the new tip nor
        // run the finish callback for the old one.
        fadeInAnimator?.removeAllListeners()
        fadeInAnimator?.cancel()
        UiThreadUtils.removeOnUiThread(hideRunnable)
        fadeOutAnimator?.removeAllListeners()
        fadeOutAnimator?.cancel()

        fadeInAnimator = ObjectAnimator.ofFloat(
            this,
            "alpha",
            0F, 1F
        )
        fadeInAnimator?.duration = 500
        // Timeline from the call: visible at 1000 ms, fully opaque at 1500 ms, hide runs at 3500
        // ms, gone at 4000 ms.
        fadeInAnimator?.startDelay = 1000
        fadeInAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {
                UiThreadUtils.postOnUiThreadDelayed(hideRunnable, 2000)
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        fadeInAnimator?.start()
    }

    private fun fadeOut() {
        // Drops any earlier fade-out so its end cannot hide the view or run the finish callback a
        // second time.
        fadeOutAnimator?.removeAllListeners()
        fadeOutAnimator?.cancel()

        fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1F, 0F)
        fadeOutAnimator?.duration = 500
        fadeOutAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // This runs only when the fade-out ends on its own, because every cancelling path
                // removes the listeners first.
                visibility = View.GONE
                tipsAnimationFinishCallback?.let {
                    it()
                }
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        fadeOutAnimator?.start()
    }

    fun doDestroy() {
        tipsAnimationFinishCallback = null
        if (hideRunnable != null) {
            UiThreadUtils.removeOnUiThread(hideRunnable)
        }
        if (fadeInAnimator != null) {
            fadeInAnimator!!.removeAllListeners()
            fadeInAnimator!!.cancel()
            fadeInAnimator = null
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator!!.removeAllListeners()
            fadeOutAnimator!!.cancel()
            fadeOutAnimator = null
        }
    }
    /**
     * Inner so run() can reach this view's fadeOut.
     */
    private inner class HideRunnable : Runnable {
        override fun run() {
            fadeOut()
        }
    }
}
