package app.guide;

import static com.jaltavio.app.TvScreen.editText;
import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import org.robolectric.annotation.Config;

import app.catalog.ChannelRecord;
import app.xtream.Account;
import provider.ProviderServer;
import servers.StandInServers;

/** The More… part of the full-screen channel's menu: the other link, the own groups, the guide match, the restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ChannelMenuMoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ProviderServer provider;
    private String base;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        base = "http://127.0.0.1:" + provider.start(0);
        // The live streams stall after their headers: the player stays on the link it is on (the stand-in's short streams would end and move it on).
        provider.stalledStreams.addAll(Arrays.asList("101", "102", "103", "104", "201", "202", "203", "301", "302"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.saveAccount(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
        await(() -> !activity.allChannels.isEmpty(), "channels listed");
    }

    @After
    public void stop() {
        provider.stalledStreams.clear();
        activity.finish();
        provider.stop();
    }

    private ChannelRecord channel(String name) {
        for (ChannelRecord c : activity.allChannels) if (c.name.equals(name)) return c;
        throw new AssertionError(name + " not in " + activity.allChannels);
    }

    private int asked(String path) {
        java.util.concurrent.atomic.AtomicInteger n = provider.hits.get(path);
        return n == null ? 0 : n.get();
    }

    /** OK in full screen, then More…, then the row. */
    private void more(String row) throws InterruptedException {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        click("More\u2026");
        click(row);
    }

    @Test
    public void otherLinkPlaysTheNextLinkAndWrapsAfterTheLast() throws Exception {
        // World News has three links (FHD, HD, SD streams of one channel).
        activity.playChannel(channel("World News"), true, 0L, null);
        await(() -> activity.player.linkInfo() != null, "a link playing");
        java.util.List<app.catalog.ChannelItem> links = activity.player.sourceList.variants;
        String name = activity.player.describeVariant(links.get(1));
        int before = asked(stream(links.get(1)));
        more("Other link (3)");
        await(() -> asked(stream(links.get(1))) > before, "the second link asked for");
        assertTrue(screen(), screen().contains("Stream link\n2/3 \u00b7 " + name));
        click("Stream link");
        click("Stream link");
        // After the last link the first again.
        assertTrue(screen(), screen().contains("Stream link\n1/3 \u00b7 " + activity.player.describeVariant(links.get(0))));
        assertEquals(links.get(0), activity.player.sourceList.currentSelection().variant);
    }

    /** Own groups are Premium's: the stand-in licence server grants this device its trial. */
    private void premium() throws Exception {
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        try {
            activity.getSharedPreferences("licence", android.content.Context.MODE_PRIVATE).edit().putString("lic_server", servers.baseUrl()).commit();
            app.network.AppSettings.licence().refreshStatus();
            assertTrue(app.network.AppSettings.licence().isPremium());
        } finally {
            servers.stop();
        }
    }

    @Test
    public void addToAGroupListsTheChannelInTheGroupDrawer() throws Exception {
        guide.GuidePreview grid = newsAndSportInEvening();
        assertEquals(Arrays.asList("World News", "Sport One"), names(grid));
    }

    @Test
    public void holdOkOnAGuideRowGivesTheChannelsOptionsAndMovesItInAnOwnGroup() throws Exception {
        guide.GuidePreview grid = newsAndSportInEvening();
        grid.requestFocus();
        TvScreen.hold(activity);
        // The guide focuses the channel playing, Sport One.
        click("Add to favourites");
        await(() -> activity.favourites.contains(channel("Sport One").favoriteKey()), "the favourite added");
        assertTrue(grid.hasFocus());
        // Move up puts Sport One before World News in the group.
        TvScreen.hold(activity);
        click("Move up");
        await(() -> names(grid).equals(Arrays.asList("Sport One", "World News")), "the new order: " + grid.channels);
        // Outside the user's own groups there is no order of theirs to change.
        activity.selectGroup(-1L);
        await(() -> grid.channels.size() > 2, "all channels");
        TvScreen.hold(activity);
        assertTrue(screen(), screen().contains("Hide this channel") && !screen().contains("Move down"));
    }

    /** World News and then Sport One go into a new group, Evening, which the guide then shows from its drawer. */
    private guide.GuidePreview newsAndSportInEvening() throws Exception {
        premium();
        activity.playChannel(channel("World News"), true, 0L, null);
        intoANewGroup("World News", "Evening");
        press(KeyEvent.KEYCODE_BACK);
        activity.playChannel(channel("Sport One"), true, 0L, null);
        more("Add to a group");
        click("Add to Evening");
        await(() -> screen().contains("Added Sport One to Evening"), "added to the group");
        press(KeyEvent.KEYCODE_BACK);
        // The group drawer of live TV lists the group; OK on it shows its two channels.
        guide.GuidePreview grid = openTheDrawer();
        click("Evening");
        await(() -> grid.channels.size() == 2, "the group's channels: " + grid.channels);
        return grid;
    }

    private static java.util.List<String> names(guide.GuidePreview grid) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object channel : grid.channels) names.add(((ChannelRecord) channel).name);
        return names;
    }

    @Test
    public void digitsTypedIntoTheNewGroupPromptLandInTheNameAndTuneNothing() throws Exception {
        premium();
        ChannelRecord news = channel("World News");
        activity.playChannel(news, true, 0L, null);
        more("Add to a group");
        click("+  New group\u2026");
        // "Top 5" typed on the remote's keys, as the field has the focus.
        for (KeyEvent e : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Top 5".toCharArray())) activity.dispatchKeyEvent(e);
        assertEquals("Top 5", editText(activity.getTextPrompt().getRoot()).getText().toString());
        assertEquals("", activity.typedNumber);
        click("Save");
        await(() -> screen().contains("Added World News to Top 5"), "the new group:\n" + screen());
        // Past the typed number's pause nothing was tuned.
        long until = android.os.SystemClock.uptimeMillis() + 1500;
        await(() -> android.os.SystemClock.uptimeMillis() > until, "the typed number's pause");
        assertEquals(news, activity.player.currentChannel);
    }

    @Test
    public void holdOkOnAnOwnGroupInTheDrawerRenamesAndDeletesIt() throws Exception {
        guide.GuidePreview grid = eveningInTheDrawer();
        // ▼ from All channels to the group, as the window moves the focus.
        activity.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_DOWN).requestFocus();
        // Hold OK on the group: its menu; Rename gives it the name typed.
        holdOn("Evening");
        assertTrue(screen(), screen().contains("The channels stay in their playlists"));
        click("Rename");
        editText(activity.getTextPrompt().getRoot()).setText("Morning");
        click("Save");
        await(() -> TvScreen.find(activity.guideScreen.drawerLayout, "Morning") != null, "the group renamed:\n" + screen());
        // A blank name changes nothing: the prompt asks for one.
        holdOn("Morning");
        click("Rename");
        editText(activity.getTextPrompt().getRoot()).setText("  ");
        click("Save");
        assertTrue(screen(), screen().contains("Type it in first."));
        click("Cancel");
        assertTrue(screen(), TvScreen.find(activity.guideScreen.drawerLayout, "Morning") != null);
        // Delete › Keep it closes the question and keeps the group; Delete it takes it out of the drawer.
        holdOn("Morning");
        click("Delete Morning");
        click("Keep it");
        assertFalse(screen(), activity.overlay.isOptionPanelShowing());
        assertTrue(screen(), TvScreen.find(activity.guideScreen.drawerLayout, "Morning") != null);
        holdOn("Morning");
        click("Delete Morning");
        click("Delete it");
        await(() -> screen().contains("Deleted Morning"), "the group deleted:\n" + screen());
        // The drawer opened again lists the other groups without it; its channel stays in the playlist.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        await(() -> TvScreen.find(activity.guideScreen.drawerLayout, "News") != null && TvScreen.find(activity.guideScreen.drawerLayout, "Morning") == null, "the drawer without it:\n" + screen());
        channel("World News");
    }

    @Test
    public void backOnTheNewGroupPromptClosesItAsItsCancelDoes() throws Exception {
        premium();
        activity.playChannel(channel("World News"), true, 0L, null);
        more("Add to a group");
        click("+  New group\u2026");
        View prompt = activity.getTextPrompt().getRoot();
        for (KeyEvent e : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("Alps".toCharArray())) activity.dispatchKeyEvent(e);
        // ▼ goes to Save, and ◀ from it goes nowhere behind the prompt: the D-pad stays in it.
        for (int code : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT}) assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        assertEquals("Save", ((android.widget.TextView) prompt.findFocus()).getText().toString());
        // Back closes it as Cancel does: full screen stays, and no group is made.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(screen(), prompt.isShown());
        assertEquals("full", activity.screenName);
        assertFalse(screen(), screen().contains("Alps"));
    }

    @Test
    public void theGuidesHeadingShowsTheNameAGroupIsRenamedTo() throws Exception {
        guide.GuidePreview grid = eveningInTheDrawer();
        click("Evening");
        await(() -> grid.channels.size() == 1 && activity.guideScreen.titleText.getText().toString().equals("Evening"), "the group shown");
        // The drawer opens on the group shown; hold OK on it › Rename.
        grid.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        holdOn("Evening");
        click("Rename");
        editText(activity.getTextPrompt().getRoot()).setText("Morning");
        click("Save");
        await(() -> TvScreen.text(activity.guideScreen.drawerLayout).contains("\u25cf Morning"), "the group renamed:\n" + screen());
        assertEquals("Morning", activity.guideScreen.titleText.getText().toString());
    }

    /** World News put into a new own group, Evening, from full screen; then Live TV's group drawer opened, its grid returned. */
    private guide.GuidePreview eveningInTheDrawer() throws Exception {
        premium();
        activity.playChannel(channel("World News"), true, 0L, null);
        intoANewGroup("World News", "Evening");
        press(KeyEvent.KEYCODE_BACK);
        return openTheDrawer();
    }

    /** Live TV's guide with its group drawer opened (◀ from the grid); the grid is returned. */
    private guide.GuidePreview openTheDrawer() throws InterruptedException {
        activity.navigate(NavSection.LIVE, true);
        guide.GuidePreview grid = activity.guideScreen.preview;
        await(() -> !grid.channels.isEmpty(), "the grid's channels");
        grid.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        return grid;
    }

    /** The channel playing goes into a new group of that name (More… › Add to a group › + New group…). */
    private void intoANewGroup(String channel, String group) throws InterruptedException {
        more("Add to a group");
        click("+  New group\u2026");
        editText(activity.getTextPrompt().getRoot()).setText(group);
        click("Save");
        await(() -> screen().contains("Added " + channel + " to " + group), "the new group");
    }

    /** OK held on the drawer's row that shows text, which has the focus. */
    private void holdOn(String text) throws InterruptedException {
        View row = activity.guideScreen.groupList.findFocus();
        assertTrue("the focus on " + text + ", not " + row, row != null && TvScreen.text(row).contains(text));
        TvScreen.hold(activity);
        await(() -> screen().contains("Rename"), "the group's menu:\n" + screen());
    }

    @Test
    public void eachPickClosesTheGroupPickerAndTheNextPickerTakesTheChannelOut() throws Exception {
        premium();
        // A group of Sport One's, which World News is not in.
        activity.playChannel(channel("Sport One"), true, 0L, null);
        intoANewGroup("Sport One", "Evening");
        assertFalse(screen(), activity.overlay.isOptionPanelShowing());
        activity.playChannel(channel("World News"), true, 0L, null);
        more("Add to a group");
        click("Add to Evening");
        await(() -> screen().contains("Added World News to Evening"), "added to the group");
        assertFalse(screen(), activity.overlay.isOptionPanelShowing());
        // The picker opened again has the channel in the group: OK takes it out, and the picker closes.
        more("Add to a group");
        click("\u2713  Evening");
        await(() -> screen().contains("Took World News out of Evening"), "taken out of the group");
        assertFalse(screen(), activity.overlay.isOptionPanelShowing());
        more("Add to a group");
        await(() -> screen().contains("Add to Evening"), "the picker with the channel out of the group:\n" + screen());
    }

    @Test
    public void chooseTvGuideMakesTheChannelFollowTheGuideChannelNamed() throws Exception {
        ChannelRecord business = channel("Business Today"), cartoons = channel("Cartoon Time");
        long now = System.currentTimeMillis() / 1000L;
        // The sign-in's sync has brought the guide and is done: a choice is then saved and the guide updated at once.
        await(() -> app.network.AppSettings.syncManager().getGuideUpdates().getValue() instanceof app.sync.SyncIdle && MainActivity.epgFor(business.acc) != null, "the sign-in's sync done");
        activity.playChannel(business, true, 0L, null);
        more("Choose TV guide");
        // A name that matches nothing in the guide says so.
        editText(activity.getTextPrompt().getRoot()).setText("Weather");
        click("Save");
        await(() -> screen().contains("Nothing in the TV guide matches \"Weather\"."), "the no-match notice");
        more("Choose TV guide");
        editText(activity.getTextPrompt().getRoot()).setText("cartoon");
        click("Save");
        click("Cartoon Time");
        // The channel's programmes are Cartoon Time's.
        String cartoon = MainActivity.epgFor(cartoons.acc).programmeAt(cartoons, now).title;
        await(() -> MainActivity.epgFor(business.acc).programmeAt(business, now).title.equals(cartoon), "the chosen guide followed:\n" + screen());
    }

    @Test
    public void restartAsksForTheChannelsFirstLinkAgain() throws Exception {
        activity.playChannel(channel("World News"), true, 0L, null);
        await(() -> activity.player.linkInfo() != null, "a link playing");
        app.catalog.ChannelItem first = activity.player.sourceList.variants.get(0);
        more("Other link (3)");
        press(KeyEvent.KEYCODE_BACK);
        int before = asked(stream(first));
        more("Restart the channel");
        await(() -> asked(stream(first)) > before, "the first link asked for again");
        assertEquals(1, (int) activity.player.linkInfo().getFirst());
        assertFalse(activity.overlay.isOptionPanelShowing());
    }

    private static String stream(app.catalog.ChannelItem link) {
        return "/live/tv/secret/" + link.id + ".ts";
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
