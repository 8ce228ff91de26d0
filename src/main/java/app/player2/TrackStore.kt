package app.player2

/**
 * Where the main screen's loadTracks job reads a stream's tracks from: the entry at index for the
 * stream's key. Only the job's use is declared here; nothing in the app provides one yet.
 */
interface TrackStore {
    fun load(index: Int, key: String): Any?
}

/** A request for a stream's tracks, by the stream's key (see TrackStore). */
interface TrackRequest {
    val key: String
}
