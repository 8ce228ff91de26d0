/*
 * Tests, run with LiveHost, that sign in to a local provider server and drive the Live TV group
 * drawer and the guide grid by remote keys and clicks, checking what the screen shows and where
 * the focus lands. Each test builds a fresh LiveHost before it runs and stops it afterwards, so
 * none shares a provider port, an activity or a signed-in account with another.
 */
package com.jaltavio.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.xtream.Account;
import com.jaltavio.app.TvScreen;
import guide.GuidePreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The live TV group drawer (fold a playlist, hide a group and show it again) and the guide moving in time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DrawerJobsTest {
    /**
     * Created in setUp and stopped in tearDown, so it is null outside a test.
     */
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
    public void okOnAPlaylistHeaderFoldsItsGroups() throws Exception {
        host.signIn(host.xtream());
        // A second playlist, read from a file in the app's files directory; its one channel
        // streams from the same provider.
        File list = new File(host.activity.getFilesDir(), "list.m3u");
        Files.write(list.toPath(), ("#EXTM3U\n#EXTINF:-1 group-title=\"News\",Film Four\n" + host.base + "/live/tv/secret/101.ts\n").getBytes());
        host.activity.saveAccount(new Account(0, "Playlist", Collections.emptyList(), "", "", "", "", "ts", "file://" + list.getPath()));
        // The drawer can list both playlists only once their merged catalogue exists, so Live TV
        // is opened after it.
        LiveHost.await(() -> host.activity.mergedCatalog != null, "the two playlists' catalogue");
        host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // An unfolded playlist header shows ▾ before its upper-cased name; once folded, the test
        // expects ▸ instead.
        LiveHost.await(() -> host.screenText().contains("\u25be  PLAYLIST") && host.screenText().contains("Sport"), "both playlists and their groups");
        host.click("\u25be  TEST");
        // Sport belongs only to the Test account, so its disappearing shows that Test folded while
        // Playlist stayed open.
        LiveHost.await(() -> !host.screenText().contains("Sport"), "the folded playlist");
        assertTrue(host.screenText().contains("\u25be  PLAYLIST"));
        host.click("\u25b8  TEST");
        LiveHost.await(() -> host.screenText().contains("Sport"), "the playlist unfolded");
    }

    @Test
    public void holdOkHidesAGroupAndSettingsShowsItAgain() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // The matched text view may not take long clicks itself, so the loop climbs its parents to
        // the row that does.
        View row = TvScreen.find(host.activity.getWindow().getDecorView(), "Sport");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        // Gives the long-press menu time to appear before its entry is looked up.
        LiveHost.idle(300);
        host.click("Hide this group");
        // Hiding a group takes its channels, such as Sport One, out of the grid's list.
        LiveHost.await(() -> !LiveHost.names(grid.channels).contains("Sport One"), "the Sport group hidden");
        // Settings › Live TV › Channel groups lists it as hidden; OK shows it again, Back leaves the page.
        host.activity.navigate(app.guide.NavSection.SETTINGS, true);
        LiveHost.idle(300);
        host.click("Live TV");
        host.click("Channel groups");
        host.click("Sport");
        host.press(KeyEvent.KEYCODE_BACK);


        // Reopening Live TV makes the grid list the channels again, now with the Sport group
        // included.
        host.openLive();
        LiveHost.await(() -> LiveHost.names(grid.channels).contains("Sport One"), "the Sport group shown again");
    }

    @Test
    public void rightInTheDrawerGoesBackToTheGuide() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // ◀ from the grid opens the drawer with the focus already on its group list.
        assertTrue(host.activity.guideScreen.groupList.hasFocus());
        // The drawer's hint: "▶ or OK back to the guide".
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, host.activity.guideScreen.drawerLayout.getVisibility());
        assertTrue("the grid has the focus", grid.hasFocus());
        // ◀ opens it again, ◀ goes on to the rail (as the window moves the focus) and ▶ comes back to the grid: the drawer closes too.
        host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        // Asks the focused view for its left neighbour directly, with no key event.
        host.activity.getWindow().getDecorView().findFocus().focusSearch(View.FOCUS_LEFT).requestFocus();
        assertTrue(host.activity.rail.hasFocus());
        host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("the grid has the focus", grid.hasFocus());
        assertEquals(View.GONE, host.activity.guideScreen.drawerLayout.getVisibility());
    }

    @Test
    public void rightMovesAlongTheProgrammesAndTheTimeLineFollows() throws Exception {
        host.signIn(host.xtream());
        GuidePreview grid = host.openLive();
        long start = grid.getWindowStartUtc(), line = grid.timelineStart;
        // Presses ▶ at most eight times, stopping at the first press that moves the time line; if
        // it moves on the third press, the loop ends with i at 3.
        for (int i = 0; i < 8 && grid.timelineStart == line; i++) host.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue("the focused time moved on", grid.getWindowStartUtc() > start);
        assertTrue("the time line followed", grid.timelineStart > line);
        // The focused time must fall inside the shifted window, after its start and before start
        // plus windowDuration.
        assertTrue(grid.getWindowStartUtc() > grid.timelineStart && grid.getWindowStartUtc() < grid.timelineStart + grid.windowDuration);
        // Left walks back to the programme airing now, and the time line with it.
        for (int i = 0; i < 10 && grid.timelineStart != line; i++) host.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(line, grid.timelineStart);
        // Walking left through the programmes must not open the drawer.
        assertEquals(View.GONE, host.activity.guideScreen.drawerLayout.getVisibility());
    }
}
