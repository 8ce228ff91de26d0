package app.guide

import app.network.AppSettings
import app.vod.VodItem
import app.vod.VodKind

/** Viewing history: forgets where the user got to in films and series. */
object Repo {
    /** Drops the saved playback of each item: a film's own entry, or every episode of a series. */
    @JvmStatic
    fun forgetHistory(items: List<VodItem>) {
        val db = AppSettings.localStore().db
        for (item in items) {
            if (item.kind == VodKind.MOVIE) {
                AppSettings.localStore().deleteProgress(item.acc, item.key())
            } else {
                db.execute("DELETE FROM progress WHERE account_id=? AND series_id=?", item.acc, item.id)
            }
        }
    }
}
