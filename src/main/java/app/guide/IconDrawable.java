/*
 * Draws one of a fixed set of line icons, chosen by the icon type's ordinal, using a single
 * reusable paint, path and rectangle. Every icon is laid out on a 24-unit square grid that draw
 * centres and scales into the bounds. At the start of each draw the paint is reset to the current
 * colour, the combined alpha, a 1.9-unit stroke and stroke style. A case switches to filled
 * painting with useFilledPaint only after drawing its outlines. The colour field can be changed
 * from outside, after which invalidateSelf must be called for the change to show.
 */
package app.guide;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.Iterator;
import java.util.List;

public final class IconDrawable extends Drawable {
    /**
     * Reported as both intrinsic width and height, so the icon asks for a square of this many
     * pixels.
     */
    public final int intrinsicSize;
    public final Paint paint;
    /**
     * path and rect are scratch objects shared by the cases; each case resets or sets them before
     * use, so no shape carries over between draws.
     */
    public final Path path;
    public final RectF rect;
    public final IconType icon;
    /**
     * Read at every draw; callers that change it must invalidate the drawable.
     */
    public int color;
    /**
     * Kept apart from the paint's alpha because draw overwrites the paint alpha through setColor
     * and then reapplies this value.
     */
    private int drawableAlpha = 255;

