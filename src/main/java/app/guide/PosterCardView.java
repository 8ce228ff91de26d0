/*
 * Focusable card showing a poster with a dark bottom fade, a title, a badge in the top-left
 * corner, a star in the top-right and a thin progress track with a fill along the bottom. The flag
 * z picks a wide 196×110 dp layout with the poster fitted into the upper part, or a tall 112×168
 * dp one with the poster cropped to fill. Children are added in drawing order, so later ones lie
 * on top of the poster and fade.
 */
package app.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ListLayoutParams;
import app.views.ViewUtils;

public final class PosterCardView extends FrameLayout {
    /**
     * Pixel sizes converted from dp for this context's density.
     */
    public final int cardHeight;
    public final int cardWidth;
    public final View divider;
    public final ImageView favoriteIcon;
    public final GuideNavigator listener;
    public final ImageView poster;
    public final View progressBar;
    public final TextView subtitleView;
    public final TextView titleView;
    /** The names the adapter reads (ProgramCardAdapter): the same views as above. */
    public final View progressFill;
    public final View progressTrack;
    public final TextView badgeText;
    public final TextView titleText;
    public final GuideNavigator navigator;

    public PosterCardView(GuideNavigator guideNavigator, Context context, boolean z) {
        super(context);
        this.listener = guideNavigator;
        this.cardWidth = ViewUtils.dp(context, z ? 196 : 112);
        this.cardHeight = ViewUtils.dp(context, z ? 110 : 168);
        this.poster = new ImageView(context);
        TextView textView = ViewUtils.textView(context, z ? 13.0f : 14.0f, -1, 2, null, 20);
        textView.setTypeface(Typefaces.medium);
        this.titleView = textView;
        TextView textView2 = ViewUtils.textView(context, 11.0f, -1, 0, null, 24);
        textView2.setPadding(ViewUtils.dp(context, 7), ViewUtils.dp(context, 3), ViewUtils.dp(context, 7), ViewUtils.dp(context, 3));
        textView2.setLetterSpacing(0.06f);
        this.subtitleView = textView2;
        ImageView imageView = new ImageView(context);
        // Star drawn in a fixed yellow at 16 dp inside a 20 dp slot.
        imageView.setImageDrawable(new IconDrawable(IconType.STAR_FILLED, Color.parseColor("#FFD166"), ViewUtils.dp(context, 16)));
        this.favoriteIcon = imageView;
        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#4DFFFFFF"));
        this.divider = view;
        View view2 = new View(context);
        view2.setBackgroundColor(Palette.ACCENT_BLUE);
        this.progressBar = view2;
        // 8 dp margins on each side set the gap between neighbouring cards in a row.
        ViewGroup.MarginLayoutParams listLayoutParams = new ListLayoutParams(this.cardWidth, this.cardHeight);
        listLayoutParams.setMargins(ViewUtils.dp(context, 8), 0, ViewUtils.dp(context, 8), 0);
        setLayoutParams(listLayoutParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackground(ViewUtils.roundedBackground(context, 12, Color.parseColor("#1AFFFFFF"), 4));
        setForeground(new FocusHighlightDrawable(context));
        // Clipping to the background outline rounds the poster's corners along with the card.
        setClipToOutline(true);
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        if (z) {
            this.poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The poster gets 62% of the card height, about 68 dp of 110, inset 22 dp at the sides
            // and 10 dp from the top.
            ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-1, (int) (this.cardHeight * 0.62f), Gravity.TOP);
            layoutParams.setMargins(ViewUtils.dp(context, 22), ViewUtils.dp(context, 10), ViewUtils.dp(context, 22), 0);
            addView(this.poster, layoutParams);
        } else {
            this.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(this.poster, ViewUtils.frameParams(0, 0, 7));
        }
        View view3 = new View(context);
        // Fades from transparent to near-opaque black over the lower half so the title stays
        // readable on any poster.
        view3.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.parseColor("#F0000000")}));
        addView(view3, new FrameLayout.LayoutParams(-1, this.cardHeight / 2, Gravity.BOTTOM));
        TextView textView3 = this.titleView;
        textView3.setPadding(ViewUtils.dp(context, 9), 0, ViewUtils.dp(context, 9), ViewUtils.dp(context, 9));
        addView(textView3, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // 8388659 is Gravity.START | TOP; 8388661 below is END | TOP and 8388691 is START |
        // BOTTOM.
        ViewGroup.MarginLayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 8388659);
        layoutParams2.setMargins(ViewUtils.dp(context, 7), ViewUtils.dp(context, 7), 0, 0);
        addView(this.subtitleView, layoutParams2);
        ViewGroup.MarginLayoutParams layoutParams3 = new FrameLayout.LayoutParams(ViewUtils.dp(context, 20), ViewUtils.dp(context, 20), 8388661);
        layoutParams3.setMargins(0, ViewUtils.dp(context, 7), ViewUtils.dp(context, 7), 0);
        addView(this.favoriteIcon, layoutParams3);
        // Full-width 4 dp track, added before the fill so the fill draws over it.
        addView(this.divider, new FrameLayout.LayoutParams(-1, ViewUtils.dp(context, 4), Gravity.BOTTOM));
        // The fill starts zero wide, so no progress shows until its width is set.
        addView(this.progressBar, new FrameLayout.LayoutParams(0, ViewUtils.dp(context, 4), 8388691));
        this.progressFill = this.progressBar;
        this.progressTrack = this.divider;
        this.badgeText = this.subtitleView;
        this.titleText = this.titleView;
        this.navigator = this.listener;
    }
}
