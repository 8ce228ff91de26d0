/*
 * Checks that choosing another video decoding setting in Settings, under Help, resets the stored
 * stream health counts. The test inserts health and format_stat rows for account 91 and opens
 * Settings on the Help tab. It then clicks the "Video decoding" row and checks three things: the
 * preference is now false, the format stats are gone, and each stream's failures have lost their
 * freeze count. The @After method removes those rows and the preference, so later tests see the
 * defaults again.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.network.AppSettings;
import app.storage.LocalStore;

/** Troubleshooting in Settings: the video decoding choice, which starts the streams' health counts afresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SupportActionsTest {
    /**
     * This is the same store the activity writes to, so the rows inserted here are the ones the
     * reset acts on.
     */
    private final LocalStore store = AppSettings.localStore();

    @After
    public void clean() {
        // Deletes only account 91's rows, leaving any other data in the shared database alone.
        store.db.execute("DELETE FROM health WHERE account_id = 91");
        store.db.execute("DELETE FROM format_stat WHERE account_id = 91");
        // With the key removed, the next reader gets its default; commit() writes before
        // returning.
        AppSettings.settings().prefs.edit().remove("hw_decoder_first").commit();
    }

    @Test
    public void anotherDecodingTakesTheFreezesOutOfTheFailuresAndForgetsTheFormats() throws Exception {
        // Two streams' counts: 5 failures of which 2 were frozen pictures, and 1 failure with 3 freezes.
        store.db.execute("INSERT INTO health(account_id, stream_id, ok, fail, freeze) VALUES (?,?,?,?,?)", 91L, 1L, 4L, 5L, 2L);
        // Stream 2 has more freezes (3) than failures (1), which tests that the failure count
        // stops at zero and does not go negative.
        store.db.execute("INSERT INTO health(account_id, stream_id, ok, fail, freeze) VALUES (?,?,?,?,?)", 91L, 2L, 0L, 1L, 3L);
        store.db.execute("INSERT INTO format_stat(account_id, key, ok, freeze) VALUES (?,?,?,?)", 91L, "h264", 3L, 1L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.navigate(NavSection.SETTINGS, true);
        activity.settings.selectTab(SettingsSection.HELP);
        // OK on the row steps its choice from "Hardware first" to "Let the player choose".
        assertTrue(TvScreen.text(activity.settings.root).contains("Video decoding\nIf pictures freeze while the sound plays on, try the other setting\n\u2039  Hardware first  \u203a"));
        TvScreen.click(activity, "Video decoding");
        // The default given to getBoolean is true, so reading false shows the click wrote false
        // and did not just clear the key.
        assertFalse(AppSettings.settings().prefs.getBoolean("hw_decoder_first", true));
        // The store's worker thread resets the counts.
        await(() -> store.db.queryLong("SELECT COUNT(*) FROM format_stat WHERE account_id = 91") == 0L, "the format stats forgotten");
        // Stream 1: 5 failures minus 2 freezes gives 3.
        assertEquals(Long.valueOf(3), store.db.queryLong("SELECT fail FROM health WHERE account_id = 91 AND stream_id = 1"));
        // Stream 2: 1 failure minus 3 freezes would be -2; the expected value is 0.
        assertEquals(Long.valueOf(0), store.db.queryLong("SELECT fail FROM health WHERE account_id = 91 AND stream_id = 2"));
        assertEquals(Long.valueOf(0), store.db.queryLong("SELECT SUM(freeze) FROM health WHERE account_id = 91"));
        // Successful plays are left as they were (4).
        assertEquals(Long.valueOf(4), store.db.queryLong("SELECT ok FROM health WHERE account_id = 91 AND stream_id = 1"));
    }


}
