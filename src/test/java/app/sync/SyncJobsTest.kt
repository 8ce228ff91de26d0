/*
 * Runs the sync manager's catalogue, guide, variant-merge, diagnostics and playlist-detection jobs
 * against a local IPTV server under Robolectric. setUp builds a SyncManager over a catalogue store
 * and a guide store that share one Pool, plus settings and a local user database, on an IO scope
 * whose SupervisorJob keeps one failed child from cancelling the others, then starts the provider
 * server on a free port. refresh() starts a sync, joins the guide job and reads the guide state it
 * published. Each test uses its own account id, so per-account preference keys such as
 * cat_sync_<id> do not collide.
 */
package app.sync

import app.catalog.CatalogStore
import app.epg.EpgStore
import app.network.NetworkClientFactory
import app.net.NetworkState
import app.storage.LocalStore
import app.stream.Pool
import app.xtream.Account
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import provider.ProviderServer

/** The sync jobs end to end, against the stand-in IPTV provider on loopback. */
@RunWith(RobolectricTestRunner::class)
class SyncJobsTest {
    private lateinit var dir: File
    private lateinit var settings: SettingsStore
    private lateinit var catalogs: CatalogStore
    private lateinit var guides: EpgStore
    private lateinit var manager: SyncManager
    private lateinit var provider: ProviderServer
    private var base = ""

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        dir = File(app.filesDir, "db")
        val pool = Pool(9)
        settings = SettingsStore(app)
        catalogs = CatalogStore(dir, pool)
        guides = EpgStore(dir, pool)
        val local = LocalStore(Pool.open(File(dir, "user.db").path, false))
        manager = SyncManager(
            CoroutineScope(SupervisorJob() + Dispatchers.IO), local, catalogs, guides, settings,
            NetworkClientFactory(1), NetworkClientFactory(2),
        )
        provider = ProviderServer(File("stubs/provider/data"))
        base = "http://127.0.0.1:" + provider.start(0)
    }

    @After
    fun tearDown() {
        provider.stop()
    }

    /**
     * The default user and password are the login the server accepts; the diagnostics test swaps
     * them for ones it answers as expired or refused.
     */
    private fun xtream(id: Long, user: String = "tv", password: String = "secret") =
        Account(id, "Provider", listOf(base), user, password, "", "", "ts", "")

    /**
     * An account with no servers and no login, whose last field, the playlist URL, is its only
     * source.
     */
    private fun m3u(id: Long, url: String) = Account(id, "Playlist", emptyList<String>(), "", "", "", "", "ts", url)

    /** A full refresh of [account], waited for; returns the state it ended in. */
    private fun refresh(account: Account, force: Boolean = true): SyncState {
        // When guideJob is null the join is skipped and the state is read at once.
        manager.refresh(listOf(account), force)
        runBlocking { manager.guideJob?.join() }
        return manager.guideUpdates.value
    }

    /**
     * Runs sql on the account's catalogue database and reads column 0 of each row as a string,
     * empty for null; the !! fails the test with a NullPointerException when no catalogue exists.
     */
    private fun catalogueRows(id: Long, sql: String): List<String> =
        catalogs.openCatalog(id)!!.database.queryList(sql, arrayOf()) { r ->
            (r as app.storage.CursorReader).getStringOrEmpty(0)
        }.map { it as String }

    @Test
    fun xtreamAccountGetsItsChannelsGroupsAndGuide() {
        val account = xtream(1)
        // SyncIdle after a forced refresh means both the catalogue and the guide finished without
        // error.
        assertTrue(refresh(account) is SyncIdle)
        assertEquals(listOf("News", "Sport", "Kids"), catalogueRows(1, "SELECT name FROM category ORDER BY sort"))
        val channels = catalogueRows(1, "SELECT name FROM channel ORDER BY sort")
        assertTrue(channels.toString(), channels.contains("Business Today"))
        // cat_sync_<id> holds the catalogue's last sync time in milliseconds; a positive value
        // shows it was recorded.
        assertTrue(settings.prefs.getLong("cat_sync_1", 0L) > 0L)
        val guide = guides.openGuide(1, 0)
        assertNotNull(guide)
        assertTrue(guide!!.database.queryLong("SELECT COUNT(*) FROM prog")!! > 0)
    }

    @Test
    fun m3uPlaylistGetsChannelsGroupsAndItsGuideWithTheTimeShift() {
        // A shift of 60 minutes must reach the opened guide as 60 × 60 = 3600 seconds, checked
        // below.
        settings.prefs.edit().putInt("epg_shift_min", 60).apply()
        val account = m3u(2, "$base/get.php?username=tv&password=secret&type=m3u_plus&output=ts")
        val state = refresh(account)
        assertTrue(state.toString(), state is SyncIdle)
        assertEquals(listOf("News", "Sport", "Kids"), catalogueRows(2, "SELECT name FROM category ORDER BY sort"))
        // Live channels have their URLs; the playlist's films are left out.
        val urls = catalogueRows(2, "SELECT url FROM stream_url ORDER BY stream_id")
        assertTrue(urls.all { "/live/" in it })
        // m3u_guide_<id> stores the guide URL taken from the playlist's url-tvg header.
        assertEquals("$base/xmltv.php?username=tv&password=secret", settings.prefs.getString("m3u_guide_2", null))
        // The guide came through the playlist's url-tvg and was opened with the shift, in seconds.
        val guide = guides.guides[2L] as EpgStore
        assertTrue(guide.database.queryLong("SELECT COUNT(*) FROM prog")!! > 0)
        assertEquals(3600L, guide.timeOffset)
    }

    @Test
    fun emptyPlaylistFailsAndPublishesNothing() {
        // A file holding only the #EXTM3U header, so the playlist has no entries at all.
        val file = File(dir, "empty.m3u").apply { parentFile!!.mkdirs(); writeText("#EXTM3U\n") }
        val state = refresh(m3u(3, "file://" + file.path))
        // SyncFailed is compared by equality, so the message must match exactly; no catalogue and
        // a sync time still 0 show nothing was published.
        assertEquals(SyncFailed("The playlist has no live channels."), state)
        assertNull(catalogs.openCatalog(3))
        assertEquals(0L, settings.prefs.getLong("cat_sync_3", 0L))
    }

    @Test
    fun malformedGuideFailsTheGuideOnly() {
        // Binds a free loopback port; the handler uses server.address.port so the playlist's
        // url-tvg points back at this same server.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            // The guide claims to be gzip (its first two bytes) but is not.
            val body = if (ex.requestURI.path == "/list.m3u")
                "#EXTM3U url-tvg=\"http://127.0.0.1:${server.address.port}/guide.xml.gz\"\n#EXTINF:-1 group-title=\"News\",News One\n$base/live/tv/secret/101.ts\n".toByteArray()
            else byteArrayOf(0x1f, 0x8b.toByte()) + "<tv><programme".toByteArray()
            // A length of 0 makes the server send a chunked response, so the body can be written
            // without declaring its size.
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val state = refresh(m3u(4, "http://127.0.0.1:${server.address.port}/list.m3u"))
            // The channel saved from the playlist shows a guide failure leaves the catalogue in
            // place; only the guide is missing.
            assertTrue(state.toString(), state is SyncFailed && state.message.startsWith("Couldn't update TV guide"))
            assertEquals(listOf("News One"), catalogueRows(4, "SELECT name FROM channel"))
            assertNull(guides.openGuide(4, 0))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun refreshWhenDueSkipsWhatIsFresh() {
        val account = xtream(5)
        refresh(account)
        // hits counts requests per path; this count is taken after the first refresh so the next
        // check can show a non-forced run sent none.
        val streams = provider.hits["/player_api.php"]!!.get()
        val count = manager.refreshCount.value
        // Nothing is due right after a full refresh.
        assertTrue(refresh(account, force = false) is SyncIdle)
        assertEquals(streams, provider.hits["/player_api.php"]!!.get())
        assertEquals(count, manager.refreshCount.value)
        // A catalogue older than the refresh period is loaded again (and the guide with it).
        settings.prefs.edit().putLong("cat_sync_5", System.currentTimeMillis() - 25 * 3_600_000L).apply()
        refresh(account, force = false)
        assertTrue(provider.hits["/player_api.php"]!!.get() > streams)
        // A rise of two matches the catalogue and its guide both being loaded again.
        assertEquals(count + 2, manager.refreshCount.value)
    }

    @Test
    fun mergeVariantsToggleReMergesTheStoredCatalogue() {
        val account = xtream(6)
        refresh(account)
        val merged = catalogueRows(6, "SELECT name FROM channel").size
        settings.prefs.edit().putBoolean("merge_variants", false).apply()
        // The job runs directly in runBlocking's scope and reads merge_variants, now false, from
        // settings.
        runBlocking { MergeVariantsJob(manager, account, null).invoke(this) }
        val separate = catalogueRows(6, "SELECT name FROM channel").size
        // Unmerged, each stream gets its own channel row, so the channel count equals the stream
        // count.
        assertEquals(catalogueRows(6, "SELECT stream_id FROM stream").size, separate)
        assertTrue("$merged < $separate", merged < separate)
    }

    @Test
    fun diagnosticsReport() {
        val online = NetworkState(true, false, false, true, 1)
        // run executes on runBlocking's scope; the report's cause is the problem found and its
        // checks list each step's detail.
        val ok = runBlocking { DiagnosticsRunner(manager.stateFor(xtream(7)), online, null).run(this) }
        assertEquals(StreamProblem.ALL_OK, ok.cause)
        assertTrue(ok.checks.toString(), ok.checks.any { (it as HealthCheck).detail == "working" })
        // Usernames and passwords the server treats differently: "old" is answered as expired and
        // the password "wrong" as a refused login.
        val expired = runBlocking { DiagnosticsRunner(manager.stateFor(xtream(8, "old")), online, null).run(this) }
        assertEquals(StreamProblem.EXPIRED, expired.cause)
        val refused = runBlocking { DiagnosticsRunner(manager.stateFor(xtream(9, "tv", "wrong")), online, null).run(this) }
        assertEquals(StreamProblem.LOGIN_REJECTED, refused.cause)
        // A network state with every flag false yields NO_NETWORK.
        val offline = runBlocking { DiagnosticsRunner(manager.stateFor(xtream(10)), NetworkState(false, false, false, false, 1), null).run(this) }
        assertEquals(StreamProblem.NO_NETWORK, offline.cause)
    }

    @Test
    fun addingAPlaylistTellsXtreamFromM3u() {
        // A get.php link whose login works is an Xtream account on that server.
        val xtream = runBlocking { manager.detectPlaylist(m3u(11, "$base/get.php?username=tv&password=secret&type=m3u_plus")) }
        assertEquals(listOf(base), ((xtream as XtreamSource).account.servers))
        assertEquals("tv", xtream.account.username)
        // A plain playlist gives its counts; films are counted apart.
        val file = File(dir, "mixed.m3u").apply {
            parentFile!!.mkdirs()
            writeText("#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:1/one.ts\n#EXTINF:-1,A Film\nhttp://127.0.0.1:1/film.mp4\n")
        }
        // One .ts entry and one .mp4 entry give one of each count, because films are counted apart
        // from live channels.
        assertEquals(M3uSource(1, 1), runBlocking { manager.detectPlaylist(m3u(12, "file://" + file.path)) })
        // Films only: refused.
        file.writeText("#EXTM3U\n#EXTINF:-1,A Film\nhttp://127.0.0.1:1/film.mp4\n")
        // runCatching captures the exception so its message can be compared exactly.
        val refused = runCatching { runBlocking { manager.detectPlaylist(m3u(13, "file://" + file.path)) } }
        assertEquals("That playlist only has films, no live channels.", refused.exceptionOrNull()?.message)
    }
}
