/*
 * Draws a horizontal seek bar: a full-width track, a buffered bar, a gradient progress bar, an
 * optional target circle, and a thumb circle at the current position. Callers set duration,
 * position, buffered and target in milliseconds, and positionToX turns each into an x offset
 * across the view's width. The setters only store values and never invalidate, so a redraw has to
 * be requested separately.
 */
package app.guide;

import static app.views.ViewUtils.dp;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import com.jaltavio.app.ui.MainActivity;
import kotlin.ranges.RangesKt;

/** Slim rounded progress bar with a buffered layer, a thumb and an optional target marker. */
public final class PlaybackProgressBar extends View {

    public final Paint progressPaint;
    public final Paint bufferedPaint;
    public final Paint trackPaint;
    public final Paint thumbPaint;
    public final Paint targetPaint;
    public final RectF rect = new RectF();

    public long duration;
    public long position;
    public long buffered;
    public Long target;

    public PlaybackProgressBar(MainActivity activity) {
        super(activity);
        this.trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.trackPaint.setColor(0x33FFFFFF);
        this.bufferedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bufferedPaint.setColor(0x55FFFFFF);
        this.progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.thumbPaint.setColor(0xFFFFFFFF);
        this.targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.targetPaint.setColor(Palette.ACCENT_VIOLET);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The gradient spans exactly the current width, so it is rebuilt on every size change, and
        // the progress bar shows the part of it up to the bar's end.
        this.progressPaint.setShader(new LinearGradient(0f, 0f, w, 0f,
                Palette.ACCENT_BLUE, Palette.ACCENT_VIOLET, Shader.TileMode.CLAMP));
    }

    @Override
    public final void onDraw(Canvas c) {
        float h = dp(this, 5);
        float cy = getHeight() / 2f;
        float w = getWidth();
        // The bar is 5 dp tall and centred vertically, and a corner radius equal to its height
        // makes the ends fully round.
        rect.set(0, cy - h / 2, w, cy + h / 2);
        c.drawRoundRect(rect, h, h, trackPaint);
        // With zero or negative duration only the track is drawn, which also keeps positionToX
        // from dividing by zero.
        if (duration <= 0) return;
        rect.set(0, cy - h / 2, positionToX(this, w, buffered), cy + h / 2);
        c.drawRoundRect(rect, h, h, bufferedPaint);
        rect.set(0, cy - h / 2, positionToX(this, w, position), cy + h / 2);
        c.drawRoundRect(rect, h, h, progressPaint);
        // The 9 dp target circle is drawn before the 7 dp thumb, so the thumb sits on top when the
        // two overlap.
        if (target != null) c.drawCircle(positionToX(this, w, target), cy, dp(this, 9), targetPaint);
        c.drawCircle(positionToX(this, w, position), cy, dp(this, 7), thumbPaint);
    }

    /** Maps a time in ms, clamped to [0, duration], to an x offset within {@code width}. */
    public static final float positionToX(PlaybackProgressBar bar, float width, long ms) {
        // Example: with duration 600000, ms 150000 and width 800, the result is 0.25 × 800 = 200.
        // Values past the duration clamp to width, and negative values clamp to 0.
        return (float) RangesKt.coerceIn(ms, 0L, bar.duration) / (float) bar.duration * width;
    }

    public final long getPosition() { return this.position; }
    public final void setPosition(long ms) { this.position = ms; }
    public final long getDuration() { return this.duration; }
    public final void setDuration(long ms) { this.duration = ms; }
    public final long getBuffered() { return this.buffered; }
    public final void setBuffered(long ms) { this.buffered = ms; }
    public final Long getTarget() { return this.target; }
    public final void setTarget(Long t) { this.target = t; }
}
