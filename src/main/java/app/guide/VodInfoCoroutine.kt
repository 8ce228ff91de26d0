package app.guide

import app.network.AppSettings
import app.vod.VodItem

/** After a short delay, provider movie/series info fills the subtitle + plot line. If nothing comes back,
 * or another title is shown by then, the basic subtitle stays. */
internal suspend fun VodInfoCoroutine(fromDetail: Boolean, panel: ChannelItem2, vod: VodItem, entry: ChannelItem) {
    // Opening from the detail view waits 50 ms instead of 700.
    kotlinx.coroutines.delay(if (fromDetail) 50L else 700L)
    val account = panel.accounts.find(vod.acc) ?: return
    val info = AppSettings.vodClient().getMovieInfo(account, vod.id)
    // If the panel moved on to another title during the wait or fetch, the result is dropped.
    if (info == null || panel.titleView.text != (entry as VodEntry).item.title) return
    panel.plotView.text = info.plot ?: ""
    // Missing parts drop out; 5400 seconds reads "90 min", a rating of 0 is hidden, and year and
    // rating fall back to the item's own.
    val bits = listOfNotNull(
        info.year ?: vod.year?.toString(),
        info.durationSec?.let { "${it / 60} min" },
        (info.rating ?: vod.rating).takeIf { it > 0.0 }?.let { "★ %.1f".format(it) },
        info.genre,
    )
    panel.subtitleView.text = bits.joinToString("   ·   ")
}
