package app.guide;

import static app.guide.TimeFormat.format;
import static app.views.ViewUtils.column;
import static app.views.ViewUtils.row;
import static app.views.ViewUtils.textView;
import static app.views.ViewUtils.dp;
import static app.views.ViewUtils.frameParams;
import static app.views.ViewUtils.linearParams;
import static app.views.ViewUtils.roundedBackground;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callbacks.OptionCallback;
import app.stream.Strings;
import app.stream.TaskRunnable;
import com.jaltavio.app.ui.MainActivity;

/**
 * Builds the player overlay in code and exposes setters for its parts. The constructor layers a
 * CueOverlayView at the back of a FrameLayout. On top of it are a bottom controls bar (title,
 * details, progress bar, a row with time text and key hints, options panel), a centered status and
 * caption column, a top banner, and a bottom-end next-episode card. The status, caption, banner
 * and next card start hidden, and the show methods toggle them by null versus non-null input.
 * showControls restarts the auto-hide timer on a main-thread handler, and updateProgress feeds the
 * same times to both the bar and the text.
 */
public final class PlayerOverlay {
    public final FrameLayout root;
    public final CueOverlayView surfaceView;
    public final LinearLayout controlsBar;
    public final TextView titleView;
    public final TextView detailView;
    public final PlaybackProgressBar progressBar;
    public final TextView progressText;
    public final OptionBar optionsPanel;
    /** The options panel under the name the menu handlers use (MenuActionHandler). */
    public final OptionBar menuPanel;
    public final TextView statusView;
    public final TextView captionView;
    public final TextView bannerView;
    public final LinearLayout nextCard;
    public final TextView nextTitleView;
    public final TextView nextCountdownView;
    public final Handler handler;
    /**
     * The same instance is reposted by showControls, so removeCallbacks can cancel a pending hide
     * before a new one is scheduled.
     */
    public final TaskRunnable hideTask;
    public boolean controlsVisible;

