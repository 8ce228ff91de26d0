package app.detect

/** Patterns of Xtream-Codes URLs. */
object XtreamUrls {
    /**
     * A stream URL: `<server>/[live|movie|series/]<user>/<password>/<id>[.ext]`. Groups: 1 the
     * server (scheme, host, port), 2 the user name, 3 the password, both still percent-encoded.
     */
    @JvmField
    val streamPattern = Regex("^(https?://[^/?#]+)/(?:(?:live|movie|series|timeshift)/)?([^/?#]+)/([^/?#]+)/[^/?#]+$", RegexOption.IGNORE_CASE)
}
