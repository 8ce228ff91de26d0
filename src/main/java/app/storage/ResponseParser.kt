package app.storage

/** The parse step of an Xtream API request (MappingFunction kinds 21–23 read a reply's bytes). */
typealias ResponseParser = MappingFunction
