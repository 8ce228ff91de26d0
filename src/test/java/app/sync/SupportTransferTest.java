/*
 * Exercises support features end to end against local HTTP servers under Robolectric: sending logs
 * from the Help settings tab, crash reports, update checks and downloads, phone pairing through a
 * relay, and backup round trips. Before each test the servers start on a free port with a
 * temporary data folder, and the app's upload, pairing and update URLs are pointed at them, so
 * every outgoing request stays local; the servers stop after each test. Uploads are read back from
 * the servers' uploads folder by uploaded(). Kotlin suspend functions are called from Java through
 * runBlocking, passing the continuation the lambda receives.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.catalog.Backup;
import app.guide.AddPlaylistView;
import app.guide.MenuItem;
import app.guide.NavSection;
import app.guide.SettingsItem;
import app.guide.SettingsSection;
import app.network.AppSettings;
import app.storage.LocalStore;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import servers.StandInServers;
import static com.jaltavio.app.TvScreen.waitFor;

/** Logs, crash reports, updates, phone pairing and backups against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SupportTransferTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServers servers;
    private File data;
    private Application app;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = tmp.newFolder("servers");
        // Port 0 lets the system choose a free port; baseUrl reflects the one bound, so the URLs
        // below follow it.
        servers = StandInServers.start(0, data);
        // commit writes synchronously, so the three URLs are stored before any test code reads
        // them.
        AppSettings.settings().prefs.edit().putString("upload_url", servers.baseUrl() + "/logs/upload")
                .putString("pairing_url", servers.baseUrl() + "/pair")
                .putString("update_url", servers.baseUrl() + "/update/latest.json").commit();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /**
     * Finds the one upload the server stored for a kind by its "-kind.txt" suffix; requiring
     * exactly one catches both a missing and a repeated send, and returns the text decoded as
     * UTF-8.
     */
    private String uploaded(String kind) throws Exception {
        // listFiles returns null when the uploads folder does not exist, which the null check then
        // reports.
        File[] files = new File(data, "uploads").listFiles((d, n) -> n.endsWith("-" + kind + ".txt"));
        assertNotNull(files);
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sendLogsFromSettingsShowsTheSupportCodeAndBlanksLogins() throws Exception {
        // The app's log job (started by App) has opened this run's log; a line with a login is added to it.
        File log = new File(BackupTransfer.logDir, "app.log");
        // The log is written by a job started with the application; waiting for content avoids
        // appending before that job has created the file.
        waitFor(() -> log.isFile() && log.length() > 0);
        // The appended request line carries a login in its query string; the assertions below need
        // the upload to keep the host and port but drop both credential values.
        Files.write(log.toPath(), "I Xtream: GET http://provider.example:8080/player_api.php?username=anna&password=secret\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate(NavSection.SETTINGS, true);
        activity.settings.selectTab(SettingsSection.HELP);
        List<?> rows = activity.settings.itemAdapter.items;
        // Scans the Help rows by key rather than relying on a fixed position; if the key is absent
        // the scan runs past the end and throws.
        int index = 0;
        while (!"sendlogs".equals(((SettingsItem) rows.get(index)).key)) index++;
        ((MenuItem) rows.get(index)).run.invoke(index);
        waitFor(() -> activity.toast.isShown() && activity.toast.getText().toString().startsWith("Logs sent."));
        // (?s) lets the dot match newlines, so anything may follow the first line; the code must
        // be two groups of four uppercase letters or digits joined by a hyphen.
        assertTrue(activity.toast.getText().toString(), activity.toast.getText().toString().matches("(?s)Logs sent. Your code is [A-Z0-9]{4}-[A-Z0-9]{4}\n.*"));
        String sent = uploaded("logs");
        assertTrue(sent, sent.contains("==== app started ") && sent.contains("provider.example:8080"));
        assertFalse(sent, sent.contains("secret") || sent.contains("anna"));
    }

    @Test
    public void aCrashIsWrittenByTheAppAndSentAtTheNextStart() throws Exception {
        // The application installs a CrashLogger as the default handler; the test reuses its
        // directory so the report lands where the app looks for it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashLogger);
        // A second logger on the same directory records a thrown exception without a real crash;
        // the count confirms exactly one crash file was written.
        new CrashLogger(((CrashLogger) handler).dir, null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom in test"));
        assertEquals(1, SupportHelper.crashFiles(app).size());
        // Starting the activity sends pending crash files; the list becoming empty shows they were
        // uploaded and removed.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> SupportHelper.crashFiles(app).isEmpty());
        assertTrue(uploaded("crash").contains("boom in test"));
    }

    @Test
    public void anUpdateIsFoundDownloadedAndChecked() throws Exception {
        File dir = new File(data, "update");
        dir.mkdirs();
        // The server serves update files from data/update, so the APK resource and properties file
        // placed here are what the check and the download find.
        Files.copy(getClass().getResourceAsStream("/update/app.apk"), new File(dir, "app.apk").toPath());
        Files.write(new File(dir, "update.properties").toPath(), "versionCode=61\nversionName=0.9.1\nnotes=Fixes\n".getBytes(StandardCharsets.UTF_8));
        // The lambda passes runBlocking's continuation k to the suspend function, the Java form of
        // calling it from a coroutine; the result comes back as Object and is cast.
        UpdateInfo info = (UpdateInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> UpdateChecker.INSTANCE.checkUpdate(k));
        assertEquals(61, info.versionCode);
        assertEquals(servers.baseUrl() + "/update/app.apk", info.apkUrl);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        File apk = (File) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> Updater.INSTANCE.download(activity, info, k));
        // The saved file is named from versionName, so 0.9.1 gives StreamApp-0.9.1.apk.
        assertEquals("StreamApp-0.9.1.apk", apk.getName());
        assertTrue(apk.isFile());
        assertEquals("Downloading 0.9.1\u2026 100%", activity.updateStatus);
        // A file that is not the version announced is refused and deleted.
        Files.write(new File(dir, "update.properties").toPath(), "versionCode=62\nversionName=0.9.2\n".getBytes(StandardCharsets.UTF_8));
        UpdateInfo wrong = (UpdateInfo) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> UpdateChecker.INSTANCE.checkUpdate(k));
        assertThrows(SecurityException.class, () -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> Updater.INSTANCE.download(activity, wrong, k)));
        assertFalse(new File(apk.getParentFile(), "StreamApp-0.9.2.apk").exists());
        // The same version as the installed one is no update.
        Files.write(new File(dir, "update.properties").toPath(), "versionCode=60\nversionName=0.9.0\n".getBytes(StandardCharsets.UTF_8));
        // An announced code equal to the installed one makes checkUpdate return null rather than
        // an UpdateInfo.
        assertNull(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> UpdateChecker.INSTANCE.checkUpdate(k)));
    }

    @Test
    public void aPhoneSetsUpThePlaylistThroughThePairingRelay() throws Exception {
        AddPlaylistView view = new AddPlaylistView(Robolectric.buildActivity(MainActivity.class).get());
        // invokeSuspend is called directly with Unit, running the job's body without a dispatcher;
        // the session it returns carries the pairing code and URL.
        Session session = (Session) new RemoteJob(view, null, 5).invokeSuspend(Unit.INSTANCE);
        // The session URL is the pairing base plus the code, which is where the phone posts its
        // form.
        assertEquals(servers.baseUrl() + "/pair/" + session.code, session.url);
        // Before the phone has posted anything, polling the session returns null.
        assertNull(new TaskContinuation(view, session, null, 16).invokeSuspend(Unit.INSTANCE));
        HttpURLConnection phone = (HttpURLConnection) new URL(session.url).openConnection();
        phone.setRequestMethod("POST");
        phone.setDoOutput(true);
        try (OutputStream out = phone.getOutputStream()) {
            // A form-encoded body with the server percent-encoded; the poll below must return it
            // decoded.
            out.write("name=Home&server=http%3A%2F%2Fprovider.example%3A8080&user=anna&pass=pw".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, phone.getResponseCode());
        // Polling again after the POST returns the details the phone submitted.
        StreamDetails details = (StreamDetails) new TaskContinuation(view, session, null, 16).invokeSuspend(Unit.INSTANCE);
        assertFalse(details.m3u);
        assertEquals("http://provider.example:8080", details.server);
        assertEquals("anna", details.user);
        // A session whose code the relay does not know makes the poll throw
        // PairingExpiredException instead of returning null.
        assertThrows(PairingExpiredException.class, () -> new TaskContinuation(view, new Session(0L, "ZZZZZZ", "gone", session.url), null, 16).invokeSuspend(Unit.INSTANCE));
    }

    @Test
    public void aBackupRestoresTheTablesAndSettings() {
        LocalStore store = AppSettings.localStore();
        SettingsStore settings = AppSettings.settings();
        // Rows are inserted with raw SQL so the backup is checked on table contents; id 7 links
        // the favourite row to the account.
        store.db.execute("INSERT INTO account(id, name, servers, username, password, created) VALUES (?,?,?,?,?,?)", 7L, "Home", "http://provider.example:8080", "anna", "pw", 1L);
        store.db.execute("INSERT INTO favourite(account_id, fav_key, sort) VALUES (?,?,?)", 7L, "bbc1", 1L);
        HashSet<String> off = new HashSet<>();
        off.add("9");
        // A string, a string set and an int cover three preference types the backup must carry
        // back.
        settings.prefs.edit().putString("start_screen", "guide").putStringSet("playlists_off", off).putInt("sound_sync_ms", 120).commit();
        String json = BackupTransfer.toJson(store, settings);

        // Emptying the tables and the preferences means anything read afterwards can only come
        // from the restored backup.
        store.db.execute("DELETE FROM account");
        store.db.execute("DELETE FROM favourite");
        settings.prefs.edit().clear().commit();
        Backup backup = BackupTransfer.parse(json);
        // countOf reports how many rows of each table the parsed backup holds.
        assertEquals(1, backup.countOf("account"));
        assertEquals(1, backup.countOf("favourite"));
        BackupTransfer.restore(backup, store, settings);
        assertEquals(Long.valueOf(1), store.db.queryLong("SELECT COUNT(*) FROM favourite WHERE account_id=7 AND fav_key='bbc1'"));
        assertEquals("anna", store.db.queryString("SELECT username FROM account WHERE id=7"));
        assertEquals("guide", settings.prefs.getString("start_screen", null));
        assertEquals(off, settings.prefs.getStringSet("playlists_off", null));
        assertEquals(120, settings.prefs.getInt("sound_sync_ms", 0));
        // An empty tables object is rejected just like text that is not JSON, both with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> BackupTransfer.parse("{\"tables\":{}}"));
        assertThrows(IllegalArgumentException.class, () -> BackupTransfer.parse("not json"));
    }
}
