package app.player2

/** How a stream's samples are split for the extractor (SplitMode), under the name the channel loader reads it by. */
typealias UpdateInfo = SplitMode
