package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.Arrays;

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

import app.catalog.ChannelRecord;
import app.epg.Programme;
import app.network.AppSettings;
import app.xtream.Account;
import provider.ProviderServer;

/**
 * The Live TV, guide and playlist settings rows that SettingsRowsTest leaves out, from OK or ◀ ▶ on
 * the row against the stand-in provider: each shows its value, and the setting reaches what it governs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveGuideRowsTest extends SignedInTv {

    /** The provider's data with one programme more, the day after tomorrow, past a one-day guide. */
    @Override
    protected File providerData() throws Exception {
        File data = tmp.newFolder("data");
        for (File file : new File("stubs/provider/data").listFiles()) java.nio.file.Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        java.nio.file.Files.write(new File(data, "guide.tsv").toPath(), "worldnews.uk\t3000\t60\tWeekend Special\tTwo days on.\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
        return data;
    }

    @After
    public void stop() {
        AppSettings.settings().prefs.edit().remove("start_quality").remove("buffer_mode").remove("epg_days").remove("epg_shift_min").commit();
    }

    @Test
    public void channelListRows() throws Exception {
        int all = activity.allChannels.size();
        // Hidden channels: ▶ on a hidden channel's row brings it back to the channel list.
        ChannelRecord hidden = activity.channels.get(0);
        activity.hideChannel(hidden);
        await(() -> AppSettings.localStore().hiddenChannelKeys(hidden.acc).contains(hidden.favKey), "the channel hidden");
        open(SettingsSection.LIVE);
        click("Hidden channels");
        await(() -> row(hidden.name) != null, "the hidden channel's row");
        assertEquals("\u25cb  Hidden", value(hidden.name));
        press(hidden.name, KeyEvent.KEYCODE_DPAD_RIGHT);
        await(() -> find("Nothing hidden. To hide a channel, hold OK on it in the TV guide \u203a Hide this channel.") != null, "the row gone");
        assertFalse(AppSettings.localStore().hiddenChannelKeys(hidden.acc).contains(hidden.favKey));
        back();
        await(() -> activity.channels.stream().anyMatch(c -> c.favKey.equals(hidden.favKey)), "the channel listed again");

        // Countries: ◀ hides every group of the country, and their channels leave the lists.
        click("Countries");
        await(() -> row("Other") != null, "the countries");
        assertEquals("\u25cf  Shown", value("Other"));
        press("Other", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u25cb  Hidden", value("Other"));
        back();
        await(() -> activity.channels.isEmpty(), "the groups hidden");
        click("Countries");
        await(() -> row("Other") != null, "the countries");
        press("Other", KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("\u25cf  Shown", value("Other"));
        back();
        await(() -> activity.allChannels.size() == all && !activity.channels.isEmpty(), "the groups shown again");
    }

    @Test
    public void playerRows() throws Exception {
        // Start channels in: SD puts a channel's SD version (stream 102) first.
        ChannelRecord news = activity.allChannels.stream().filter(c -> c.name.equals("World News")).findFirst().get();
        assertTrue(firstLink(news) != 102L);
        open(SettingsSection.LIVE);
        assertEquals("\u2039  Best quality  \u203a", value("Start channels in"));
        press("Start channels in", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u2039  SD (saves data)  \u203a", value("Start channels in"));
        assertEquals(102L, firstLink(news));

        // Stream start: the stall time of a stream that played and went back to buffering follows it
        // (Balanced 8 s, Fastest 6 s).
        assertEquals("\u2039  Balanced  \u203a", value("Stream start"));
        assertFalse(stallCounted());
        press("Stream start", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u2039  Fastest  \u203a", value("Stream start"));
        assertTrue(stallCounted());
    }

    /** Whether the live player's watchdog counts a stream that played and has buffered for 7 s as stalled. */
    private boolean stallCounted() throws InterruptedException {
        app.player2.LivePlayer live = activity.player;
        // The stream plays; then it buffers again from a stream that sends nothing.
        await(() -> live.firstFrameShown && live.player.getPlaybackState() == androidx.media3.common.Player.STATE_READY, "the stream played");
        provider.stalledStreams.add("102");
        try {
            live.handler.removeCallbacksAndMessages(app.player2.LivePlayer.handlerToken);
            live.player.seekTo(0);
            live.lastPlayTime = android.os.SystemClock.elapsedRealtime() - 7_000;
            int lines = live.messageLog.size();
            app.player.PlaybackRunnable watchdog = new app.player.PlaybackRunnable(4, live);
            watchdog.run();
            live.handler.removeCallbacks(watchdog);
            return live.messageLog.subList(lines, live.messageLog.size()).stream().anyMatch(line -> line.endsWith(": stalled"));
        } finally {
            provider.stalledStreams.clear();
            live.restart();
        }
    }

    @Test
    public void guideRows() throws Exception {
        Account test = activity.currentAccount;
        ChannelRecord news = activity.allChannels.stream().filter(c -> c.name.equals("World News")).findFirst().get();
        await(() -> MainActivity.epgFor(test.id) != null && titles(news).contains("Weekend Special"), "the guide of 3 days");
        long now = System.currentTimeMillis() / 1000;
        Programme playing = MainActivity.epgFor(test.id).programmeAt(news, now);
        guide.GuidePreview grid = activity.guideScreen.preview;
        int row = grid.channels.indexOf(news);
        await(() -> grid.programmeAt(row, now) != null, "the grid's row");
        // The 30-second tick redraws the grid with the rows it has read.
        activity.refreshGuide();
        assertNotNull(grid.programmeAt(row, now));

        // Time adjustment: +30 min moves every programme time shown half an hour later.
        open(SettingsSection.GUIDE);
        assertEquals("\u2039  None  \u203a", value("Time adjustment"));
        click("Time adjustment");
        assertEquals("\u2039  +30 min  \u203a", value("Time adjustment"));
        Programme shifted = MainActivity.epgFor(test.id).programmeAt(news, playing.start + 1800);
        assertEquals(playing.title, shifted.title);
        assertEquals(playing.start + 1800, shifted.start);
        // The grid's row reads its programmes again, shifted.
        await(() -> grid.programmeAt(row, shifted.start) != null && grid.programmeAt(row, shifted.start).start == shifted.start, "the grid's row shifted");

        // Days of guide: 1 day, then Update everything now fetches the guide again, only for a day ahead.
        assertEquals("\u2039  3 days  \u203a", value("Days of guide"));
        press("Days of guide", KeyEvent.KEYCODE_DPAD_LEFT);
        press("Days of guide", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("\u2039  1 day  \u203a", value("Days of guide"));
        await(() -> AppSettings.syncManager().getGuideJob() == null || !AppSettings.syncManager().getGuideJob().isActive(), "the first download");
        int lists = provider.hits.get("/player_api.php").get();
        int guides = provider.hits.get("/xmltv.php").get();
        open(SettingsSection.ACCOUNT);
        click("Update everything now");
        await(() -> provider.hits.get("/xmltv.php").get() > guides && provider.hits.get("/player_api.php").get() > lists, "a new sync");
        await(() -> !titles(news).contains("Weekend Special"), "the guide of 1 day");
        assertTrue(titles(news).contains("Evening News"));
    }

    /** Tunes the channel; the stream id of the link it starts on. */
    private long firstLink(ChannelRecord channel) throws InterruptedException {
        activity.player.stop();
        activity.playChannel(channel, false, 0L, null);
        await(() -> activity.player.sourceList != null && activity.player.sourceList.currentSelection() != null, "the links ranked");
        return activity.player.sourceList.currentSelection().variant.id;
    }

    /** The titles of the channel's programmes in the guide, from today's start on. */
    private java.util.List<String> titles(ChannelRecord channel) {
        app.epg.EpgStore guide = MainActivity.epgFor(activity.currentAccount.id);
        java.util.List<String> titles = new java.util.ArrayList<>();
        if (guide == null) return titles;
        Integer id = guide.findChannelId(channel.epgId, channel.name);
        if (id == null) return titles;
        long today = System.currentTimeMillis() / 86_400_000L * 86_400L;
        Object list = guide.getProgrammesInRange(java.util.Collections.singleton(id), today, today + 7 * 86_400L).get(id);
        if (list != null) for (Object p : (java.util.List<?>) list) titles.add(((Programme) p).title);
        return titles;
    }

    private void back() throws InterruptedException {
        TvScreen.press(activity, KeyEvent.KEYCODE_BACK);
    }

}
