/*
 * Background that shows a rounded outline with a transparent fill only when focused, sized by
 * ViewUtils.dp (radius 12, stroke 3), and a transparent color otherwise. The empty state set is
 * added last because a StateListDrawable uses the first state that matches.
 */
package app.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import app.views.ViewUtils;

public final class FocusHighlightDrawable extends StateListDrawable {
    public FocusHighlightDrawable(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(ViewUtils.dp(context, 12));
        gradientDrawable.setStroke(ViewUtils.dp(context, 3), Color.parseColor("#E6D6E9FF"));
        gradientDrawable.setColor(0);
        addState(new int[]{android.R.attr.state_focused}, gradientDrawable);
        addState(new int[0], new ColorDrawable(0));
    }
}
