package com.jaltavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.guide.AddPlaylistView;
import app.guide.Screen;

import com.jaltavio.app.ui.MainActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

/** Signing in from the add-playlist screen, the first screen of a new install, against the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static ProviderServer provider;
    private static String live;
    private static String dead;

    @BeforeClass
    public static void startProvider() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        live = "http://127.0.0.1:" + provider.start(0);
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            dead = "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    @AfterClass
    public static void stopProvider() {
        provider.stop();
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    static void submit(AddPlaylistView form, String server, String backups, String user, String password) {
        form.serverInput.setText(server);
        form.backupInput.setText(backups);
        form.usernameInput.setText(user);
        form.passwordInput.setText(password);
        form.connectButton.performClick();
    }

    /** The colour a button's background is drawn in, for the state it is in. */
    static int fill(android.view.View button) {
        return ((android.graphics.drawable.GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void aRefusedSignInSaysWhyThenTheBackupServerSignsInAndHomeShowsTheChannels() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Screen.SETUP, activity.screen);
        AddPlaylistView form = activity.setupPanel;
        // The form opens in its Xtream mode: its subtitle says what to enter, the M3U tab is dimmed.
        assertTrue(form.subtitle.getText().toString().startsWith("Enter the Xtream Codes details") && form.m3uTab.getAlpha() < 1f);
        // The focused button is drawn apart from the others.
        form.connectButton.requestFocus();
        assertTrue(fill(form.connectButton) != fill(form.cancelButton));
        form.nameInput.setText("Test");
        submit(form, live, "", "tv", "wrong");
        waitFor(() -> form.connectButton.isEnabled());
        assertEquals("Invalid username or password", form.statusText.getText().toString());
        assertTrue(activity.accounts.isEmpty());

        // The main server is down: the backup one answers.
        submit(form, dead, live, "tv", "secret");
        waitFor(() -> form.connectButton.isEnabled());
        assertEquals("Added Test", form.statusText.getText().toString());
        waitFor(() -> !activity.allChannels.isEmpty());
        assertEquals(Screen.HOME, activity.screen);
        assertEquals("Test", activity.accounts.get(0).name);
        // The sync found the main server down too: the backup is kept as the one to try first.
        assertEquals(Long.valueOf(1), app.network.AppSettings.localStore().db.queryLong(
                "SELECT active_server FROM account WHERE id=?", activity.accounts.get(0).id));
    }

    @Test
    public void anM3uLinkBringsItsChannelsAndAnEmptyOneIsRefused() throws Exception {
        HttpServer playlists = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + playlists.getAddress().getPort();
        serve(playlists, "/empty.m3u", "#EXTM3U\n");
        serve(playlists, "/tv.m3u", "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"news.uk\" group-title=\"News\",News 24\n" + base + "/s/1.ts\n"
                + "#EXTINF:-1 tvg-id=\"sport.uk\" group-title=\"Sport\",Sport One\n" + base + "/s/2.ts\n"
                + "#EXTINF:-1 group-title=\"Sport\",Sport Two\n" + base + "/s/3.ts\n");
        playlists.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AddPlaylistView form = activity.setupPanel;
            form.m3uTab.performClick();
            form.serverInput.setText(base + "/empty.m3u");
            form.connectButton.performClick();
            waitFor(() -> form.connectButton.isEnabled());
            assertEquals("That doesn't look like an M3U playlist (no channels in it).", form.statusText.getText().toString());
            assertTrue(activity.accounts.isEmpty());

            form.serverInput.setText(base + "/tv.m3u");
            form.connectButton.performClick();
            waitFor(() -> activity.allChannels.size() == 3);
            assertEquals(Screen.HOME, activity.screen);
            assertEquals(base + "/tv.m3u", activity.accounts.get(0).m3uUrl);
            waitFor(() -> activity.categories.size() == 2);
            assertEquals("News:1 Sport:2", activity.categories.stream().map(c -> c.name + ":" + c.count)
                    .sorted().collect(java.util.stream.Collectors.joining(" ")));
        } finally {
            playlists.stop(0);
        }
    }

    @Test
    public void filmsOpenedWhileTheRefreshBringsThemShowItsLineUntilItEnds() throws Exception {
        ProviderServer slow = new ProviderServer(new File("stubs/provider/data"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.guide.HeroBrowseView films = filmsWaitingForTheRefresh(activity, slow);
        // The films' categories come: the refresh ends, the page has its films and the line goes.
        slow.stalledActions.clear();
        waitFor(() -> app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle && !films.categories.isEmpty());
        assertEquals("", films.footerView.getText().toString());
        slow.stop();
    }

    @Test
    public void aRefreshThatFailsWhileFilmsWaitsForItSaysSoThere() throws Exception {
        ProviderServer slow = new ProviderServer(new File("stubs/provider/data"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        filmsWaitingForTheRefresh(activity, slow);
        // The provider goes away while the films are asked for: the waiting page says why the refresh failed.
        slow.stop();
        waitFor(() -> activity.toast.isShown() && activity.toast.getText().toString().startsWith("Couldn't update films"));
    }

    /**
     * Signs in to a provider whose films' categories are late, and opens Films while the refresh waits for them:
     * the page, read with no films yet, shows the refresh's line under its title.
     */
    private static app.guide.HeroBrowseView filmsWaitingForTheRefresh(MainActivity activity, ProviderServer slow) throws Exception {
        String base = "http://127.0.0.1:" + slow.start(0);
        slow.stalledActions.add("get_vod_categories");
        activity.setupPanel.nameInput.setText("Test");
        submit(activity.setupPanel, base, "", "tv", "secret");
        waitFor(() -> activity.session != null && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncRunning
                && ((app.sync.SyncRunning) app.network.AppSettings.syncManager().updates.getValue()).what.equals("films"));
        activity.navigate(app.guide.NavSection.MOVIES, true);
        app.guide.HeroBrowseView films = activity.browseViews.get(app.guide.NavSection.MOVIES);
        waitFor(() -> films.footerView.getText().toString().contains(" of "));
        return films;
    }

    private static void serve(HttpServer server, String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }
}
