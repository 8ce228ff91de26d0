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
        base = "http://127.0.0.1:" + provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.saveAccount(account("Test"));
        await(() -> !activity.channels.isEmpty(), "channels listed");
    }

    @After
    public void stop() {
        activity.finish();
        provider.stop();
    }

    @Test
    public void channelMenuFavouritePreviousAndHide() throws Exception {
        ChannelRecord first = activity.channels.get(0), second = activity.channels.get(1);
        activity.playChannel(first, true, 0L, null);
        activity.playChannel(second, true, 0L, null);
        // OK in full screen opens the channel's menu.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Add to favourites");
        click("Add to favourites");
        await(() -> activity.favourites.contains(second.favoriteKey()), "the favourite");
        press(KeyEvent.KEYCODE_BACK);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Previous channel");
        await(() -> activity.player.currentChannel == first, "the previous channel");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("Add to favourites");
        click("Hide this channel");
        await(() -> activity.isHidden(first) && !activity.channels.contains(first), "the hidden channel");
    }

    @Test
    public void playlistsManagerTurnsOffRemovesAndGatesASecond() throws Exception {
        // Free tier: a second playlist goes through the premium offer, not the add screen.
        assertFalse(app.network.AppSettings.licence().isPremium());
        activity.openPlaylists();
        click("Add a playlist");
        assertTrue(activity.premiumPanel.isShowing());
        activity.premiumPanel.dismiss();
        activity.saveAccount(account("Second"));
        await(() -> activity.accounts.size() == 2, "two playlists");
        activity.openPlaylists();
        click("Second");
        click("Switch off");
        await(() -> activity.activeAccounts.size() == 1 && activity.activeAccounts.get(0).name.equals("Test"), "Second off");
        activity.openPlaylists();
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
        long left = activity.sleepAt - System.currentTimeMillis();
        assertTrue(left > 14 * 60_000L && left <= 15 * 60_000L);
        // The timer reads the wall clock: its deadline is brought to now, and the looper's clock past its next check.
        activity.sleepAt = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        await(() -> activity.asleep, "asleep");
        assertEquals(null, activity.player.currentChannel);
        assertTrue(activity.asleepView.isShown());
    }

    private Account account(String name) {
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
