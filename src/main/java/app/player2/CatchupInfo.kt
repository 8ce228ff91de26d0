package app.player2

/** The archive window of a catch-up programme, under the name the UI actions use. */
typealias CatchupInfo = Catchup
