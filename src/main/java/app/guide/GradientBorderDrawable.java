/*
 * Draws a rounded rectangle filled with a diagonal gradient from the palette's background colour
 * to its stroke colour, outlined by a stroke in the palette's glow colour. The gradient is rebuilt
 * in onBoundsChange, so the fill has no shader until bounds are first set. draw reuses one RectF
 * instead of allocating a new one per frame.
 */
package app.guide;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class GradientBorderDrawable extends Drawable {
    public final AccentPalette colors;
    public final float radius;
    public final float strokeWidth;
    public final RectF rect;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public GradientBorderDrawable(float radius, float strokeWidth, AccentPalette colors) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the rounded corners.
        this.fillPaint = new Paint(1);
        Paint stroke = new Paint(1);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(strokeWidth);
        stroke.setColor(colors.glow);
        this.strokePaint = stroke;
        this.rect = new RectF();
    }

    @Override
    public void draw(Canvas canvas) {
        this.rect.set(this.getBounds());
        canvas.drawRoundRect(this.rect, this.radius, this.radius, this.fillPaint);
        RectF inner = this.rect;
        int divisor = 2;
        // Insetting by half the stroke width keeps the stroke, which is centred on its path,
        // inside the bounds. For example, a 4 px stroke gives a 2 px inset on each side.
        inner.inset(this.strokeWidth / (float) divisor, this.strokeWidth / (float) divisor);
        canvas.drawRoundRect(this.rect, this.radius, this.radius, this.strokePaint);
    }

    @Override
    public int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because the rounded corners leave transparent pixels.
        return -3;
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline uses the full bounds and the same radius, so outline clipping matches the
        // filled shape.
        outline.setRoundRect(this.getBounds(), this.radius);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        LinearGradient gradient = new LinearGradient((float) bounds.left, (float) bounds.top, (float) bounds.right, (float) bounds.bottom, this.colors.background, this.colors.stroke, Shader.TileMode.CLAMP);
        this.fillPaint.setShader(gradient);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha is applied only to the fill; the stroke keeps its own alpha.
        this.fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
    }
}
