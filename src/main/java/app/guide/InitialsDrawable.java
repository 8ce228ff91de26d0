/*
 * Placeholder image drawn as a rounded rectangle in a subtle fill with bold initials centred on
 * it, the text sized to the current bounds each time draw runs.
 */
package app.guide;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class InitialsDrawable extends Drawable {
    public final String initials;
    public final float cornerRadius;
    public final Paint backgroundPaint;
    public final Paint textPaint;
    public final RectF boundsRect;

    public InitialsDrawable(String initials, float density) {
        this.initials = initials;
        // Despite the field name this holds the display density; draw multiplies it by 4, giving a
        // 4 dp corner radius.
        this.cornerRadius = density;
        Paint paint = new Paint(1);
        paint.setColor(Palette.SUBTLE_FILL);
        this.backgroundPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(Palette.TEXT_SECONDARY);
        paint2.setTypeface(Typeface.DEFAULT_BOLD);
        paint2.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint2;
        this.boundsRect = new RectF();
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        RectF rectF = this.boundsRect;
        rectF.set(bounds);
        float f = 4;
        canvas.drawRoundRect(rectF, this.cornerRadius * f, f * this.cornerRadius, this.backgroundPaint);
        // Text size is the least of 40% of the height, 22% of the width, and the width divided by
        // 0.75 per character. For 100×60 with "AB" these are 24, 22 and 66.7, so 22.
        float height = bounds.height() * 0.4f;
        float width = bounds.width() * 0.22f;
        int width2 = bounds.width();
        int length = this.initials.length();
        // At least two characters are assumed, so a single initial is drawn no larger than two
        // would be.
        if (length < 2) {
            length = 2;
        }
        float min = Math.min(width2 / (length * 0.75f), width);
        Paint paint = this.textPaint;
        paint.setTextSize(Math.min(height, min));
        float exactCenterX = bounds.exactCenterX();
        float exactCenterY = bounds.exactCenterY();
        // Moving the baseline 0.36 of the text size below the centre puts the glyphs visually in
        // the middle.
        canvas.drawText(this.initials, exactCenterX, (paint.getTextSize() * 0.36f) + exactCenterY, paint);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the rounded corners leave transparent pixels.
        return -3;
    }

    /**
     * Alpha and colour filters are ignored; the paints keep their own colours.
     */
    @Override
    public final void setAlpha(int i) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }
}
