package app.vod;

import static com.jaltavio.app.TvScreen.editText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.guide.AddPlaylistView;
import app.guide.HeroBrowseView;
import app.guide.NavSection;
import app.guide.Screen;
import app.guide.TrackOption;
import app.network.AppSettings;
import app.xtream.Account;
import provider.ProviderServer;
import servers.StandInServers;
import static com.jaltavio.app.TvScreen.waitFor;
import static com.jaltavio.app.TvScreen.find;
import com.jaltavio.app.TvScreen;

/**
 * Films and series of a provider signed in to through the add-playlist form: browsing by category,
 * a film's and a series' details, My List, search, and continue watching.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LibraryJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ProviderServer provider;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // The provider's data, but Quiet Rooms and Flat Share have no year and no rating (fields a provider may leave empty).
        File data = tmp.newFolder("data");
        for (File file : new File("stubs/provider/data").listFiles()) {
            String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").replace("\t2022\t8.2\t", "\t\t\t").replace("\t2018\t6.8\t", "\t\t\t");
            java.nio.file.Files.write(new File(data, file.getName()).toPath(), text.getBytes("UTF-8"));
        }
        provider = new ProviderServer(data);
        int port = provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddPlaylistView form = activity.setupPanel;
        form.nameInput.setText("Test");
        form.serverInput.setText("http://127.0.0.1:" + port);
        form.usernameInput.setText("tv");
        form.passwordInput.setText("secret");
        form.connectButton.performClick();
        waitFor(() -> activity.screen != Screen.SETUP);
    }

    @After
    public void stop() {
        provider.stop();
    }

    private String screenText() {
        return TvScreen.text(activity.getWindow().getDecorView());
    }

    private void waitForText(String text) throws InterruptedException {
        waitFor(() -> screenText().contains(text));
    }

    /** Opens a films or series section and selects one of its categories, as a lasting focus does. */
    private HeroBrowseView openCategory(NavSection section, String key, String... shows) throws InterruptedException {
        activity.navigate(section, true);
        HeroBrowseView view = activity.browseViews.get(section);
        waitFor(() -> view.categories.stream().anyMatch(c -> key.equals(((TrackOption) c).key)));
        view.selectItem((TrackOption) view.categories.stream().filter(c -> key.equals(((TrackOption) c).key)).findFirst().get(), false, 0);
        java.util.Set<String> expected = new java.util.HashSet<>(java.util.Arrays.asList(shows));
        waitFor(() -> {
            java.util.Set<String> titles = new java.util.HashSet<>();
            for (Object tile : (java.util.List) view.tileAdapter.items) {
                titles.add(tile instanceof app.guide.ResumeItem ? ((app.guide.ResumeItem) tile).progress.title : ((app.guide.VodItem) tile).item.name);
            }
            return titles.equals(expected);
        });
        return view;
    }

    /** Clicks the tile that shows the title. */
    private void clickTile(HeroBrowseView view, String title) throws InterruptedException {
        for (int i = 0; i < view.rowList.getChildCount(); i++) {
            View tile = view.rowList.getChildAt(i);
            if (TvScreen.text(tile).contains(title)) {
                tile.performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** A film's page, opened from All movies. */
    private void openFilm(String title) throws InterruptedException {
        clickTile(openCategory(NavSection.MOVIES, "all", "The Last Heist", "Harbour Chase", "Quiet Rooms"), title);
        waitFor(() -> activity.screen == Screen.DETAIL);
    }

    private View chip(String label) {
        ViewGroup chips = activity.detailPanel.chips;
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (String.valueOf(chips.getChildAt(i).getContentDescription()).startsWith(label)) return chips.getChildAt(i);
        }
        throw new AssertionError("no action " + label);
    }

    @Test
    public void aFilmIsBrowsedOpenedAndAddedToMyList() throws Exception {
        openFilm("Harbour Chase");
        waitForText("Director: B. Director");
        // Its own title heads the page.
        assertTrue(screenText().startsWith("Harbour Chase\n2019"));

        chip("Add to My List").performClick();
        waitFor(() -> activity.detailPanel.inList);
        chip("In My List");
        activity.goBack();
        openCategory(NavSection.MOVIES, "list", "Harbour Chase");
    }

    @Test
    public void aFilmWithoutYearOrRatingShowsWithoutThem() throws Exception {
        openFilm("Quiet Rooms");
        waitForText("Director: C. Director");
        // Its list came (the provider's empty rating is no answer's fault), and its page has no empty year before its length.
        assertTrue(screenText(), screenText().startsWith("Quiet Rooms\n2h 2m   \u00b7   Drama\n"));
    }

    @Test
    public void backFromAFilmsPageGivesTheFocusBackToItsCardInItsCategory() throws Exception {
        waitFor(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2);
        HeroBrowseView films = openCategory(NavSection.MOVIES, "all", "The Last Heist", "Harbour Chase", "Quiet Rooms");
        View card = VodPlayerMenuTest.tile(films, "Harbour Chase");
        card.requestFocus();
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> activity.screen == Screen.DETAIL);
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_BACK);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(card.hasFocus());
        assertEquals("all", ((TrackOption) films.selected).key);
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEpisodes() throws Exception {
        HeroBrowseView series = openCategory(NavSection.SERIES, "all", "Night Patrol", "Flat Share");
        clickTile(series, "Night Patrol");
        waitFor(() -> activity.screen == Screen.DETAIL);
        waitForText("Night Patrol S01E02");
        assertTrue(screenText().contains("Play S1 E1"));
        assertFalse(screenText().contains("Flat Share"));
    }

    @Test
    public void aFilmsPageAfterASeriesPageListsNoEpisodes() throws Exception {
        clickTile(openCategory(NavSection.SERIES, "all", "Night Patrol", "Flat Share"), "Flat Share");
        waitForText("Flat Share S01E02");
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_BACK);
        openFilm("Quiet Rooms");
        waitForText("Director: C. Director");
        assertFalse(screenText(), screenText().contains("Flat Share") || screenText().contains("Season"));
        assertEquals(0, activity.detailPanel.episodeGrid.getChildCount());
    }

    @Test
    public void searchResultsShowTheirFirstRowAtTheTopThoughABetterRowCameLater() throws Exception {
        waitFor(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2);
        activity.navigate(NavSection.SEARCH, true);
        activity.search.searchInput.requestFocus();
        // "a" is in films and series alike: the films answer first, then TV shows goes above them (equal scores keep
        // that order), and the channels and programmes (those starting with "a" above all) after.
        activity.search.searchInput.setText("a");
        waitForText("results for \u201ca\u201d");
        shadowOf(Looper.getMainLooper()).idle();
        app.guide.CarouselRow first = activity.search.carousel.getVisibleGroups().get(0);
        assertEquals(0f, activity.search.carousel.contentLayout.getTranslationY(), 0f);
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(first.list.hasFocus());
    }

    @Test
    public void aFilmsPageOpensWithPlayFocused() throws Exception {
        HeroBrowseView films = openCategory(NavSection.MOVIES, "all", "The Last Heist", "Harbour Chase", "Quiet Rooms");
        clickTile(films, "Harbour Chase");
        // OK on the page plays the film: the focus is on Play, not on the sidebar.
        waitFor(() -> activity.screen == Screen.DETAIL && activity.detailPanel.chips.getChildCount() > 0 && chip("Play").hasFocus());
        assertFalse(activity.rail.hasFocus());
    }

    @Test
    public void aSeriesPageStaysBesideTheSidebarWithTheFocusInItsEpisodes() throws Exception {
        HeroBrowseView series = openCategory(NavSection.SERIES, "all", "Night Patrol", "Flat Share");
        clickTile(series, "Night Patrol");
        waitFor(() -> activity.screen == Screen.DETAIL && activity.detailPanel.episodeGrid.getChildCount() > 0);
        // The focus in the episodes makes the page compact: its title moves to the left edge of the page.
        activity.detailPanel.episodeGrid.getChildAt(0).requestFocus();
        TvScreen.await(() -> !activity.detailPanel.chips.isShown() && !activity.detailPanel.root.isLayoutRequested(), "the compact page laid out");
        int[] at = new int[2];
        find(activity.detailPanel.root, "Night Patrol").getLocationInWindow(at);
        assertTrue("title at " + at[0], at[0] >= activity.rail.collapsedWidth);
    }

    @Test
    public void anEpisodeMarkedWatchedKeepsTheFocus() throws Exception {
        HeroBrowseView series = openCategory(NavSection.SERIES, "all", "Night Patrol", "Flat Share");
        clickTile(series, "Flat Share");
        waitFor(() -> activity.screen == Screen.DETAIL && activity.detailPanel.episodeGrid.getChildCount() > 0);
        View row = activity.detailPanel.episodeGrid.getChildAt(0);
        row.requestFocus();
        // Hold OK on the episode › ✓ Mark as watched.
        TvScreen.hold(activity);
        TvScreen.click(activity, "\u2713  Mark as watched");
        waitFor(() -> TvScreen.text(row).contains("Watched"));
        assertTrue(TvScreen.text(row).contains("\u2713"));
        assertTrue(row.hasFocus());
    }

    @Test
    public void searchResultsAreReachedWithTheRemoteAndTheQueryShowsAmongTheRecent() throws Exception {
        waitFor(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2);
        activity.navigate(NavSection.SEARCH, true);
        activity.search.searchInput.requestFocus();
        activity.search.searchInput.setText("heist");
        waitForText("1 results for \u201cheist\u201d");
        // ▼ from the search box: the result; OK opens its page, and Back comes back to the search.
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(activity.search.carousel.view.hasFocus());
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> activity.screen == Screen.DETAIL);
        assertTrue(screenText().startsWith("The Last Heist"));
        TvScreen.press(activity, android.view.KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.SEARCH, activity.screen);
        // The box emptied, the recent searches hold the query; Search opened on another day offers it too.
        activity.search.searchInput.setText("");
        waitForText("Recent\nheist\nClear");
        org.robolectric.android.controller.ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
        later.get().navigate(NavSection.SEARCH, true);
        assertTrue(TvScreen.text(later.get().search.root).contains("Recent\nheist\nClear"));
        later.pause().stop().destroy();
    }

    @Test
    public void searchFindsFilmsAndSeriesAndSaysWhenNothingMatches() throws Exception {
        // Once the sync has written both lists (films, then series).
        waitFor(() -> AppSettings.vodRepository().getSyncCount().getValue() >= 2);
        activity.navigate(NavSection.SEARCH, true);
        activity.search.searchInput.setText("night");
        waitForText("1 results for \u201cnight\u201d");
        assertTrue(screenText().contains("Night Patrol"));
        activity.search.searchInput.setText("heist");
        waitForText("1 results for \u201cheist\u201d");
        assertTrue(screenText().contains("The Last Heist"));
        // Only the first five words narrow the search: a sixth that no title has still lists the film.
        activity.search.searchInput.setText("the last heist the last night");
        waitForText("1 results for \u201cthe last heist the last night\u201d");
        activity.search.searchInput.setText("zzz");
        waitForText("Nothing found for \u201czzz\u201d");
        // Channels by name, and (once the guide is in) the programmes on air or to come today:
        // the business channel's "Markets Open" and "Markets Close" are two of its four programmes in turn, so one of
        // them is on air or next at every hour of the provider's day.
        waitFor(() -> MainActivity.epgFor(activity.currentAccount.id) != null);
        activity.search.searchInput.setText("sport");
        waitForText("2 results for \u201csport\u201d");
        assertTrue(screenText().contains("Channels"));
        activity.search.searchInput.setText("markets");
        waitForText("results for \u201cmarkets\u201d");
        assertTrue(screenText().contains("Programmes on TV"));
    }

    @Test
    public void aFilmLeftPartWayIsOfferedToResumeUntilItsHistoryIsRemoved() throws Exception {
        Account account = activity.currentAccount;
        HeroBrowseView films = openCategory(NavSection.MOVIES, "all", "The Last Heist", "Harbour Chase", "Quiet Rooms");
        clickTile(films, "Harbour Chase");
        waitFor(() -> activity.screen == Screen.DETAIL);
        // Played from 1:00 (as Resume does) and left with Back: the player keeps the position.
        activity.playVod(activity.detailPanel.item, null, 60000L);
        waitFor(() -> activity.vodPlayer.started);
        // The device clock moves on (the player saves at most every 1.5 s), then Back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        activity.goBack();
        waitFor(() -> !AppSettings.localStore().recentProgress(account.id).isEmpty());

        // Continue watching holds it alone, and its tile plays it on from there.
        openCategory(NavSection.MOVIES, "cw", "Harbour Chase");
        clickTile(films, "Harbour Chase");
        waitFor(() -> activity.screen == Screen.VOD && activity.vodPlayer.started && activity.vodPlayer.currentPositionMs() >= 60000L);
        activity.goBack();
        // Its page offers to resume it.
        openCategory(NavSection.MOVIES, "all", "The Last Heist", "Harbour Chase", "Quiet Rooms");
        clickTile(films, "Harbour Chase");
        waitFor(() -> activity.screen == Screen.DETAIL);
        waitForText("Resume 1m");
        chip("Remove from history").performClick();
        waitForText("\nPlay\n");
        assertTrue(AppSettings.localStore().recentProgress(account.id).isEmpty());
    }

    /** Clicks the view that shows the text (or the nearest clickable view around it). */
    private void click(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("not on screen: " + text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** Reloads the guide's channel list and its groups. */
    private void reloadGroups() throws InterruptedException {
        activity.groupRows = java.util.Collections.emptyList();
        activity.reloadChannels(activity.currentGroupId, null);
        waitFor(() -> !activity.groupRows.isEmpty());
    }

    @Test
    public void aFavouriteChannelIsListedAndOwnGroupsShowOnlyWithPremium() throws Exception {
        Account account = activity.currentAccount;
        waitFor(() -> !activity.allChannels.isEmpty());
        app.catalog.ChannelRecord channel = activity.allChannels.get(0);
        activity.toggleFavourite(channel);
        waitFor(() -> AppSettings.localStore().favouriteKeys(account.id).contains(channel.favKey));
        activity.navigate(NavSection.MYLIST, true);
        waitForText(channel.name);

        // A new group of one's own, from the "add to a group" menu of the channel playing.
        activity.playChannel(channel, true, 0L, null);
        waitFor(() -> activity.screen == Screen.FULL);
        activity.showGroup(channel);
        waitForText("+  New group\u2026");
        click("+  New group\u2026");
        editText(activity.getTextPrompt().getRoot()).setText("Picks");
        click("Save");
        waitFor(() -> !AppSettings.localStore().db.queryList("SELECT name FROM my_group", new Object[0], row -> ((app.storage.CursorReader) row).getStringOrEmpty(0)).isEmpty());
        // Without Premium the guide offers no groups of one's own.
        reloadGroups();
        assertTrue(activity.myGroups.isEmpty());

        // The licence server grants this device its trial: the group shows, with the channel in it.
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        try {
            activity.getSharedPreferences("licence", android.content.Context.MODE_PRIVATE).edit().putString("lic_server", servers.baseUrl()).commit();
            AppSettings.licence().refreshStatus();
            reloadGroups();
            assertEquals(1, activity.myGroups.size());
            assertEquals("Picks", activity.myGroups.get(0).name);
            assertEquals(1, activity.myGroups.get(0).count);
        } finally {
            servers.stop();
        }
    }
}
