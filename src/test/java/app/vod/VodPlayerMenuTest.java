package app.vod;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.guide.HeroBrowseView;
import app.guide.NavSection;
import app.guide.Screen;
import app.guide.TrackOption;
import app.network.AppSettings;
import app.player2.VodPlayer;
import app.xtream.Account;
import kotlin.Pair;
import provider.ProviderServer;

/** The film player from the remote: its controls (pause, skip), its options and More… panel, and the next episode at an episode's end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VodPlayerMenuTest {
    private ProviderServer provider;
    private MainActivity activity;
    private Account account;

    @Before
    public void start() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        String base = "http://127.0.0.1:" + provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.saveAccount(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
        await(() -> activity.currentAccount != null && AppSettings.vodRepository().getSyncCount().getValue() >= 2, "films and series synced");
        account = activity.currentAccount;
    }

    @After
    public void stop() {
        activity.setSleepTimer(null, "");
        AppSettings.settings().prefs.edit().remove("seek_step").remove("sound_sync_ms").commit();
        activity.finish();
        provider.stop();
    }

    @Test
    public void aFilmIsPausedSkippedAndLeftWhereItWasSkippedTo() throws Exception {
        VodPlayer player = play(activity, NavSection.MOVIES, "Harbour Chase", "Play");
        // Its length comes from its details: 95 minutes.
        assertEquals(5_700_000L, player.knownDurationMs());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.player.getPlayWhenReady());
        // Paused, ⏩ twice and ▶ once (the "Skip with ◀ ▶" setting: 15 s) gather one skip of 75 s, shown before it runs.
        AppSettings.settings().prefs.edit().putInt("seek_step", 15).commit();
        long from = player.currentPositionMs();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(75_000L, activity.pendingSeekMs);
        assertTrue(screen(), screen().contains("+75 s"));
        assertTrue(screen(), screen().contains(app.guide.TimeFormat.format(from + 75_000L) + "  /  1:35:00"));
        assertEquals(Long.valueOf(from + 75_000L), activity.vodOverlay.progressBar.getTarget());
        await(() -> activity.pendingSeekMs == 0L && player.started, "the seek");
        assertEquals(from + 75_000L, player.currentPositionMs());
        // The progress poll drops the target marker once the seek ran.
        await(() -> activity.vodOverlay.progressBar.getTarget() == null, "no target");
        assertEquals(from + 75_000L, activity.vodOverlay.progressBar.getPosition());
        // Back leaves the player; the position is kept for Continue watching.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.DETAIL, activity.screen);
        List<?> recent = AppSettings.localStore().recentProgress(account.id);
        assertEquals(1, recent.size());
        assertEquals(from + 75_000L, ((app.storage.PlaybackProgress) recent.get(0)).position);
    }

    @Test
    public void backFromTheFilmsPageAfterPlayingGoesWhereThePageWasOpenedFrom() throws Exception {
        play(activity, NavSection.MOVIES, "Harbour Chase", "Play");
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.DETAIL, activity.screen);
        // Back on the page: the films it was opened from, not the closed player again.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.MOVIES, activity.screen);
        assertFalse(screen(), screen().contains("1:35:00"));
    }

    @Test
    public void theFilmsPageAfterAMinutesPlayOffersToResumeIt() throws Exception {
        play(activity, NavSection.MOVIES, "Harbour Chase", "Play");
        // A minute and a little more: Back comes after the player's save every 10 s has passed, so it saves the position itself.
        // Each save runs on the app's threads and lands before the next is due, as on a TV.
        for (long at = 10_000L; at <= 60_000L; at += 10_000L) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            long due = at;
            await(() -> AppSettings.localStore().recentProgress(account.id).stream().anyMatch(p -> ((app.storage.PlaybackProgress) p).position > due - 10_000L), "the save at " + due);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        press(KeyEvent.KEYCODE_BACK);
        await(() -> chip(activity, "Resume 1m") != null && chip(activity, "Start over") != null, "Resume on the page");
    }

    @Test
    public void okGroupsTheEpisodesOptionsAndMoreHoldsTracksSyncAndSleep() throws Exception {
        VodPlayer player = play(activity, NavSection.SERIES, "Night Patrol", "Play S1 E1");
        await(() -> activity.nextEpisode != null, "the next episode known");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Arrays.asList("Pause", "Next episode", "Episodes", "Picture  Fit", "Night mode  Off", "Info", "Restart", "More\u2026"), chips());
        pick("Picture  Fit");
        assertEquals(1, activity.video.getMode());
        assertTrue(chips().contains("Picture  Fill"));
        // More…: the stream has no subtitles, so Subtitles only closes the panel.
        pick("More\u2026");
        click("Subtitles");
        assertFalse(activity.overlay.isOptionPanelShowing());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pick("More\u2026");
        click("Sound sync");
        click("Sound 100 ms later");
        assertEquals(100, AppSettings.settings().prefs.getInt("sound_sync_ms", 0));
        // The choice closes the panel.
        assertFalse(activity.overlay.isOptionPanelShowing());
        // Sleep at the end of this episode: what is left of its 45 minutes, and half a minute more.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pick("More\u2026");
        long left = player.knownDurationMs() - player.currentPositionMs();
        click("Sleep at the end of this episode");
        long margin = activity.sleepAt - System.currentTimeMillis() - left;
        assertTrue("margin " + margin, margin > 25_000L && margin <= 30_000L);
        press(KeyEvent.KEYCODE_BACK);
        // Next episode plays S1 E2.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pick("Next episode");
        await(() -> activity.currentEpisode.id == 7002L && player.started, "S1 E2 playing");
    }

    @Test
    public void episodesInThePlayerShowTheSeriesPageItWasPlayedFrom() throws Exception {
        play(activity, NavSection.SERIES, "Night Patrol", "Play S1 E1");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pick("Episodes");
        // The page under the player is shown with its episodes.
        await(() -> activity.screen == Screen.DETAIL && screen().contains("Night Patrol S01E02"), "the series' page:\n" + screen());
        // The player behind it has closed.
        assertNull(activity.currentVod);
    }

    @Test
    public void aSkipStaysWithinTheTitleAndSleepNeedsOverAMinuteLeft() throws Exception {
        VodPlayer player = play(activity, NavSection.MOVIES, "Harbour Chase", "Play");
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Skipping back from the start goes nowhere; skipping far ahead stops 2 s before the end.
        press(KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(0L, player.currentPositionMs() + activity.pendingSeekMs);
        // Holding ▶ skips on with each repeat of the key ("Hold to skip faster").
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 6; i++) {
            activity.dispatchKeyEvent(new KeyEvent(down, down + i * 50L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, i));
            idle(100);
        }
        activity.dispatchKeyEvent(new KeyEvent(down, down + 400L, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0));
        assertTrue(String.valueOf(activity.pendingSeekMs), player.currentPositionMs() + activity.pendingSeekMs >= 30_000L);
        for (int i = 0; i < 200; i++) activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals(5_698_000L, player.currentPositionMs() + activity.pendingSeekMs);
        assertTrue(screen(), screen().contains("1:34:58  /  1:35:00   \u00b7   0:02 left"));
        await(() -> activity.pendingSeekMs == 0L && player.started, "the seek");
        // Two seconds left: no sleep timer is set for the end of the film.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        pick("More\u2026");
        click("Sleep at the end of this film");
        assertEquals(0L, activity.sleepAt);
        assertTrue(screen(), screen().contains("Sleep timer off"));
    }

    @Test
    public void anEpisodesEndOffersTheNextAndTheLastOffersNone() throws Exception {
        VodPlayer player = play(activity, NavSection.SERIES, "Night Patrol", "Play S1 E1");
        await(() -> activity.nextEpisode != null, "the next episode known");
        toTheEnd(player);
        await(() -> activity.vodOverlay.nextCard.isShown(), "the next-episode card");
        assertTrue(screen(), screen().contains("S1 E2  \u00b7  Night Patrol S01E02"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> activity.currentEpisode.id == 7002L && player.started, "S1 E2 playing");
        assertFalse(activity.vodOverlay.nextCard.isShown());
        toTheEnd(player);
        await(() -> activity.vodOverlay.nextCard.isShown(), "the next-episode card");
        assertTrue(screen(), screen().contains("S2 E1  \u00b7  Night Patrol S02E01"));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> activity.currentEpisode.id == 7003L && player.started, "S2 E1 playing");
        // S2 E1 is the last: its end offers nothing (the look-up clears what OK would play).
        activity.nextEpisodeTask = () -> "left over";
        toTheEnd(player);
        await(() -> activity.nextEpisodeTask == null, "the look-up of the next episode");
        assertFalse(activity.vodOverlay.nextCard.isShown());
        assertEquals(Screen.VOD, activity.screen);
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the title's page from its section's "all" category and presses the action; waits for the player. */
    /** Opens the title's page from its section (all categories) and chooses action there; the film player then plays. */
    public static VodPlayer play(MainActivity activity, NavSection section, String title, String action) throws InterruptedException {
        activity.navigate(section, true);
        HeroBrowseView view = activity.browseViews.get(section);
        await(() -> view.categories.stream().anyMatch(c -> "all".equals(((TrackOption) c).key)), "the categories");
        view.selectItem((TrackOption) view.categories.stream().filter(c -> "all".equals(((TrackOption) c).key)).findFirst().get(), false, 0);
        await(() -> tile(view, title) != null, "the tile " + title);
        tile(view, title).performClick();
        await(() -> activity.screen == Screen.DETAIL && chip(activity, action) != null, "the action " + action);
        chip(activity, action).performClick();
        VodPlayer player = activity.vodPlayer;
        await(() -> activity.screen == Screen.VOD && player.started, "playing");
        return player;
    }

    static View tile(HeroBrowseView view, String title) {
        for (int i = 0; i < view.rowList.getChildCount(); i++) {
            if (TvScreen.text(view.rowList.getChildAt(i)).contains(title)) return view.rowList.getChildAt(i);
        }
        return null;
    }

    private static View chip(MainActivity activity, String label) {
        ViewGroup chips = activity.detailPanel.chips;
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (String.valueOf(chips.getChildAt(i).getContentDescription()).startsWith(label)) return chips.getChildAt(i);
        }
        return null;
    }

    /** Seeks to 2 s before the end (as far as a seek goes) and lets the clock run there. */
    private void toTheEnd(VodPlayer player) throws InterruptedException {
        player.seekTo(player.knownDurationMs());
        await(() -> player.player.isPlaying(), "playing on");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The texts of the option chips shown. */
    private List<String> chips() {
        List<String> out = new java.util.ArrayList<>();
        for (Object item : (List<?>) activity.vodOverlay.menuPanel.items) out.add(((TextView) ((Pair<?, ?>) item).getSecond()).getText().toString());
        return out;
    }

    /** Moves along the chips with ◀ ▶ to the one that reads label, and presses OK. */
    private void pick(String label) throws InterruptedException {
        await(() -> chips().contains(label), "the chip " + label + " in " + chips());
        int target = chips().indexOf(label);
        while (activity.vodOverlay.menuPanel.selectedIndex != target) {
            press(activity.vodOverlay.menuPanel.selectedIndex < target ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private void press(int code) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(100);
    }

    private void click(String text) throws InterruptedException {
        TvScreen.click(activity, text);
    }

    private String screen() {
        return TvScreen.text(activity.getWindow().getDecorView());
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end, "idle");
    }

}
