package app.guide;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A rounded-rectangle drawable painted in up to three passes on each draw: a solid fill, an
 * optional white shine that fades top-down, and an optional stroke inset inside the edge.
 * onBoundsChange rebuilds the shine gradient for the new bounds. draw copies the current bounds
 * into one reused RectF before painting. getOutline reports the same corner radius, so
 * outline-based shadows and clipping match the painted shape.
 */
public final class RoundedDrawable extends Drawable {
    public final Paint fillPaint;
    public final Paint shinePaint;
    public final Paint strokePaint;
    public final RectF bounds;

    public final float radius;
    public final float strokeWidth;
    public final boolean hasShine;

    /** @param hasShine true to use a linear shader that results in a small shine applied to
     *                  the top of the drawable */
    public RoundedDrawable(final int fillColor, final float radius,
                           final int strokeColor, final float strokeWidth, final boolean hasShine) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.hasShine = hasShine;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(fillColor);

        // This paint has no shader until onBoundsChange supplies the gradient for the current
        // bounds.
        shinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);

        bounds = new RectF();
    }

    @Override
    public final void draw(final Canvas canvas) {
        // The RectF is reset on every draw because the stroke pass insets it; without the reset,
        // the inset would build up on each draw.
        bounds.set(getBounds());

        /* Draw fill */
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);

        /* Draw shine layer, if it exists */
        if (hasShine) {
            canvas.drawRoundRect(bounds, radius, radius, shinePaint);
        }

        /* Draw stroke */
        if (strokeWidth > 0f) {
            // A stroke is centered on its path, so insetting by half its width keeps it inside the
            // bounds; a width of 4 insets 2 on each side.
            final float halfStrokeWidth = strokeWidth / 2;
            bounds.inset(halfStrokeWidth, halfStrokeWidth);
            canvas.drawRoundRect(bounds, radius, radius, strokePaint);
        }
    }

    @Override
    public final void setAlpha(final int alpha) {
        // Only the fill's alpha changes; the shine and stroke keep their own alpha.
        fillPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {

    }

    @Override
    public final int getOpacity() {
        // Reported as translucent whatever the colors, because the rounded corners leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void getOutline(final Outline outline) {
        outline.setRoundRect(getBounds(), radius);
    }

    @Override
    public final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);

        // The gradient runs vertically from the top edge over 60% of the height, from white at
        // alpha 28 to fully transparent. With top 0 and height 100 it fades out by y=60, and CLAMP
        // keeps everything below transparent.
        final LinearGradient shineShader = new LinearGradient(
                0,
                bounds.top,
                0,
                bounds.top + 0.6f * bounds.height(),
                Color.argb(28, 255, 255, 255),
                Color.argb(0, 255, 255, 255),
                Shader.TileMode.CLAMP
        );
        shinePaint.setShader(shineShader);
    }
}
