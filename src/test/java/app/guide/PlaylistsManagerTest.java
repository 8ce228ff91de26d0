/*
 * Drives the playlists manager from SignedInTv's signed-in activity, using the inherited activity,
 * provider, base, tmp, account and click helpers. Tests cover adding a second playlist once the
 * licence reports Premium, and editing a playlist's name and server while its id and favourites
 * stay. Others check the manager after switching off and removing a playlist, cancelling a
 * removal, and D-pad focus staying in the option panel.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.xtream.Account;
import provider.ProviderServer;
import servers.StandInServers;

/** The playlists manager's add and edit, from its menu through the add-playlist screen against the stand-in provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlaylistsManagerTest extends SignedInTv {
    @Test
    public void withPremiumASecondPlaylistIsSignedInFromTheAddScreen() throws Exception {
        // The trial the licence server grants this TV is Premium: several playlists at once.
        StandInServers servers = StandInServers.start(0, tmp.newFolder("servers"));
        try {
            // commit() writes synchronously, so refreshStatus reads the new licence server URL.
            AppSettings.licence().prefs.edit().putString("lic_server", servers.baseUrl()).commit();
            AppSettings.licence().refreshStatus();
            // Premium must hold before the manager opens, or "Add a playlist" leads to the premium
            // offer instead of the form.
            assertTrue(AppSettings.licence().isPremium());
            activity.openPlaylists();
            click("Add a playlist");
            AddPlaylistView form = activity.setupPanel;
            await(() -> form.root.isShown(), "the add-playlist screen");
            form.nameInput.setText("Second");
            form.serverInput.setText(base);
            form.usernameInput.setText("tv");
            form.passwordInput.setText("secret");
            click("Connect");
            // Connecting signs the new playlist in and closes the form; both active playlists show
            // it succeeded.
            await(() -> activity.activeAccounts.size() == 2 && !form.root.isShown(), "two playlists on");
            // A new playlist is appended after the existing one.
            assertEquals(Arrays.asList("Test", "Second"), Arrays.asList(activity.accounts.get(0).name, activity.accounts.get(1).name));
        } finally {
            servers.stop();
        }
    }

    @Test
    public void anEditedPlaylistKeepsItsIdAndFavourites() throws Exception {
        Account test = activity.accounts.get(0);
        ChannelRecord channel = activity.channels.get(0);
        activity.toggleFavourite(channel);
        // The favourite is checked in the local store by account id, since that is what the edit
        // must keep.
        await(() -> AppSettings.localStore().favouriteKeys(test.id).contains(channel.favKey), "the favourite");
        // A second port from the provider becomes the edited server URL, so the saved servers can
        // be told apart from base.
        String moved = "http://127.0.0.1:" + provider.start(0);

        activity.openPlaylists();
        click("Test");
        click("Edit Test");
        AddPlaylistView form = activity.setupPanel;
        await(() -> form.root.isShown(), "the add-playlist screen");
        // The edit form replaces the option panel rather than opening over it.
        assertFalse(activity.overlay.isOptionPanelShowing());
        assertEquals(base, form.serverInput.getText().toString());
        assertEquals("tv", form.usernameInput.getText().toString());
        form.nameInput.setText("Renamed");
        form.serverInput.setText(moved);
        click("Connect");
        // Waiting on both the new name and the closed form ensures the save finished before the
        // account is read.
        await(() -> activity.accounts.get(0).name.equals("Renamed") && !form.root.isShown(), "the playlist saved");
        Account saved = activity.accounts.get(0);
        assertEquals(1, activity.accounts.size());
        // The edit updates the existing account rather than adding a new one, so the id and the
        // favourites keyed by it stay.
        assertEquals(test.id, saved.id);
        assertEquals(Arrays.asList(moved), saved.servers);
        assertTrue(AppSettings.localStore().favouriteKeys(test.id).contains(channel.favKey));
    }

    @Test
    public void afterSwitchOffAndRemoveTheManagerShowsThePlaylistsAsTheyAreNow() throws Exception {
        activity.saveAccount(new Account(0, "Second", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
        await(() -> activity.accounts.size() == 2, "two playlists");
        // The manager as Settings opens it.
        activity.navigate(NavSection.SETTINGS, true);
        activity.openPlaylists();
        click("Second");
        click("Switch off");
        // Not the stale "Switch off" panel: the manager, with Second off.
        assertEquals("Playlists", activity.overlay.optionTitle.getText().toString());
        // The manager is redrawn with Second's status row reading Off.
        assertTrue(panel(), panel().contains("Second\nOff\n"));
        click("Second");
        click("Remove Second");
        click("Remove it");
        await(() -> activity.accounts.size() == 1 && "Playlists".contentEquals(activity.overlay.optionTitle.getText()), "the manager without Second");
        // After removal no row names Second and no confirmation text remains.
        assertFalse(panel(), panel().contains("Second") || panel().contains("Remove it"));
    }

    @Test
    public void keepItClosesTheRemoveQuestion() throws Exception {
        activity.saveAccount(account("Second"));
        await(() -> activity.accounts.size() == 2, "two playlists");
        activity.openPlaylists();
        click("Second");
        click("Remove Second");
        // Keep it closes the question, the playlist kept.
        click("Keep it");
        // Keep it closes the whole panel and removes nothing.
        assertFalse(panel(), activity.overlay.isOptionPanelShowing());
        assertEquals(2, activity.accounts.size());
    }

    @Test
    public void theDpadStaysInThePanelPastItsLastRow() throws Exception {
        activity.navigate(NavSection.SETTINGS, true);
        activity.openPlaylists();
        await(() -> activity.overlay.optionPanel.hasFocus(), "the panel's first row");
        // Three downward moves go past the manager's last row.
        for (int i = 0; i < 3; i++) {
            View focused = activity.getWindow().getDecorView().findFocus();
            // A move the app leaves to the window goes where the view root's search finds, as on a TV.
            if (!activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN))) {
                View next = focused.focusSearch(View.FOCUS_DOWN);
                if (next != null) next.requestFocus(View.FOCUS_DOWN);
            }
        }
        View focused = activity.getWindow().getDecorView().findFocus();
        // Focus must still be in the option panel on the row containing "Add a playlist", not
        // escaped to the screen behind.
        assertTrue(TvScreen.text(focused), activity.overlay.optionPanel.hasFocus() && TvScreen.text(focused).contains("Add a playlist"));
    }

    /** The texts of the option panel. */
    private String panel() {
        return TvScreen.text(activity.overlay.root);
    }
}
