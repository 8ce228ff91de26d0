/*
 * Routes an edit field's IME action to one of three targets chosen by kind (0, 1, or anything
 * else), casting target to the matching type, so a target of the wrong type throws. Returning true
 * consumes the action; returning false leaves it to default handling.
 */
package app.guide

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

/** 0=search-IME-go, 1=playlist-add-done, 2=input-dialog-submit. */
class EditorActionListener(private val kind: Int, private val target: Any) : TextView.OnEditorActionListener {
    override fun onEditorAction(t: TextView, actionId: Int, event: KeyEvent?): Boolean = when (kind) {
        0 -> {
            val self = target as CatalogApi
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
            ) {
                val imm = self.host.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(self.searchInput.windowToken, 0)
                self.saveQuery()
                if (!self.carousel.takeFocus()) self.searching = true
                true
            } else false
        }
        1 -> {
            val self = target as AddPlaylistView
            if (actionId == EditorInfo.IME_ACTION_DONE) { self.submitXtream(); true } else false
        }
        else -> {
            val self = target as InputDialog
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                // With IME_NULL the action can arrive as a key event for both the down and the up
                // press. Submitting only on the down event, or when there is no event, runs submit
                // once per press while still consuming both.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) self.submit()
                true
            } else false
        }
    }
}
