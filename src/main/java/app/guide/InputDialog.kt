/*
 * Shows a modal text prompt over the activity, with a heading, a message line, one input field and
 * Save and Cancel buttons. open fills the views, stores the confirm and cancel callbacks,
 * remembers which view had focus and raises the keyboard. submit and the Cancel button each take
 * their callback, call close, then run it, so the callback always sees the dialog already hidden.
 * close hides the keyboard, gives focus back and drops both callbacks. The companion open lets
 * Java callers pass the defaults through a bit mask.
 */
package app.guide

import android.content.Context
import android.os.SystemClock
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.isVisible
import app.views.ViewUtils
import com.jaltavio.app.ui.MainActivity
import java.lang.ref.WeakReference

class InputDialog(private val activity: MainActivity) {
    /**
     * Full-screen scrim that holds the card. It starts hidden, and because it is clickable it
     * takes touches so they don't reach the views behind it.
     */
    val root = FrameLayout(activity).apply {
        setBackgroundColor(Color.parseColor("#E6070B12"))
        visibility = View.GONE
        isClickable = true
    }
    private val headingView = ViewUtils.textView(
        activity,
        24f
    ).apply { typeface = Typefaces.medium }
    private val messageView = ViewUtils.textView(
        activity,
        15f,
        color = Palette.TEXT_SECONDARY,
        maxLines = 2
    )
    private val inputField =
        EditText(activity).apply {
            setHintTextColor(Palette.TEXT_MUTED)
            setTextColor(Palette.TEXT_PRIMARY)
            textSize = 22f
            isSingleLine = true
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            imeOptions = EditorInfo.IME_ACTION_DONE
            background = ViewUtils.inputBackground(activity)
            setPadding(ViewUtils.dp(activity, 18), ViewUtils.dp(activity, 12), ViewUtils.dp(activity, 18), ViewUtils.dp(activity, 12))
    }
    private val saveButton = makeButton("Save")
    private val cancelButton = makeButton("Cancel")

    private var onConfirm: ((String) -> kotlin.Unit)? = null
    @JvmField var onDismiss: (() -> kotlin.Unit)? = null
    /**
     * Delegates to onDismiss, so both names are one slot: assigning onCancel in open replaces
     * onDismiss, and close clears it too.
     */
    private var onCancel by this::onDismiss
    /**
     * Held weakly so that a remembered view which leaves the screen can still be collected while
     * the dialog is open.
     */
    private var lastFocus: java.lang.ref.WeakReference<View>? = null

    init {
        val card =
            ViewUtils.column(activity).apply {
                background =
                    ViewUtils.roundedBackground(
                        activity,
                        20,
                        Color.parseColor("#F20B111C"),
                        4
                    )
                setPadding(
                    ViewUtils.dp(activity, 32),
                    ViewUtils.dp(activity, 26),
                    ViewUtils.dp(activity, 32),
                    ViewUtils.dp(activity, 26)
                )
                addView(headingView, LinearLayout.LayoutParams(-1, -2))
                addView(messageView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = ViewUtils.dp(activity, 6) })
                addView(inputField, LinearLayout.LayoutParams(-1, -2).apply { topMargin = ViewUtils.dp(activity, 18) })
                addView(
                    ViewUtils.row(activity).apply {
                        addView(saveButton, LinearLayout.LayoutParams(ViewUtils.dp(activity, 170), ViewUtils.dp(activity, 48)))
                        addView(cancelButton, LinearLayout.LayoutParams(ViewUtils.dp(activity, 150), ViewUtils.dp(activity, 48)).apply { leftMargin = ViewUtils.dp(activity, 14) })
                    },
                    LinearLayout.LayoutParams(-1, -2).apply { topMargin = ViewUtils.dp(activity, 20) }
                )
            }
        // The card is 620dp wide, wraps its height and is centred in the scrim.
        root.addView(card, FrameLayout.LayoutParams(ViewUtils.dp(activity, 620), -2, Gravity.CENTER))

