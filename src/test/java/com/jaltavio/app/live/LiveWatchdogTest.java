package com.jaltavio.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.List;

import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.player2.LivePlayer;
import app.player2.StartingState;
import app.player2.WaitingForNetworkState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live player's own recovery: the once-a-second watchdog, and the reconnect when the network comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveWatchdogTest {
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
        host.provider.stalledStreams.clear();
        host.stop();
    }

    private ChannelRecord channel(String name) {
        for (ChannelRecord c : host.activity.allChannels) if (c.name.equals(name)) return c;
        throw new AssertionError("no channel " + name);
    }

    /** Moves the main thread's clock on to [ms] after the link was started, running the watchdog's ticks on the way. */
    private void clockAt(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.startedAt + ms - SystemClock.elapsedRealtime()));
    }

    @Test
    public void aStreamThatSendsNoVideoFor12SecondsMovesOnToTheNextLink() throws Exception {
        // Business Today's provider answers and then sends nothing.
        host.provider.stalledStreams.add("104");
        List<Object> states = host.playerStates();
        host.activity.playChannel(channel("Business Today"));
        LiveHost.await(() -> player.attemptedStreams.size() == 1 && host.provider.hits.containsKey("/live/tv/secret/104.ts"), "the stream asked for");
        // Within the limit the watchdog waits.
        clockAt(12_500);
        assertEquals(1, player.attemptedStreams.size());
        assertTrue(player.uiEvents.getValue() instanceof StartingState);
        assertTrue(player.messageLog.isEmpty());
        // Past it, the link counts as failed and the next one (here the next client profile) is tried.
        clockAt(15_000);
        assertTrue(player.messageLog.toString(), player.messageLog.get(0).endsWith("no video after 12s"));
        assertEquals(1, player.variantIndex);
        host.provider.stalledStreams.clear();
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing on the next link");
    }

    @Test
    public void theChannelPlaysAgainWhenTheNetworkComesBack() throws Exception {
        host.networkWorks();
        List<Object> started = host.playerStates();
        host.activity.playChannel(channel("Business Today"));
        LiveHost.await(() -> LiveHost.anyPlaying(started), "playing");
        ConnectivityManager cm = host.activity.getSystemService(ConnectivityManager.class);
        Network network = AppSettings.networkMonitor.currentNetwork;
        // The network goes: the provider can't be reached and the system reports the loss.
        int port = java.net.URI.create(host.base).getPort();
        host.provider.stop();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
        LiveHost.await(() -> player.uiEvents.getValue() instanceof WaitingForNetworkState, "waiting for the network: " + player.uiEvents.getValue());
        // It comes back: the player signs in again and plays the channel.
        host.provider.start(port);
        List<Object> states = host.playerStates();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onAvailable(network);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing again");
        assertEquals("Business Today", player.currentChannel.name);
    }
}
