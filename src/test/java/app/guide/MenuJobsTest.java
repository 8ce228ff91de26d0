/*
 * Drives MainActivity under Robolectric on a 1280 by 720 landscape screen with remote key presses
 * and clicks on visible text, checking the live overlay's channel menu, favourites, hiding, the
 * playlists manager, the sleep timer and reminders. Each test first starts a ProviderServer on a
 * free local port, saves an account pointing at it and waits for the activity to list channels.
 * Teardown finishes the activity and stops the server. The press, click and screen helpers hand
 * the shared activity to TvScreen, and asynchronous results are polled with await, whose text
 * describes what a timeout was waiting for.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.catalog.ChannelRecord;
import app.xtream.Account;
import provider.ProviderServer;

/** The live channel overlay's menu, the playlists manager and the sleep timer, from the remote's keys against the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuJobsTest {
    private ProviderServer provider;
    private String base;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        // Port 0 lets the server pick any free port, so parallel or repeated runs do not clash.
        base = "http://127.0.0.1:" + provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.saveAccount(account("Test"));
        // Channels load in the background, and the tests index activity.channels directly, so an
        // empty list would make get(0) throw.
        await(() -> !activity.channels.isEmpty(), "channels listed");
    }

    @After
    public void stop() {
        // The activity is finished before the server stops, so its work is shut down before the
        // provider disappears.
        activity.finish();
        provider.stop();
    }

    @Test
    public void channelMenuFavouritePreviousAndHide() throws Exception {
        ChannelRecord first = activity.channels.get(0), second = activity.channels.get(1);
        // Playing first and then second leaves first as the channel "Previous channel" returns to.
        activity.playChannel(first, true, 0L, null);
        activity.playChannel(second, true, 0L, null);
        // OK in full screen opens the channel's menu.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The first click opens the favourite row's panel, and the second picks the same text
        // inside that panel.
        click("Add to favourites");
        click("Add to favourites");
        await(() -> activity.favourites.contains(second.favoriteKey()), "the favourite");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Previous channel");
        // Identity comparison: the player must hold the very ChannelRecord played earlier.
        await(() -> activity.player.currentChannel == first, "the previous channel");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Add to favourites");
        click("Hide this channel");
        // Hiding both marks the channel hidden and drops it from the listed channels.
        await(() -> activity.isHidden(first) && !activity.channels.contains(first), "the hidden channel");
    }

    @Test
    public void programmeDetailsShowTheProgrammeOnNowWithItsDescription() throws Exception {
        ChannelRecord channel = activity.channels.get(1);
        // The guide for the account arrives asynchronously, so this waits until it exists and has
        // programmes around this channel.
        await(() -> MainActivity.epgFor(channel.acc) != null && !MainActivity.epgFor(channel.acc).programmesAround(channel).isEmpty(), "the guide");
        // The first programme around the channel is taken as the one on now.
        app.epg.Programme now = MainActivity.epgFor(channel.acc).programmesAround(channel).get(0);
        activity.playChannel(channel, true, 0L, null);
        await(() -> activity.player.uiEvents.getValue() instanceof app.player2.Playing, "playing");
        // OK in full screen opens the channel's menu; Programme details show the banner with the guide's description.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Programme details");
        await(() -> activity.overlay.description.isShown(), "the details:\n" + screen());
        // The banner shows the title on its own line, and the description shown contains the title
        // followed by " on business, part ".
        assertTrue(screen(), screen().contains(now.title + "\n") && screen().contains(now.title + " on business, part "));
    }

    /** OK in full screen on the channel, then the menu's favourite row and its "Add to favourites". */
    private void addToFavourites(ChannelRecord channel) throws InterruptedException {
        activity.playChannel(channel, true, 0L, null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Add to favourites");
        click("Add to favourites");
        // Waiting on the key proves the choice reached the activity's favourites, not just the
        // panel.
        await(() -> activity.favourites.contains(channel.favoriteKey()), "the favourite");
    }

    @Test
    public void aFavouriteStaysAfterTheProviderIsSyncedAgainAndTheAppReloads() throws Exception {
        ChannelRecord channel = activity.channels.get(1);
        addToFavourites(channel);
        // The sign-in's sync is done; the provider's data is synced again, then everything is read back from the stores.
        app.sync.SyncManager sync = app.network.AppSettings.syncManager();
        // A null job means no guide sync is running; otherwise the sign-in's sync must complete
        // before a second one starts.
        await(() -> sync.getGuideJob() == null || sync.getGuideJob().isCompleted(), "the sign-in's sync done");
        activity.refreshAccount(channel.acc);
        // The job is read right after refreshAccount, so the wait is on the new sync and not the
        // sign-in's finished one.
        kotlinx.coroutines.Job job = sync.getGuideJob();
        await(job::isCompleted, "the sync again");
        // Emptying the in-memory set means the favourites asserted next can only come from the
        // stores reloadContent reads.
        activity.favourites = java.util.Collections.emptySet();
        activity.reloadContent();
        await(() -> !activity.favourites.isEmpty(), "the favourites read back");
        // Exactly one key survives: the sync neither drops the favourite nor adds another.
        assertEquals(java.util.Collections.singleton(channel.favoriteKey()), activity.favourites);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen(), screen().contains("Favourite\n") && !screen().contains("Add to favourites"));
    }

    @Test
    public void thePlayersListStepsToTheFavourites() throws Exception {
        ChannelRecord favourite = activity.channels.get(2);
        addToFavourites(favourite);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Channel list");
        // All channels must hold more than the single favourite, or the change to the Favourites
        // list could not be seen.
        assertTrue(activity.overlay.channels.size() > 1);
        // ◀ from All channels steps to the Favourites entry: only the favourite channel.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        await(() -> screen().contains("\u2039  Favourites  \u203a"), "the Favourites entry:\n" + screen());
        assertEquals(Arrays.asList(favourite), activity.overlay.channels);
    }

    @Test
    public void theFavouritePanelClosesAfterAChoiceAndTheMenuSaysFavourite() throws Exception {
        addToFavourites(activity.channels.get(1));
        // The panel closes after the choice; the channel's menu then says the channel is a favourite.
        assertFalse(screen(), activity.overlay.isOptionPanelShowing());
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(screen(), screen().contains("Favourite\n") && !screen().contains("Add to favourites"));
    }

    @Test
    public void aHiddenChannelLeavesTheGuideAndThePlayersList() throws Exception {
        ChannelRecord channel = activity.channels.get(0);
        guide.GuidePreview grid = activity.guideScreen.preview;
        await(() -> grid.channels.contains(channel), "the channel in the guide");
        activity.playChannel(channel, true, 0L, null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Add to favourites");
        click("Hide this channel");
        // Requiring a non-empty grid keeps the check from passing while the guide is mid-reload
        // and empty.
        await(() -> !grid.channels.isEmpty() && !grid.channels.contains(channel), "the guide without it: " + grid.channels);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Channel list");
        assertFalse(activity.overlay.channels.contains(channel));
        assertFalse(activity.allChannels.contains(channel));
    }

    @Test
    public void playlistsManagerTurnsOffRemovesAndGatesASecond() throws Exception {
        // Free tier: a second playlist goes through the premium offer, not the add screen.
        assertFalse(app.network.AppSettings.licence().isPremium());
        activity.openPlaylists();
        click("Add a playlist");
        assertTrue(activity.premiumPanel.isShowing());
        activity.premiumPanel.dismiss();
        // saveAccount adds the second playlist directly, past the premium offer the manager
        // showed.
        activity.saveAccount(account("Second"));
        await(() -> activity.accounts.size() == 2, "two playlists");
        activity.openPlaylists();
        click("Second");
        click("Switch off");
        // Switching off keeps Second in accounts but leaves only Test among the active ones.
        await(() -> activity.activeAccounts.size() == 1 && activity.activeAccounts.get(0).name.equals("Test"), "Second off");
        activity.openPlaylists();
        // The rows reused from Second's options (which had no values) are laid out as wide as their new values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (int i = 0; i < activity.overlay.optionList.getChildCount(); i++) {
            android.widget.TextView value = ((InfoRow) activity.overlay.optionList.getChildAt(i)).getValue();
            String text = value.getText().toString();
            // Each value must be drawn at least as wide as its measured text; empty values are
            // skipped, since any width fits them.
            assertTrue(text + " drawn " + value.getWidth() + " wide", text.isEmpty() || value.getWidth() >= (int) value.getPaint().measureText(text));
        }
        click("Second");
        click("Remove Second");
        click("Remove it");
        await(() -> activity.accounts.size() == 1 && activity.accounts.get(0).name.equals("Test"), "Second removed");
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        activity.playChannel(activity.channels.get(0), true, 0L, null);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("More…");
        click("Sleep timer");
        click("15 minutes");
        // Read straight after the choice, so with a 15-minute timer the time left is just under
        // 900000 ms and above 840000 ms.
        long left = activity.sleepAt - System.currentTimeMillis();
        assertTrue(left > 14 * 60_000L && left <= 15 * 60_000L);
        // The timer reads the wall clock: its deadline is brought to now, and the looper's clock past its next check.
        activity.sleepAt = System.currentTimeMillis();
        // Idling 15 minutes runs any check the timer posted, which now finds its deadline passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        await(() -> activity.asleep, "asleep");
        // Falling asleep stops playback, so the player has no current channel.
        assertEquals(null, activity.player.currentChannel);
        assertTrue(activity.asleepView.isShown());
    }

    @Test
    public void watchNowOnADueReminderShowsTheChannelWithItsBanner() throws Exception {
        ChannelRecord channel = activity.channels.get(1);
        long now = System.currentTimeMillis() / 1000;
        // Times are in seconds: the programme starts 20 s from now and ends 1800 s from now.
        activity.toggleReminder(channel, new app.epg.Programme(0, now + 20, now + 1800, "Closing Bell"));
        await(() -> !activity.guideScreen.preview.getReminders().isEmpty(), "the reminder");
        // The half-minute scan offers it; Watch now closes the notice and tunes the channel full screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click("Watch now");
        // The channel is matched by favKey rather than by object identity.
        await(() -> activity.player.currentChannel != null && activity.player.currentChannel.favKey.equals(channel.favKey), "the channel");
        assertFalse(activity.overlay.isOptionPanelShowing());
        assertTrue(screen(), activity.overlay.isBannerVisible());
    }

    private Account account(String name) {
        // Every account made here lists only this test's provider and signs in as "tv" with
        // "secret".
        return new Account(0, name, Arrays.asList(base), "tv", "secret", "", "", "ts", "");
    }

    private void press(int code) throws InterruptedException {
        TvScreen.press(activity, code);
    }

    private void click(String text) throws InterruptedException {
        TvScreen.click(activity, text);
    }

    private String screen() {
        return TvScreen.text(activity.getWindow().getDecorView());
    }

}
