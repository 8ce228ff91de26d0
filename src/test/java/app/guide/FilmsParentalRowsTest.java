/*
 * Robolectric tests that drive settings rows with OK and the left and right keys on a 1280×720
 * landscape screen, then check that each change reaches the films list, the player, the lock state
 * or crash uploads. Each test signs in on its own through signIn, which saves the account and
 * waits for channels. The After method removes every preference and hidden film category the tests
 * write. filmCategories polls the Movies view until its category labels match exactly. restart
 * builds a new activity so start-up jobs run again.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.catalog.CategorySummary;
import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.player2.VodPlayer;
import app.sync.SupportHelper;
import app.xtream.Account;
import provider.ProviderServer;
import servers.StandInServers;

/**
 * The settings rows of films, picture, parental controls and troubleshooting, from OK or ◀ ▶ on the
 * row: each shows the value chosen, and the setting reaches what it governs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FilmsParentalRowsTest extends SignedInTv {

    /** Each test signs in itself, after its settings. */
    @Override
    protected boolean signsIn() {
        return false;
    }

    @After
    public void stop() {
        // Every key the three tests may write is removed, so each test starts from the values it
        // asserts first, such as hide adult On and crash reports On.
        AppSettings.settings().prefs.edit().remove("next_episode").remove("hide_adult").remove("night_mode")
                .remove("lock_adult").remove("pin_hash").remove("send_crashes").remove("upload_url").commit();
        // Only keys beginning with "vod" are deleted, which covers the film category hidden in
        // filmRows.
        AppSettings.localStore().db.execute("DELETE FROM hidden_category WHERE hkey LIKE ?", "vod%");
    }

    @Test
    public void filmRows() throws Exception {
        signIn(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
        // The sync count must reach at least 2, one for films and one for series, before the films
        // list is read.
        await(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2, "films and series synced");
        // Hide adult categories: on, the films list no "Adults" category; off, they do.
        filmCategories("Action", "Drama");
        open(SettingsSection.VOD);
        assertEquals("\u25cf  On", value("Hide adult categories"));
        // Turning hiding off adds "Adults" as the last category, after Action and Drama.
        press("Hide adult categories", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u25cb  Off", value("Hide adult categories"));
        filmCategories("Action", "Drama", "Adults");

        // Categories: ◀ on "Movies · Action" hides it from the films.
        open(SettingsSection.VOD);
        click("Categories");
        await(() -> find("Movies \u00b7 Action") != null, "the categories page");
        assertEquals("\u25cf  Shown", value("Movies \u00b7 Action"));
        // With hiding already off, removing Action leaves Drama and Adults.
        press("Movies \u00b7 Action", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u25cb  Hidden", value("Movies \u00b7 Action"));
        filmCategories("Drama", "Adults");
        // Lock adult content (on) with a PIN set: the adult categories wait behind the locked row until the PIN is given.
        AppSettings.settings().prefs.edit().putString("pin_hash", SupportHelper.hash("1234")).commit();
        // Once a PIN hash is stored, the adult category moves behind the locked row, so only Drama
        // is listed and the row counts 1 locked category.
        filmCategories("Drama");
        click("\ud83d\udd12  1 locked categories \u00b7 OK to unlock");
        await(() -> activity.pinPad.isVisible(), "the PIN asked");
        pin("1234");
        filmCategories("Drama", "Adults");
        // Removing the hash and resetting pinUnlocked undo the unlock, so later steps and tests
        // see no PIN.
        AppSettings.settings().prefs.edit().remove("pin_hash").commit();
        SupportHelper.pinUnlocked = false;

        // Play next episode automatically: off, an episode's end leaves the player with no next-episode card.
        open(SettingsSection.VOD);
        assertEquals("\u25cf  On", value("Play next episode automatically"));
        click("Play next episode automatically");
        assertEquals("\u25cb  Off", value("Play next episode automatically"));
        VodPlayer player = app.vod.VodPlayerMenuTest.play(activity, NavSection.SERIES, "Night Patrol", "Play S1 E1");
        await(() -> activity.nextEpisode != null, "the next episode known");
        // Seeking to the known duration ends S1 E1, even though nextEpisode was known. With
        // autoplay off, the player leaves the VOD screen without showing the next-episode card.
        player.seekTo(player.knownDurationMs());
        await(() -> activity.screen != Screen.VOD, "the player left at the end");
        assertFalse(activity.vodOverlay.nextCard.isShown());
    }

    @Test
    public void nightModeAndAdultLock() throws Exception {
        // A playlist with an adult group (the stand-in provider has none), served from a file.
        File list = new File(activity.getFilesDir(), "list.m3u");
        String live = base + "/live/tv/secret/";
        Files.write(list.toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",Test News\n" + live + "101.ts\n"
                + "#EXTINF:-1 group-title=\"Adults\",Late Show\n" + live + "102.ts\n"
                + "#EXTINF:-1 group-title=\"Films 18+\",Late Film\n" + live + "103.ts\n").getBytes());
        signIn(new Account(0, "Playlist", Collections.emptyList(), "", "", "", "", "ts", "file://" + list.getPath()));

        // Night mode: the screens turn black and the live player's night audio is on.
        activity.playChannel(activity.allChannels.get(0), false, 0L, null);
        await(() -> activity.player.player != null, "the player");
        open(SettingsSection.PLAYBACK);
        assertEquals("\u25cb  Off", value("Night mode"));
        assertFalse(activity.player.playbackStats.enabled);
        click("Night mode");
        assertEquals("\u25cf  On", value("Night mode"));
        assertEquals(0xFF000000, ((ColorDrawable) activity.root.getBackground()).getColor());
        // The night audio flag changes after the click rather than at once, so it is polled
        // instead of asserted.
        await(() -> activity.player.playbackStats.enabled, "night audio on");
        press("Night mode", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0xFF070B12, ((ColorDrawable) activity.root.getBackground()).getColor());
        await(() -> !activity.player.playbackStats.enabled, "night audio off");

        // Lock adult content (with a PIN): the adult group's channels need the PIN until the row opens them.
        AppSettings.settings().prefs.edit().putString("pin_hash", SupportHelper.hash("1234")).commit();
        // Content is reloaded so that the newly stored PIN hash locks the adult groups.
        activity.reloadContent();
        ChannelRecord late = channel("Late Show");
        await(() -> activity.lockedChannels.contains(late.favoriteKey()), "the adult group locked");
        assertTrue(activity.isLocked(group("Adults")));
        assertTrue(activity.isLocked(group("Films 18+")));
        assertFalse(activity.isLocked(group("News")));
        open(SettingsSection.PARENTAL);
        assertEquals("\u25cf  Locked", value("Lock adult content"));
        // Opening the lock asks for the PIN first, and the row reads Open only after the right
        // PIN.
        click("Lock adult content");
        // The change asks for the PIN.
        await(() -> activity.pinPad.isVisible(), "the PIN asked");
        pin("1234");
        await(() -> "\u25cb  Open".equals(value("Lock adult content")), "Open shown");
        // "Lock again now" clears the session unlock. Because the row itself stays Open, the adult
        // groups must still end with no locked channels.
        click("Lock again now");
        assertFalse(SupportHelper.pinUnlocked);
        await(() -> activity.catalog != null && activity.lockedChannels.isEmpty(), "the adult group open");
        assertFalse(activity.isLocked(group("Adults")));
        activity.playChannel(channel("Late Show"), true, 0L, null);
        await(() -> activity.player.currentChannel != null && "Late Show".equals(activity.player.currentChannel.name), "the adult channel plays");
        // No PIN pad may appear when the adult channel plays once the lock is open.
        assertFalse(activity.pinPad.isVisible());
    }

    @Test
    public void crashReportRow() throws Exception {
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        File uploads = new File(tmp.getRoot(), "servers/uploads");
        File crashes = new File(activity.getFilesDir(), "crashes");
        try {
            AppSettings.settings().prefs.edit().putString("upload_url", servers.baseUrl() + "/logs/upload").commit();
            // Send crash reports: off, a crash's report stays on the TV at the next start.
            open(SettingsSection.HELP);
            assertEquals("\u25cf  On", value("Send crash reports"));
            click("Send crash reports");
            assertEquals("\u25cb  Off", value("Send crash reports"));
            // A report for this exception is written into the crashes folder, as a real crash
            // would do.
            new app.sync.CrashLogger(crashes, null).uncaughtException(Thread.currentThread(), new IllegalStateException("boom in rows"));
            restart();
            // With reports off nothing signals completion, so the test waits a fixed 2 s for
            // start-up jobs. It then checks that the one report is still on disk.
            long until = System.currentTimeMillis() + 2000;
            await(() -> System.currentTimeMillis() > until, "the start's jobs");
            assertEquals(1, SupportHelper.crashFiles(activity).size());
            // list() returns null when the uploads folder was never created, which also counts as
            // no upload.
            assertTrue(uploads.list() == null || uploads.list().length == 0);
            // On again (▶), the next start sends it.
            open(SettingsSection.HELP);
            press("Send crash reports", KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("\u25cf  On", value("Send crash reports"));
            restart();
            // At this start the report is sent and its local file removed, leaving one upload that
            // holds the exception text.
            await(() -> SupportHelper.crashFiles(activity).isEmpty(), "the report sent");
            assertEquals(1, uploads.list().length);
            assertTrue(new String(Files.readAllBytes(uploads.listFiles()[0].toPath())).contains("boom in rows"));
        } finally {
            // The servers are stopped even when an assertion fails.
            servers.stop();
        }
    }

    // ------------------------------------------------------------------ helpers

    private void restart() throws InterruptedException {
        // The old activity is torn down fully before a new one is built, so start-up logic such as
        // crash sending runs again.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> activity.screen == Screen.SETUP, "the app started again");
    }

    private void signIn(Account account) throws InterruptedException {
        activity.saveAccount(account);
        // Signing in counts as done once the channel list is non-empty.
        await(() -> !activity.channels.isEmpty(), "channels listed");
    }

    /** Opens Films and waits for its list of the provider's categories to be expected. */
    private void filmCategories(String... expected) throws InterruptedException {
        activity.navigate(NavSection.MOVIES, true);
        HeroBrowseView view = activity.browseViews.get(NavSection.MOVIES);
        // The list is cleared on each poll so it holds only the latest read.
        java.util.List<String> names = new java.util.ArrayList<>();
        try {
            await(() -> {
                names.clear();
                // Only entries keyed "c:" are counted, in view order, so other entries in the
                // category list are left out.
                for (Object c : view.categories) if (((TrackOption) c).key.startsWith("c:")) names.add(((TrackOption) c).label);
                return names.equals(Arrays.asList(expected));
            }, "the categories");
        } catch (AssertionError e) {
            // The timeout error is replaced with one that shows the last list read, e.g. "[Action,
            // Drama, Adults], not [Action, Drama]".
            throw new AssertionError("the films' categories " + names + ", not " + Arrays.asList(expected));
        }
    }

    private ChannelRecord channel(String name) {
        for (ChannelRecord c : activity.allChannels) if (c.name.equals(name)) return c;
        // No matching channel name fails the test at once, with the name in the message.
        throw new AssertionError("no channel " + name);
    }
}
