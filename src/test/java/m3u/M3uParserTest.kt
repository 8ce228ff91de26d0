/*
 * Checks M3uParser on playlists built in memory and fed as an okio Buffer, while the parser's two
 * callbacks collect guide links and entries. One test covers a byte-order mark, CRLF and LF line
 * ends, a blank line, tag attributes, #EXTGRP and #EXTVLCOPT; the other covers a header with no
 * entries.
 */
package m3u

import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class M3uParserTest {
    /**
     * Returns the parser's count with the guide links and entries passed to its callbacks, in the
     * order they arrived.
     */
    private fun parse(text: String): Triple<Int, List<String>, List<M3uEntry>> {
        val guides = ArrayList<String>()
        val entries = ArrayList<M3uEntry>()
        val count = M3uParser.parse(Buffer().writeUtf8(text), { guides.add(it) }, { entries.add(it) })
        return Triple(count, guides, entries)
    }

    @Test
    fun channelsGroupsAndGuideLink() {
        val (count, guides, entries) = parse(
            "\uFEFF#EXTM3U x-tvg-url=\"http://127.0.0.1/a.xml.gz,http://127.0.0.1/b.xml\"\r\n" +
                "#EXTINF:-1 tvg-id=\"bbc1.uk\" tvg-name=\"BBC One\" tvg-logo=\"http://127.0.0.1/l.png\" group-title=\"UK, General\" catchup=\"default\" catchup-days=\"7\",BBC One HD\r\n" +
                "http://127.0.0.1:8080/live/u/p/1.ts\r\n" +
                "\r\n" +
                "#EXTINF:-1 tvg-name=\"News 24\" timeshift=\"2\",\n" +
                "#EXTGRP:News\n" +
                "#EXTVLCOPT:http-user-agent=Box/1.0\n" +
                "http://127.0.0.1:8080/live/u/p/2.m3u8\n" +
                "#EXTINF:-1 group-title=\"Films\",A Film (2020)\n" +
                "http://127.0.0.1:8080/movie/u/p/3.mkv\n"
        )
        assertEquals(3, count)
        assertEquals(listOf("http://127.0.0.1/a.xml.gz"), guides)

        val bbc = entries[0]
        assertEquals("BBC One HD", bbc.title)
        assertEquals("bbc1.uk", bbc.tvgId)
        assertEquals("http://127.0.0.1/l.png", bbc.logo)
        assertEquals("UK, General", bbc.group)
        assertEquals("default", bbc.catchup)
        assertEquals(7, bbc.archiveDays)
        assertEquals("http://127.0.0.1:8080/live/u/p/1.ts", bbc.url)
        assertFalse(bbc.isMovie)

        // No title after the comma: the tvg-name stands in; the group comes from #EXTGRP.
        val news = entries[1]
        assertEquals("News 24", news.title)
        assertNull(news.tvgId)
        assertEquals("News", news.group)
        // timeshift="2" is expected to fill archiveDays, just as catchup-days="7" does for the
        // first entry.
        assertEquals(2, news.archiveDays)
        assertEquals("Box/1.0", news.userAgent)

        assertTrue(entries[2].isMovie)
    }

    @Test
    fun emptyPlaylistHasNoEntries() {
        // A header followed only by blank lines should give a count of zero and no callbacks.
        val (count, guides, entries) = parse("#EXTM3U\n\n")
        assertEquals(0, count)
        assertTrue(guides.isEmpty())
        assertTrue(entries.isEmpty())
    }
}
