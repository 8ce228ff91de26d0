package app.guide

import app.network.AppSettings
import app.vod.VodItem

/** My List (the watchlist table): adds or removes one film or series of its account. */
object MyListStore {
    /** Puts [item] on My List, or takes it off when it is there; returns whether it is on it now. */
    @JvmStatic
    fun toggle(item: VodItem): Boolean {
        val db = AppSettings.localStore().db
        val onList = AppSettings.localStore().watchlist(item.acc)
            .any { (it as app.storage.WatchlistEntry).key == item.key() }
        if (onList) {
            db.execute("DELETE FROM watchlist WHERE account_id=? AND key=?", item.acc, item.key())
        } else {
            db.execute(
                "INSERT OR REPLACE INTO watchlist(account_id, key, title, image, added) VALUES(?,?,?,?,?)",
                item.acc, item.key(), item.name, item.image, System.currentTimeMillis() / 1000L,
            )
        }
        return !onList
    }
}
