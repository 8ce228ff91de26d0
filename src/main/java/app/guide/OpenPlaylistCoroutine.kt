/*
 * Runs one of three UI jobs as a suspend lambda, each doing its blocking work on Dispatchers.IO
 * and then updating views on the calling context. The public constructors pack their arguments
 * into the shared fields (target, source, extra, account, panel), and the private mode number
 * tells invoke how to cast them back. Mode 0 saves an edited item, then patches its adapter row
 * and detail panel. Mode 1 builds a guide-choice menu from search matches. Mode 2 syncs a new
 * account, saves it, reports the outcome and re-enables the connect button.
 */
package app.guide

import app.catalog.ChannelRecord
import app.common.LoadException
import app.core.Coroutines
import app.epg.EpgStore
import app.model.GuideItem
import app.model.ItemDetails
import app.player2.ChannelDbAction
import app.sync.M3uSource
import app.sync.PlaylistSourceJob
import app.sync.SyncJob
import app.sync.XtreamSource
import app.xtream.Account
import app.xtream.PlaylistException
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine body with three uses, picked by the constructor:
 * 0 saves an edited guide item and updates its row, 1 offers TV guide matches for a channel,
 * 2 opens a playlist from the add-playlist screen.
 */
class OpenPlaylistCoroutine private constructor(
    private val mode: Int,
    private val name: String,
    private val target: Any?,
    private val source: Any?,
    private val extra: Any?,
    private val account: Account?,
    private val panel: DetailPanel?,
) : suspend (CoroutineScope) -> Unit {

    /**
     * Mode 0: the menu entry goes into source and the details into extra, which is the reverse of
     * their parameter order.
     */
    constructor(
        name: String,
        item: GuideItem,
        details: ItemDetails,
        account: Account?,
        panel: DetailPanel,
        entry: MenuEntry,
    ) : this(0, name, item, entry, details, account, panel)

    /**
     * Mode 1: the search query travels as name and the EPG store as extra.
     */
    constructor(
        activity: MainActivity,
        query: String,
        channel: ChannelRecord,
        store: EpgStore,
        account: Account?,
    ) : this(1, query, activity, channel, store, account, null)

    /**
     * Mode 2: previous is kept in extra, and only its nullness is read later, when the account is
     * opened.
     */
    constructor(
        account: Account,
        name: String,
        owner: AddPlaylistView,
        previous: Account?,
    ) : this(2, name, account, owner, previous, null, null)

    /** The forms the Java callers use: the extra argument is unused (always null). */
    constructor(
        unused: Any?,
        name: String,
        item: GuideItem,
        details: ItemDetails,
        account: Account?,
        panel: DetailPanel,
        entry: MenuEntry,
    ) : this(name, item, details, account, panel, entry)

    /**
     * Drops the trailing argument and delegates to the five-argument mode-1 constructor.
     */
    constructor(
        activity: MainActivity,
        query: String,
        channel: ChannelRecord,
        store: EpgStore,
        account: Account?,
        unused: Any?,
    ) : this(activity, query, channel, store, account)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> {
                val item = target as GuideItem
                val panel = panel!!
                val list = panel.list
                val adapter = panel.adapter
                // The save finishes on IO before any of the view updates below run.
                withContext(
                    Dispatchers.IO,
                    SaveItemJob(name, item, extra as ItemDetails, account, panel, source as MenuEntry),
                )
                // Matches by id rather than by identity, so the edited copy replaces the old row;
                // the result is -1 if the item is no longer listed.
                val index = adapter.items.indexOfFirst { (it as GuideItem).id == item.id }
                // A fresh list is assigned rather than mutating the adapter's one, and only the
                // changed row is notified.
                if (index >= 0 && index < adapter.items.size) {
                    val updated = adapter.items.toMutableList()
                    updated[index] = item
                    adapter.items = updated
                    adapter.notifyItemChanged(index)
                }
                panel.updateState()
                // Scrolls to the row only if it was found and the list does not currently hold
                // focus.
                if (index >= 0 && !list.hasFocus()) scrollListTo(list, index)
                panel.showDetails(item)
                panel.main.restoreFocus()
            }
            1 -> {
                val activity = target as MainActivity
                val channel = source as ChannelRecord
                // Results are (guide id, title) pairs for the query.
                val matches = withContext(Dispatchers.IO, SyncJob(extra as EpgStore, name, 7)) as List<Pair<String, String>>
                // The guide id currently assigned to the channel, or null if none.
                val current = withContext(Dispatchers.IO, ChannelDbAction(account, channel, 1)) as String?
                if (matches.isEmpty() && current == null) {
                    // The 6-second message appears only when both are empty. With an assigned
                    // guide and no matches, the menu still opens, holding just the automatic
                    // entry.
                    activity.startTimeout(
                        6000L,
                        "Nothing in the TV guide matches \"$name\". Try fewer letters, or add an extra TV guide in Settings › TV guide.",
                    )
                } else {
                    val entries = ArrayList<MenuEntry>()
                    // "Automatic" is offered only when there is an assignment to fall back from.
                    if (current != null) {
                        entries.add(MenuEntry("auto", "Automatic (as it was)", "", null))
                    }
                    for ((id, title) in matches) {
                        // The guide currently assigned to the channel gets a marker.
                        val label = if (id.equals(current, ignoreCase = false)) "● $id" else id
                        // The title is shown as the main text, the possibly marked id as the
                        // secondary label, and the id is kept as the entry's value.
                        entries.add(MenuEntry("x", title, label, id))
                    }
                    activity.overlay.showMenu(
                        "Guide for ${channel.name}",
                        entries,
                        null,
                        GuideChoiceCallback(activity, account, channel, 8),
                    )
                }
            }
            else -> {
                val second = target as Account
                val owner = source as AddPlaylistView
                val status = owner.status
                val connectButton = owner.connectButton
                try {
                    // The type of the sync result picks the branch; any other type ends up in the
                    // generic catch through LoadException.
                    val outcome = Coroutines.syncManager().syncNow(second)
                    val entry: Pair<Account, String> = when (outcome) {
                        is XtreamSource -> {
                            // An Xtream result keeps the name typed by the user, and the stored
                            // copy takes the row id returned by the save.
                            val renamed = outcome.account.copy(name = name)
                            val saved = withContext(Dispatchers.IO, PlaylistSourceJob(renamed, 8))
                            Pair(
                                renamed.copy(id = (saved as Number).toLong()),
                                "That playlist comes with a full login, so films, series and catch-up work too. Loading…",
                            )
                        }
                        is M3uSource -> {
                            val saved = withContext(Dispatchers.IO, PlaylistSourceJob(second, 9))
                            // The %,d format groups digits by locale, so 12345 channels reads
                            // "Found 12,345 channels." in an English locale.
                            val counts = String.format("Found %,d channels. Loading…", outcome.channels)
                            Pair(second.copy(id = (saved as Number).toLong()), counts)
                        }
                        else -> throw LoadException()
                    }
                    val loaded = entry.first
                    val message = entry.second
                    status.setTextColor(GuideColors.success)
                    status.setText(message)
                    AddPlaylistView.showResult(owner, true, message)
                    // The second argument is true only when no previous account was passed in.
                    owner.main.openAccount(loaded, extra == null)
                } catch (mux: PlaylistException) {
                    owner.showStatus(mux.message ?: "Couldn't open the playlist")
                    AddPlaylistView.showResult(owner, false, mux.message ?: "Couldn't open the playlist")
                } catch (e: Exception) {
                    owner.showStatus("Couldn't open the playlist: ${e.message ?: e.javaClass.simpleName}")
                    AddPlaylistView.showResult(owner, false, "Couldn't open the playlist")
                } finally {
                    // The connect button is re-enabled on success and on every caught or
                    // propagating failure.
                    connectButton.setEnabled(true)
                }
            }
        }
    }
}
