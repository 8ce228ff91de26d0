package app.guide

import app.catalog.ChannelRecord
import app.storage.GroupRecord
import com.jaltavio.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Adds the channel to the group or takes it out, tells the user, then refreshes the channel. */
internal suspend fun ChannelActionCoroutine(activity: MainActivity, inGroup: Boolean, ch: ChannelRecord, group: GroupRecord) {
    withContext(Dispatchers.IO) {
        // The flag is inverted: already in the group passes false, which takes the channel out.
        app.network.AppSettings.localStore().setGroupMember(group.id, ch.acc, ch.favKey, !inGroup)
    }
    // Wording follows the state before the change.
    activity.showToast(2500, if (inGroup) "Took ${ch.name} out of ${group.name}" else "Added ${ch.name} to ${group.name}")
    MainActivity.refreshChannel(activity, ch)
}
