package m3u

import okio.BufferedSource

/** One playlist entry: the #EXTINF line's attributes and title, and the URL line after it. */
class M3uEntry(
    val title: String,
    val url: String,
    val tvgId: String?,
    val tvgName: String?,
    val logo: String?,
    val group: String?,
    /** Days of catch-up (catchup-days, else timeshift); 0 when the entry has none. */
    val archiveDays: Int,
    val catchup: String?,
    val catchupSource: String?,
    val userAgent: String?,
) {
    /** Films and series episodes carry a file or a /movie/ or /series/ path, not a live stream. */
    val isMovie: Boolean
        get() {
            val path = url.substringBefore('?').lowercase()
            if (path.contains("/movie/") || path.contains("/series/")) return true
            return FILE_TYPES.any { path.endsWith(it) }
        }

    companion object {
        private val FILE_TYPES = listOf(".mp4", ".mkv", ".avi", ".mov", ".m4v", ".wmv", ".flv")
    }
}

/**
 * Reads an M3U / M3U8 playlist line by line: the #EXTM3U header's guide link (url-tvg or
 * x-tvg-url, the first when several are listed), then each #EXTINF entry with its attributes,
 * its title after the comma and the URL line that follows it.
 */
object M3uParser {
    private val ATTRIBUTE = Regex("""([A-Za-z0-9_-]+)\s*=\s*(?:"([^"]*)"|'([^']*)'|([^\s,"']+))""")

    /** Hands the guide link to [onGuideUrl] and every entry to [onEntry]; returns the entry count. */
    @JvmStatic
    fun parse(source: BufferedSource, onGuideUrl: (String) -> Unit, onEntry: (M3uEntry) -> Unit): Int {
        var count = 0
        var first = true
        var info: String? = null
        var group: String? = null
        var userAgent: String? = null
        while (true) {
            var line = source.readUtf8Line() ?: break
            if (first) line = line.removePrefix("\uFEFF")
            line = line.trim()
            if (line.isEmpty()) continue
            val header = first
            first = false
            when {
                line.startsWith("#EXTM3U", ignoreCase = true) -> {
                    if (!header) continue
                    val attrs = attributes(line.substring(7))
                    val guide = (attrs["url-tvg"] ?: attrs["x-tvg-url"])
                        ?.split(',')?.map { it.trim() }?.firstOrNull { it.isNotEmpty() }
                    if (guide != null) onGuideUrl(guide)
                }
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    info = line.substringAfter(':', "")
                    group = null
                    userAgent = null
                }
                line.startsWith("#EXTGRP:", ignoreCase = true) -> group = line.substring(8).trim()
                line.startsWith("#EXTVLCOPT:", ignoreCase = true) -> {
                    val option = line.substring(11).trim()
                    if (option.startsWith("http-user-agent=", ignoreCase = true)) {
                        userAgent = option.substringAfter('=').trim()
                    }
                }
                line.startsWith("#") -> {}
                else -> {
                    onEntry(entry(info, group, userAgent, line))
                    count++
                    info = null
                    group = null
                    userAgent = null
                }
            }
        }
        return count
    }

    private fun entry(info: String?, extGroup: String?, userAgent: String?, url: String): M3uEntry {
        if (info == null) {
            return M3uEntry(url, url, null, null, null, extGroup, 0, null, null, userAgent)
        }
        val comma = titleComma(info)
        val attrs = attributes(if (comma < 0) info else info.substring(0, comma))
        val tvgName = attrs["tvg-name"]?.trim()?.ifEmpty { null }
        var title = if (comma < 0) "" else info.substring(comma + 1).trim()
        if (title.isEmpty()) title = tvgName ?: url
        val days = attrs["catchup-days"]?.trim()?.toIntOrNull()
            ?: attrs["timeshift"]?.trim()?.toIntOrNull()
            ?: attrs["tvg-rec"]?.trim()?.toIntOrNull()
            ?: 0
        return M3uEntry(
            title = title,
            url = url,
            tvgId = attrs["tvg-id"]?.trim()?.ifEmpty { null },
            tvgName = tvgName,
            logo = attrs["tvg-logo"]?.trim()?.ifEmpty { null },
            group = attrs["group-title"]?.trim()?.ifEmpty { null } ?: extGroup?.ifEmpty { null },
            archiveDays = days.coerceAtLeast(0),
            catchup = attrs["catchup"]?.trim()?.ifEmpty { null },
            catchupSource = attrs["catchup-source"]?.trim()?.ifEmpty { null },
            userAgent = userAgent ?: attrs["user-agent"]?.trim()?.ifEmpty { null },
        )
    }

    /** The comma that starts the title: the first one outside a quoted attribute value. */
    private fun titleComma(info: String): Int {
        var quote = 0.toChar()
        for (i in info.indices) {
            val c = info[i]
            if (quote != 0.toChar()) {
                if (c == quote) quote = 0.toChar()
            } else if (c == '"' || c == '\'') {
                quote = c
            } else if (c == ',') {
                return i
            }
        }
        return -1
    }

    private fun attributes(text: String): Map<String, String> {
        val map = HashMap<String, String>()
        for (match in ATTRIBUTE.findAll(text)) {
            val value = match.groups[2]?.value ?: match.groups[3]?.value ?: match.groups[4]?.value ?: ""
            map.putIfAbsent(match.groupValues[1].lowercase(), value)
        }
        return map
    }
}