    public PlayerOverlay(final MainActivity activity) {
        // Bound to the main looper, so the delayed hideTask runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        root = new FrameLayout(activity);

        controlsBar = column(activity);

        titleView = textView(activity, 26f, 0, 0, null, 26);
        titleView.setTypeface(Typefaces.medium);

        detailView = textView(activity, 16f, Palette.TEXT_SECONDARY, 0, null, 28);
        progressBar = new PlaybackProgressBar(activity);
        progressText = textView(activity, 15f, Palette.TEXT_SECONDARY, 0, null, 28);
        final TextView hintView = textView(activity, 13f, Palette.TEXT_MUTED, 0, "◀ ▶ skip   ·   OK options   ·   ⏯ pause   ·   Back exit", 12);

        statusView = textView(activity, 20f, Palette.TEXT_PRIMARY, 4, null, 20);
        statusView.setGravity(Gravity.CENTER);

        captionView = textView(activity, 15f, Palette.TEXT_SECONDARY, 14, null, 20);
        bannerView = textView(activity, 22f, 0xFFFFFFFF, 0, null, 28);
        bannerView.setTypeface(Typefaces.medium);
        bannerView.setGravity(Gravity.CENTER);

        surfaceView = new CueOverlayView(activity);

        optionsPanel = new OptionBar(activity, new OptionCallback(8, this));
        // An alias, not a second panel: both fields refer to the same OptionBar.
        menuPanel = optionsPanel;

        nextCard = column(activity);
        nextTitleView = textView(activity, 17f, 0xFFFFFFFF, 2, null, 20);
        nextTitleView.setTypeface(Typefaces.medium);
        nextCountdownView = textView(activity, 14f, Palette.TEXT_SECONDARY, 0, null, 28);
        hideTask = new TaskRunnable(18, this);

        // Index 0 keeps the cue surface behind every view added after it, because a FrameLayout
        // draws children in order.
        root.addView(surfaceView, 0, frameParams(0, 0, 7));

        controlsBar.setBackground(roundedBackground(activity, 18, 0xC7070B12, 4));
        controlsBar.setPadding(dp(activity, 28), dp(activity, 20), dp(activity, 28), dp(activity, 18));
        controlsBar.addView(titleView, linearParams(0, 0, 7));
        LinearLayout.LayoutParams detailParams = linearParams(0, 0, 7);
        detailParams.topMargin = dp(activity, 4);
        controlsBar.addView(detailView, detailParams);

        // The progress bar spans the full width at a fixed height of 26dp.
        LinearLayout.LayoutParams progressParams = linearParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 26), 4);
        progressParams.topMargin = dp(activity, 14);
        controlsBar.addView(progressBar, progressParams);

        final ViewGroup progressRow = row(activity);
        // Zero width with weight 1 makes the time text take all the remaining width, which pushes
        // the hint to the row's end.
        progressRow.addView(progressText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        progressRow.addView(hintView, linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6));
        LinearLayout.LayoutParams rowParams = linearParams(0, 0, 7);
        rowParams.topMargin = dp(activity, 6);
        controlsBar.addView(progressRow, rowParams);
        LinearLayout.LayoutParams optionsParams = linearParams(0, 0, 7);
        optionsParams.topMargin = dp(activity, 14);
        controlsBar.addView(optionsPanel.scrollView, optionsParams);

        // The controls are anchored to the bottom edge, with 40dp side margins and a 28dp bottom
        // margin.
        FrameLayout.LayoutParams controlsLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        controlsLayout.leftMargin = dp(activity, 40);
        controlsLayout.rightMargin = dp(activity, 40);
        controlsLayout.bottomMargin = dp(activity, 28);
        root.addView(controlsBar, controlsLayout);

        statusView.setBackground(roundedBackground(activity, 16, 0xB3070B12, 4));
        statusView.setPadding(dp(activity, 26), dp(activity, 16), dp(activity, 26), dp(activity, 16));
        statusView.setVisibility(View.GONE);

        captionView.setBackground(roundedBackground(activity, 10, 0xE6070B12, 4));
        captionView.setPadding(dp(activity, 18), dp(activity, 12), dp(activity, 18), dp(activity, 12));
        captionView.setLineSpacing(0f, 1.15f);
        captionView.setVisibility(View.GONE);

        final LinearLayout centerColumn = column(activity);
        centerColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        centerColumn.addView(statusView, linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6));
        // The fixed 640dp width means long caption or stats text wraps onto more lines instead of
        // widening the centered column.
        LinearLayout.LayoutParams captionLayout = linearParams(dp(activity, 640), 0, 6);
        captionLayout.topMargin = dp(activity, 10);
        centerColumn.addView(captionView, captionLayout);

        root.addView(centerColumn, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bannerView.setBackground(roundedBackground(activity, 14, 0xB3070B12, 4));
        bannerView.setPadding(dp(activity, 20), dp(activity, 10), dp(activity, 20), dp(activity, 10));
        bannerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams bannerLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The banner hangs 150dp below the top edge, centered horizontally.
        bannerLayout.topMargin = dp(activity, 150);
        root.addView(bannerView, bannerLayout);

        nextCard.setBackground(roundedBackground(activity, 16, 0xD9101826, 4));
        nextCard.setPadding(dp(activity, 20), dp(activity, 16), dp(activity, 20), dp(activity, 16));
        final TextView nextLabel = textView(activity, 13f, Palette.ACCENT_BLUE, 0, "NEXT EPISODE", 12);
        nextLabel.setTypeface(Typefaces.medium);
        nextLabel.setLetterSpacing(0.1f);
        nextCard.addView(nextLabel, linearParams(0, 0, 7));
        LinearLayout.LayoutParams nextTitleParams = linearParams(0, 0, 7);
        nextTitleParams.topMargin = dp(activity, 6);
        nextCard.addView(nextTitleView, nextTitleParams);
        LinearLayout.LayoutParams nextCountdownParams = linearParams(0, 0, 7);
        nextCountdownParams.topMargin = dp(activity, 8);
        nextCard.addView(nextCountdownView, nextCountdownParams);
        nextCard.setVisibility(View.GONE);

        // The card is 380dp wide and sits at the bottom-end corner, lifted 190dp from the bottom
        // and 48dp from the right.
        FrameLayout.LayoutParams nextLayout = new FrameLayout.LayoutParams(dp(activity, 380), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        nextLayout.rightMargin = dp(activity, 48);
        nextLayout.bottomMargin = dp(activity, 190);
        root.addView(nextCard, nextLayout);
    }

    /**
     * null hides the banner but leaves its old text in place. Any other string, even an empty one,
     * replaces the text and shows the banner.
     */
    public final void showBanner(final String message) {
        if (message == null) bannerView.setVisibility(View.GONE);
        else {
            bannerView.setText(message);
            bannerView.setVisibility(View.VISIBLE);
        }
    }

    public final void showCaption(final CharSequence text) {
        // Unlike showBanner and showStatus, the text is cleared to "" when hiding, so no stale
        // caption remains in the view.
        final CharSequence safe = text == null ? "" : text;
        captionView.setText(safe);
        captionView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public final void showStatus(final String message) {
        if (message == null) statusView.setVisibility(View.GONE);
        else {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancels any running fade and forces full opacity, then restarts the hide timer. A value of 0
     * or less leaves no hide pending, so the controls stay up. Only alpha is changed here, not
     * visibility.
     */
    public final void showControls(final long autoHideMs) {
        controlsBar.animate().cancel();
        controlsBar.setAlpha(1f);
        handler.removeCallbacks(hideTask);
        if (autoHideMs > 0L) handler.postDelayed(hideTask, autoHideMs);
    }

    /**
     * A null title hides the card. A positive countdown is wrapped by Strings.format between the
     * "Starts in " and "s  ·  OK to play now…" pieces, and 0 or less shows the plain "OK to play"
     * hint.
     */
    public final void showNextEpisode(final int countdown, final String title) {
        if (title == null) {
            nextCard.setVisibility(View.GONE);
            return;
        }
        nextTitleView.setText(title);
        final String hint;
        if (countdown > 0) hint = Strings.format(countdown, "Starts in ", "s  ·  OK to play now  ·  Back to stay");
        else hint = "OK to play";
        nextCountdownView.setText(hint);
        nextCard.setVisibility(View.VISIBLE);
    }

    /**
     * All four values go to the bar before a single invalidate, so it redraws once.
     */
    public final void updateProgress(final long position, final long duration, final long buffered, final Long target) {
        progressBar.setDuration(duration);
        progressBar.setPosition(position);
        progressBar.setBuffered(buffered);
        progressBar.setTarget(target);
        progressBar.invalidate();

        // A pending seek target takes precedence in the text. With shown 150000 and duration
        // 600000, the text reads format(150000), then format(600000), then format(450000) followed
        // by "left". With duration 0 or less, only the shown time appears.
        final long shown = target != null ? target : position;
        final String time;
        if (duration > 0L) time = format(shown) + "  /  " + format(duration) + "   ·   " + format(duration - shown) + " left";
        else time = format(shown);
        progressText.setText(time);
    }

    public final void setOption(final String group, final String label, final String value) {
        optionsPanel.updateLabel(group, label, value);
    }

    /**
     * Delegates to setOption, so both names update the same label in the options panel.
     */
    public final void updateItem(final String group, final String label, final String value) {
        setOption(group, label, value);
    }

    /** The playback info (stats) in the centered caption box; null hides it. */
    public final void showInfo(final String text) {
        // Shares captionView with showCaption, so info text and captions replace each other.
        showCaption(text);
    }
}
