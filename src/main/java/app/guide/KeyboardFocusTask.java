/*
 * Runnable that captures an edit text, an input method manager and a timestamp, then decides when
 * it runs whether asking for the keyboard still applies. Both kinds that act call
 * ViewUtils.showKeyboard.
 */
package app.guide;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.views.ViewUtils;

/**
 * kind 0 focuses an edit text and shows the keyboard. kind 1 re-shows the keyboard if needed.
 * Other kinds do nothing: the player sends its own first-frame event.
 */
public final class KeyboardFocusTask implements Runnable {

    public final int kind;
    public final Object target;
    /**
     * Compared against the edit text's getKeyboardClosedAt() in kind 0; kind 1 does not read it.
     */
    public final long time;
    public final Object argument;

    public KeyboardFocusTask(int kind, long time, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.time = time;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        long time = this.time;
        Object argument = this.argument;
        Object target = this.target;
        switch (kind) {
            case 0:
                EditText editText = (EditText) target;
                InputMethodManager inputMethodManager = (InputMethodManager) argument;
                KeyboardAwareEditText keyboardAwareEditText = editText instanceof KeyboardAwareEditText ? (KeyboardAwareEditText) editText : null;
                // The request is skipped when getKeyboardClosedAt() is at or after time. For
                // example, time 1000 with a close at 1200 means the close came later and wins. An
                // edit text that is not a KeyboardAwareEditText always gets focus and the keyboard
                // call.
                if (keyboardAwareEditText == null || keyboardAwareEditText.getKeyboardClosedAt() < time) {
                    editText.requestFocus();
                    ViewUtils.showKeyboard(editText);
                    return;
                }
                return;
            case 1:
                EditText editText2 = (EditText) target;
                InputMethodManager inputMethodManager2 = (InputMethodManager) argument;
                // Asks again only when the field is visible and focused but the input method is
                // not accepting text, so a keyboard that is already open is not requested twice.
                if (!editText2.isShown() || !editText2.hasFocus() || inputMethodManager2.isAcceptingText()) {
                    return;
                }
                ViewUtils.showKeyboard(editText2);
                return;
            default:
                // Media3's first-frame event (26) is sent by the player itself (Player.Listener.onRenderedFirstFrame).
                return;
        }
    }

    /**
     * Shortcut for kind 0: the edit text becomes target and the manager becomes argument.
     */
    public KeyboardFocusTask(long time, InputMethodManager inputMethodManager, EditText editText) {
        this.kind = 0;
        this.target = editText;
        this.time = time;
        this.argument = inputMethodManager;
    }
}
