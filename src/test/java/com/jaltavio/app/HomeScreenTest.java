package com.jaltavio.app;

import static com.jaltavio.app.TvScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import app.guide.CarouselRow;
import app.guide.HomeScreen;
import app.guide.NavSection;
import app.guide.Screen;
import app.xtream.Account;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import provider.ProviderServer;
import servers.StandInServers;

/** Home after signing in to the stand-in provider, with the trial the stand-in licence server grants. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private ProviderServer provider;
    private StandInServers servers;
    private MainActivity activity;
    private HomeScreen home;

    /** The TV signed in to the stand-in provider, its licence server granting the trial. */
    @Before
    public void signIn() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        String base = "http://127.0.0.1:" + provider.start(0);
        servers = StandInServers.start(0, tmp.newFolder("servers"));
        RuntimeEnvironment.getApplication().getSharedPreferences("licence", Context.MODE_PRIVATE).edit()
                .putString("lic_server", servers.baseUrl()).commit();
        // The TV's network is up and reaches the internet.
        TvScreen.networkWorks(null);
        activity = com.jaltavio.app.TvScreen.startTv().get();
        activity.saveAccount(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
        home = activity.homeScreen;
    }

    @After
    public void stopServers() {
        servers.stop();
        provider.stop();
    }

    @Test
    public void afterSignInHomeFillsItsRowsAndTheHeroFollowsTheFocusedCard() throws Exception {
        // Sport from the guide; new films and new series from the catalogue (a premium feature: the trial is on).
        waitFor(() -> rowKeys(home).containsAll(Arrays.asList("sport", "newm", "news")));
        // The start-up sequence and the sync have finished, so no later refresh moves the focus.
        waitFor(() -> activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        // The rows take the focus the screen held while it had none; the hero shows the focused card.
        waitFor(() -> home.rows.scrollView.hasFocus() && home.getShownKey() != null);
        assertFalse(TvScreen.text(home.root).contains("Opening your channels"));
        String first = home.getShownKey();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.rows.scrollView.hasFocus());
        assertFalse(first.equals(home.getShownKey()));
        // ◀ on the first card goes to the sidebar, ▶ from the sidebar back into the rows.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(activity.rail.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(home.rows.scrollView.hasFocus());
        assertEquals(first, home.getShownKey());
    }

    @Test
    public void holdingOkOnAHomeCardOpensItsOptions() throws Exception {
        waitFor(() -> activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus() && home.getShownKey() != null);
        // The hero's hint says "Hold OK  Options": OK held down, as a remote sends it, opens the card's options.
        assertTrue(TvScreen.text(home.root).contains("Hold OK"));
        assertFalse(activity.overlay.isOptionPanelShowing());
        TvScreen.hold(activity);
        TvScreen.await(() -> activity.overlay.isOptionPanelShowing(), "the card's options:\n" + TvScreen.text(activity.getWindow().getDecorView()));
        assertTrue(TvScreen.text(activity.overlay.root).contains("Programme details"));
    }

    @Test
    public void backFromAChannelStartedOnHomeShowsTheGuideWithTheRailOnLiveTv() throws Exception {
        waitFor(() -> rowKeys(home).contains("sport") && activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus() && home.getShownKey() != null);
        // A programme on now (a live event later today may rank first: OK on it sets a reminder).
        for (int i = 0; i < 6 && !TvScreen.text(home.root).contains("LIVE NOW"); i++) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvScreen.await(() -> activity.screen == Screen.FULL, "the sport channel full screen");
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.GUIDE, activity.screen);
        assertEquals(NavSection.LIVE, activity.rail.getCurrent());
    }

    @Test
    public void theSportRowStaysWhenTheContentIsReadAgainAfterConnecting() throws Exception {
        waitFor(() -> rowKeys(home).contains("sport") && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        // 12 s after the network came up the app reads its content again (MainActionTask 12): Home's rows with it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> !rowKeys(home).contains("sport") || System.currentTimeMillis() > end);
        assertTrue(rowKeys(home).toString(), rowKeys(home).contains("sport"));
    }

    @Test
    public void aFilmCardsOptionsCloseOnceAddToMyListIsChosen() throws Exception {
        waitFor(() -> rowKeys(home).contains("newm"));
        CarouselRow films = home.rows.getVisibleGroups().stream().filter(r -> r.key.equals("newm")).findFirst().get();
        waitFor(() -> films.list.findViewHolderForAdapterPosition(0) != null);
        films.list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        TvScreen.click(activity, "Add to My List");
        TvScreen.await(() -> TvScreen.text(activity.getWindow().getDecorView()).contains("Added to My List"), "the film added");
        assertFalse(activity.overlay.isOptionPanelShowing());
    }

    @Test
    public void homeShownAgainAfterAFilmsPageReadsTheProgressJustSaved() throws Exception {
        waitFor(() -> rowKeys(home).contains("newm") && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus() && home.getShownKey() != null);
        assertFalse(rowKeys(home).contains("cw"));
        // A film of the row, Play on its page, a few seconds of it, Back to its page and Back to Home.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        android.view.ViewGroup chips = activity.detailPanel.chips;
        TvScreen.await(() -> activity.screen == Screen.DETAIL && chips.getChildCount() > 0, "the film's page");
        chips.getChildAt(0).performClick();
        TvScreen.await(() -> activity.screen == Screen.VOD && activity.vodPlayer.started, "the film playing");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.HOME, activity.screen);
        // Continue watching is there at once, not at the next tick (the clock stands still meanwhile).
        long end = System.currentTimeMillis() + 5000;
        waitFor(() -> rowKeys(home).contains("cw") || System.currentTimeMillis() > end);
        assertTrue(rowKeys(home).toString(), rowKeys(home).contains("cw"));
    }

    @Test
    public void theBannerShowsTheFocusedCardAsReadAgainAfterItsSeriesIsAddedToMyList() throws Exception {
        waitFor(() -> rowKeys(home).contains("news") && activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus() && home.getShownKey() != null);
        // A card of the new series row: its page, Add to My List there, and Back to Home, the focus on the card again.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(TvScreen.text(home.root), TvScreen.text(home.root).contains("Add to My List"));
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        android.view.ViewGroup chips = activity.detailPanel.chips;
        TvScreen.await(() -> activity.screen == Screen.DETAIL && chips.getChildCount() > 1, "the series' page");
        for (int i = 0; i < chips.getChildCount(); i++) if ("Add to My List".contentEquals(chips.getChildAt(i).getContentDescription())) chips.getChildAt(i).performClick();
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.HOME, activity.screen);
        // The rows read again give the card its place in My List, and the banner above it says so.
        TvScreen.await(() -> TvScreen.text(home.root).contains("Remove from My List"), "the banner:\n" + TvScreen.text(home.root));
    }

    @Test
    public void aBrowsePageShownAgainAfterThePlayerShowsItsEntryAsItIsNow() throws Exception {
        waitFor(() -> rowKeys(home).contains("newm") && activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus());
        // Movies read at the start (its first entry, Continue watching, shown and empty).
        app.guide.HeroBrowseView movies = activity.browseViews.get(NavSection.MOVIES);
        TvScreen.await(() -> movies.selected != null && "cw".equals(movies.selected.key), "Movies read");
        // A new film played from Home for 12 s of the TV's time, then Back twice to Home.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        TvScreen.await(() -> activity.screen == Screen.DETAIL && TvScreen.find(activity.detailPanel.chips, "Play") != null, "the film's page");
        TvScreen.click(activity, "Play");
        TvScreen.await(() -> activity.vodPlayer != null && activity.vodPlayer.started, "the film playing");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.HOME, activity.screen);
        // Rail › Movies: Continue watching, with its ●, lists the film just played.
        openFromTheRail(NavSection.MOVIES);
        TvScreen.await(() -> TvScreen.text(movies.rowList).contains("Quiet Rooms"), "the film in Continue watching");
        assertTrue(TvScreen.text(movies.categoryList), TvScreen.text(movies.categoryList).startsWith("\u25cf Continue watching"));
    }

    @Test
    public void myListShownAgainFocusesTheEntryShownWithWhatWasJustAdded() throws Exception {
        waitFor(() -> rowKeys(home).contains("newm") && activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus());
        // My List › My films (empty), then Back to Home.
        openFromTheRail(NavSection.MYLIST);
        app.guide.HeroBrowseView myList = activity.browseViews.get(NavSection.MYLIST);
        TvScreen.await(() -> myList.categoryList.getChildCount() > 1, "My List's entries");
        // The focus on My films (▼, as the window moves it).
        myList.categoryList.getChildAt(1).requestFocus();
        TvScreen.await(() -> TvScreen.text(myList.categoryList).startsWith("Continue watching\n\u25cf My films"), "My films shown");
        press(activity, KeyEvent.KEYCODE_BACK);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.HOME, activity.screen);
        // A new film added to My List from its page, Back to Home, then rail › My List.
        waitFor(() -> home.rows.scrollView.hasFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        android.view.ViewGroup chips = activity.detailPanel.chips;
        TvScreen.await(() -> activity.screen == Screen.DETAIL && chips.getChildCount() > 1, "the film's page");
        for (int i = 0; i < chips.getChildCount(); i++) if ("Add to My List".contentEquals(chips.getChildAt(i).getContentDescription())) chips.getChildAt(i).performClick();
        press(activity, KeyEvent.KEYCODE_BACK);
        openFromTheRail(NavSection.MYLIST);
        // My films keeps the focus and its ●, and lists the film.
        TvScreen.await(() -> TvScreen.text(myList.rowList).contains("Quiet Rooms"), "the film in My films");
        assertTrue(TvScreen.text(myList.categoryList), TvScreen.text(myList.categoryList).startsWith("Continue watching\n\u25cf My films"));
        assertTrue(myList.categoryList.getChildAt(1).hasFocus());
    }

    @Test
    public void downTheRailReachesSettings() throws Exception {
        waitFor(() -> activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus());
        // Back puts the focus on the rail's item of the page shown (Home); ▼ goes down its items to Settings past the spacer, and no further.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(NavSection.HOME, activity.rail.getFocusedPage());
        for (int i = 0; i < 7; i++) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(NavSection.SETTINGS, activity.rail.getFocusedPage());
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(NavSection.MYLIST, activity.rail.getFocusedPage());
    }

    @Test
    public void theRailTakesTheFocusOnThePageShown() throws Exception {
        waitFor(() -> activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus());
        // ◀ on Home's first card: the rail's Home item, not its first (Search).
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(NavSection.HOME, activity.rail.getFocusedPage());
        // ▼ ▼ to Movies, OK: Back from its page gives the focus to the Movies item.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Screen.MOVIES, activity.screen);
        assertFalse(activity.rail.hasFocus());
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(NavSection.MOVIES, activity.rail.getFocusedPage());
        // ▶ into the page, then ◀ off its left edge, the window moving the focus as the view root does.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertFalse(activity.rail.hasFocus());
        android.view.View focused = activity.getWindow().getDecorView().findFocus();
        focused.focusSearch(android.view.View.FOCUS_LEFT).requestFocus(android.view.View.FOCUS_LEFT);
        assertEquals(NavSection.MOVIES, activity.rail.getFocusedPage());
    }

    @Test
    public void myListOpensOnTheEntryTheFocusHighlights() throws Exception {
        waitFor(() -> activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        waitFor(() -> home.rows.scrollView.hasFocus());
        // Rail ▼ to My List, OK: the first entry (Continue watching, with the trial on) has the focus and is the one shown.
        openFromTheRail(NavSection.MYLIST);
        app.guide.HeroBrowseView myList = activity.browseViews.get(NavSection.MYLIST);
        TvScreen.await(() -> myList.selected != null && myList.categoryList.getChildCount() > 0, "My List's entries");
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(myList.categoryList.getChildAt(0).hasFocus());
        assertEquals("cw", myList.selected.key);
        assertTrue(TvScreen.text(myList.categoryList), TvScreen.text(myList.categoryList).contains("\u25cf Continue watching"));
        assertTrue(TvScreen.text(myList.root), TvScreen.text(myList.root).contains("Films and episodes you start will appear here."));
        // The focus on My films (▼, as the window moves it): that entry is shown, and the ● goes with it.
        myList.categoryList.getChildAt(1).requestFocus();
        TvScreen.await(() -> true, "the focus's job");
        assertTrue(TvScreen.text(myList.categoryList), TvScreen.text(myList.categoryList).startsWith("Continue watching\n\u25cf My films"));
    }

    @Test
    public void aFilmsPagePlaysItAfterHalfAMinuteOnThePage() throws Exception {
        waitFor(() -> rowKeys(home).contains("newm") && activity.ready && app.network.AppSettings.syncManager().updates.getValue() instanceof app.sync.SyncIdle);
        CarouselRow films = home.rows.getVisibleGroups().stream().filter(r -> r.key.equals("newm")).findFirst().get();
        films.list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TvScreen.await(() -> TvScreen.find(activity.getWindow().getDecorView(), "Play") != null, "the film's page");
        // 41 s on the page: the connections the catalogue calls left stay in the app's pool (2 minutes), and the
        // provider keeps them as long (a JDK server's default, 30 s idle with a check every 10 s, would have closed them).
        for (int i = 0; i < 3; i++) {
            long end = System.currentTimeMillis() + 13_700;
            TvScreen.await(() -> System.currentTimeMillis() >= end, "the page for a while");
        }
        ShadowLog.clear();
        TvScreen.click(activity, "Play");
        TvScreen.await(() -> activity.vodPlayer != null && activity.vodPlayer.started, "the film playing:\n" + TvScreen.text(activity.getWindow().getDecorView()));
        // At the first go: no request of the player's failed on a connection closed while it waited in the pool.
        List<String> failed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StreamHttp")) if (item.msg.startsWith("FAILED")) failed.add(item.msg);
        assertTrue(failed.toString(), failed.isEmpty());
    }

    private static List<String> rowKeys(HomeScreen home) {
        List<String> keys = new ArrayList<>();
        for (CarouselRow row : home.rows.getVisibleGroups()) keys.add(row.key);
        return keys;
    }

    /** Back to the rail (on the item of the page shown), ▼ to the page's item, OK. */
    private void openFromTheRail(NavSection page) throws InterruptedException {
        press(activity, KeyEvent.KEYCODE_BACK);
        while (activity.rail.getFocusedPage() != page) press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static void press(MainActivity activity, int code) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
