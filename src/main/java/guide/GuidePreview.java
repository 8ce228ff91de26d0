/*
 * Draws a TV programme grid on one custom view and turns remote-control keys into movement through
 * it. The channel list and the favourite and reminder sets arrive through setters. Each row's
 * programmes are read from the ChannelPager pages on every draw, so a row shows whatever its page
 * holds at that moment. Two shared times drive the grid: windowStart is the focused moment on the
 * focused row, and timelineStart is the left edge of the drawn two-hour axis. seekProgramme and
 * setFocusedRow move the first and drag the second along, then redraw and report the new focus to
 * the GuideController listener. Select keys act only on key-up, after onKeyLongPress has had its
 * chance to claim the press.
 */
package guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

import app.common.Callback;
import app.catalog.ChannelRecord;
import com.jaltavio.app.ui.MainActivity;
import app.stream.LruCache2;
import app.stream.Strings;
import controller.GuideController;
import app.epg.Programme;
import app.player2.ChannelFailed;
import app.player2.Idle;
import app.player2.LivePlayer;
import app.player2.PlayerState;
import app.sync.ChannelActionCoroutine;
import app.util.ListAccess;
import app.views.ViewUtils;
import app.xtream.Account;
import app.guide.*;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Programme grid: channels down the side, a time axis along the top, a now-line, progress on
 * the airing programme and the focused cell highlighted. It also handles D-pad navigation
 * through the grid, moving the focused time from programme to programme.
 */
public final class GuidePreview extends View {
    /**
     * Rows of the grid, each cast to ChannelRecord, in display order; focusedIndex and topRow are
     * indexes into this list.
     */
    public List channels = CollectionsKt.emptyList();
    /**
     * Matched against ChannelRecord.favoriteKey() to put the star in front of a channel's name.
     */
    public Set favourites = SetsKt.emptySet();
    /**
     * Entries have the form favoriteKey + "|" + programme start in seconds; onDraw uses the same
     * form to place the bell, and onKeyUp uses it to label the reminder menu option.
     */
    public Set reminders = SetsKt.emptySet();
    // Bell for reminders and restart mark for catch-up, drawn on programme blocks.
    public final IconDrawable recordIcon = new IconDrawable(IconType.BELL, Palette.WARNING_AMBER, ViewUtils.dp(this, 14));
    public final IconDrawable restartIcon = new IconDrawable(IconType.RESTART, Palette.ACCENT_BLUE, ViewUtils.dp(this, 14));
    public final LogoCache logoCache;
    public GuideListener listener;
    public boolean longPressHandled;

    /** The channel whose stream is playing — marked with a left edge. */
    public final void setPlaying(long accId) {
        playingId = accId;
        invalidate();
    }

    /**
     * Compared with ChannelRecord.id in onDraw; the initial -1 marks no row until setPlaying is
     * called.
     */
    public long playingId = -1;
    public ChannelPager data;
    public boolean showNumbers = true;

    /**
     * focusedIndex is the highlighted row and topRow is the first row drawn below the header;
     * setFocusedRow and setChannelsAndFocus keep topRow within 0..channels.size() minus the
     * visible row count.
     */
    public int focusedIndex, topRow;
    public static final int START = 0;
    // Width of the visible timeline, in seconds.
    public final long windowDuration = 7200L;
    /**
     * The focused moment in UTC seconds, not the left edge of the drawing:
     * programmeAt(focusedIndex, windowStart) gives the focused programme, and onDraw highlights
     * the block that contains this time.
     */
    public long windowStart = ListAccess.nowSeconds();
    /**
     * Left edge of the drawn axis in UTC seconds; onDraw maps every x position from here across
     * windowDuration seconds.
     */
    public long timelineStart = ListAccess.alignToHalfHour(windowStart);

    /** The window's start in UTC seconds (windowStart). */
    public final long getWindowStartUtc() {
        return windowStart;
    }

    public final void setWindowStartUtc(long value) {
        windowStart = value;
    }

    /** The start of the highlighted half-hour slot in UTC seconds (timelineStart). */
    public final long getHighlightStartUtc() {
        return timelineStart;
    }

    public final void setHighlightStartUtc(long value) {
        timelineStart = value;
    }

    /**
     * Layout sizes are converted from dp when the view is constructed, so they follow the screen
     * density.
     */
    public final float rowHeight = ViewUtils.dp(this, 54);
    public final float headerHeight = ViewUtils.dp(this, 30);
    public final float channelWidth = ViewUtils.dp(this, 230);
    public final float cardGap = ViewUtils.dp(this, 2);
    public final float padding = ViewUtils.dp(this, 10);
    public final int logoWidth = ViewUtils.dp(this, 54), logoHeight = ViewUtils.dp(this, 34);
    public final float cornerRadius = ViewUtils.dp(this, 4);

