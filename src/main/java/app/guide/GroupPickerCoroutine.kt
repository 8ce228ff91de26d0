/*
 * Loads, off the main thread, the channel's groups and the ids of the groups that already hold it,
 * then shows a menu of a new-group entry followed by one entry per group. Picking a group toggles
 * membership using the set captured before the menu opened. For the new entry, a text prompt's
 * trimmed name goes to DispatchTask, whose Long result becomes the new GroupRecord's id with a
 * count of 0, and the channel is then added to it.
 */
package app.guide

import app.catalog.ChannelRecord
import app.storage.GroupRecord
import app.network.AppSettings
import app.sync.DispatchTask
import app.sync.RemoteJob
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun GroupPickerCoroutine(activity: MainActivity, ch: ChannelRecord) {
    val (groups, inGroups) = withContext(Dispatchers.IO) {
        RemoteJob(ch, null, 2).invokeSuspend(Unit) as Pair<List<GroupRecord>, Set<Long>>
    }
    val sub = "Type a name; ${ch.name} goes in"
    val items = listOf(
        MenuOption("new", "+  New group…", sub, null, null, 0)
    ) + groups.map { g ->
        MenuOption(
            "g",
            if (g.id in inGroups) "✓  ${g.name}" else "Add to ${g.name}",
            if (g.id in inGroups) "It's in · OK to take it out" else "${g.count} channel${if (g.count == 1) "" else "s"}",
            g, null, 0
        )
    }
    activity.showMenu("${ch.name}: add to a group", items) { item ->
        if (item.optionId == "new") {
            activity.showTextInput("New group", null, "e.g. News, Sports, Kids", null, false) { name ->
                activity.scope.launch {
                    val group = withContext(Dispatchers.IO) {
                        GroupRecord(DispatchTask(AppSettings.localStore(), name.trim(), 2).invoke() as Long, name.trim(), 0)
                    }
                    ChannelActionCoroutine(activity, false, ch, group)
                }
            }
            return@showMenu Unit
        }
        val group = item.payload as GroupRecord
        activity.scope.launch {
            // Passing whether the group held the channel makes ChannelActionCoroutine remove it
            // when true and add it when false.
            ChannelActionCoroutine(activity, group.id in inGroups, ch, group)
        }
    }
}
