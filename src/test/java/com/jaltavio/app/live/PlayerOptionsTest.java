package com.jaltavio.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.List;

import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.player2.AvSync;
import app.player2.FrameRateDetector;
import app.player2.LivePlayer;
import app.player2.TimeshiftBuffer;
import app.vod.VodItem;
import app.xtream.Account;
import servers.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowStatFs;

/** The player's options: night audio, sound sync, auto frame rate, the stream info, and the end of the buffered pause. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerOptionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LiveHost host;
    private LivePlayer player;

    @Before
    public void setUp() throws Exception {
        host = new LiveHost();
        host.signIn(host.xtream());
        player = host.activity.player;
    }

    @After
    public void tearDown() {
        AvSync.lastSyncTime = 0L;
        host.stop();
    }

    /** Business Today (one link, no archive) played full screen, as the guide's OK does. */
    private ChannelRecord playBusinessToday() throws InterruptedException {
        ChannelRecord channel = null;
        for (ChannelRecord c : host.activity.allChannels) if (c.name.equals("Business Today")) channel = c;
        List<Object> states = host.playerStates();
        host.activity.playChannel(channel);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        return channel;
    }

    /** Whether the player measured the playing stream's frame rate (its frames are 40 ms apart: 25 fps). */
    private boolean frameRateMeasured() {
        return ((FrameRateDetector) player.retryLoader).detected;
    }

    @Test
    public void nightModeFromTheChannelMenuReachesThePlayer() throws Exception {
        playBusinessToday();
        assertFalse(player.playbackStats.enabled);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("More\u2026");
        host.click("Night mode");
        LiveHost.await(() -> player.playbackStats.enabled, "night audio on in the player");
        // The effect works on the player's audio session.
        assertTrue(player.playbackStats.processing != null);
        assertTrue(host.screenText(), host.screenText().contains("Night mode\nOn"));
    }

    @Test
    public void theSoundSyncChosenInTheFilmsMenuIsKeptAndTheFilmReopenedWithIt() throws Exception {
        Account account = host.activity.currentAccount;
        LiveHost.await(() -> AppSettings.vodRepository().movies.open(account.id) != null, "the films listed");
        VodItem film = AppSettings.vodRepository().movies.open(account.id).findItem(501);
        host.activity.playVod(film, null, 60_000L);
        LiveHost.await(() -> host.activity.vodPlayer.started, "the film playing");
        String path = "/movie/tv/secret/501.mp4";
        int asked = host.provider.hits.get(path).get();
        // OK shows the film's option chips; More… is the last of them.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 6; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Sound sync");
        host.click("Sound 100 ms later");
        assertEquals(100, AppSettings.settings().prefs.getInt("sound_sync_ms", 0));
        assertEquals(100_000L, AvSync.lastSyncTime);
        // Applied: the film is opened again from where it was.
        LiveHost.await(() -> host.provider.hits.get(path).get() > asked, "the film opened again");
        assertTrue(host.activity.vodPlayer.currentPositionMs() >= 60_000L);
    }

    @Test
    public void aMeasuredFrameRateSwitchesTheDisplayOnlyWithPremium() throws Exception {
        // The TV offers 60 Hz and 50 Hz at its resolution; 25 fps video fits 50 Hz.
        Display display = host.activity.getWindowManager().getDefaultDisplay();
        Display.Mode now = display.getMode();
        Display.Mode fifty = new Display.Mode(now.getModeId() + 1, now.getPhysicalWidth(), now.getPhysicalHeight(), 50f);
        ShadowDisplayManager.setSupportedModes(display.getDisplayId(), now, fifty);
        AppSettings.settings().prefs.edit().putBoolean("afr", true).apply();
        playBusinessToday();
        LiveHost.await(this::frameRateMeasured, "the frame rate measured");
        LiveHost.idle(200);
        assertEquals(0, host.activity.getWindow().getAttributes().preferredDisplayModeId);

        // The licence server grants this device its trial (Premium's features): the display follows the video.
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        try {
            host.activity.getSharedPreferences("licence", android.content.Context.MODE_PRIVATE).edit().putString("lic_server", servers.baseUrl()).commit();
            AppSettings.licence().refreshStatus();
            assertTrue(AppSettings.licence().isPremium());
            playBusinessToday();
            LiveHost.await(() -> host.activity.getWindow().getAttributes().preferredDisplayModeId == fifty.getModeId(), "the display at 50 Hz");
        } finally {
            servers.stop();
        }
    }

    @Test
    public void theInfoKeyShowsThePlayingLinksDetails() throws Exception {
        playBusinessToday();
        host.press(KeyEvent.KEYCODE_INFO);
        TextView info = host.activity.overlay.timeView;
        LiveHost.await(() -> info.isShown() && info.getText().toString().startsWith("Version  Business Today  (1 available)"), "the stream info:\n" + info.getText());
        assertTrue(info.getText().toString(), info.getText().toString().contains("Server   " + host.base + "  (1/1)"));
        host.press(KeyEvent.KEYCODE_INFO);
        assertFalse(info.isShown());
    }

    @Test
    public void theBufferedPauseThatCaughtUpWithTheRecordingGoesBackToLiveTv() throws Exception {
        // Room on the cache's disk for the pause buffer (it keeps 400 MB free).
        ShadowStatFs.registerStats(host.activity.getCacheDir(), 400_000, 300_000, 300_000);
        host.networkWorks();
        ChannelRecord channel = playBusinessToday();
        TimeshiftBuffer timeshift = host.activity.timeshift;
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        LiveHost.await(() -> timeshift.bufferedBytes > 0, "the stream kept while paused");
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(TimeshiftBuffer.RecordState.PLAYING, timeshift.state);
        // The provider goes away: the recording gives up after its retries (on its own thread, the screen waiting).
        int port = java.net.URI.create(host.base).getPort();
        host.provider.stop();
        long end = System.currentTimeMillis() + 20_000;
        while (timeshift.recording && System.currentTimeMillis() < end) Thread.sleep(50);
        assertFalse("the recording stopped", timeshift.recording);
        host.provider.start(port);
        // The buffer plays to its end: live TV again.
        List<Object> states = host.playerStates();
        LiveHost.await(() -> timeshift.state == TimeshiftBuffer.RecordState.OFF && LiveHost.anyPlaying(states), "live again");
        assertEquals(channel.name, player.currentChannel.name);
    }
}
