/*
 * Text field that keeps its own guess of whether the soft keyboard is showing, from input events:
 * a touch release or a confirming key release marks it up; losing focus, an editor action or Back
 * marks it down. A Back that closes it also stamps keyboardClosedAt, so getKeyboardJustClosed can
 * tell callers that press has already been used.
 */
package app.guide;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import app.stream.TaskRunnable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class KeyboardAwareEditText extends EditText {
    /**
     * volatile, so reads on other threads see the latest write.
     */
    public volatile boolean keyboardUp;
    public volatile long keyboardClosedAt;
    public Function0 onKeyboardClosed;

    public KeyboardAwareEditText(Context context) {
        super(context);
    }

    public final long getKeyboardClosedAt() {
        return this.keyboardClosedAt;
    }

    public final boolean getKeyboardJustClosed() {
        // True within 400 ms of the last Back close on the uptime clock: closed at 10,000, now
        // 10,350 gives true, now 10,400 gives false.
        return SystemClock.uptimeMillis() - this.keyboardClosedAt < 400;
    }

    public final boolean getKeyboardUp() {
        return this.keyboardUp;
    }

    public final Function0 getOnKeyboardClosed() {
        return this.onKeyboardClosed;
    }

    @Override // android.widget.TextView
    public final void onEditorAction(int i) {
        this.keyboardUp = false;
        super.onEditorAction(i);
    }

    @Override // android.view.View
    public final void onFocusChanged(boolean z, int i, Rect rect) {
        if (!z) {
            this.keyboardUp = false;
        }
        super.onFocusChanged(z, i, rect);
    }

    @Override // android.view.View
    public final boolean onKeyPreIme(int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(keyEvent, "event");
        // Back pressed while the soft keyboard is showing closes it
        if (i == 4 && keyEvent.getAction() == 0 && this.keyboardUp) {
            this.keyboardUp = false;
            this.keyboardClosedAt = SystemClock.uptimeMillis();
            // The same task is posted three times, at 0, 200 and 500 ms after the press.
            for (long j : new long[]{0, 200, 500}) {
                postDelayed(new TaskRunnable(15, this), j);
            }
        }
        // The event still goes on to the default handling.
        return super.onKeyPreIme(i, keyEvent);
    }

    @Override // android.view.View, android.view.KeyEvent.Callback
    public final boolean onKeyUp(int i, KeyEvent keyEvent) {
        Intrinsics.checkNotNullParameter(keyEvent, "event");
        // D-pad center, enter or numpad enter opens the soft keyboard
        if ((i == 23 || i == 66 || i == 160) && !keyEvent.isCanceled()) {
            this.keyboardUp = true;
        }
        return super.onKeyUp(i, keyEvent);
    }

    @Override // android.widget.TextView, android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // Action 1 is ACTION_UP: the keyboard is assumed shown once a tap completes.
        if (motionEvent.getAction() == 1) {
            this.keyboardUp = true;
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void setKeyboardUp(boolean z) {
        this.keyboardUp = z;
    }

    public final void setOnKeyboardClosed(Function0 action) {
        this.onKeyboardClosed = action;
    }
}
