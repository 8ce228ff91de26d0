package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.catalog.CategorySummary;
import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.sync.SupportHelper;
import app.xtream.Account;
import provider.ProviderServer;

/** The parental PIN from Settings: set twice on the PIN pad, a channel group locked, and its channels asking for the PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PinLockTest extends SignedInTv {
    @Test
    public void aLockedGroupsChannelPlaysOnlyAfterThePin() throws Exception {
        activity.navigate(NavSection.SETTINGS, true);
        click("Parental controls");
        click("PIN");
        // The PIN pad asks twice; a second entry that differs starts again and sets nothing.
        pin("1234");
        assertEquals("Type the PIN again", activity.pinPad.titleView.getText().toString());
        pin("5678");
        assertEquals("Those didn't match. Choose your PIN again.", activity.pinPad.messageView.getText().toString());
        assertFalse(SupportHelper.isPinSet());
        pin("1234");
        pin("1234");
        assertTrue(SupportHelper.isPinSet());

        // Settings › Parental controls › Locked channel groups: News locked.
        click("Locked channel groups");
        click("News");
        CategorySummary news = group("News");
        assertTrue(AppSettings.settings().prefs.getStringSet("locked_groups_" + news.acc, null).contains(news.hkey));
        activity.goBack();
        click("Lock again now");
        assertFalse(SupportHelper.pinUnlocked);
        await(() -> activity.catalog != null && !activity.lockedChannels.isEmpty(), "the catalogue read again");

        // The locked group asks for the PIN before it opens in the guide; Back gives up and leaves it shut.
        activity.selectGroup(news.id);
        assertEquals("This group is locked", activity.pinPad.titleView.getText().toString());
        assertTrue(activity.pinPad.isVisible());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(() -> !activity.pinPad.isVisible(), "the pad closed");
        assertTrue(activity.currentGroupId != news.id);

        ChannelRecord sport = (ChannelRecord) activity.catalog.getCategoryChannels(group("Sport").id).get(0);
        ChannelRecord worldNews = (ChannelRecord) activity.catalog.getCategoryChannels(news.id).get(0);
        activity.playChannel(sport, true, 0L, null);
        await(() -> activity.player.currentChannel == sport, "an open group's channel plays");
        assertFalse(activity.pinPad.isVisible());
        activity.playChannel(worldNews, true, 0L, null);
        await(() -> activity.pinPad.isVisible(), "the PIN asked");
        assertEquals("This channel's group is locked", activity.pinPad.titleView.getText().toString());
        pin("9999");
        assertEquals("That's not the PIN. Try again.", activity.pinPad.messageView.getText().toString());
        assertEquals(sport, activity.player.currentChannel);
        pin("1234");
        await(() -> activity.player.currentChannel == worldNews, "the locked group's channel plays");
    }

    /** Settings › Parental controls: the PIN 1234 set, the group locked, and Lock again now. */
    private CategorySummary lockedWithThePin(String name) throws Exception {
        activity.navigate(NavSection.SETTINGS, true);
        click("Parental controls");
        click("PIN");
        pin("1234");
        pin("1234");
        click("Locked channel groups");
        click(name);
        activity.goBack();
        click("Lock again now");
        await(() -> activity.catalog != null && !activity.lockedChannels.isEmpty() && !SupportHelper.pinUnlocked, "the catalogue read again");
        return group(name);
    }

    /** The channels' hidden keys of an account, which hold back the load that asks about key (the load of a list with that channel in it) until released. */
    private static final class HeldLoad extends java.util.AbstractSet<String> {
        final String key;
        final java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);

        HeldLoad(String key) {
            this.key = key;
        }

        @Override
        public boolean contains(Object o) {
            if (key.equals(o) && Thread.currentThread() != android.os.Looper.getMainLooper().getThread()) {
                try {
                    released.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return false;
        }

        @Override
        public java.util.Iterator<String> iterator() {
            return java.util.Collections.emptyIterator();
        }

        @Override
        public int size() {
            return 0;
        }
    }

    /** Lets ms of the main thread's clock pass, the app's threads working meanwhile. */
    private static void settle(long ms) throws InterruptedException {
        long until = android.os.SystemClock.uptimeMillis() + ms;
        await(() -> android.os.SystemClock.uptimeMillis() > until, ms + " ms");
    }

    @Test
    public void theRightPinOpensTheLockedGroupEvenWhenTheShownGroupsLoadEndsLast() throws Exception {
        CategorySummary news = lockedWithThePin("News");
        ChannelRecord sport = (ChannelRecord) activity.catalog.getCategoryChannels(group("Sport").id).get(0);
        java.util.List<?> newsChannels = activity.catalog.getCategoryChannels(news.id);
        activity.navigate(NavSection.LIVE, true);
        guide.GuidePreview grid = activity.guideScreen.preview;
        await(() -> activity.currentGroupId == -1L && grid.channels.contains(sport), "All channels in the guide");
        activity.selectGroup(news.id);
        pin("9999");
        assertEquals("That's not the PIN. Try again.", activity.pinPad.messageView.getText().toString());
        // The right PIN reloads the group shown (All channels, with Sport's channel) and then opens News: the first load is
        // held back until News shows, so it ends last.
        HeldLoad held = new HeldLoad(sport.favKey);
        activity.hiddenChannels = java.util.Collections.singletonMap(sport.acc, held);
        try {
            pin("1234");
            await(() -> grid.channels.equals(newsChannels), "News in the guide");
        } finally {
            held.released.countDown();
        }
        settle(1000);
        assertEquals(news.id, activity.currentGroupId);
        assertEquals(newsChannels, grid.channels);
    }

    /** The settings row that has the focus. */
    private InfoRow focusedRow() {
        View view = activity.getWindow().getDecorView().findFocus();
        while (view != null && !(view instanceof InfoRow)) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return (InfoRow) view;
    }

    @Test
    public void thePinPadClosesWithTheFocusOnThePinRow() throws Exception {
        open(SettingsSection.PARENTAL);
        press("PIN", KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.pinPad.isVisible());
        pin("1234");
        pin("1234");
        assertTrue(SupportHelper.isPinSet());
        await(() -> row("Lock again now") != null, "the PIN's rows");
        settle(500);
        assertEquals(screen(), row("PIN"), focusedRow());
        // Changing it: OK on the row offers Change the PIN.
        TvScreen.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        click("Change the PIN");
        assertTrue(activity.pinPad.isVisible());
        pin("5678");
        pin("5678");
        settle(500);
        assertEquals(SupportHelper.hash("5678"), AppSettings.settings().getPinHash());
        assertEquals(screen(), row("PIN"), focusedRow());
    }
}
