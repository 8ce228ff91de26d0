package app.sync

import app.guide.FocusHelper
import app.guide.SettingsItem
import app.guide.SettingsScreen
import app.xtream.Account
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A screen job launched on a screen's scope, picked by kind. Kind 14 opens a settings sub-page
 * (countries, groups, hidden channels, film and series categories): its rows are built off the main
 * thread by app.player2.ChannelActionCoroutine kind 8, then shown with their title and hint, the
 * first row focused.
 */
class ChannelActionCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            14 -> {
                val screen = first as SettingsScreen
                val section = second as String
                val account = third as Account
                val page = withContext(Dispatchers.IO) {
                    app.player2.ChannelActionCoroutine(screen, section, account, null, 8).invokeSuspend(Unit)
                } as Triple<String, String, List<SettingsItem>>
                screen.titleView.text = page.first
                screen.hintView.text = page.second
                screen.itemAdapter.setItems(page.third)
                FocusHelper.focusPosition(screen.optionList, 0)
            }
        }
    }
}
