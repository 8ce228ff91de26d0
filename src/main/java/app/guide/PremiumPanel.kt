/*
 * Builds a full-screen overlay, hidden at first, holding one card: a text column with the activate
 * and "Not now" buttons beside a column with an image, caption and hint. Callers outside fill in
 * the texts and set anchorRef, job and onDismiss. dismiss and unlock then read and clear that
 * shared state. unlock shows the unlocked message, waits, closes the panel, tells the activity,
 * and finally runs the saved onDismiss callback.
 */
package app.guide

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.jaltavio.app.ui.MainActivity
import app.network.AppSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import app.views.ViewUtils.buttonBackground
import app.views.ViewUtils.column
import app.views.ViewUtils.dp
import app.views.ViewUtils.textView as label
import app.views.ViewUtils.roundedBackground
import app.views.ViewUtils.row

import java.lang.ref.WeakReference

/** Premium overlay: licence status and text beside an image, with a licence-key
 *  button and "Not now". On close, focus returns to the view held in [anchorRef]
 *  if it is still attached and shown. */
class PremiumPanel(val activity: MainActivity) {

    /**
     * Starts GONE, and isShowing reads this visibility; being clickable, the backdrop consumes
     * taps so they never reach the views underneath.
     */
    val root = FrameLayout(activity).apply {
        setBackgroundColor(0xF2070B12.toInt())
        visibility = View.GONE
        isClickable = true
    }
    val titleView = label(activity, 30f, 0, 0, "Halovu Premium", 10).apply {
        typeface = Typefaces.medium
    }
    val statusView = label(activity, 18f, Palette.ACCENT_BLUE_GLOW, 2, null, 20)
    val licenceView = label(activity, 15f, Palette.TEXT_SECONDARY, 2, null, 20)
    val bodyView = label(activity, 16f, Palette.TEXT_PRIMARY, 8, null, 20).apply {
        setLineSpacing(0f, 1.25f)
    }
    val footerView = label(activity, 16f, Color.WHITE, 2, null, 20).apply {
        typeface = Typefaces.medium
    }
    val imageView = ImageView(activity)
    val captionView = label(activity, 18f, Palette.ACCENT_BLUE_GLOW, 2, null, 16).apply {
        gravity = android.view.Gravity.CENTER
    }
    val hintView = label(activity, 14f, Palette.TEXT_SECONDARY, 3, null, 20).apply {
        gravity = android.view.Gravity.CENTER
    }
    val activateButton = button("Enter a licence key")
    /**
     * The SupervisorJob keeps one failing child coroutine from cancelling the scope's other
     * children.
     */
    val scope = CoroutineScope(SupervisorJob() + AppSettings.dispatcher)

    companion object {
        // Premium feature lines.
        val features = listOf(
            "Films and series",
            "All your playlists at once, backing each other up",
            "Your own channel groups",
            "Catch-up and watch from the start (where your provider offers it)",
            "Reminders, frame-rate matching, live picture on Home",
        )

        /** Shows the panel's unlocked state (the key was accepted), as the activation screen's step. */
        suspend fun unlock(panel: PremiumPanel) = panel.unlock()
    }
    /**
     * Held weakly so a closed panel doesn't keep a removed view alive; dismiss reads it once and
     * clears it.
     */
    var anchorRef: WeakReference<View>? = null
    /**
     * Cancelled by both unlock and dismiss, so any work stored here stops as soon as the panel
     * changes state.
     */
    var job: Job? = null
    /**
     * dismiss sets this to null, so unlock copies it before calling dismiss.
     */
    var onDismiss: (() -> Unit)? = null

    init {
        val card = row(activity).apply {
            setBackground(roundedBackground(activity, 24, 0xF20B111C.toInt(), 4))
            setPadding(dp(activity, 40), dp(activity, 32), dp(activity, 40), dp(activity, 32))
        }
        val left = column(activity)
        left.addView(titleView, LinearLayout.LayoutParams(-1, -2))
        left.addView(statusView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 8) })
        left.addView(licenceView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 4) })
        left.addView(bodyView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 16) })
        left.addView(footerView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 16) })
        val actions = row(activity)
        actions.addView(activateButton, LinearLayout.LayoutParams(dp(activity, 240), dp(activity, 50)))
        val notNow = button("Not now")
        actions.addView(notNow, LinearLayout.LayoutParams(dp(activity, 150), dp(activity, 50)).apply { leftMargin = dp(activity, 14) })
        left.addView(actions, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 22) })
        // The weights split the width left after the right column's 32 dp margin as 1.3 to 1. For
        // example, 880 dp less 80 dp of padding and 32 dp of margin leaves 768 dp, so the text
        // column gets about 434 dp and the image column about 334 dp.
        card.addView(left, LinearLayout.LayoutParams(0, -2, 1.3f))

        // A gravity of 1 is Gravity.CENTER_HORIZONTAL.
        val right = column(activity).apply { gravity = 1 }
        right.addView(imageView, LinearLayout.LayoutParams(dp(activity, 220), dp(activity, 220)))
        right.addView(captionView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 12) })
        right.addView(hintView, LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(activity, 6) })
        card.addView(right, LinearLayout.LayoutParams(0, -2, 1f).apply { leftMargin = dp(activity, 32) })
        root.addView(card, FrameLayout.LayoutParams(dp(activity, 880), -2, Gravity.CENTER))

        activateButton.setOnClickListener(PremiumKeyClickListener(this, 0))
        notNow.setOnClickListener { dismiss() }
    }

    /** The names the checkout action (app.xtream.ActionContinuation) gives the panel's views. */
    val statusText get() = statusView
    val qrImage get() = imageView
    val linkText get() = captionView

    /**
     * Same as unlock, under the name other callers use.
     */
    suspend fun onUnlocked() = unlock()

    /**
     * Suspends for 2.2 s. If the calling coroutine is cancelled during that delay, the panel is
     * never dismissed, and neither the activity nor onDismiss is notified.
     */
    suspend fun unlock() {
        job?.cancel()
        statusView.text = "✓  Halovu Premium is on. Thank you!"
        // With no plan, the line becomes empty rather than keeping earlier text.
        licenceView.text = AppSettings.licence().state.value.plan
            ?.let { "Licence for $it." }.orEmpty()
        hintView.text = ""
        Log.i("Premium", "unlocked")
        delay(2200)
        // The order matters: dismiss first hides the panel and returns focus, then the activity
        // hears of the unlock, and the saved callback runs last.
        val next = onDismiss
        dismiss()
        activity.onPremiumUnlocked()
        next?.invoke()
    }

    fun dismiss() {
        job?.cancel()
        job = null
        // Focus goes back only to an anchor that is still attached and visible; otherwise focus is
        // left where it is.
        anchorRef?.get()?.let {
            if (it.isAttachedToWindow && it.isShown) it.requestFocus()
        }
        anchorRef = null
        root.visibility = View.GONE
        onDismiss = null
    }
    fun isShowing() = root.visibility == View.VISIBLE

    fun button(text: String) = Button(activity).apply {
        this.text = text
        isAllCaps = false
        textSize = 17f
        setTextColor(Color.WHITE)
        background = buttonBackground(activity, 14)
        isFocusable = true
        // The button is focusable in touch mode as well, so key navigation can reach and activate
        // it.
        isFocusableInTouchMode = true
    }

}
