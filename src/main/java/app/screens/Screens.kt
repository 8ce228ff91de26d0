package app.screens

/** The player's overlay and panel under the package the pause buffer imports them from. */
typealias PlayerOverlay = app.guide.PlayerOverlay
typealias PlayerPanel = app.guide.MainActivityHandler
