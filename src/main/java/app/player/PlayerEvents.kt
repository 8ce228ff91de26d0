package app.player

/** The film player as a source of playback events (its events flow). */
typealias PlayerEvents = app.player2.VodPlayer
