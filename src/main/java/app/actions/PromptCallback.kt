package app.actions

import app.storage.GroupRecord
import app.sync.TaskContinuation
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Gets the text typed into a prompt about a custom group. kind 11: the group's new name; a blank
 * name or the same name changes nothing. The rename is written on the IO dispatcher
 * (TaskContinuation task 9), then the channel list is reloaded so the new name shows.
 */
class PromptCallback(
    private val activity: MainActivity,
    private val group: GroupRecord,
    private val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(text: Any?): Any? {
        val name = (text as? String)?.trim().orEmpty()
        if (name.isEmpty() || name == group.name) return Unit
        activity.scope.launch {
            @Suppress("UNCHECKED_CAST")
            val rename = TaskContinuation(group, name, null, 9) as (suspend CoroutineScope.() -> Any?)
            withContext(Dispatchers.IO, rename)
            activity.reloadChannels(activity.currentGroupId, null)
        }
        return Unit
    }
}
