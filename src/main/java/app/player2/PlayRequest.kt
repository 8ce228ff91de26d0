package app.player2

/** What to play in the film player: a link, or a channel's archive window ([catchup]), with its captions. */
class PlayRequest(
    @JvmField val url: String?,
    @JvmField val title: String,
    @JvmField val subtitle: String,
    @JvmField val logo: String?,
    @JvmField val catchup: Catchup?,
    @JvmField val accountId: Long,
)
