/*
 * Draws Media3 subtitle cues over the video. setCues swaps in a new cue list and invalidates, and
 * onDraw then paints each bitmap cue straight into its own rectangle while collecting the
 * non-blank text cues. The text is joined with newlines, centred across 80% of the view width and
 * drawn twice, a black outline pass under a white fill pass, over a translucent rounded box that
 * ends just below 90% of the height. The paints and rect are reused on every frame.
 */
package app.guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class CueOverlayView extends View {
    public final RectF rect = new RectF();

    /**
     * Flag 1 turns on anti-aliasing for the white fill text.
     */
    public final TextPaint textPaint = new TextPaint(1);

    /**
     * Flag 2 filters bitmaps when drawBitmap scales them into the cue rectangle.
     */
    public final Paint bitmapPaint = new Paint(2);

    public List cues = kotlin.collections.CollectionsKt.emptyList();
    public final Paint backgroundPaint = new Paint(1);

    public final TextPaint strokePaint = new TextPaint(1);

    public CueOverlayView(MainActivity mainActivity) {
        super(mainActivity);
        Typeface typeface = Typefaces.medium;
        this.textPaint.setColor(-1);
        this.textPaint.setTypeface(typeface);
        TextPaint textPaint = this.strokePaint;
        // The opaque black outline with round joins gives the white glyphs a dark edge on any
        // background; #66000000 is black at about 40% alpha.
        textPaint.setColor(-16777216);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTypeface(typeface);
        this.backgroundPaint.setColor(Color.parseColor("#66000000"));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        CharSequence str;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (!this.cues.isEmpty()) {
            float width = getWidth();
            float height = getHeight();
            ArrayList arrayList = new ArrayList();
            for (Object item : this.cues) {
                androidx.media3.common.text.Cue cue = (androidx.media3.common.text.Cue) item;
                Bitmap bitmap = cue.bitmap;
                if (bitmap != null) {
                    // -3.4028235E38f (-Float.MAX_VALUE) marks a value the cue leaves unset
                    float size = cue.size;
                    // Example on a 1920×1080 view: a 200×100 bitmap with size 0.5 gets drawWidth
                    // 960. With bitmapHeight unset it keeps its aspect ratio, 100 × 960 / 200 =
                    // 480. With position unset, left = (1920 − 960) / 2 = 480, and with line
                    // unset, top = 1080 × 0.85 − 480 = 438.
                    float drawWidth = size == -3.4028235E38f ? bitmap.getWidth() : size * width;
                    float bitmapHeight = cue.bitmapHeight;
                    float drawHeight = bitmapHeight == -3.4028235E38f ? (bitmap.getHeight() * drawWidth) / bitmap.getWidth() : bitmapHeight * height;
                    float position = cue.position;
                    float left = position == -3.4028235E38f ? (width - drawWidth) / 2 : position * width;
                    float line = cue.line;
                    // An unset line, or any line type but a fraction (0), puts the bitmap's bottom edge at 85%
                    // of the view height.
                    float top = (line == -3.4028235E38f || cue.lineType != 0) ? (height * 0.85f) - drawHeight : line * height;
                    int positionAnchor = cue.positionAnchor;
                    // Anchor 1 (middle) makes position the box's centre and anchor 2 (end) makes
                    // it the right edge; any other value leaves it as the left edge. The line
                    // anchor below works the same way vertically.
                    if (positionAnchor == 1) {
                        left -= drawWidth / 2;
                    } else if (positionAnchor == 2) {
                        left -= drawWidth;
                    }
                    int lineAnchor = cue.lineAnchor;
                    if (lineAnchor == 1) {
                        top -= drawHeight / 2;
                    } else if (lineAnchor == 2) {
                        top -= drawHeight;
                    }
                    this.rect.set(left, top, left + drawWidth, top + drawHeight);
                    canvas.drawBitmap(bitmap, null, this.rect, this.bitmapPaint);
                } else {
                    CharSequence charSequence = cue.text;
                    if (charSequence != null) {
                        // Blank text cues are dropped, so they add no empty line, and when every
                        // text cue is blank no background box is drawn.
                        if (kotlin.text.StringsKt.isBlank(charSequence)) {
                            str = null;
                        } else {
                            str = charSequence;
                        }
                        if (str != null) {
                            arrayList.add(str);
                        }
                    }
                }
            }
            if (arrayList.isEmpty()) {
                return;
            }
            // Text size follows the view height: on 1080 px it is about 56.2 px, which gives an
            // outline about 9 px wide.
            float textSize = height * 0.052f;
            TextPaint textPaint = this.textPaint;
            textPaint.setTextSize(textSize);
            TextPaint textPaint2 = this.strokePaint;
            textPaint2.setTextSize(textSize);
            textPaint2.setStrokeWidth(0.16f * textSize);
            String joinedText = kotlin.collections.CollectionsKt.joinToString(arrayList, "\n", "", "", -1, "...", null);
            int layoutWidth = (int) (0.8f * width);
            // Both layouts use the same text, width and centre alignment, so the outline pass
            // lines up with the fill pass.
            Layout layout = StaticLayout.Builder.obtain(joinedText, 0, joinedText.length(), textPaint, layoutWidth).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(layout, "build(...)");
            Layout layout2 = StaticLayout.Builder.obtain(joinedText, 0, joinedText.length(), textPaint2, layoutWidth).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(layout2, "build(...)");
            float widthLimit = layoutWidth;
            // originX centres the 80% layout and originY puts the layout's bottom at 90% of the
            // height; on 1920×1080 that is 192 and 972 minus the layout height.
            float originX = (width - layoutWidth) / 2;
            float originY = (height * 0.9f) - layout.getHeight();
            int lineCount = layout.getLineCount();
            float fMin = widthLimit;
            float fMax = 0.0f;
            // fMin and fMax collect the leftmost line start and the rightmost line end, so the box
            // fits the text actually drawn rather than the full layout width.
            for (int index = 0; index < lineCount; index++) {
                fMin = Math.min(fMin, layout.getLineLeft(index));
                fMax = Math.max(fMax, layout.getLineRight(index));
            }
            // Padding is 30% of the text size at the sides and half that at the top and bottom,
            // and it is also the corner radius.
            float padding = 0.3f * textSize;
            float halfPadding = 0.5f * padding;
            this.rect.set((fMin + originX) - padding, originY - halfPadding, (originX + fMax) + padding, originY + layout.getHeight() + halfPadding);
            canvas.drawRoundRect(this.rect, padding, padding, this.backgroundPaint);
            // restore undoes the translate for later drawing; the outline layout goes first so the
            // white fill covers the inner part of each stroke.
            canvas.save();
            canvas.translate(originX, originY);
            layout2.draw(canvas);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    public final void setCues(List<androidx.media3.common.text.Cue> list) {
        // Keeps the caller's list itself; an empty list makes onDraw draw nothing.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "list");
        this.cues = list;
        invalidate();
    }
}
