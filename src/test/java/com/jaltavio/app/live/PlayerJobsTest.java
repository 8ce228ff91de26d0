package com.jaltavio.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.List;

import app.catalog.ChannelRecord;
import app.player2.TimeshiftBuffer;
import guide.GuidePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The live player's jobs from the remote and the menus: catch-up and start over, pausing live TV, the track choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayerJobsTest {
    private LiveHost host;
    private int minuteOfDay;

    @Before
    public void setUp() throws Exception {
        host = new LiveHost();
        // The stand-in's guide is today's (UTC): shifted so that the programme at 02:00 began half an hour ago.
        minuteOfDay = (int) (System.currentTimeMillis() / 60_000 % 1440);
        app.network.AppSettings.settings().prefs.edit().putInt("epg_shift_min", minuteOfDay - 120).apply();
        host.signIn(host.xtream());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Whether the provider was asked for World News's archive (kept under its stream 101 or 102) from the minute [minutesAgo] before now. */
    private boolean archiveRequested(int minutesAgo) {
        int m = Math.floorMod(minuteOfDay - minutesAgo, 1440);
        String from = String.format("%02d-%02d/", m / 60, m % 60);
        for (String path : host.provider.hits.keySet()) if (path.startsWith("/timeshift/tv/secret/") && path.matches(".*" + from + "10[12]\\.ts")) return true;
        return false;
    }

    /** OK on Business Today (which keeps no archive, so OK plays it at once) plays it full screen. */
    private ChannelRecord playBusinessToday() throws InterruptedException {
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        return host.activity.player.currentChannel;
    }

    @Test
    public void catchUpAndStartOverAskTheProviderForTheArchive() throws Exception {
        GuidePreview grid = host.openLive();
        // World News keeps a week's archive; its guide is shifted so that a 60-minute programme began 30 minutes ago.
        assertEquals("World News", grid.getFocusedChannel().name);
        // OK on it offers to watch from the start, which asks for the archive from its start.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("\u21ba  Watch from the start");
        LiveHost.await(() -> archiveRequested(30), "the start-over request: " + host.provider.hits.keySet());
        host.activity.closeVod();
        // Rewind steps to the programme before, which has ended: OK plays it as catch-up.
        host.openLive();
        host.press(KeyEvent.KEYCODE_MEDIA_REWIND);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> archiveRequested(120), "the catch-up request: " + host.provider.hits.keySet());
    }

    @Test
    public void pauseKeepsTheLiveStreamAndPlayCarriesOnFromIt() throws Exception {
        // Room on the cache's disk for the pause buffer (it keeps 400 MB free).
        ShadowStatFs.registerStats(host.activity.getCacheDir(), 400_000, 300_000, 300_000);
        ChannelRecord channel = playBusinessToday();
        TimeshiftBuffer timeshift = host.activity.timeshift;
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(TimeshiftBuffer.RecordState.PAUSED, timeshift.state);
        LiveHost.await(() -> timeshift.bufferedBytes > 0 && timeshift.bufferFile.length() > 0, "the stream kept while paused");
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(TimeshiftBuffer.RecordState.PLAYING, timeshift.state);
        assertTrue(timeshift.isPlaying());
        // Fast-forward goes back to live: the buffer is dropped and the channel plays again.
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        assertEquals(TimeshiftBuffer.RecordState.OFF, timeshift.state);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "live again");
        assertEquals(channel.name, host.activity.player.currentChannel.name);
    }

    @Test
    public void closingTheScreenReleasesTheLivePlayer() throws Exception {
        playBusinessToday();
        host.controller.pause().stop().destroy();
        assertTrue("the live player was kept", host.activity.player.player == null);
    }

    @Test
    public void closingTheScreenDropsThePauseBuffer() throws Exception {
        ShadowStatFs.registerStats(host.activity.getCacheDir(), 400_000, 300_000, 300_000);
        playBusinessToday();
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        java.io.File buffer = host.activity.timeshift.bufferFile;
        host.controller.pause().stop().destroy();
        assertEquals(TimeshiftBuffer.RecordState.OFF, host.activity.timeshift.state);
        assertTrue("the pause buffer was kept", !buffer.exists());
    }

    @Test
    public void aPauseMadeSoonAfterTheStartStaysPausedWhenTheStartsRetryComes() throws Exception {
        ShadowStatFs.registerStats(host.activity.getCacheDir(), 400_000, 300_000, 300_000);
        playBusinessToday();
        host.press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        List<Object> states = host.playerStates();
        // The start queued a retry of the channel 45 s on (StartupSequence), for a player that stays idle.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(46));
        LiveHost.idle(500);
        assertEquals(TimeshiftBuffer.RecordState.PAUSED, host.activity.timeshift.state);
        assertTrue("the live player started again under the pause: " + states, !LiveHost.anyPlaying(states) && states.stream().allMatch(s -> s instanceof app.player2.Idle));
    }

    @Test
    public void theTrackChoiceTellsWhenTheStreamHasNoOtherTrack() throws Exception {
        ChannelRecord channel = playBusinessToday();
        // OK in full screen opens the channel menu; More… holds the track choice.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("More\u2026");
        host.click("Sound track");
        LiveHost.await(() -> host.screenText().contains(channel.name + " has no sound track"), "the sound track notice:\n" + host.screenText());
        host.click("Subtitles");
        LiveHost.await(() -> host.screenText().contains(channel.name + " isn't sending subtitles"), "the subtitles notice:\n" + host.screenText());
    }
}
