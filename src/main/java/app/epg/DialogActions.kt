package app.epg

import app.guide.MenuOption
import app.guide.NavSection
import app.network.AppSettings
import app.xtream.Account
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The answer to a film or series category's menu (kind 4). "hide" stores the category's key
 * (prefix "vodm:"/"vods:" and the category id) among the account's hidden categories, then the
 * browser of that page rebuilds its list without it; any other choice does nothing.
 */
class DialogActions(
    private val activity: MainActivity,
    private val page: NavSection,
    private val account: Account,
    private val prefix: String,
    private val categoryId: String,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(choice: Any?): Any? {
        if ((choice as? MenuOption)?.optionId != "hide") return Unit
        activity.scope.launch {
            withContext(Dispatchers.IO) { AppSettings.localStore().setCategoryHidden(account.id, prefix + categoryId, true) }
            activity.browseViews[page]?.loadRows(false)
        }
        return Unit
    }
}
