/*
 * Feeds each animated colour into the home screen gradient. The start colour is set to alpha 85 of
 * 255 and the end stays transparent, so the tint fades out.
 */
package app.guide

import android.animation.ValueAnimator
import android.graphics.Color

class GradientColorListener(private val owner: HomeScreen) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val color = animation.animatedValue as Int
        owner.gradientBackground.colors = intArrayOf(
            Color.argb(85, Color.red(color), Color.green(color), Color.blue(color)),
            Color.TRANSPARENT
        )
    }
}
