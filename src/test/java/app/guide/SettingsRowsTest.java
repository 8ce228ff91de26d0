package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.Arrays;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.network.AppSettings;
import app.xtream.Account;
import provider.ProviderServer;
import servers.StandInServers;

/**
 * The settings screen's rows, a section a test, from OK or ◀ ▶ on the row against the stand-in provider:
 * each row shows the value it is set to, and the setting reaches the part of the app that uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsRowsTest extends SignedInTv {
    @Test
    public void fromTheRailTheFocusGoesToTheTabShown() throws Exception {
        open(SettingsSection.PLAYBACK);
        // Back: the rail's Settings; OK, then (Back again) ▶: the focus on Picture & sound, the tab shown.
        TvScreen.press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.rail.hasFocus());
        TvScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("Picture & sound\n", TvScreen.text(activity.getWindow().getDecorView().findFocus()));
        TvScreen.press(activity, KeyEvent.KEYCODE_BACK);
        TvScreen.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Picture & sound\n", TvScreen.text(activity.getWindow().getDecorView().findFocus()));
    }

    @Test
    public void backBeforeASubPageHasLoadedLeavesItsTabShown() throws Exception {
        await(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2, "films and series synced");
        open(SettingsSection.VOD);
        click("Categories");
        await(() -> find("Movies \u00b7 Action") != null, "the categories page");
        // Settings shown again loads the open sub-page again; Back before its rows have come closes it for good.
        activity.navigate(NavSection.HOME, true);
        activity.navigate(NavSection.SETTINGS, true);
        activity.goBack();
        kotlinx.coroutines.Job pages = kotlinx.coroutines.JobKt.getJob(activity.settings.scope.getCoroutineContext());
        await(() -> !kotlin.sequences.SequencesKt.any(pages.getChildren()), "the sub-page's load ended");
        assertNotNull(screen(), find("Play next episode automatically"));
    }

    @Test
    public void accountRows() throws Exception {
        Account test = activity.currentAccount;
        // Update automatically: the period the guide is due after.
        open(SettingsSection.ACCOUNT);
        assertEquals("\u2039  Once a day  \u203a", value("Update automatically"));
        // The sign-in's guide is in (a slow machine may still be fetching it), and was loaded 8 hours ago.
        await(() -> !AppSettings.syncManager().getSelection() && AppSettings.syncManager().getApi().openGuide(test.id, 0) != null, "the guide");
        long loaded = System.currentTimeMillis() - 8 * 3_600_000L;
        AppSettings.settings().prefs.edit().putLong("epg_sync_" + test.id, loaded).commit();
        // Checked at noon UTC: the stand-in's guide is today's (UTC), so from 18:00 it runs out within six hours.
        long noon = System.currentTimeMillis() / 86_400_000L * 86_400L + 43_200L;
        assertTrue(GuideCheck.findStale(activity.activeAccounts, activity, noon).isEmpty());
        click("Update automatically");
        assertEquals("\u2039  Every 2 days  \u203a", value("Update automatically"));
        // ◀ steps back through the choices.
        press("Update automatically", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u2039  Once a day  \u203a", value("Update automatically"));
        press("Update automatically", KeyEvent.KEYCODE_DPAD_LEFT);
        press("Update automatically", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u2039  Every 6 hours  \u203a", value("Update automatically"));
        assertEquals(6, AppSettings.settings().prefs.getInt("refresh_hours", 0));
        assertEquals(Arrays.asList(test), GuideCheck.findStale(activity.activeAccounts, activity, noon));

        // Clear watch history: two presses, then the positions and the Recent channels are gone.
        AppSettings.localStore().db.execute("INSERT INTO recent_channel(account_id, fav_key, watched) VALUES (?,?,?)", test.id, activity.channels.get(0).favKey, 1L);
        AppSettings.localStore().db.execute("INSERT INTO progress(account_id, key, position, duration, updated, title) VALUES (?,?,?,?,?,?)", test.id, "movie:1", 60000L, 600000L, 1L, "Film");
        click("Clear watch history");
        assertTrue(value("Clear watch history").startsWith("Press OK again to clear"));
        click("Clear watch history");
        await(() -> "Cleared \u2713".equals(value("Clear watch history")), "cleared");
        assertTrue(AppSettings.localStore().recentProgress(test.id).isEmpty());
        assertTrue(AppSettings.localStore().recentChannelKeys(40, test.id).isEmpty());

        // Remove a playlist (with two): the chosen one, after its confirmation, from the settings screen.
        activity.saveAccount(account("Second"));
        await(() -> activity.accounts.size() == 2, "two playlists");
        open(SettingsSection.ACCOUNT);
        click("Remove a playlist");
        click("Second");
        click("Remove it");
        await(() -> activity.accounts.size() == 1, "Second removed");
        assertEquals("Test", activity.accounts.get(0).name);
        assertEquals(Screen.SETTINGS, activity.screen);

        // Remove this playlist (the last one): two presses, and the app is back at its first screen.
        await(() -> find("Remove this playlist") != null, "the row for one playlist");
        click("Remove this playlist");
        assertTrue(value("Remove this playlist").startsWith("Press OK again to confirm"));
        click("Remove this playlist");
        await(() -> activity.accounts.isEmpty() && activity.screen == Screen.SETUP, "the add-playlist screen");
        assertTrue(AppSettings.localStore().accounts().isEmpty());
    }

    @Test
    public void liveTvRows() throws Exception {
        open(SettingsSection.LIVE);
        // Merge HD / SD / backup versions: off, the catalogue lists each version as a channel of its own.
        int merged = activity.allChannels.size();
        assertEquals("\u25cf  On", value("Merge HD / SD / backup versions"));
        click("Merge HD / SD / backup versions");
        assertEquals("\u25cb  Off", value("Merge HD / SD / backup versions"));
        await(() -> activity.allChannels.size() > merged, "the versions listed apart");
        assertEquals(3, activity.allChannels.stream().filter(c -> c.name.equals("World News")).count());

        // Channel order: A–Z lists the guide's channels by name.
        assertEquals("\u2039  As your playlist lists them  \u203a", value("Channel order"));
        assertEquals("World News", activity.channels.get(0).name);
        click("Channel order");
        assertEquals("\u2039  A\u2013Z  \u203a", value("Channel order"));
        await(() -> activity.channels.get(0).name.equals("Business Today"), "the list A–Z");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (app.catalog.ChannelRecord c : activity.channels) names.add(c.name.toLowerCase());
        java.util.List<String> sorted = new java.util.ArrayList<>(names);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, names);

        // Live stream format: HLS, kept with the playlist, asks the provider for .m3u8 streams.
        assertEquals("\u2039  MPEG-TS  \u203a", value("Live stream format"));
        click("Live stream format");
        await(() -> "m3u8".equals(activity.currentAccount.liveFormat), "the playlist saved");
        await(() -> "\u2039  HLS  \u203a".equals(value("Live stream format")), "HLS shown");
        // The change started a sync (unless the sign-in's still ran): the catalogue it saves closes the one a channel
        // being tuned reads, so the channel is played, and the app restarted, once it has ended.
        await(() -> AppSettings.syncManager().getGuideJob() == null || !AppSettings.syncManager().getGuideJob().isActive(), "the sync ended");
        app.catalog.ChannelRecord channel = activity.allChannels.get(0);
        activity.playChannel(channel, false, 0L, null);
        await(() -> provider.hits.keySet().stream().anyMatch(path -> path.startsWith("/live/tv/secret/") && path.endsWith(".m3u8")), "the HLS stream asked for");

        // When the app opens: Last channel reopens the channel last watched at the next start.
        assertEquals("\u2039  Home  \u203a", value("When the app opens"));
        click("When the app opens");
        assertEquals("\u2039  TV guide  \u203a", value("When the app opens"));
        click("When the app opens");
        assertEquals("\u2039  Last channel  \u203a", value("When the app opens"));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The main thread's clock stands still: the channel opens as soon as the channel list has it, not after 4 s of it.
        long end = System.currentTimeMillis() + 30_000;
        while (!(activity.screen == Screen.FULL && activity.player.currentChannel != null)) {
            assertTrue("the last channel: " + activity.screen + ", " + activity.player.currentChannel + ", ready " + activity.ready, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(channel.favKey, activity.player.currentChannel.favKey);
    }

    @Test
    public void guideRows() throws Exception {
        // A second provider serves the extra guide, so its requests are told apart.
        ProviderServer extra = new ProviderServer(new File("stubs/provider/data"));
        String url = "http://127.0.0.1:" + extra.start(0) + "/xmltv.php?username=tv&password=secret";
        try {
            open(SettingsSection.GUIDE);
            assertEquals("None  \u203a", value("Extra TV guide"));
            assertEquals(null, find("Remove the extra TV guide"));
            // The sign-in's download has finished (a guide update starts only when none is running).
            await(() -> AppSettings.syncManager().getGuideJob() == null || !AppSettings.syncManager().getGuideJob().isActive(), "the first download");
            click("Extra TV guide");
            editText(activity.textPrompt.getRoot()).setText(url);
            click("Save");
            assertEquals(url, AppSettings.settings().getExtraGuide());
            assertEquals("On  \u203a", value("Extra TV guide"));
            // The guide update that follows reads it.
            await(() -> extra.hits.containsKey("/xmltv.php"), "the extra guide fetched");

            click("Remove the extra TV guide");
            assertEquals("", AppSettings.settings().getExtraGuide());
            assertEquals("None  \u203a", value("Extra TV guide"));
            assertEquals(null, find("Remove the extra TV guide"));
        } finally {
            extra.stop();
        }
    }

    @Test
    public void troubleshootingRows() throws Exception {
        // Player identity: the user agent chosen is kept with the playlist and introduces the app to the provider.
        open(SettingsSection.HELP);
        assertEquals("\u2039  Default  \u203a", value("Player identity (user agent)"));
        click("Player identity (user agent)");
        await(() -> "VLC/3.0.20 LibVLC/3.0.20".equals(activity.currentAccount.userAgent), "the playlist saved");
        await(() -> "\u2039  VLC  \u203a".equals(value("Player identity (user agent)")), "VLC shown");
        app.catalog.ChannelRecord channel = activity.allChannels.get(0);
        provider.agents.clear();
        activity.playChannel(channel, false, 0L, null);
        await(() -> provider.agents.keySet().stream().anyMatch(path -> path.startsWith("/live/")), "the stream asked for");
        provider.agents.forEach((path, agent) -> {
            if (path.startsWith("/live/")) assertEquals(path, "VLC/3.0.20 LibVLC/3.0.20", agent);
        });

        // Test mode: on, ≡ twice marks a step.
        assertEquals("\u25cb  Off", value("Test mode"));
        click("Test mode");
        assertEquals("\u25cf  On", value("Test mode"));
        for (long at : new long[] {1000L, 1300L}) {
            activity.dispatchKeyEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0));
            activity.dispatchKeyEvent(new KeyEvent(at, at + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0));
        }
        await(() -> find("Step 1") != null, "the step marked");
    }

    @Test
    public void pictureAndSoundRows() throws Exception {
        // The trial the licence server grants this TV opens Premium's frame-rate matching.
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        try {
            AppSettings.licence().prefs.edit().putString("lic_server", servers.baseUrl()).commit();
            AppSettings.licence().refreshStatus();
            assertTrue(AppSettings.licence().isPremium());
            open(SettingsSection.PLAYBACK);
            // Match frame rate: the row turns on what the player's frame-rate report reads (PlayerOptionsTest follows a rate to the display).
            assertEquals("\u25cb  Off", value("Match frame rate"));
            click("Match frame rate");
            assertEquals("\u25cf  On", value("Match frame rate"));
            assertTrue(AppSettings.settings().prefs.getBoolean("afr", false));

            // Sound sync: each OK steps the offset on; the players' audio offset follows.
            assertEquals("\u2039  In sync (no change)  \u203a", value("Sound sync"));
            click("Sound sync");
            assertEquals("\u2039  Sound 50 ms later  \u203a", value("Sound sync"));
            assertEquals(50, AppSettings.settings().prefs.getInt("sound_sync_ms", 0));
            assertEquals(50_000L, app.player2.AvSync.lastSyncTime);

            // Text size: Larger reloads the screen with bigger text.
            float normal = activity.getResources().getConfiguration().fontScale;
            click("Text size");
            await(() -> controller.get() != activity, "the screen reloaded");
            MainActivity reloaded = controller.get();
            await(() -> reloaded.ready, "reloaded");
            // It opens on Settings again, as the start shows it after the reload.
            assertEquals(Screen.SETTINGS, reloaded.screen);
            assertEquals(normal * 1.15f, reloaded.getResources().getConfiguration().fontScale, 0.001f);
            activity = reloaded;
        } finally {
            app.player2.AvSync.lastSyncTime = 0;
            servers.stop();
        }
    }

    @Test
    public void plainToggles() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent boot = new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED);
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // Open when the Fire TV starts: the start-up broadcast opens the app only once it is on.
        open(SettingsSection.LIVE);
        assertEquals("\u25cb  Off", value("Open when the Fire TV starts"));
        app.sendBroadcast(boot);
        await(() -> true, "idle");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // ▶ turns a toggle on.
        press("Open when the Fire TV starts", KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("\u25cf  On", value("Open when the Fire TV starts"));
        app.sendBroadcast(boot);
        await(() -> true, "idle");
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // Channel numbers: the guide's grid drops its number column.
        assertEquals("\u25cf  On", value("Channel numbers"));
        assertTrue(activity.guideScreen.preview.getShowNumbers());
        click("Channel numbers");
        assertEquals("\u25cb  Off", value("Channel numbers"));
        assertFalse(activity.guideScreen.preview.getShowNumbers());

        // Subtitles: the live player's text tracks follow the setting.
        activity.playChannel(activity.allChannels.get(0), false, 0L, null);
        await(() -> activity.player.player != null, "the player");
        assertTrue(activity.player.player.getTrackSelectionParameters().disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_TEXT));
        open(SettingsSection.VOD);
        assertEquals("\u25cb  Off", value("Subtitles"));
        click("Subtitles");
        assertEquals("\u25cf  On", value("Subtitles"));
        await(() -> !activity.player.player.getTrackSelectionParameters().disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_TEXT), "subtitles on");
        click("Subtitles");
        assertEquals("\u25cb  Off", value("Subtitles"));
        await(() -> activity.player.player.getTrackSelectionParameters().disabledTrackTypes.contains(androidx.media3.common.C.TRACK_TYPE_TEXT), "subtitles off");

        // Phone remote & keyboard: off closes its port, on opens it again.
        open(SettingsSection.NETWORK);
        await(() -> activity.getPhoneRemoteServer().serverSocket != null, "the phone remote's port");
        int port = activity.getPhoneRemoteServer().serverSocket.getLocalPort();
        assertEquals("\u25cf  On", value("Phone remote & keyboard"));
        click("Phone remote & keyboard");
        assertEquals("\u25cb  Off", value("Phone remote & keyboard"));
        // A closed listening socket lets go of its port once its accepting thread has woken up.
        await(() -> {
            try (java.net.Socket phone = new java.net.Socket("127.0.0.1", port)) {
                return false;
            } catch (java.io.IOException closed) {
                return true;
            }
        }, "the port closed");
        click("Phone remote & keyboard");
        assertEquals("\u25cf  On", value("Phone remote & keyboard"));
        await(() -> activity.getPhoneRemoteServer().serverSocket != null, "the port open again");
        new java.net.Socket("127.0.0.1", activity.getPhoneRemoteServer().serverSocket.getLocalPort()).close();
    }

}
