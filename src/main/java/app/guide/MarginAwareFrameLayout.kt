package app.guide

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * FrameLayout that measures each child against the parent width less padding and margins, leaving the
 * child's height unconstrained.
 */
class MarginAwareFrameLayout(context: Context) : FrameLayout(context) {
    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int,
    ) {
        val lp = child.layoutParams as ViewGroup.MarginLayoutParams
        // Width subtracts padding, both margins and widthUsed; height is UNSPECIFIED with size 0,
        // so heightUsed and the parent height never limit the child.
        child.measure(
            getChildMeasureSpec(
                parentWidthMeasureSpec,
                paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed,
                lp.width,
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
    }
}
