package com.jaltavio.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.epg.Programme;
import app.guide.Screen;
import app.player2.LivePlayer;
import app.xtream.Account;
import guide.GuidePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Live TV after sign-in, from the remote's keys: the channel list and group drawer, playing a channel, the guide and reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {
    private LiveHost host;

    @Before
    public void setUp() throws Exception {
        host = new LiveHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void channelListAndGroupDrawerAfterSignIn() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        // The provider's streams, their HD/SD/FHD variants merged into one channel each.
        assertEquals(Arrays.asList("World News", "Business Today", "Sport One", "Sport Two", "Cartoon Time", "Cartoon Time +1"), LiveHost.names(grid.channels));
        // Left on the programme airing now opens the group drawer; a group narrows the list.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.click("Sport");
        LiveHost.await(() -> LiveHost.names(grid.channels).equals(Arrays.asList("Sport One", "Sport Two")), "the Sport group");
    }

    @Test
    public void okOnAChannelPlaysItsStreamFullScreen() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Business Today", grid.getFocusedChannel().name);
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        assertEquals(Screen.FULL, host.activity.screen);
        assertTrue(host.provider.hits.keySet().toString(), host.provider.hits.containsKey("/live/tv/secret/104.ts"));
    }

    /** Plays Business Today full screen; OK shows the channel's menu, and its Channel list says "Hold OK: favourite". */
    private void openTheChannelList() throws InterruptedException {
        host.signIn(host.xtream());
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> host.activity.screen == Screen.FULL, "full screen");
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Channel list");
        LiveHost.await(() -> host.screenText().contains("Hold OK: favourite"), "the channel list");
    }

    @Test
    public void holdingOkInTheFullScreenChannelListFavouritesOrHidesTheChannel() throws Exception {
        openTheChannelList();
        com.jaltavio.app.TvScreen.hold(host.activity);
        LiveHost.await(() -> host.screenText().contains("Hide this channel"), "the favourite options:\n" + host.screenText());
        host.click("Add to favourites");
        LiveHost.await(() -> host.screenText().contains("Added Business Today to favourites"), "the favourite added");
        // The panel closes on the list, which shows the star; a hidden channel leaves the list.
        assertTrue(host.screenText(), host.screenText().contains("\u2605 2  Business Today") && !host.screenText().contains("Hide this channel"));
        com.jaltavio.app.TvScreen.hold(host.activity);
        host.click("Hide this channel");
        LiveHost.await(() -> host.screenText().contains("Hid Business Today"), "the channel hidden");
        assertTrue(host.screenText(), host.screenText().contains("Hold OK: favourite") && !host.screenText().contains("2  Business Today") && !host.screenText().contains("Hide this channel"));
    }

    /** The channel list with Business Today made a favourite, ◀ stepped from All channels to the Favourites entry. */
    private void stepToTheFavourites() throws InterruptedException {
        openTheChannelList();
        app.catalog.ChannelRecord channel = host.activity.player.currentChannel;
        host.activity.toggleFavourite(channel); // as the channel menu's favourite options do
        // The Favourites entry reads the favourites back from the store, where they are saved in the background.
        LiveHost.await(() -> app.network.AppSettings.localStore().favouriteKeys(channel.acc).contains(channel.favKey), "the favourite saved");
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        LiveHost.await(() -> host.screenText().contains("\u2605 2  Business Today"), "the favourites listed:\n" + host.screenText());
    }

    @Test
    public void removingAFavouriteInTheFavouritesListTakesItsRowOut() throws Exception {
        stepToTheFavourites();
        com.jaltavio.app.TvScreen.hold(host.activity);
        host.click("Remove from favourites");
        LiveHost.await(() -> host.screenText().contains("Took Business Today out of favourites"), "the favourite taken out");
        assertTrue(host.screenText(), host.screenText().contains("\u2039  Favourites  \u203a") && !host.screenText().contains("2  Business Today"));
    }

    @Test
    public void backOnTheListsHoldPanelGivesTheListBack() throws Exception {
        openTheChannelList();
        com.jaltavio.app.TvScreen.hold(host.activity);
        LiveHost.await(() -> host.screenText().contains("Hide this channel"), "the favourite options:\n" + host.screenText());
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(host.screenText(), host.activity.overlay.isGroupPanelShowing() && !host.activity.overlay.isOptionPanelShowing());
        assertEquals(1, app.guide.FocusHelper.getFocusedPosition(host.activity.overlay.groupList));
        assertTrue(host.activity.overlay.groupList.hasFocus());
    }

    @Test
    public void backClosesTheChannelListBeforeFullScreen() throws Exception {
        openTheChannelList();
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.FULL, host.activity.screen);
        assertTrue(host.screenText(), !host.activity.overlay.isGroupPanelShowing());
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.GUIDE, host.activity.screen);
    }

    @Test
    public void theChannelListsFavouritesKeepTheirNameAfterHome() throws Exception {
        openTheChannelList();
        host.activity.toggleFavourite(host.activity.player.currentChannel); // as the channel menu's favourite options do
        // ◀ steps from All channels to the Favourites entry before it.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        LiveHost.await(() -> host.screenText().contains("\u2039  Favourites  \u203a"), "the favourites listed:\n" + host.screenText());
        // OK tunes the favourite from that list; Home, then full screen again.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.activity.navigate(app.guide.NavSection.HOME, true);
        host.activity.showPlayer();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("Channel list");
        LiveHost.await(() -> host.screenText().contains("\u2039  Favourites  \u203a"), "the list's title:\n" + host.screenText());
    }

    @Test
    public void afterTheListIsSteppedToAnotherGroupTheGuideShowsThatGroup() throws Exception {
        stepToTheFavourites();
        host.press(KeyEvent.KEYCODE_BACK);
        host.press(KeyEvent.KEYCODE_BACK);
        assertEquals(Screen.GUIDE, host.activity.screen);
        LiveHost.await(() -> LiveHost.names(host.activity.guideScreen.preview.channels).equals(Collections.singletonList("Business Today")), "the favourites in the guide");
        assertEquals("Favourites", host.activity.guideScreen.titleText.getText().toString());
    }

    @Test
    public void takingAFavouriteOutWhileTheGuideShowsTheFavouritesTakesItsRowOut() throws Exception {
        openTheChannelList();
        app.catalog.ChannelRecord news = host.activity.channels.get(0);
        host.activity.toggleFavourite(news);
        LiveHost.await(() -> app.network.AppSettings.localStore().favouriteKeys(news.acc).size() == 1, "the first favourite saved");
        host.activity.toggleFavourite(host.activity.player.currentChannel);
        LiveHost.await(() -> app.network.AppSettings.localStore().favouriteKeys(news.acc).size() == 2, "the favourites saved");
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        LiveHost.await(() -> host.screenText().contains("\u2039  Favourites  \u203a"), "the favourites listed:\n" + host.screenText());
        host.press(KeyEvent.KEYCODE_BACK);
        host.press(KeyEvent.KEYCODE_BACK);
        GuidePreview grid = host.activity.guideScreen.preview;
        LiveHost.await(() -> LiveHost.names(grid.channels).equals(Arrays.asList("World News", "Business Today")), "the favourites in the guide");
        assertEquals("Business Today", grid.getFocusedChannel().name);
        com.jaltavio.app.TvScreen.hold(host.activity);
        host.click("Remove from favourites");
        // The row leaves the guide and the channel list's Favourites, the focus on its neighbour.
        LiveHost.await(() -> LiveHost.names(grid.channels).equals(Collections.singletonList("World News")), "the row taken out:\n" + LiveHost.names(grid.channels));
        assertEquals(Collections.singletonList("World News"), LiveHost.names(host.activity.channels));
        assertEquals("World News", grid.getFocusedChannel().name);
    }

    @Test
    public void okAfterBackOnAGuideRowsHoldPanelPlaysTheRow() throws Exception {
        host.signIn(host.xtream());
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        com.jaltavio.app.TvScreen.hold(host.activity);
        LiveHost.await(() -> host.screenText().contains("Channel details"), "the channel's options:\n" + host.screenText());
        host.press(KeyEvent.KEYCODE_BACK);
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> host.activity.screen == Screen.FULL, "full screen");
        assertEquals("Business Today", host.activity.player.currentChannel.name);
    }

    @Test
    public void aTypedNumberTunesAChannelOfAnotherGroup() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        host.click("News");
        LiveHost.await(() -> LiveHost.names(grid.channels).equals(Arrays.asList("World News", "Business Today")), "the News group");
        // Sport One, channel 3, is in the Sport group.
        host.press(KeyEvent.KEYCODE_3);
        LiveHost.await(() -> host.activity.player.currentChannel != null && host.activity.player.currentChannel.name.equals("Sport One"), "Sport One tuned:\n" + host.screenText());
        // The guide marks it as the channel playing.
        assertEquals(host.activity.player.currentChannel.id, grid.playingId);
    }

    @Test
    public void theChannelWatchedPlaysInACornerOfHome() throws Exception {
        host.signIn(host.xtream());
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        // "Live picture on Home" (on unless turned off): Home shows the channel in its preview, the video in that corner.
        host.activity.navigate(app.guide.NavSection.HOME, true);
        android.view.View video = host.activity.video;
        LiveHost.await(() -> host.activity.homeScreen.previewFrame.isShown() && video.getLayoutParams().width > 0, "the preview on Home");
        assertEquals("Business Today", host.activity.player.currentChannel.name);
        // Full screen again: the video fills the screen.
        host.activity.showPlayer();
        assertEquals(Screen.FULL, host.activity.screen);
        assertEquals(-1, video.getLayoutParams().width);
    }

    @Test
    public void theBannerSaysWhatIsOnNowAndNext() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        app.catalog.ChannelRecord channel = grid.getFocusedChannel();
        LiveHost.await(() -> com.jaltavio.app.ui.MainActivity.epgFor(channel.acc) != null
                && com.jaltavio.app.ui.MainActivity.epgFor(channel.acc).programmesAround(channel).size() > 1, "the sign-in's guide");
        List<Programme> around = com.jaltavio.app.ui.MainActivity.epgFor(channel.acc).programmesAround(channel);
        // Channel details (hold OK on the row) shows them for the channel while it doesn't play.
        com.jaltavio.app.TvScreen.hold(host.activity);
        host.click("Channel details");
        android.view.View banner = host.activity.overlay.bannerPanel;
        LiveHost.await(() -> com.jaltavio.app.TvScreen.text(banner).contains(around.get(0).title + "\n"), "the details' programme on now:\n" + com.jaltavio.app.TvScreen.text(banner));
        assertTrue(com.jaltavio.app.TvScreen.text(banner), com.jaltavio.app.TvScreen.text(banner).contains("Next  ") && host.activity.player.currentChannel == null);
        // Back closes the banner, the focus staying on the row; OK plays the channel full screen; its banner shows the programme on now and the next one.
        host.press(KeyEvent.KEYCODE_BACK);
        assertTrue(!host.activity.overlay.bannerPanel.isShown() && grid.hasFocus() && grid.getFocusedChannel().name.equals(channel.name));
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> host.activity.screen == Screen.FULL && host.screenText().contains(around.get(0).title + "\n"), "the programme on now:\n" + host.screenText());
        assertTrue(host.screenText(), host.screenText().contains("Next  ") && host.screenText().contains(around.get(1).title));
        assertTrue(host.screenText(), !host.screenText().contains("No programme information"));
    }

    @Test
    public void aFailingVariantGivesWayToTheNext() throws Exception {
        File list = new File(host.activity.getFilesDir(), "list.m3u");
        String live = host.base + "/live/tv/secret/";
        Files.write(list.toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",Test News FHD\n" + live + "999.ts\n"
                + "#EXTINF:-1 group-title=\"News\",Test News SD\n" + live + "101.ts\n").getBytes());
        host.signIn(new Account(0, "Playlist", Collections.emptyList(), "", "", "", "", "ts", "file://" + list.getPath()));
        host.openLive();
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LivePlayer player = host.activity.player;
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        // The better variant was tried first, answered 404, and the next one plays.
        assertTrue(player.messageLog.toString(), player.messageLog.get(0).contains("HTTP 404"));
        assertTrue(host.provider.hits.containsKey("/live/tv/secret/999.ts"));
        assertTrue(host.provider.hits.containsKey("/live/tv/secret/101.ts"));
    }

    private static boolean startsLater(Programme p) {
        return p != null && p.start > System.currentTimeMillis() / 1000 + 120;
    }

    @Test
    public void whenNoLinkPlaysTheOverlaySaysWhy() throws Exception {
        File list = new File(host.activity.getFilesDir(), "gone.m3u");
        String live = host.base + "/live/tv/secret/";
        Files.write(list.toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 group-title=\"News\",Gone News FHD\n" + live + "998.ts\n"
                + "#EXTINF:-1 group-title=\"News\",Gone News SD\n" + live + "999.ts\n"
                + "#EXTINF:-1 group-title=\"News\",Gone Sport\n" + live + "997.ts\n").getBytes());
        host.signIn(new Account(0, "Playlist", Collections.emptyList(), "", "", "", "", "ts", "file://" + list.getPath()));
        host.networkWorks();
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Both links answer 404: the player stops and the overlay tells why, with the links it tried.
        LiveHost.await(() -> host.activity.player.uiEvents.getValue() instanceof app.player2.ChannelFailed, "the channel given up");
        LiveHost.await(() -> host.screenText().contains("Couldn't play this channel"), "the reason on screen:\n" + host.screenText());
        assertTrue(host.screenText(), host.screenText().contains("(tried 2 links)"));
        LiveHost.await(() -> host.activity.lastDiagnosis != null && host.activity.lastDiagnosis.contains("2 links tried"), "the diagnosis");
        // Another channel that fails gets a diagnosis of its own.
        app.catalog.ChannelRecord sport = host.activity.allChannels.stream().filter(c -> c.name.equals("Gone Sport")).findFirst().get();
        host.activity.playChannel(sport, true, 0L, null);
        LiveHost.await(() -> host.activity.lastDiagnosis.contains("Gone Sport: 1 link tried"), "the second channel's diagnosis");
    }

    @Test
    public void anOffAirChannelIsBlamedOnTheProvider() throws Exception {
        host.signIn(host.xtream());
        host.networkWorks();
        GuidePreview grid = host.openLive();
        for (int i = 0; i < 3; i++) host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Sport Two", grid.getFocusedChannel().name);
        // Its only link redirects to the provider's off-air clip, under every client profile tried.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> host.activity.lastDiagnosis != null, "the diagnosis");
        String text = host.screenText();
        assertTrue(text, text.contains("it's just Sport Two") && text.contains("1 link tried"));
    }

    @Test
    public void okOnAChannelThatCantPlayTriesItAgain() throws Exception {
        host.signIn(host.xtream());
        host.networkWorks();
        host.openLive();
        // Sport Two, channel 4, is off air: typed, it is given up.
        host.press(KeyEvent.KEYCODE_4);
        LiveHost.await(() -> host.screenText().contains("Press OK to retry"), "the channel given up:\n" + host.screenText());
        int asked = host.provider.hits.get("/live/tv/secret/203.ts").get();
        // OK tries it again, rather than opening the channel menu.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        LiveHost.await(() -> host.provider.hits.get("/live/tv/secret/203.ts").get() > asked, "the channel tried again:\n" + host.screenText());
        assertTrue(host.screenText(), !host.activity.overlay.isOptionPanelShowing());
    }

    @Test
    public void theBannersBadgesAreTheChannelsOwnGroups() throws Exception {
        host.signIn(host.xtream());
        host.openLive();
        // World News, channel 1, keeps a week's archive (its tag line says so) and is in no group of the user's: no badge.
        List<Object> states = host.playerStates();
        host.press(KeyEvent.KEYCODE_1);
        LiveHost.await(() -> LiveHost.anyPlaying(states) && host.screenText().contains("Catch-up 7 d"), "World News playing:\n" + host.screenText());
        assertEquals("", com.jaltavio.app.TvScreen.text(host.activity.overlay.tagContainer));
        // Put in a new group of one's own from the channel menu, it shows as the banner's badge when tuned again.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("More\u2026");
        host.click("Add to a group");
        host.click("+  New group\u2026");
        com.jaltavio.app.TvScreen.editText(host.activity.getTextPrompt().getRoot()).setText("Evening");
        host.click("Save");
        LiveHost.await(() -> host.screenText().contains("Added World News to Evening"), "the new group");
        host.press(KeyEvent.KEYCODE_1);
        LiveHost.await(() -> com.jaltavio.app.TvScreen.text(host.activity.overlay.tagContainer).equals("Evening\n"), "the group's badge:\n" + host.screenText());
    }

    @Test
    public void aReminderSetInTheGuideIsOfferedWhenItStarts() throws Exception {
        // The stand-in's guide ends at midnight UTC: shifted by 12 hours, later programmes are there at any hour.
        app.network.AppSettings.settings().prefs.edit().putInt("epg_shift_min", 720).apply();
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Right moves along the channel's programmes; the details show the one in focus.
        for (int i = 0; i < 4 && !startsLater(grid.programmeAt(1, grid.getWindowStartUtc())); i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        Programme later = grid.programmeAt(1, grid.getWindowStartUtc());
        assertTrue(startsLater(later));
        LiveHost.await(() -> later.title.contentEquals(host.activity.guideScreen.programTitle.getText()), "the programme's details");
        // OK on an upcoming programme offers a reminder.
        host.press(KeyEvent.KEYCODE_DPAD_CENTER);
        host.click("\u23f0 Remind me when it starts");
        LiveHost.await(() -> grid.getReminders().contains(grid.getFocusedChannel().favoriteKey() + "|" + later.start), "the reminder: " + grid.getReminders());
        // A reminder about to start is offered by the half-minute scan, and Watch now tunes to it.
        long now = System.currentTimeMillis() / 1000;
        host.activity.toggleReminder(grid.getFocusedChannel(), new Programme(0, now + 20, now + 1800, "Closing Bell"));
        LiveHost.await(() -> grid.getReminders().size() == 2, "the second reminder");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        LiveHost.await(() -> host.screenText().contains("Closing Bell is starting"), "the reminder's notice");
        List<Object> states = host.playerStates();
        host.click("Watch now");
        LiveHost.await(() -> LiveHost.anyPlaying(states), "playing");
        assertEquals("Business Today", host.activity.player.currentChannel.name);
    }
}
