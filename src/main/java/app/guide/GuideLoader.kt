package app.guide

import app.epg.EpgStore
import com.jaltavio.app.ui.MainActivity

/** Loads the guides the screens show: the store of each playlist that is on, by account id. */
object GuideLoader {
    fun load(activity: MainActivity): Map<Long, EpgStore?> =
        activity.activeAccounts.associate { it.id to MainActivity.epgFor(it.id) }
}