    public final Paint fillPaint = new Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
    public final TextPaint titlePaint = createTextPaint(15f, Palette.TEXT_PRIMARY, false);
    public final TextPaint focusedTitlePaint = createTextPaint(15f, Palette.TEXT_PRIMARY, true);
    public final TextPaint subtitlePaint = createTextPaint(12f, Palette.TEXT_SECONDARY, false);
    public final TextPaint numberPaint = createTextPaint(13f, Palette.TEXT_MUTED, false);
    public final TextPaint timePaint = createTextPaint(13f, Palette.TEXT_SECONDARY, false);
    public final RectF cardRect = new RectF();

    /**
     * Initials placeholders keyed by channel id, so each channel's InitialsDrawable is built once
     * and reused on later draws while its logo is missing.
     */
    public final HashMap placeholders = new HashMap();

    // Keyed on (width, style, original) so every distinct string, width and weight gets its own
    // ellipsized form, and a shorter string can never be served another's truncation.
    public final LruCache2 ellipsisCache = new LruCache2(256, 0.75f, true, 3);

    {
        // Without focus the view would receive no key events, and onKeyDown and onKeyUp would
        // never run.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** The oldest moment the channel's catch-up window reaches back to. */
    public final long catchUpLimit(int row) {
        // With no channel at this row, or no archive, the limit is now, so seekProgramme cannot
        // step back into the past. For example, archiveDays 3 gives now - 3 * 86400 = now - 259200
        // seconds.
        long now = ListAccess.nowSeconds();
        ChannelRecord ch = (ChannelRecord) CollectionsKt.getOrNull(channels, row);
        return ch != null && ch.archiveDays > 0 ? now - ch.archiveDays * 86400L : now;
    }

    /**
     * Ellipsizes to fit maxWidth, cached per width, weight and text, so the measurement always
     * matches what is drawn.
     */
    public final String ellipsizeCached(String original, TextPaint paint, float maxWidth) {
        boolean fake = paint.isFakeBoldText();
        Typeface tf = paint.getTypeface();
        // For example, width 200.7, no fake bold and a bold typeface give the key
        // 200|falsetrue|News. Truncating the width to int means widths that differ only by a
        // fraction share one entry.
        String key = ((int) maxWidth) + "|" + fake + (tf != null ? tf.isBold() : null) + "|" + original;
        String hit = (String) ellipsisCache.get(key);
        if (hit != null) return hit;
        String out = TextUtils.ellipsize(original, paint, maxWidth, TextUtils.TruncateAt.END).toString();
        ellipsisCache.put(key, out);
        return out;
    }

    /**
     * Moves the focused time to the previous or next programme on the focused channel, keeping
     * within the catch-up window, and scrolls the timeline to follow it.
     */
    public final void seekProgramme(int direction, boolean hud) {
        // Both directions pick a new windowStart, and the shared tail then scrolls timelineStart
        // so the new focus stays on screen.
        long now = ListAccess.nowSeconds();
        List progs = data != null ? data.getPage(focusedIndex) : null;
        Programme now_prog = programmeAt(focusedIndex, windowStart);
        long limit = catchUpLimit(focusedIndex);
        if (direction < 0) {
            // Stepping back is measured from the focused programme's start, or from the focused
            // time itself when it falls in a gap with no programme.
            long boundary = now_prog != null ? now_prog.start : windowStart;
            // Already at the oldest reachable moment: the drawer opens when the key came from the
            // D-pad, and nothing moves.
            if (boundary <= limit || windowStart <= limit) {
                if (hud) {
                    GuideListener l = this.listener;
                    if (l != null) {
                        GuidePanel guideScreen = ((GuideController) l).activity.guideScreen;
                        if (guideScreen == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                            throw null;
                        }
                        guideScreen.showDrawer();
                    }
                }
                return;
            }
            Programme prev = null;
            if (progs != null) {
                // Walks the page from its end, so the first programme found that ends at or before
                // the boundary is the latest such one. A match must also end after the limit, so
                // part of it lies inside the catch-up window.
                ListIterator it = progs.listIterator(progs.size());
                while (it.hasPrevious()) {
                    Programme p = (Programme) it.previous();
                    if (p.stop <= boundary && p.stop > limit) {
                        prev = p;
                        break;
                    }
                }
            }
            // No earlier programme, but the focus is in the future: step back half an hour through
            // the gap, but never past now. For example, boundary now + 1200 gives now, and
            // boundary now + 3600 gives now + 1800.
            if (prev == null && boundary > now) {
                windowStart = Math.max(now, boundary - 1800);
            } else if (prev == null) {
                if (hud) {
                    GuideListener l = this.listener;
                    if (l != null) {
                        GuidePanel guideScreen = ((GuideController) l).activity.guideScreen;
                        if (guideScreen == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                            throw null;
                        }
                        guideScreen.showDrawer();
                    }
                }
                return;
            } else {
                // A programme that is airing right now is focused at now rather than at its start.
                // An older one is focused at its start, clamped to the catch-up limit when it
                // began before the window.
                windowStart = prev.start <= now && prev.stop > now
                        ? now
                        : Math.max(prev.start, limit);
            }
        } else {
            // Forward movement is capped one week (604800 seconds) ahead of now.
            long end = now + 604800L;
            long stop = now_prog != null ? now_prog.stop : windowStart + 1800;
            // With a focused programme, search from its stop. In a gap, search from one second
            // past the focused time, so a programme starting exactly at windowStart is skipped.
            long from = now_prog != null ? now_prog.stop : windowStart + 1;
            Programme nxt = null;
            if (progs != null) for (Object o : progs) {
                Programme p = (Programme) o;
                // The first programme starting at or after the focused one's end, or after the focused time in a gap, wins. This relies on each
                // page being in start order. With no such programme, focus still advances to the
                // target.
                if (p.start >= from) {
                    nxt = p;
                    break;
                }
            }
            // With no later programme in the page, the focus moves to the focused programme's
            // stop, or half an hour ahead in a gap. For example, focus at 20:10 inside 20:00–21:00
            // with the next programme at 21:00 gives windowStart = 21:00.
            windowStart = Math.min(end, nxt != null ? nxt.start : stop);
        }
        // limit never exceeds now, so origin is the aligned catch-up limit, and the axis is not
        // scrolled further back than that.
        long origin = ListAccess.alignToHalfHour(Math.min(now, limit));
        // Focus moved left of the axis: the axis restarts at the focused half-hour.
        if (windowStart < timelineStart) {
            timelineStart = Math.max(origin, ListAccess.alignToHalfHour(windowStart));
        }
        // The threshold is timelineStart + 7200 - 1800, so once the focus passes the axis start
        // plus an hour and a half, the axis shifts to put the focus's half-hour in the second
        // slot.
        if (windowStart > timelineStart + windowDuration - 1800) {
            timelineStart = Math.max(
                    origin,
                    ListAccess.alignToHalfHour(windowStart) - 1800);
        }
        invalidate();
        // Tells the listener which channel and programme are now under focus.
        notifyFocusChanged();
    }

    public GuidePreview(MainActivity activity, LogoCache logoCache) {
        super(activity);
        this.logoCache = logoCache;
    }

    public final TextPaint createTextPaint(float sp, int color, boolean bold) {
        TextPaint paint = new TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        // Sizes are given in sp, so text follows the user's font-scale setting as well as the
        // density.
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, sp, this.getResources().getDisplayMetrics()));
        paint.setColor(color);
        if (bold) paint.setTypeface(Typeface.DEFAULT_BOLD);
        return paint;
    }

    public final int visibleRowCount() {
        // Only whole rows below the header are counted, and the result is at least 1, so callers
        // never page or clamp by zero while the view has no height yet.
        return Math.max(1, (int) ((this.getHeight() - headerHeight) / rowHeight));
    }

    public final void setFocusedRow(int index) {
        if (index == focusedIndex) return;
        focusedIndex = index;
        long limit = catchUpLimit(index);
        // The new channel's archive may be shorter than the old one's, so a focus time before its
        // limit jumps to now, and the axis is pulled forward if it starts before now's half-hour.
        if (windowStart < limit) {
            windowStart = ListAccess.nowSeconds();
            if (timelineStart < ListAccess.alignToHalfHour(windowStart)) {
                timelineStart = ListAccess.alignToHalfHour(windowStart);
            }
        }
        int visible = visibleRowCount();
        // Keeps one row of margin above and below the focus. For example, with 8 visible rows and
        // topRow 0, focusing row 7 fails 7 <= 0 + 8 - 2 and sets topRow = 7 - 8 + 2 = 1.
        if (focusedIndex < topRow + 1) topRow = focusedIndex - 1;
        if (focusedIndex > topRow + visible - 2) topRow = focusedIndex - visible + 2;
        // Clamping keeps the last page full. The lower bound also undoes topRow = -1 when row 0 is
        // focused.
        int maxTop = Math.max(0, channels.size() - visibleRowCount());
        topRow = RangesKt.coerceIn(topRow, 0, maxTop);
        invalidate();
        notifyFocusChanged();
    }

    public final Set<String> getReminders() { return this.reminders; }

    public final void setReminders(Set<String> v) {
        Intrinsics.checkNotNullParameter(v, "v");
        this.reminders = v;
        invalidate();
    }

    public final GuideListener getListener() { return this.listener; }

    public final void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public final ChannelPager getData() {
        return this.data;
    }

    public final void setData(ChannelPager data) {
        this.data = data;
    }

    public final boolean getShowNumbers() { return this.showNumbers; }

    public final ChannelRecord getFocusedChannel() {
        return (ChannelRecord) CollectionsKt.getOrNull(channels, focusedIndex);
    }

    /**
     * Linear scan for the programme with start <= time < stop. It returns null when the row's page
     * is not loaded or the time falls in a gap.
     */
    public final Programme programmeAt(int row, long time) {
        ChannelPager d = this.data;
        List l = d != null ? d.getPage(row) : null;
        if (l == null) return null;
        Iterator it = l.iterator();
        while (it.hasNext()) {
            Object o = it.next();
            Programme p = (Programme) o;
            if (time >= p.start && time < p.stop) return (Programme) o;
        }
        return null;
    }

    public final void setFavourites(Set<String> keys) {
        Intrinsics.checkNotNullParameter(keys, "keys");
        this.favourites = keys;
        invalidate();
    }

    public final void setShowNumbers(boolean show) { this.showNumbers = show; }

    public final void setChannelsAndFocus(List channels, Long focusId) {
        this.channels = channels;
        Iterator it = channels.iterator();
        // Counts rows until the channel whose id equals focusId; a null focusId or no match ends
        // with -1.
        int preferredRow = 0;
        while (true) {
            if (!it.hasNext()) {
                preferredRow = -1;
                break;
            } else {
                long id = ((ChannelRecord) it.next()).id;
                if (focusId == null || id != focusId.longValue()) {
                    preferredRow++;
                    continue;
                }
                break;
            }
        }
        Integer indexOrNull = preferredRow;
        if (preferredRow < 0) indexOrNull = null;
        // A missing or unmatched channel puts the focus on the first row.
        focusedIndex = indexOrNull != null ? indexOrNull.intValue() : 0;
        // Puts the focused channel two rows below the top where the list allows it; the clamp
        // below fixes the start and end of the list.
        topRow = Math.max(0, focusedIndex - 2);
        windowStart = ListAccess.nowSeconds();
        timelineStart = ListAccess.alignToHalfHour(windowStart);
        int max = Math.max(0, this.channels.size() - visibleRowCount());
        topRow = RangesKt.coerceIn(topRow, 0, max);
        // The rows' programmes come from each channel's account guide.
        if (data != null) data.setChannels(channels, acc -> MainActivity.epgFor(((Number) acc).longValue()));
        invalidate();
        notifyFocusChanged();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        float width = (float) this.getWidth();
        float height = (float) this.getHeight();
        long now = ListAccess.nowSeconds();
        // The timeline area spans windowDuration seconds. For example, a 1440-pixel area gives 0.2
        // pixels per second, so each half-hour column is 360 pixels wide.
        float pixelsPerSecond = (width - channelWidth) / windowDuration;

        // Time axis header
        canvas.drawText(ViewUtils.formatDay(timelineStart), padding, headerHeight * 0.68f, timePaint);
        // One label and one tick every 1800 seconds, four in total across the two-hour axis.
        for (long t = timelineStart; t < timelineStart + windowDuration; t += 1800) {
            float x = channelWidth + (float) (t - timelineStart) * pixelsPerSecond;
            canvas.drawText(ViewUtils.formatTime(t), ViewUtils.dp(this, 4) + x, headerHeight * 0.68f, timePaint);
            fillPaint.setColor(Palette.HAIRLINE);
            canvas.drawRect(x, headerHeight * 0.75f, x + 1, headerHeight, fillPaint);
        }

        ChannelPager data = this.data;
        // One extra row so a partly visible last row is also drawn; the loop stops at the end of
        // the list.
        int rowsToDraw = visibleRowCount() + 1;
        for (int d = 0; d < rowsToDraw; d++) {
            int rowIndex = topRow + d;
            if (rowIndex >= channels.size()) break;
            float top = d * rowHeight + headerHeight;
            ChannelRecord channel = (ChannelRecord) channels.get(rowIndex);
            boolean rowFocused = rowIndex == focusedIndex;

            // Channel cell
            float cardTop = top + cardGap / 2;
            float cardBottomCell = top + rowHeight - cardGap / 2;
            cardRect.set(0, cardTop, channelWidth - cardGap, cardBottomCell);
            // The focused row's channel cell gets a translucent white fill, and every other row
            // gets the pressed fill.
            fillPaint.setColor(rowFocused ? Color.parseColor("#2EFFFFFF") : Palette.PRESSED_FILL);
            canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, fillPaint);

            long rowAccId = channel.id;
            int rowVariants = channel.variants;
            String rowName = channel.name;
            String rowIcon = channel.icon;

            // Marker on the channel that's actually playing.
            if (rowAccId == playingId) {
                fillPaint.setColor(Palette.ACCENT_BLUE);
                canvas.drawRect(0, top + cardGap, ViewUtils.dp(this, 4), top + rowHeight - cardGap, fillPaint);
            }

            // Channel number
            float textStart = padding;
            if (showNumbers) {
                canvas.drawText(
                        String.valueOf(channel.num),
                        padding,
                        top + rowHeight / 2 + numberPaint.getTextSize() / 3,
                        numberPaint);
                // Space for a five-digit number is reserved whatever the actual number, so logos
                // and names line up in a column.
                textStart += numberPaint.measureText("00000") + ViewUtils.dp(this, 2);
            }

            // Logo from the cache; otherwise request it (unless it already failed) and draw
            // an initials placeholder meanwhile.
            int lw = logoWidth, lh = logoHeight;
            LogoCache cache = logoCache;
            Bitmap logo = null;
            if (rowIcon != null) {
                // The logo is looked up in memory under a key made of its size and the icon
                // string, for example 54×34|icon for these dimensions in pixels.
                StringBuilder sb = new StringBuilder();
                sb.append(lw);
                sb.append('×');
                sb.append(lh);
                sb.append('|');
                sb.append(rowIcon);
                String key = sb.toString();
                logo = (Bitmap) cache.memoryCache.get(key);
            }
            if (logo != null) {
                canvas.drawBitmap(
                        logo, textStart + (lw - logo.getWidth()) / 2.0f, top + (rowHeight - logo.getHeight()) / 2.0f, null);
            } else {
                // A load is only requested for icons not already in failedKeys, so a broken icon
                // is not fetched again on every frame.
                if (rowIcon != null && !cache.failedKeys.contains(rowIcon)) cache.load(rowIcon, lw, lh, new Callback(11, this));
                // The placeholder fills the same box as the logo would, so the text position does
                // not depend on whether the logo has loaded.
                InitialsDrawable placeholder = (InitialsDrawable) placeholders.get((Long) channel.id);
                if (placeholder == null) {
                    placeholder = new InitialsDrawable(ViewUtils.initialsOf(rowName), getResources().getDisplayMetrics().density);
                    placeholders.put((Long) channel.id, placeholder);
                }
                int rectTop = (int) (top + (rowHeight - lh) / 2.0f), rectBot = rectTop + lh;
                int rectLeft = (int) textStart;
                placeholder.setBounds(rectLeft, rectTop, rectLeft + lw, rectBot);
                placeholder.draw(canvas);
            }

            float metaX = textStart + (ViewUtils.dp(this, 8) + lw);
            // Favourites pin
            String pin = favourites.contains(channel.favoriteKey()) ? "★ " : "";

            // Quality / metadata line.
            String quality = "";
            // Values other than 1 to 4 leave the quality label empty.
            switch (channel.quality) {
                case 1:
                    quality = "SD";
                    break;
                case 2:
                    quality = "HD";
                    break;
                case 3:
                    quality = "FHD";
                    break;
                case 4:
                    quality = "4K";
                    break;
            }
            // Name and metadata share the space from metaX to the cell's right padding.
            float maxTextWidth = channelWidth - metaX - padding;
            canvas.drawText(
                    ellipsizeCached(pin.concat(rowName), rowFocused ? focusedTitlePaint : titlePaint, maxTextWidth),
                    metaX,
                    top + rowHeight / 2 - ViewUtils.dp(this, 2),
                    rowFocused ? focusedTitlePaint : titlePaint);

            // Non-empty parts are joined with " · ". For example, quality 2, three variants and
            // archive days give "HD · 3 versions · catch-up".
            StringBuilder qualityBuilder = new StringBuilder();
            if (quality.length() > 0) qualityBuilder.append(quality);
            if (rowVariants > 1) {
                if (qualityBuilder.length() > 0) qualityBuilder.append(" · ");
                qualityBuilder.append(rowVariants + " versions");
            }
            if (channel.archiveDays > 0) {
                if (qualityBuilder.length() > 0) qualityBuilder.append(" · ");
                qualityBuilder.append("catch-up");
            }
            String metadata = qualityBuilder.toString();
            if (metadata.length() > 0) {
                canvas.drawText(
                        ellipsizeCached(metadata, subtitlePaint, maxTextWidth),
                        metaX,
                        top + rowHeight / 2 + subtitlePaint.getTextSize() + ViewUtils.dp(this, 1),
                        subtitlePaint);
            }

            // Timeline blocks
            List programmes = data != null ? data.getPage(rowIndex) : null;
            // A null page means this row's programmes are not loaded yet; an empty page means the
            // guide has nothing for it.
            if (programmes == null || programmes.isEmpty()) {
                cardRect.set(channelWidth + cardGap, cardTop, width - cardGap, cardBottomCell);
                fillPaint.setColor(rowFocused && hasFocus() ? Palette.ACCENT_DEEP_BLUE : Palette.PRESSED_FILL);
                canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, fillPaint);
                ChannelPager current = this.data;
                // When the page is loaded but empty, the pager's hasMatch decides the message.
                String status = programmes == null
                        ? "…"
                        : (current != null && current.hasMatch ? "No guide information" : "No TV guide loaded");
                canvas.drawText(
                        status,
                        channelWidth + padding,
                        top + rowHeight / 2 + titlePaint.getTextSize() / 3,
                        rowFocused ? focusedTitlePaint : subtitlePaint);
            } else {
                boolean drewAny = false;
                // A block is drawn when the programme overlaps timelineStart up to windowEnd.
                long windowEnd = timelineStart + windowDuration;
                Iterator it4 = programmes.iterator();
                while (it4.hasNext()) {
                    Programme p = (Programme) it4.next();
                    if (p.stop > timelineStart && p.start < windowEnd) {
                        drewAny = true;
                        // A programme that began before the axis is clipped to start at the
                        // channel column.
                        float startX = channelWidth + (float) (Math.max(0L, p.start - timelineStart)) * pixelsPerSecond;
                        // The right end is clipped to the view width for programmes running past
                        // the axis.
                        float endX = Math.min(width, (float) (p.stop - timelineStart) * pixelsPerSecond + channelWidth);
                        float left = startX + cardGap;
                        float right = endX - cardGap;
                        // Slivers under 2 pixels after the gaps are skipped entirely; they still
                        // count for drewAny.
                        if (!(right - left < 2)) {
                            // A block is highlighted as focused only while the view itself has
                            // focus.
                            boolean focusedProg = rowFocused
                                    && hasFocus()
                                    && windowStart >= p.start
                                    && windowStart < p.stop;
                            boolean isNow = now >= p.start && now < p.stop;
                            // Colour precedence: the focused block, then the one airing now, then
                            // past programmes, then future ones.
                            fillPaint.setColor(
                                    focusedProg
                                            ? Palette.ACCENT_DEEP_BLUE
                                            : isNow
                                                    ? Palette.ACCENT_BLUE_GLOW
                                                    : (p.stop <= now ? Palette.HOVER_FILL : Palette.PRESSED_FILL));
                            cardRect.set(left, cardTop, right, cardBottomCell);
                            canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, fillPaint);

                            // The title needs more than 14 dp of room, and the time range is added
                            // only when it fits in full.
                            float blockTextWidth = (right - left) - padding * 1.5f;
                            if (blockTextWidth > ViewUtils.dp(this, 14)) {
                                canvas.drawText(
                                        ellipsizeCached(p.title, focusedProg ? focusedTitlePaint : titlePaint, blockTextWidth),
                                        left + padding,
                                        top + rowHeight / 2 - ViewUtils.dp(this, 2),
                                        focusedProg ? focusedTitlePaint : titlePaint);
                                String timeRange = ViewUtils.formatTime(p.start) + " – " + ViewUtils.formatTime(p.stop);
                                if (subtitlePaint.measureText(timeRange) < blockTextWidth) {
                                    canvas.drawText(
                                            timeRange,
                                            left + padding,
                                            top + rowHeight / 2 + subtitlePaint.getTextSize() + ViewUtils.dp(this, 1),
                                            subtitlePaint);
                                }
                            }

                            // A past programme still inside the catch-up window is re-watchable
                            // from its start, so it carries a restart cue.
                            int iconRightEdge = (int) (right - ViewUtils.dp(this, 18));
                            // The restart mark needs a past programme that started within the
                            // archive window and a block wider than 40 dp.
                            if (p.stop <= now && channel.archiveDays > 0 && p.start >= now - channel.archiveDays * 86400L && right - left > ViewUtils.dp(this, 40)) {
                                restartIcon.setBounds(iconRightEdge, (int) (cardTop + ViewUtils.dp(this, 5)), ViewUtils.dp(this, 14) + iconRightEdge, (int) (cardTop + ViewUtils.dp(this, 19)));
                                restartIcon.draw(canvas);
                            }
                            // An upcoming programme with a reminder set carries a bell.
                            if (p.start > now && reminders.contains(channel.favoriteKey() + "|" + p.start) && right - left > ViewUtils.dp(this, 40)) {
                                // The bell uses the same top-right slot as the restart mark; the
                                // bell needs a future start and the restart mark a past end, so
                                // one block never shows both.
                                recordIcon.setBounds(iconRightEdge, (int) (cardTop + ViewUtils.dp(this, 5)), ViewUtils.dp(this, 14) + iconRightEdge, (int) (cardTop + ViewUtils.dp(this, 19)));
                                recordIcon.draw(canvas);
                            }

                            // Tint progress on this programme so the time elapsed is legible in place.
                            if (isNow && !focusedProg) {
                                fillPaint.setColor(Palette.ACCENT_BLUE);
                                // The bar width is the fraction of the programme elapsed. For
                                // example, 20:00–21:00 at 20:15 fills (900 / 3600) = a quarter of
                                // the block.
                                canvas.drawRect(
                                        left,
                                        cardBottomCell - ViewUtils.dp(this, 3),
                                        left + (right - left) * ((float) (now - p.start) / (float) (p.stop - p.start)),
                                        cardBottomCell,
                                        fillPaint);
                            }
                        }
                    }
                }
                if (!drewAny) {
                    // The channel has programmes but none of them reaches the visible window.
                    boolean stale = ((Programme) CollectionsKt.last(programmes)).stop <= now
                            && timelineStart + windowDuration > now;
                    // The outdated-guide message depends on the last programme in the page having
                    // already ended while the axis reaches past now.
                    cardRect.set(channelWidth + cardGap, cardTop, width - cardGap, cardBottomCell);
                    fillPaint.setColor(rowFocused && hasFocus() ? Palette.ACCENT_DEEP_BLUE : Palette.PRESSED_FILL);
                    canvas.drawRoundRect(cardRect, cornerRadius, cornerRadius, fillPaint);
                    canvas.drawText(
                            stale ? "TV guide out of date – updating" : "No guide information for this time",
                            channelWidth + padding,
                            top + rowHeight / 2 + titlePaint.getTextSize() / 3,
                            subtitlePaint);
                }
            }
        }

        // Now line
        if (now >= timelineStart && now < timelineStart + windowDuration) {
            // The now-line is drawn after all rows, so it lies over the blocks, and it runs from
            // mid-header to the bottom of the view.
            float nowX = channelWidth + (float) (now - timelineStart) * pixelsPerSecond;
            fillPaint.setColor(Palette.ACCENT_BLUE);
            canvas.drawRect(nowX - ViewUtils.dp(this, 1), headerHeight * 0.5f, nowX + ViewUtils.dp(this, 1), height, fillPaint);
        }

        // With no channels, the grid body stays blank apart from this message beside the axis.
        if (channels.isEmpty()) {
            canvas.drawText("No channels in this group", channelWidth + padding, headerHeight + rowHeight * 0.6f, titlePaint);
        }
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws because focused-block and empty-row highlighting depend on hasFocus().
        invalidate();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // With no rows there is nothing to navigate, so keys go to the default handling.
        if (channels.isEmpty()) return super.onKeyDown(keyCode, event);
        // hold is a row step from FocusHelper for the up and down keys; page keys step by a full
        // screen instead.
        int hold = FocusHelper.getKeyAcceleration(event);
        if (keyCode == 21) {
            long now = ListAccess.nowSeconds();
            Programme current = programmeAt(focusedIndex, windowStart);
            // Left (code 21) steps back only from a programme that has ended, or from a future
            // focus whose programme has not started. From the programme airing now, it opens the
            // drawer instead.
            boolean canGoBack = (current != null ? current.stop : windowStart + 1) <= now
                    || (windowStart > now && (current == null || current.start > now));
            if (canGoBack) seekProgramme(-1, true);
            else {
                GuideListener l = this.listener;
                if (l != null) {
                    GuidePanel guideScreen = ((GuideController) l).activity.guideScreen;
                    if (guideScreen == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                        throw null;
                    }
                    guideScreen.showDrawer();
                }
            }
            return true;
        } else if (keyCode == 22) {
            // Right (22) and fast-forward (90) both step forward and open nothing.
            seekProgramme(1, true);
            return true;
        } else if (keyCode == 19) {
            // Up (19) and down (20) move by hold rows, clamped to the first and last row.
            setFocusedRow(Math.max(0, focusedIndex - hold));
            return true;
        } else if (keyCode == 20) {
            setFocusedRow(Math.min(channels.size() - 1, focusedIndex + hold));
            return true;
        } else if (keyCode == 92 || keyCode == 166) {
            // Page and channel keys (92/166 up, 93/167 down) jump by a screenful, clamped at the
            // ends.
            setFocusedRow(Math.max(0, focusedIndex - visibleRowCount()));
            return true;
        } else if (keyCode == 93 || keyCode == 167) {
            setFocusedRow(Math.min(channels.size() - 1, focusedIndex + visibleRowCount()));
            return true;
        } else if (keyCode == 89) {
            // Rewind: step back a programme, unless the channel has no catch-up to go back into.
            ChannelRecord ch = (ChannelRecord) CollectionsKt.getOrNull(channels, focusedIndex);
            Programme current = programmeAt(focusedIndex, windowStart);
            // Rewind (89) never opens the drawer; on a channel with no archive it only explains,
            // and only when the focus is at or before now.
            if (ch != null && ch.archiveDays <= 0 && (current != null ? current.start : windowStart) <= ListAccess.nowSeconds()) {
                GuideListener l = this.listener;
                if (l != null) ((GuideController) l).activity.showToast(3000L, ch.name.concat(" doesn't offer catch-up, so there are no earlier programmes."));
                return true;
            }
            seekProgramme(-1, false);
            return true;
        } else if (keyCode == 90) {
            seekProgramme(1, true);
            return true;
        } else if (keyCode == 23 || keyCode == 66 || keyCode == 160) {
            // Tracking the first down event is what lets onKeyLongPress fire. The actual select
            // action waits for the key-up.
            // A fresh press begins: a hold whose key-up went to the panel it opened leaves nothing to swallow.
            if (event.getRepeatCount() == 0) longPressHandled = false;
            // Only the first down event starts tracking; repeats from a held key return true
            // without changing state.
            if (event.getRepeatCount() == 0) event.startTracking();
            return true;
        } else return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Numpad Enter (160) is tracked on key-down but is not handled here, so a long press of it
        // falls through.
        if (keyCode != 23 && keyCode != 66) return super.onKeyLongPress(keyCode, event);
        // Set before the action, so the key-up that follows the hold is swallowed instead of also
        // running select.
        this.longPressHandled = true;
        ChannelRecord ch = getFocusedChannel();
        if (ch != null) {
            GuideListener l = this.listener;
            if (l != null) {
                GuideController host = (GuideController) l;
                MainActivity activity = host.activity;
                Account acc = activity.accountById(ch.acc);
                // The channel action runs only when the channel's account is known to the
                // activity.
                if (acc != null) {
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChannelActionCoroutine(host, ch, acc, null, 7));
                }
            }
        }
        return true;
    }

    public final void notifyFocusChanged() {
        ChannelRecord ch = (ChannelRecord) CollectionsKt.getOrNull(channels, focusedIndex);
        // Nothing is reported for an empty list or an index past the end.
        if (ch == null) return;
        GuideListener l = this.listener;
        if (l != null) {
            // prog is null when the focused time falls in a gap or the row's page is not loaded.
            Programme prog = programmeAt(focusedIndex, windowStart);
            ((GuideController) l).onChannelFocused(ch, prog);
        }
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (keyCode == 23 || keyCode == 66 || keyCode == 160) {
            // Clearing the flag here means only the key-up of the long-pressed key is swallowed.
            if (longPressHandled) {
                longPressHandled = false;
                return true;
            }
            // A canceled key-up still consumes the key but runs no action.
            if (event.isCanceled()) return true;

            final ChannelRecord ch = getFocusedChannel();
            if (ch == null) return true;

            final GuideListener l = listener;
            if (l == null) return true;

            // The choices below depend on this programme: ended, upcoming, airing on the playing
            // channel, or airing long enough for a restart.
            final Programme prog = programmeAt(focusedIndex, windowStart);

            MainActivity mainActivity = ((GuideController) l).activity;
            String channelName = ch.name;
            int archiveDays = ch.archiveDays;
            long now = System.currentTimeMillis() / 1000L;

            // Programme has ended — play it as catch-up, or explain there is none
            if (prog != null && prog.stop <= now) {
                // The ended and upcoming cases come before the playing-channel check, so a past
                // programme on the playing channel still plays as catch-up.
                if (archiveDays > 0) {
                    Set knownKeys = MainActivity.sharedSet;
                    mainActivity.playCatchUp(ch, prog);
                } else {
                    String noCatchupToast = channelName.concat(" doesn't offer catch-up.");
                    Set knownKeys = MainActivity.sharedSet;
                    mainActivity.showToast(3500L, noCatchupToast);
                }
                return true;
            }

            // Upcoming programme — offer reminder or watch
            if (prog != null && prog.start > now) {
                GuidePanel guidePanel = mainActivity.guideScreen;
                if (guidePanel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                    throw null;
                }
                Set reminders = guidePanel.preview.getReminders();
                // The same favoriteKey|start form as the grid's bell decides whether the menu
                // offers to cancel or to set the reminder.
                boolean isSet = reminders.contains(ch.favoriteKey() + "|" + prog.start);

                ChannelOverlay overlay = mainActivity.overlay;
                if (overlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
                String title = prog.title + "  ·  " + ViewUtils.formatDay(prog.start) + " " + ViewUtils.formatTime(prog.start);
                // MenuSelectHandler receives the channel and programme, so the chosen option can
                // act on them.
                List options = ArraysKt.asList(new MenuOption[]{
                        new MenuOption("remind", isSet ? "Cancel reminder" : "⏰ Remind me when it starts", null, null, null, 28),
                        new MenuOption("watch", Strings.format("Watch ", channelName, " now"), null, null, null, 28)
                });
                // The menu lives in the live overlay: brought forward over the guide.
                mainActivity.focusOverlay();
                overlay.showOptions(title, options, null, new MenuSelectHandler(mainActivity, ch, prog, 0));
                return true;
            }

            // Already playing this channel — show the full player
            LivePlayer player = mainActivity.player;
            if (player == null) {
                Intrinsics.throwUninitializedPropertyAccessException("player");
                throw null;
            }
            ChannelRecord playingCh = player.currentChannel;
            PlayerState playState = (PlayerState) player.uiEvents.getValue();
            // A playing channel counts only when its player state is neither failed nor idle;
            // otherwise select starts it again.
            if (playingCh != null
                    && Intrinsics.areEqual(playingCh.favoriteKey(), ch.favoriteKey())
                    && !(playState instanceof ChannelFailed)
                    && !(playState instanceof Idle)) {
                mainActivity.showPlayer();
                return true;
            }

            // Mid-programme with catch-up available — offer watch live vs watch from start
            if (prog != null) {
                long progStart = prog.start;
                // The restart option appears once at least 300 seconds of the programme have aired
                // and the channel has an archive.
                if (archiveDays > 0 && now - progStart >= 300L) {
                    ChannelOverlay overlay = mainActivity.overlay;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    String title = prog.title;
                    List options = ArraysKt.asList(new MenuOption[]{
                            new MenuOption("live", "▶  Watch live", null, null, null, 28),
                            new MenuOption("start", "↺  Watch from the start", "began ".concat(ViewUtils.formatTime(progStart)), null, null, 24)
                    });
                    // The menu lives in the live overlay: brought forward over the guide.
                    mainActivity.focusOverlay();
                    overlay.showOptions(title, options, null, new MenuSelectHandler(mainActivity, ch, prog, 1));
                    return true;
                }
            }

            // Default: play from live
            MainActivity.playChannel(mainActivity, ch, true, null, 12);
            // Reached when the focus is in a gap, on a programme airing with under 300 seconds
            // elapsed, or on a channel with no archive.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Drops the programme pages loaded so far, so the rows on screen load again from the guide
     * store (after a guide update), and redraws.
     */
    public final void refresh() {
        ChannelPager pager = this.data;
        // Re-sets the same channels and lookup on the pager, which drops the loaded pages so the
        // rows load again from the guide store.
        if (pager != null) pager.setChannels(pager.channels, pager.channelLookup);
        invalidate();
    }
}
