package app.sync

/** Turns the body of an Xtream API reply into its result (the parse step of XtreamClient.fetch). */
typealias ApiRequest = (okio.BufferedSource) -> Any?
