/*
 * Poster cell for the browse grid, stacking the image, a dark bottom gradient, a two-line label, a
 * favourite badge and a progress bar inside a rounded, clipped frame. Its size is fixed in its own
 * layout params, and both TileAdapter's poster sizing and setProgress read that width back.
 * Children are added in drawing order, so each one draws over the ones added before it.
 */
package app.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.views.ViewUtils;
import app.player.ListLayoutParams;

public final class TileView extends FrameLayout {
    public final ImageView image;
    public final TextView label;
    public final ImageView badge;
    public final View progress;
    public final View divider;

    public TileView(Context context, boolean featured) {
        super(context);
        this.image = new ImageView(context);
        TextView labelView = ViewUtils.textView(context, 14.0F, -1, 2, null, 20);
        labelView.setTypeface(Typefaces.medium);
        this.label = labelView;
        this.badge = new ImageView(context);
        this.progress = new View(context);
        this.divider = new View(context);
        // Featured tiles are 160×90 dp (landscape), others 116×174 dp (portrait). setProgress
        // depends on this width being a fixed pixel value.
        ListLayoutParams lp = new ListLayoutParams(ViewUtils.dp(context, featured ? 160 : 116), ViewUtils.dp(context, featured ? 90 : 174));
        ViewGroup.MarginLayoutParams m = lp;
        m.setMargins(ViewUtils.dp(context, 7), ViewUtils.dp(context, 7), ViewUtils.dp(context, 7), ViewUtils.dp(context, 9));
        this.setLayoutParams(lp);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setBackground(ViewUtils.roundedBackground(context, 12, Color.parseColor("#1AFFFFFF"), 4));
        this.setForeground(new FocusHighlightDrawable(context));
        // Clipping to the background outline keeps the image and bars inside the rounded corners.
        this.setClipToOutline(true);
        this.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        // Featured art is fitted whole with padding, plus 14 dp extra at the bottom to leave room
        // for the label. Portrait posters are cropped to fill the tile.
        this.image.setScaleType(featured ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        int padding = featured ? ViewUtils.dp(context, 20) : 0;
        this.image.setPadding(padding, padding, padding, (featured ? ViewUtils.dp(context, 14) : 0) + padding);
        this.addView(this.image, ViewUtils.frameParams(0, 0, 7));
        View shade = new View(context);
        shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, Color.parseColor("#E6000000")}));
        // The gradient covers the bottom half of the tile's pixel height, so the label stays
        // readable on bright posters.
        FrameLayout.LayoutParams shadeParams = new FrameLayout.LayoutParams(-1, lp.height / 2, 80);
        this.addView(shade, shadeParams);
        this.label.setPadding(ViewUtils.dp(context, 8), 0, ViewUtils.dp(context, 8), ViewUtils.dp(context, 8));
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(-1, -2, 80);
        this.addView(this.label, labelParams);
        this.badge.setImageDrawable(new IconDrawable(IconType.STAR_FILLED, Color.parseColor("#FFD166"), ViewUtils.dp(context, 18)));
        // 8388661 is Gravity.TOP | Gravity.END, which pins the badge 6 dp from the top right
        // corner.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewUtils.dp(context, 22), ViewUtils.dp(context, 22), 8388661);
        badgeParams.topMargin = ViewUtils.dp(context, 6);
        badgeParams.rightMargin = ViewUtils.dp(context, 6);
        this.addView(this.badge, badgeParams);
        this.divider.setBackgroundColor(Color.parseColor("#55FFFFFF"));
        // The divider is the full-width track under the bar and is added first so that the
        // progress bar draws over it.
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(-1, ViewUtils.dp(context, 4), 80);
        this.addView(this.divider, dividerParams);
        this.progress.setBackgroundColor(Palette.ACCENT_BLUE);
        // Starts at zero width at bottom start (8388691 is BOTTOM | START). setProgress gives it
        // its real width.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(0, ViewUtils.dp(context, 4), 8388691);
        this.addView(this.progress, progressParams);
    }

    public final ImageView getImage() {
        return this.image;
    }

    public final TextView getLabel() {
        return this.label;
    }

    public final ImageView getBadge() {
        return this.badge;
    }

    public final View getProgress() {
        return this.progress;
    }

    public final void setProgress(Float fraction) {
        FocusHelper.setVisible(this.divider, fraction != null);
        FocusHelper.setVisible(this.progress, fraction != null);
        if (fraction != null) {
            ViewGroup.LayoutParams lp = this.progress.getLayoutParams();
            // Width is the fraction of the tile's pixel width, truncated to an int: 0.25 of a 300
            // px tile gives 75 px.
            lp.width = (int) (fraction.floatValue() * (float) this.getLayoutParams().width);
            this.progress.setLayoutParams(lp);
            this.progress.requestLayout();
        }
    }
}
