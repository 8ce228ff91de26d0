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
}
