/*
 * Lays out one focusable row with an optional icon on the left, a column holding a title and a
 * subtitle, and a value text on the right. The constructor builds this fixed layout and hides the
 * subtitle and the value. setTexts, and bind, which only calls it, fill all three texts and show
 * the subtitle or the value only when its text is non-empty. The getters expose the child views so
 * callers can style or load them further.
 */
package app.guide;

import static app.views.ViewUtils.textView;
import static app.views.ViewUtils.dp;
import static app.views.ViewUtils.linearParams;
import static app.views.ViewUtils.buttonBackground;
import static app.views.ViewUtils.column;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Reusable stacked text block: primary title + optional secondary line + optional right value. */
public final class InfoRow extends LinearLayout {
    public static final int DEFAULT = 0;

    public final TextView title;
    public final TextView subtitle;
    public final TextView value;
    public final ImageView icon;

    /**
     * @param icon whether an icon view is shown to the left.
     * @param compact smaller title text and vertical padding.
     */
    public InfoRow(Context context, boolean icon, boolean compact) {
        super(context);
        this.title = textView(context, compact ? 15f : 17f, 0, 0, null, 30);
        this.subtitle = textView(context, 13f, Palette.TEXT_SECONDARY, 0, null, 28);
        this.value = textView(context, 15f, Palette.TEXT_SECONDARY, 0, null, 28);
        // icon is null when the flag is false, so callers of getIcon must handle null.
        this.icon = icon ? new ImageView(context) : null;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackground(buttonBackground(context, 12));
        // Vertical padding is 8 dp for compact rows and 12 dp otherwise, while horizontal padding
        // stays at 14 dp.
        int v = dp(context, compact ? 8 : 12);
        setPadding(dp(context, 14), v, dp(context, 14), v);

        if (this.icon != null) {
            this.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams iconLp = linearParams(dp(context, 56), dp(context, 34), 4);
            iconLp.rightMargin = dp(context, 12);
            addView(this.icon, iconLp);
        }

        LinearLayout texts = column(context);
        texts.addView(this.title, linearParams(0, 0, 7));
        LinearLayout.LayoutParams sub = linearParams(0, 0, 7);
        sub.topMargin = dp(context, 3);
        texts.addView(this.subtitle, sub);
        // Zero width with weight 1 gives the text column all the width left after the icon and the
        // value, so long titles are confined to that space.
        addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout.LayoutParams valLp = linearParams(LayoutParams.WRAP_CONTENT, 0, 6);
        valLp.leftMargin = dp(context, 12);
        addView(this.value, valLp);
        // Both start hidden and appear only after setTexts passes non-empty text for them.
        this.subtitle.setVisibility(View.GONE);
        this.value.setVisibility(View.GONE);
    }

    public final void setTexts(CharSequence t, CharSequence sub, CharSequence val) {
        this.title.setText(t);
        // A null argument becomes empty text, and both null and zero length hide the line. For
        // example, setTexts("News", "", "12") shows the title and the value but no subtitle.
        this.subtitle.setText(sub == null ? "" : sub);
        this.subtitle.setVisibility(sub == null || sub.length() == 0 ? View.GONE : View.VISIBLE);
        this.value.setText(val == null ? "" : val);
        this.value.setVisibility(val == null || val.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public final void bind(CharSequence t, CharSequence sub, CharSequence val) { setTexts(t, sub, val); }
    public final ImageView getIcon() { return icon; }
    public final TextView getTitle() { return title; }
    public final TextView getSubtitle() { return subtitle; }
    public final TextView getValue() { return value; }
}
