package app.guide

import android.widget.TextView
import app.xtream.Account
import app.xtream.copy as copyAccount

/** Names the suspend UI actions (app.xtream.ActionContinuation) give the screens' own classes. */
typealias GridEntry = MediaItem
typealias VodEntry = VodItem
typealias GuideMatch = MenuOption
typealias GuideRows = OverlayHideAction
typealias LoginScreen = AddPlaylistView
typealias Views = app.views.ViewUtils

/** A screen that shows one film or series and its plot, filled in once the plot is fetched. */
interface VodInfoScreen {
    /** The key of the item shown now. */
    val shownKey: String?
    val plotText: TextView
}

/** Names other screen code gives the same classes. */
typealias ChannelKind = Screen
typealias BrowseTab = NavSection
typealias ActivityTask = MainActionTask
typealias ActionItem = MenuOption

/** Deletes one of the user's groups and its channel list. */
fun app.storage.GroupRecord.delete() {
    val store = app.network.AppSettings.localStore()
    store.db.runInTransaction(app.storage.RowDeleter(2, id, store))
}

typealias ChannelItem = MediaItem
typealias ChannelItem2 = HeroBrowseView

/** The playlist with that id (MainActivity.accountById). */
fun List<app.xtream.Account>.find(id: Long): app.xtream.Account? = firstOrNull { it.id == id }

/** A copy of the account with the named fields changed (app.xtream's Account.copy). */
fun Account.copy(
    id: Long = this.id,
    name: String? = this.name,
    username: String = this.username,
    password: String = this.password,
): Account = copyAccount(id = id, name = name, username = username, password = password)

typealias MenuEntry = MenuOption
typealias GuideChoiceCallback = MenuActionHandler
typealias GuideColors = Palette

/** Scrolls a list so that the row at [index] sits in its middle (FocusHelper.centerItem). */
fun scrollListTo(list: app.player.FocusList, index: Int) = FocusHelper.centerItem(list, index)