        saveButton.setOnClickListener { submit() }
        cancelButton.setOnClickListener {
            // Read before close, which nulls onCancel, so the callback still runs after the dialog
            // is hidden.
            val cancel = onCancel
            close()
            cancel?.invoke()
        }
        // Either the IME Done action or a hardware Enter key-down submits. Returning true consumes
        // the event, and false lets the field handle any other key.
        inputField.setOnEditorActionListener { _, action, event ->
            if (
                action == EditorInfo.IME_ACTION_DONE ||
                (
                    event?.keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.action == KeyEvent.ACTION_DOWN
                )
            ) {
                submit()
                true
            } else {
                false
            }
        }
    }

    fun open(
        heading: String,
        message: String?,
        hint: String?,
        initial: String = "",
        onConfirm: ((String) -> kotlin.Unit)?,
        onCancel: () -> kotlin.Unit = {},
        numeric: Boolean = false,
    ) {
        // numeric picks the URI text variation. Otherwise sentences start capitalised, as in the
        // field's initial setup.
        inputField.inputType =
            if (numeric) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }
        headingView.text = heading
        messageView.text = message
        // Resets the colour in case an earlier empty submit turned the message red.
        messageView.setTextColor(Palette.TEXT_SECONDARY)
        inputField.hint = hint
        inputField.setText(initial)
        // Puts the cursor after the initial text, e.g. at 5 for "Movie".
        inputField.setSelection(inputField.text.length)
        this.onConfirm = onConfirm
        this.onCancel = onCancel
        // Focus is captured only when the dialog was hidden. Reopening while it is visible would
        // find the dialog's own field, so the earlier reference is kept instead.
        lastFocus =
            activity.window.decorView.findFocus()?.takeUnless {
                root.isVisible
            }?.let(::WeakReference) ?: lastFocus
        root.visibility = View.VISIBLE
        // Raises the scrim above its sibling views so the card draws on top.
        root.bringToFront()
        inputField.requestFocus()
        // Shown once the field is laid out, unless the keyboard was closed since (KeyboardFocusTask).
        inputField.post(KeyboardFocusTask(SystemClock.uptimeMillis(), activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager, inputField))
    }

    fun close() {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(inputField.windowToken, 0)
        // Focus goes back only to a view that is still attached and shown, so a view removed or
        // hidden in the meantime is skipped.
        lastFocus?.get()?.takeIf { it.isAttachedToWindow && it.isShown }?.requestFocus()
        lastFocus = null
        root.visibility = View.GONE
        // Both callbacks are dropped so a later close or cancel can't run a stale one.
        onConfirm = null
        onCancel = null
    }

    /** Back on the prompt: as its Cancel, the callback run once it has closed. */
    fun cancel() {
        cancelButton.performClick()
    }

    fun submit() {
        // Surrounding spaces are trimmed, so "  Kids  " confirms as "Kids" and input made only of
        // spaces counts as empty.
        val value = inputField.text.toString().trim()
        // On empty input the dialog stays open with a red hint and the keyboard shown, and no
        // callback runs.
        if (value.isEmpty()) {
            messageView.text = "Type it in first."
            messageView.setTextColor(Palette.ERROR_RED)
            inputField.requestFocus()
            ViewUtils.showKeyboard(inputField)
            return
        }
        messageView.setTextColor(Palette.TEXT_SECONDARY)
        // Taken before close, which clears onConfirm, and then invoked with the trimmed text.
        val callback = onConfirm
        close()
        callback?.invoke(value)
    }

    companion object {
        /**
         * The Java form of open with its defaults: bit 8 of mask leaves initial "", bit 32 the
         * cancel callback empty, bit 64 numeric off. A blank result still keeps the dialog open.
         */
        @JvmStatic fun open(dialog: InputDialog, heading: String, message: String?, hint: String?, initial: String?,
                            onConfirm: ((String) -> Any?)?, onCancel: (() -> Any?)?, mask: Int) {
            // Both lambdas are wrapped to return Unit, numeric is always false, and a null
            // onCancel becomes an empty callback. For example, mask 40 sets bits 8 and 32, which
            // gives initial "" and no cancel action.
            dialog.open(heading, message, hint, if (mask and 8 != 0) "" else initial.orEmpty(),
                onConfirm?.let { confirm -> { text: String -> confirm(text); kotlin.Unit } },
                if (mask and 32 != 0 || onCancel == null) ({}) else ({ onCancel(); kotlin.Unit }), false)
        }
    }

    private fun makeButton(label: String): Button =
        Button(activity).apply {
            text = label
            isAllCaps = false
            textSize = 18f
            setTextColor(Color.WHITE)
            background = ViewUtils.buttonBackground(activity, 14)
            // Also focusable in touch mode, so the buttons can take focus even while the device is
            // in touch mode.
            isFocusable = true
            isFocusableInTouchMode = true
    }
}
