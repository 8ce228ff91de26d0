/*
 * Builds the card shown for one episode in a horizontal list. A poster frame at the top holds a
 * corner badge, a check mark and a thin progress bar, with a one-line title and subtitle below it.
 * The card only creates and lays out empty views; the episode adapter fills the text, shows or
 * hides the check and progress views, and sets the fill width on each bind. Every card built for
 * one panel gets the same width and poster height, taken from the host's cardWidth and cardHeight.
 */
package app.guide;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.views.ViewUtils;

import com.jaltavio.app.ui.MainActivity;

public final class EpisodeCardView extends LinearLayout {
    /**
     * Child views are public final fields so the adapter can reach them directly on each bind
     * without searching the view tree.
     */
    public final DetailPanel host;
    public final ImageView poster;
    public final TextView badge;
    public final TextView check;
    /**
     * The track spans the full frame width. The fill below starts at zero width and is resized by
     * the adapter to the watched fraction of cardWidth.
     */
    public final View progressTrack;
    public final View progressFill;
    public final TextView title;
    public final TextView subtitle;

    public EpisodeCardView(DetailPanel host) {
        super(host.context);
        this.host = host;
        MainActivity context = host.context;
        ImageView posterView = new ImageView(context);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.poster = posterView;
        TextView badgeView = ViewUtils.textView(context, 12.0F, -1, 0, null, 28);
        Typeface typeface = Typefaces.medium;
        badgeView.setTypeface(typeface);
        badgeView.setBackground(ViewUtils.roundedBackground(context, 8, Color.parseColor("#B3070B12"), 4));
        badgeView.setPadding(ViewUtils.dp(context, 7), ViewUtils.dp(context, 2), ViewUtils.dp(context, 7), ViewUtils.dp(context, 2));
        this.badge = badgeView;
        // The check always holds the same check-mark glyph; later code only changes its
        // visibility.
        TextView checkView = ViewUtils.textView(context, 12.0F, -1, 0, "\u2713", 12);
        // 17 is Gravity.CENTER, which centres the glyph both horizontally and vertically.
        checkView.setGravity(17);
        checkView.setTypeface(typeface);
        // One accent colour paints both the check background and the progress fill.
        int accent = Palette.ACCENT_BLUE;
        checkView.setBackground(ViewUtils.roundedBackground(context, 10, accent, 4));
        this.check = checkView;
        View trackView = new View(context);
        trackView.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        this.progressTrack = trackView;
        View fillView = new View(context);
        fillView.setBackgroundColor(accent);
        this.progressFill = fillView;
        TextView titleView = ViewUtils.textView(context, 14.0F, -1, 0, null, 28);
        titleView.setTypeface(typeface);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.title = titleView;
        TextView subtitleView = ViewUtils.textView(context, 12.0F, Palette.TEXT_SECONDARY, 0, null, 28);
        subtitleView.setMaxLines(1);
        this.subtitle = subtitleView;
        // Orientation 1 is vertical, so the children stack as poster frame, then title, then
        // subtitle.
        this.setOrientation(1);
        // The card is focusable in both key and touch mode, so it can take focus and show the
        // focus foreground set below.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setBackground(ViewUtils.roundedBackground(context, 12, Color.parseColor("#1AFFFFFF"), 4));
        this.setForeground(new FocusHighlightDrawable(context));
        // Clipping to the background outline keeps the poster and the progress bar inside the
        // card's rounded corners.
        this.setClipToOutline(true);
        this.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        // RecyclerView.LayoutParams are used because the card is a RecyclerView item. Height -2
        // (WRAP_CONTENT) makes the card the poster height plus the text rows and their margins.
        ViewGroup.MarginLayoutParams cardParams = new RecyclerView.LayoutParams(host.cardWidth, -2);
        cardParams.setMargins(ViewUtils.dp(context, 8), ViewUtils.dp(context, 6), ViewUtils.dp(context, 8), ViewUtils.dp(context, 10));
        this.setLayoutParams(cardParams);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(this.poster, ViewUtils.frameParams(0, 0, 7));
        // 8388659 is Gravity.TOP|START, which places the badge in the top-left corner with a 6dp
        // inset.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
        badgeParams.topMargin = ViewUtils.dp(context, 6);
        badgeParams.leftMargin = ViewUtils.dp(context, 6);
        frame.addView(this.badge, badgeParams);
        // 8388661 is Gravity.TOP|END, which places the 20dp check in the top-right corner.
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(ViewUtils.dp(context, 20), ViewUtils.dp(context, 20), 8388661);
        checkParams.topMargin = ViewUtils.dp(context, 6);
        checkParams.rightMargin = ViewUtils.dp(context, 6);
        frame.addView(this.check, checkParams);
        // The track is added before the fill, so the fill draws on top of it. Both are 4dp tall
        // and sit on the bottom edge (80 is Gravity.BOTTOM).
        frame.addView(this.progressTrack, new FrameLayout.LayoutParams(-1, ViewUtils.dp(context, 4), 80));
        // The fill starts at zero width, so it shows nothing until a bind sets its width. 8388691
        // is BOTTOM|START, so it grows from the left.
        frame.addView(this.progressFill, new FrameLayout.LayoutParams(0, ViewUtils.dp(context, 4), 8388691));
        this.addView(frame, ViewUtils.linearParams(-1, host.cardHeight, 4));
        LinearLayout.LayoutParams titleParams = ViewUtils.linearParams(0, 0, 7);
        // Horizontal 10dp margins keep the text off the rounded edges of the card.
        titleParams.leftMargin = ViewUtils.dp(context, 10);
        titleParams.rightMargin = ViewUtils.dp(context, 10);
        titleParams.topMargin = ViewUtils.dp(context, 7);
        this.addView(this.title, titleParams);
        LinearLayout.LayoutParams subtitleParams = ViewUtils.linearParams(0, 0, 7);
        subtitleParams.leftMargin = ViewUtils.dp(context, 10);
        subtitleParams.rightMargin = ViewUtils.dp(context, 10);
        subtitleParams.topMargin = ViewUtils.dp(context, 1);
        // The 9dp bottom margin below the subtitle is the only space under the text.
        subtitleParams.bottomMargin = ViewUtils.dp(context, 9);
        this.addView(this.subtitle, subtitleParams);
    }
}
