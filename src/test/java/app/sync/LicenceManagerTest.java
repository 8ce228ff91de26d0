/*
 * Runs LicenceManager against a local licence server started on a free port over a temporary data
 * folder, new for each test. install points a named preferences file at that server and builds a
 * manager for one device id, so different preference names act as separate installs while the
 * device id is what the server keeps trials by. Tests call refreshStatus, activate and the
 * checkout methods, then read tier, isPremium and the stored preference keys.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servers.StandInServers;

/** The licence against the stand-in licence server: the trial, a refused key, and a checkout nobody pays. */
@RunWith(RobolectricTestRunner.class)
public class LicenceManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServers servers;
    private File data;

    @Before
    public void startServers() throws Exception {
        // The folder holds the server's files, so a test can write trials.properties there and
        // restart the server on it.
        data = tmp.newFolder("servers");
        servers = StandInServers.start(0, data);
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    private LicenceManager install(String prefsName, String device) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // lic_server is committed before the manager is built so the manager talks to this server.
        prefs.edit().putString("lic_server", servers.baseUrl()).commit();
        return new LicenceManager(prefs, device, "Test TV");
    }

    @Test
    public void newInstallRunsTheTrialTheServerGrantsUntilItEnds() throws Exception {
        LicenceManager tv = install("lic-new", "tv-new");
        // Before any refresh a new install is FREE.
        assertEquals(AccessTier.FREE, tv.tier());
        assertFalse(tv.isPremium());
        tv.refreshStatus();
        assertEquals(AccessTier.TRIAL, tv.tier());
        assertTrue(tv.isPremium());
        assertEquals(AccessTier.TRIAL, ((LicenceState) tv.state.getValue()).access);
        // A trial just granted has 7 days left.
        assertEquals(7, tv.trialDaysLeft());

        // Reinstalled (fresh preferences, same device): the same trial, not a new one.
        LicenceManager again = install("lic-again", "tv-new");
        again.refreshStatus();
        // The defaults differ, 0 and -1, so a missing value on either side fails the check.
        assertEquals(tv.prefs.getLong("lic_trial_ends", 0), again.prefs.getLong("lic_trial_ends", -1));

        // A device the server first saw eight days ago: the trial is over.
        servers.stop();
        Properties trials = new Properties();
        // Eight days ago is past the 7-day trial.
        trials.setProperty("tv-old", Long.toString(System.currentTimeMillis() - 8L * 86400000L));
        try (FileOutputStream out = new FileOutputStream(new File(data, "trials.properties"))) {
            trials.store(out, null);
        }
        // The restarted server reads the same data folder, so it picks up the new file; it gets a
        // new port, which install reads afresh.
        servers = StandInServers.start(0, data);
        LicenceManager old = install("lic-old", "tv-old");
        old.refreshStatus();
        assertEquals(AccessTier.FREE, old.tier());
        assertFalse(old.isPremium());
        assertEquals(0, old.trialDaysLeft());
    }

    @Test
    public void aLicenceKeyIsRefusedWithTheServersMessage() {
        LicenceManager tv = install("lic-key", "tv-key");
        // A string that isn't shaped like a key is refused before anything is sent to the server.
        assertEquals("That doesn't look like a licence key (XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX).", tv.activate("not a key"));
        // The padded key passes the shape check, so the server answers and its message is
        // returned.
        String message = tv.activate(" 0f8fad5b-d9cb-469f-a165-70867728950e ");
        assertTrue(message, message.contains("license_key not found."));
        // A refused key is not stored.
        assertNull(tv.prefs.getString("lic_key", null));
        assertNotEquals(AccessTier.PREMIUM, tv.tier());
    }

    @Test
    public void aStoredKeyTheServerNoLongerAcceptsGivesNoPremium() {
        LicenceManager tv = install("lic-stored", "tv-stored");
        // A stored key and instance with 0 as the last check time; the server's refusal then shows
        // up in lic_problem.
        tv.prefs.edit().putString("lic_key", "0F8FAD5B-D9CB-469F-A165-70867728950E").putString("lic_instance", "i1").putLong("lic_checked", 0L).commit();
        tv.refreshStatus();
        assertTrue(tv.prefs.getString("lic_problem", "").contains("license_key not found."));
        assertNotEquals(AccessTier.PREMIUM, tv.tier());
    }

    @Test
    public void aCheckoutIsShownButItsPollNeverGivesAKey() throws Exception {
        LicenceManager tv = install("lic-buy", "tv-buy");
        tv.refreshStatus();
        // The first plan of the offer carries the server's price text.
        assertEquals("\u00a39.99", ((Plan) tv.offer().plans.get(0)).price);
        BuySession session = tv.startCheckout();
        assertEquals(6, session.code.length());
        // The checkout URL is the server base, then /buy/, then the session code.
        assertEquals(servers.baseUrl() + "/buy/" + session.code, session.url);
        // Null means no payment yet; polling twice changes nothing.
        assertNull(tv.pollPayment(session));
        assertNull(tv.pollPayment(session));
        tv.finishCheckout(session, "Payment not received");
        // A session with a code and token the server never issued makes the poll throw
        // BuyCodeExpiredException.
        assertThrows(BuyCodeExpiredException.class, () -> tv.pollPayment(new BuySession("XXXXXX", "unknown-token", session.url)));
        assertNotEquals(AccessTier.PREMIUM, tv.tier());
    }
}
