/*
 * Draws a full-screen four-digit PIN pad and hands a finished entry to a caller's check. show
 * resets the entry, stores the success and cancel callbacks, remembers the focused view and opens
 * with focus on key 1. Each keypad button carries its key to a ClickDispatcher, and onKey edits
 * the entry and submits on the fourth digit. submit passes the entry to the callback and closes
 * the pad only on a true answer that left the prompt unchanged. showError clears the entry under a
 * red message.
 */
package app.guide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.stream.TaskRunnable;
import app.views.ViewUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PinPadOverlay {
    public final FrameLayout root;
    public final TextView titleView;
    public final TextView messageView;
    public final LinearLayout dotsRow;
    public final GridLayout keypadGrid;
    /**
     * Digits entered so far; onKey keeps it at four characters at most.
     */
    public final StringBuilder input;
    /**
     * Checks an entry and answers with a Boolean; true lets submit close the pad.
     */
    public Function1 pendingCallback;
    public Function0 pendingCancel;
    /** What had the focus when the pad opened (the row that opened it): it has the focus again when the pad closes. */
    public View focusBefore;
    public final MainActivity activity;

    public PinPadOverlay(MainActivity activity) {
        this.activity = activity;

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.parseColor("#FA070B12"));
        root.setVisibility(View.GONE);
        // A clickable root takes taps on the backdrop, so they don't reach views beneath the pad.
        root.setClickable(true);
        this.root = root;

        TextView title = ViewUtils.textView(activity, 24.0F, 0, 0, null, 26);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typefaces.medium);
        titleView = title;

        TextView message = ViewUtils.textView(activity, 16.0F, Palette.TEXT_SECONDARY, 2, null, 20);
        message.setGravity(Gravity.CENTER);
        messageView = message;

        LinearLayout dots = ViewUtils.row(activity);
        dots.setGravity(Gravity.CENTER);
        dotsRow = dots;

        GridLayout keypad = new GridLayout(activity);
        // Three columns fill the twelve keys row by row into four rows: 1–3, 4–6, 7–9, then
        // delete, 0 and confirm.
        keypad.setColumnCount(3);
        keypad.setUseDefaultMargins(false);
        keypadGrid = keypad;

        input = new StringBuilder();
        String[] keys = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0", "\u2713"};

        LinearLayout panel = ViewUtils.column(activity);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackground(ViewUtils.roundedBackground(activity, 20, Color.parseColor("#F20B111C"), 4));
        panel.setPadding(ViewUtils.dp(activity, 36), ViewUtils.dp(activity, 28), ViewUtils.dp(activity, 36), ViewUtils.dp(activity, 28));
        panel.addView(this.titleView, ViewUtils.linearParams(0, 0, 7));
        LinearLayout.LayoutParams layoutParams = ViewUtils.linearParams(0, 0, 7);
        layoutParams.topMargin = ViewUtils.dp(activity, 6);
        panel.addView(this.messageView, layoutParams);
        LinearLayout.LayoutParams topMarginLayout = ViewUtils.linearParams(0, 0, 7);
        topMarginLayout.topMargin = ViewUtils.dp(activity, 18);
        topMarginLayout.bottomMargin = ViewUtils.dp(activity, 18);
        panel.addView(this.dotsRow, topMarginLayout);

        for (String key : keys) {
            TextView button = ViewUtils.textView(this.activity, 24.0F, -1, 0, key, 12);
            button.setGravity(Gravity.CENTER);
            button.setTypeface(Typefaces.medium);
            button.setFocusable(true);
            button.setFocusableInTouchMode(true);
            button.setBackground(ViewUtils.buttonBackground(this.activity, 14));
            button.setOnClickListener(new ClickDispatcher(this, key, 1));
            // The tag is the key's text, which lets show find key 1 with findViewWithTag.
            button.setTag(key);
            GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
            gridLayoutParams.width = ViewUtils.dp(this.activity, 84);
            gridLayoutParams.height = ViewUtils.dp(this.activity, 60);
            gridLayoutParams.setMargins(ViewUtils.dp(this.activity, 6), ViewUtils.dp(this.activity, 6), ViewUtils.dp(this.activity, 6), ViewUtils.dp(this.activity, 6));
            this.keypadGrid.addView(button, gridLayoutParams);
        }

        panel.addView(this.keypadGrid, ViewUtils.linearParams(-2, 0, 6));
        root.addView(panel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Starts with four empty dots for the empty entry.
        refreshDots();
    }

    public final void show(String title, String message, Function1 onSuccess, Function0 onCancel) {
        Intrinsics.checkNotNullParameter(message, "message");
        titleView.setText(title);
        messageView.setText(message);
        messageView.setTextColor(Palette.TEXT_SECONDARY);
        StringBuilder sb = input;
        Intrinsics.checkNotNullParameter(sb, "<this>");
        // Each prompt starts from an empty entry, even if an earlier one left digits.
        sb.setLength(0);
        refreshDots();
        pendingCallback = onSuccess;
        pendingCancel = onCancel;
        // A prompt shown while the pad shows (the second entry, a mismatch) keeps the focus the pad opened on.
        if (!isVisible()) focusBefore = activity.getWindow().getDecorView().findFocus();
        root.setVisibility(View.VISIBLE);
        root.bringToFront();
        View key = keypadGrid.findViewWithTag("1");
        if (key != null) {
            key.requestFocus();
        }
    }

    public final boolean isVisible() {
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * The delete key drops the last digit and does nothing on an empty entry. The confirm key
     * submits only at exactly four digits. Any other key is appended while fewer than four digits
     * are present and ignored after that. Example: pressing 1, 2, 3, 4 submits on the 4.
     */
    public final void onKey(String key) {
        if (Intrinsics.areEqual(key, "\u232b")) {
            if (input.length() > 0) {
                input.setLength(input.length() - 1);
            }
        } else if (Intrinsics.areEqual(key, "\u2713")) {
            if (input.length() == 4) {
                submit();
            }
        } else if (input.length() < 4) {
            input.append(key);
            if (input.length() == 4) {
                // The dots are redrawn before submit, because the callback may close the pad or
                // clear the entry; the return skips a second redraw.
                refreshDots();
                submit();
                return;
            }
        }
        refreshDots();
    }

    public final void refreshDots() {
        LinearLayout dots = dotsRow;
        // The four dots are rebuilt on every call, and the first input.length() of them are filled
        // in the accent colour.
        dots.removeAllViews();
        for (int i = 0; i < 4; i += 1) {
            TextView dot = new TextView(activity);
            dot.setText(i < input.length() ? "●" : "○");
            dot.setTextSize(26.0F);
            dot.setTextColor(i < input.length() ? Palette.ACCENT_BLUE : Palette.TEXT_SECONDARY);
            LinearLayout.LayoutParams params = ViewUtils.linearParams(-2, 0, 6);
            params.leftMargin = ViewUtils.dp(activity, 8);
            params.rightMargin = ViewUtils.dp(activity, 8);
            dots.addView(dot, params);
        }
    }

    public final void showError(String message) {
        messageView.setText(message);
        messageView.setTextColor(Palette.ERROR_RED);
        StringBuilder sb = input;
        Intrinsics.checkNotNullParameter(sb, "<this>");
        // The wrong entry is dropped, so the next attempt starts at zero dots.
        sb.setLength(0);
        refreshDots();
        messageView.postDelayed(new TaskRunnable(17, this), 2500L);
    }

    /**
     * Gives the focus back to what had it when the pad opened, once the pad has closed; what the PIN
     * guarded runs later (posted) and may move it on.
     */
    public final void restoreFocus() {
        View view = focusBefore;
        focusBefore = null;
        // A view that is no longer shown does not get the focus back.
        if (view != null && view.isShown()) {
            view.requestFocus();
        }
    }

    public final void submit() {
        String input = this.input.toString();
        Intrinsics.checkNotNullExpressionValue(input, "toString(...)");
        Function1 pendingCallback = this.pendingCallback;
        if (pendingCallback != null) {
            // A false answer keeps the pad open, and the dots are redrawn to show any change the
            // callback made, such as showError clearing the entry.
            if (!((Boolean) pendingCallback.invoke(input)).booleanValue()) {
                refreshDots();
                return;
            }
            // Closes only if the callback left itself in place. A callback that called show for a
            // follow-up prompt, such as a second entry, keeps the pad open under the new callback.
            // With no pending callback, submit does nothing.
            if (this.pendingCallback == pendingCallback) {
                this.root.setVisibility(View.GONE);
                this.pendingCallback = null;
                pendingCancel = null;
                restoreFocus();
            }
        }
    }
}
