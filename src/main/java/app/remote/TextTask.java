/*
 * Runs on the UI thread: it replaces the whole text of the focused field with the phone's text
 * rather than inserting it, and, when submit is set, fires the field's own editor action so its
 * listener reacts as if the keyboard's action key were pressed.
 */
package app.remote;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/** Types text from the phone into the TV's focused text field (UI thread); submit presses its action key. */
public final class TextTask implements Runnable {
    public final PhoneRemoteServer server;
    public final String text;
    public final boolean submit;

    public TextTask(PhoneRemoteServer server, String text, boolean submit) {
        this.server = server;
        this.text = text;
        this.submit = submit;
    }

    @Override
    public final void run() {
        View focus = this.server.activity.getCurrentFocus();
        // No focused view (null) also fails this check, so the text is dropped.
        if (!(focus instanceof EditText)) {
            return;
        }
        EditText field = (EditText) focus;
        field.setText(this.text);
        // Puts the cursor after the new text.
        field.setSelection(field.getText().length());
        if (this.submit) {
            // Only the action bits of the field's IME options are kept; a field that declares no
            // action (unspecified) gets DONE instead.
            int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
            field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        }
    }
}
