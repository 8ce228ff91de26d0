package app.player

/** A track of the player's current tracks, offered in the audio and subtitle menus. */
typealias AudioTrackOption = app.player2.AudioTrackOption