    /**
     * Throws at once for a null icon; the paint is anti-aliased (flag 1) with round caps and joins
     * so strokes end smoothly at small sizes.
     */
    public IconDrawable(IconType icon, int color, int intrinsicSize) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(icon, "icon");
        this.icon = icon;
        this.color = color;
        this.intrinsicSize = intrinsicSize;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
        this.path = new Path();
        this.rect = new RectF();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.drawableAlpha = alpha;
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, telling callers the icon has see-through areas around its
        // strokes.
        return -3;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.intrinsicSize;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.intrinsicSize;
    }

    // Switches the paint to a thin filled stroke for solid shapes.
    public final void useFilledPaint() {
        // The style and width set here stay on the shared paint until the next draw resets them,
        // so every later shape in the same case is filled.
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(1.2f);
    }

    @Override
    public final void draw(Canvas canvas) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        Rect bounds = getBounds();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bounds, "getBounds(...)");
        // Icons are designed on a 24x24 grid, centered and scaled into the bounds.
        float scale = Math.min(bounds.width(), bounds.height()) / 24.0f;
        canvas.save();
        // Offsets centre the grid: for 48x36 bounds the scale is 36/24 = 1.5 and the grid spans
        // 36x36, so it is shifted 6 right and 0 down.
        canvas.translate(bounds.left + ((bounds.width() - (24 * scale)) / 2), bounds.top + ((bounds.height() - (24 * scale)) / 2));
        canvas.scale(scale, scale);
        this.paint.setColor(this.color);
        // setColor has just reset the alpha to the colour's own, so multiplying by the drawable
        // alpha never compounds across draws; colour alpha 255 with drawable alpha 128 gives
        // 255*128/255 = 128.
        this.paint.setAlpha((this.paint.getAlpha() * this.drawableAlpha) / 255);
        // Stroke width is in grid units and scales with the icon; it and the style are restored
        // here because useFilledPaint and case 5 change them on the shared paint.
        this.paint.setStrokeWidth(1.9f);
        this.paint.setStyle(Paint.Style.STROKE);
        // Shared centre coordinate for the three-value lists in cases 3, 12 and 20.
        Float middle = 12.0f;
        // Cases follow the enum's declaration order, so reordering or inserting IconType constants
        // changes which shape each type gets.
        switch (this.icon.ordinal()) {
            case 0:
                // A pitched roof, then walls, then a door, as three subpaths of one stroked path.
                this.path.reset();
                this.path.moveTo(3.5f, 11.2f);
                this.path.lineTo(12.0f, 4.0f);
                this.path.lineTo(20.5f, 11.2f);
                this.path.moveTo(6.0f, 9.6f);
                this.path.lineTo(6.0f, 20.0f);
                this.path.lineTo(18.0f, 20.0f);
                this.path.lineTo(18.0f, 9.6f);
                this.path.moveTo(10.0f, 20.0f);
                this.path.lineTo(10.0f, 14.5f);
                this.path.lineTo(14.0f, 14.5f);
                this.path.lineTo(14.0f, 20.0f);
                canvas.drawPath(this.path, this.paint);
                break;
            case 1:
                // A circle with a diagonal handle leaving its lower right.
                canvas.drawCircle(10.5f, 10.5f, 6.5f, this.paint);
                canvas.drawLine(15.5f, 15.5f, 20.5f, 20.5f, this.paint);
                break;
            case 2:
                // A rounded frame and a base line in stroke, then a filled triangle inside the
                // frame.
                this.rect.set(3.0f, 5.0f, 21.0f, 17.0f);
                canvas.drawRoundRect(this.rect, 2.5f, 2.5f, this.paint);
                canvas.drawLine(8.0f, 20.5f, 16.0f, 20.5f, this.paint);
                useFilledPaint();
                this.path.reset();
                this.path.moveTo(10.5f, 8.3f);
                this.path.lineTo(15.0f, 11.0f);
                this.path.lineTo(10.5f, 13.7f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 3:
                this.rect.set(3.5f, 4.0f, 20.5f, 20.0f);
                canvas.drawRoundRect(this.rect, 2.5f, 2.5f, this.paint);
                canvas.drawLine(8.0f, 4.0f, 8.0f, 20.0f, this.paint);
                canvas.drawLine(16.0f, 4.0f, 16.0f, 20.0f, this.paint);
                // Each of y = 8, 12 and 16 gets a short rung on both the left and the right
                // border.
                Iterator rows = ((List) kotlin.collections.ArraysKt.asList(new Float[]{Float.valueOf(8.0f), middle, Float.valueOf(16.0f)})).iterator();
                while (rows.hasNext()) {
                    float y = ((Number) rows.next()).floatValue();
                    canvas.drawLine(3.5f, y, 8.0f, y, this.paint);
                    canvas.drawLine(16.0f, y, 20.5f, y, this.paint);
                }
                break;
            case 4:
                // A rounded rectangle with an L-shaped line above and to its right, and one more
                // line above that.
                this.rect.set(3.0f, 8.0f, 17.0f, 20.0f);
                canvas.drawRoundRect(this.rect, 2.0f, 2.0f, this.paint);
                canvas.drawLine(6.5f, 5.5f, 19.0f, 5.5f, this.paint);
                canvas.drawLine(19.5f, 5.5f, 19.5f, 16.0f, this.paint);
                canvas.drawLine(9.0f, 3.0f, 21.5f, 3.0f, this.paint);
                break;
            case 5:
                canvas.drawCircle(12.0f, 12.0f, 3.2f, this.paint);
                canvas.drawCircle(12.0f, 12.0f, 7.0f, this.paint);
                this.paint.setStrokeWidth(2.6f);
                for (int i = 0; i < 8; i++) {
                    double radians = Math.toRadians(i * 45.0d);
                    float cos = (float) Math.cos(radians);
                    float sin = (float) Math.sin(radians);
                    canvas.drawLine(12 + (7.6f * cos), 12 + (7.6f * sin), 12 + (9.6f * cos), 12 + (9.6f * sin), this.paint);
                }
                break;
            case 6:
            case 7:
                // Both star types share the geometry; only STAR_FILLED is filled, and the other
                // stays an outline.
                if (this.icon == IconType.STAR_FILLED) {
                    useFilledPaint();
                }
                this.path.reset();
                // Five-pointed star: alternating outer and inner points.
                for (int i = 0; i < 10; i++) {
                    // Even points are tips at radius 9.5 and odd points notches at 4, stepping 36
                    // degrees from -90; i = 0 gives (12, 12.6 - 9.5) = (12, 3.1), the top tip, and
                    // the centre sits at y 12.6 rather than 12.
                    float radius = i % 2 == 0 ? 9.5f : 4.0f;
                    double radians = Math.toRadians(((i * 36) + (-90)) * 1.0d);
                    float x = (((float) Math.cos(radians)) * radius) + 12;
                    float y = 12.6f + (radius * ((float) Math.sin(radians)));
                    if (i == 0) {
                        this.path.moveTo(x, y);
                    } else {
                        this.path.lineTo(x, y);
                    }
                }
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 8:
                // A solid triangle pointing right.
                useFilledPaint();
                this.path.reset();
                this.path.moveTo(7.0f, 4.5f);
                this.path.lineTo(19.5f, 12.0f);
                this.path.lineTo(7.0f, 19.5f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 9:
                this.rect.set(4.5f, 4.5f, 19.5f, 19.5f);
                // A 300-degree arc from -60 leaves a 60-degree gap at the upper right, where the
                // filled triangle below sits.
                canvas.drawArc(this.rect, -60.0f, 300.0f, false, this.paint);
                useFilledPaint();
                this.path.reset();
                this.path.moveTo(16.2f, 2.8f);
                this.path.lineTo(20.2f, 6.6f);
                this.path.lineTo(15.0f, 7.6f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 10:
                // A circle with two hands from the centre, one straight up and one down to the
                // right.
                canvas.drawCircle(12.0f, 12.0f, 8.5f, this.paint);
                canvas.drawLine(12.0f, 12.0f, 12.0f, 7.0f, this.paint);
                canvas.drawLine(12.0f, 12.0f, 15.5f, 14.0f, this.paint);
                break;
            case 11:
                // A dome built from two cubic halves over straight sides, closed along a flared
                // base, with a short line centred below it.
                this.path.reset();
                this.path.moveTo(6.0f, 17.0f);
                this.path.lineTo(6.0f, 11.0f);
                this.path.cubicTo(6.0f, 7.0f, 9.0f, 5.0f, 12.0f, 5.0f);
                this.path.cubicTo(15.0f, 5.0f, 18.0f, 7.0f, 18.0f, 11.0f);
                this.path.lineTo(18.0f, 17.0f);
                this.path.lineTo(20.0f, 18.5f);
                this.path.lineTo(4.0f, 18.5f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                canvas.drawLine(10.5f, 21.0f, 13.5f, 21.0f, this.paint);
                break;
            case 12:
                // Three rows at y = 7, 12 and 17, each a line with a tiny circle at x 5 that the
                // 1.9 stroke turns into a solid dot.
                Iterator lines = ((List) kotlin.collections.ArraysKt.asList(new Float[]{Float.valueOf(7.0f), middle, Float.valueOf(17.0f)})).iterator();
                while (lines.hasNext()) {
                    float y = ((Number) lines.next()).floatValue();
                    canvas.drawLine(9.0f, y, 20.0f, y, this.paint);
                    canvas.drawCircle(5.0f, y, 0.6f, this.paint);
                }
                break;
            case 13:
                // Two strokes meeting at (10, 17.5) to form a check mark.
                canvas.drawLine(5.0f, 12.5f, 10.0f, 17.5f, this.paint);
                canvas.drawLine(10.0f, 17.5f, 19.5f, 7.0f, this.paint);
                break;
            case 14:
            case 15:
                // BACK10 and its pair are mirror images about x = 12: BACK10 sweeps 230 degrees
                // clockwise from 200 and the other sweeps 230 counterclockwise from -20, and the
                // triangle points swap x for 24 - x (3 with 21, 8 with 16, 5 with 19).
                boolean back = this.icon == IconType.BACK10;
                this.rect.set(4.5f, 4.5f, 19.5f, 19.5f);
                canvas.drawArc(this.rect, back ? 200.0f : -20.0f, back ? 230.0f : -230.0f, false, this.paint);
                useFilledPaint();
                this.path.reset();
                if (back) {
                    this.path.moveTo(3.0f, 7.0f);
                    this.path.lineTo(8.0f, 6.0f);
                    this.path.lineTo(5.0f, 10.5f);
                } else {
                    this.path.moveTo(21.0f, 7.0f);
                    this.path.lineTo(16.0f, 6.0f);
                    this.path.lineTo(19.0f, 10.5f);
                }
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 16:
                this.path.reset();
                // Two subpaths: a horizontal line curving down at its right end, and an arrowhead
                // at its left end through (9, 6.5), (4.5, 11) and (9, 15.5).
                this.path.moveTo(4.5f, 11.0f);
                this.path.lineTo(15.0f, 11.0f);
                this.path.cubicTo(18.5f, 11.0f, 20.0f, 13.2f, 20.0f, 16.5f);
                this.path.moveTo(9.0f, 6.5f);
                this.path.lineTo(4.5f, 11.0f);
                this.path.lineTo(9.0f, 15.5f);
                canvas.drawPath(this.path, this.paint);
                break;
            case 17:
                useFilledPaint();
                // Subtracting the second circle from the first with Path.op leaves a crescent;
                // these paths are built fresh on each draw instead of using the shared path.
                Path.Direction direction = Path.Direction.CW;
                Path path = new Path();
                path.addCircle(11.5f, 12.5f, 8.0f, direction);
                Path path2 = new Path();
                path2.addCircle(16.5f, 8.5f, 6.8f, direction);
                path.op(path2, Path.Op.DIFFERENCE);
                canvas.drawPath(path, this.paint);
                break;
            case 18:
                this.path.reset();
                // A closed outline of a small box flaring wider to its right, followed by two arcs
                // of growing size spanning -50 to 50 degrees on the right side.
                this.path.moveTo(3.5f, 9.5f);
                this.path.lineTo(7.5f, 9.5f);
                this.path.lineTo(12.0f, 5.5f);
                this.path.lineTo(12.0f, 18.5f);
                this.path.lineTo(7.5f, 14.5f);
                this.path.lineTo(3.5f, 14.5f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                this.rect.set(11.0f, 8.0f, 18.0f, 16.0f);
                canvas.drawArc(this.rect, -50.0f, 100.0f, false, this.paint);
                this.rect.set(11.0f, 4.5f, 21.5f, 19.5f);
                canvas.drawArc(this.rect, -50.0f, 100.0f, false, this.paint);
                break;
            case 19:
                // A rounded frame with two horizontal lines, a full-height vertical at x 8 and a
                // short vertical at x 14 in the middle band.
                this.rect.set(3.0f, 5.0f, 21.0f, 19.0f);
                canvas.drawRoundRect(this.rect, 2.5f, 2.5f, this.paint);
                canvas.drawLine(3.0f, 9.7f, 21.0f, 9.7f, this.paint);
                canvas.drawLine(3.0f, 14.3f, 21.0f, 14.3f, this.paint);
                canvas.drawLine(8.0f, 5.0f, 8.0f, 19.0f, this.paint);
                canvas.drawLine(14.0f, 9.7f, 14.0f, 14.3f, this.paint);
                break;
            case 20:
                useFilledPaint();
                // Three filled dots on the middle row, at x = 5.5, 12 and 18.5.
                Iterator dots = ((List) kotlin.collections.ArraysKt.asList(new Float[]{Float.valueOf(5.5f), middle, Float.valueOf(18.5f)})).iterator();
                while (dots.hasNext()) {
                    canvas.drawCircle(((Number) dots.next()).floatValue(), 12.0f, 1.7f, this.paint);
                }
                break;
            case 21:
                // The inner save and restore confine the -45 degree rotation to these two rounded
                // rectangles and keep the save stack balanced for the final restore.
                canvas.save();
                canvas.rotate(-45.0f, 12.0f, 12.0f);
                this.rect.set(2.5f, 8.5f, 12.5f, 15.5f);
                canvas.drawRoundRect(this.rect, 3.5f, 3.5f, this.paint);
                this.rect.set(11.5f, 8.5f, 21.5f, 15.5f);
                canvas.drawRoundRect(this.rect, 3.5f, 3.5f, this.paint);
                canvas.restore();
                break;
            case 22:
                useFilledPaint();
                // Two filled vertical bars, each 3.5 units wide.
                this.rect.set(6.5f, 5.0f, 10.0f, 19.0f);
                canvas.drawRoundRect(this.rect, 1.0f, 1.0f, this.paint);
                this.rect.set(14.0f, 5.0f, 17.5f, 19.0f);
                canvas.drawRoundRect(this.rect, 1.0f, 1.0f, this.paint);
                break;
            case 23:
                useFilledPaint();
                this.path.reset();
                // A filled right-pointing triangle, then a filled bar at its tip.
                this.path.moveTo(5.0f, 5.0f);
                this.path.lineTo(15.0f, 12.0f);
                this.path.lineTo(5.0f, 19.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                this.rect.set(16.5f, 5.0f, 19.5f, 19.0f);
                canvas.drawRoundRect(this.rect, 1.0f, 1.0f, this.paint);
                break;
            case 24:
                this.rect.set(3.0f, 5.0f, 21.0f, 19.0f);
                // A rounded frame with two rows of short dashes inside.
                canvas.drawRoundRect(this.rect, 3.0f, 3.0f, this.paint);
                canvas.drawLine(6.5f, 11.5f, 10.5f, 11.5f, this.paint);
                canvas.drawLine(13.0f, 11.5f, 17.5f, 11.5f, this.paint);
                canvas.drawLine(6.5f, 15.0f, 14.5f, 15.0f, this.paint);
                canvas.drawLine(16.5f, 15.0f, 17.5f, 15.0f, this.paint);
                break;
            case 25:
                this.rect.set(3.0f, 5.0f, 21.0f, 19.0f);
                // A frame with bands at the top and bottom, then a small filled triangle in the
                // middle band.
                canvas.drawRoundRect(this.rect, 2.5f, 2.5f, this.paint);
                canvas.drawLine(3.0f, 8.5f, 21.0f, 8.5f, this.paint);
                canvas.drawLine(3.0f, 15.5f, 21.0f, 15.5f, this.paint);
                useFilledPaint();
                this.path.reset();
                this.path.moveTo(10.5f, 10.0f);
                this.path.lineTo(14.0f, 12.0f);
                this.path.lineTo(10.5f, 14.0f);
                this.path.close();
                canvas.drawPath(this.path, this.paint);
                break;
            case 26:
                this.rect.set(5.0f, 10.5f, 19.0f, 20.5f);
                canvas.drawRoundRect(this.rect, 2.5f, 2.5f, this.paint);
                this.rect.set(8.0f, 4.0f, 16.0f, 13.0f);
                // Start 180 with a 180-degree sweep draws the upper half of the oval, because
                // angles run clockwise with y growing downward; the two short lines join it to the
                // rectangle below.
                canvas.drawArc(this.rect, 180.0f, 180.0f, false, this.paint);
                canvas.drawLine(8.0f, 8.5f, 8.0f, 10.5f, this.paint);
                canvas.drawLine(16.0f, 8.5f, 16.0f, 10.5f, this.paint);
                canvas.drawLine(12.0f, 14.5f, 12.0f, 16.5f, this.paint);
                break;
            case 27:
                // A circle with a horizontal bar across its centre.
                canvas.drawCircle(12.0f, 12.0f, 8.5f, this.paint);
                canvas.drawLine(8.0f, 12.0f, 16.0f, 12.0f, this.paint);
                break;
            case 28:
                // Two horizontal arrows: the upper one points right with its head at (18, 8), and
                // the lower one points left with its head at (6, 16).
                canvas.drawLine(5.0f, 8.0f, 18.0f, 8.0f, this.paint);
                canvas.drawLine(15.0f, 5.0f, 18.0f, 8.0f, this.paint);
                canvas.drawLine(15.0f, 11.0f, 18.0f, 8.0f, this.paint);
                canvas.drawLine(19.0f, 16.0f, 6.0f, 16.0f, this.paint);
                canvas.drawLine(9.0f, 13.0f, 6.0f, 16.0f, this.paint);
                canvas.drawLine(9.0f, 19.0f, 6.0f, 16.0f, this.paint);
                break;
            default:
                // An ordinal with no case, such as one from a newly added enum constant, throws
                // here instead of drawing nothing.
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // Undoes the translate and scale, returning the canvas to its state before draw.
        canvas.restore();
    }
}
