/*
 * Exercises the app from a cold start against local servers backed by a temporary folder: the
 * licence trial and tier, a setting kept over a restart, the Settings PIN, the premium gate, the
 * update download and install intent, and setup posted through the pairing relay. Before each
 * test, the licence, pairing and update URLs point at those servers and the PIN unlock flag is
 * cleared, all before any activity starts. Helpers drive the UI by visible text: screen() and
 * find() walk only shown views, click() presses the nearest clickable ancestor, and waitFor() runs
 * the main looper until a condition holds or 20 s pass.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.editText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.network.AppSettings;
import app.sync.AccessTier;
import app.sync.SupportHelper;
import app.xtream.Account;
import servers.StandInServers;

/**
 * From the app's start against the stand-in servers on loopback: settings, the PIN, the trial, the
 * premium gate with its unpaid checkout and refused key, the update check and download, and phone
 * setup through the pairing relay.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so server data never
     * carries over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServers servers;
    /**
     * The folder the servers read their files from; tests write into it, as the trials file and
     * the update files show.
     */
    private File data;
    /**
     * Kept so a test can pause, stop and destroy the activity and then start a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void servers() throws Exception {
        // start(0, data) serves from this folder, and baseUrl() then names where it listens.
        data = tmp.newFolder("servers");
        servers = StandInServers.start(0, data);
        // Written with commit() before any activity is built, so the licence check at start
        // already reads this server.
        RuntimeEnvironment.getApplication().getSharedPreferences("licence", Context.MODE_PRIVATE).edit()
                .putString("lic_server", servers.baseUrl()).commit();
        AppSettings.settings().prefs.edit().putString("pairing_url", servers.baseUrl() + "/pair")
                .putString("update_url", servers.baseUrl() + "/update/latest.json").commit();
        // The flag is static, so a PIN unlocked in an earlier test would otherwise still count.
        SupportHelper.pinUnlocked = false;
    }

    @After
    public void stop() {
        // The activity is null when a test failed before building one; the premium panel is
        // dismissed before the servers stop.
        if (activity != null) activity.premiumPanel.dismiss();
        servers.stop();
    }

    /** Starts the app's screen and opens Settings. */
    private void openSettings() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A nonzero lic_trial_ends shows that the start-up licence check has answered; Settings is
        // opened only after that.
        waitFor(() -> AppSettings.licence().prefs.getLong("lic_trial_ends", 0) != 0);
        // What the sidebar's Settings entry opens (with no playlist yet the sidebar is not shown).
        activity.navigate(NavSection.SETTINGS, true);
        waitFor(() -> activity.settings.root.isShown());
    }

    private String screen() {
        StringBuilder sb = new StringBuilder();
        // Walks the whole window from the decor view, so overlays inside it are included.
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden view cuts off its whole subtree, so text that is not shown never appears or
        // matches.
        if (!view.isShown()) return;
        // Each non-empty TextView adds its text and a newline, depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        // contentEquals needs an exact match of the whole text, and the first match in depth-first
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }


    /** OK on the row or button that shows this text. */
    private void click(View within, String text) throws Exception {
        View view = find(within, text);
        // The failure message dumps the visible text to show what was there instead.
        assertNotNull(text + " not on screen:\n" + screen(), view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Lets the main looper run what the click posted before the test reads the screen.
        idle();
    }

    private void pin(String digits) throws Exception {
        // Each digit key is found by a tag equal to that digit as a string; the looper idles once
        // after the whole sequence.
        for (char c : digits.toCharArray()) activity.pinPad.keypadGrid.findViewWithTag(String.valueOf(c)).performClick();
        idle();
    }

    private static void idle() throws InterruptedException {
        // Runs due main-looper tasks, sleeps 20 ms so background threads can post their results,
        // then runs the looper again to handle them.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A deadline of 20 s of wall time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // On timeout the message includes the visible text, or nothing when no activity exists
            // yet.
            assertTrue("timed out; on screen:\n" + (activity == null ? "" : screen()), System.currentTimeMillis() < end);
            idle();
        }
    }

    @Test
    public void aNewInstallRunsTheTrialTheLicenceServerGrants() throws Exception {
        openSettings();
        // A new device gets seven days of trial from the licence server, shown in Settings once
        // the status is in.
        waitFor(() -> screen().contains("Free trial: 7 days left."));
        assertEquals(AccessTier.TRIAL, AppSettings.licence().tier());
    }

    @Test
    public void aSettingChangedIsKeptForTheNextStart() throws Exception {
        openSettings();
        click(activity.settings.root, "Picture & sound");
        click(activity.settings.root, "Night mode");
        assertTrue(AppSettings.settings().isNightMode());
        // Full teardown, then a fresh activity: the On state must come from saved settings, not
        // from the old screen.
        controller.pause().stop().destroy();
        openSettings();
        click(activity.settings.root, "Picture & sound");
        // The row's title, its description and its On mark are matched as consecutive shown lines.
        assertTrue(screen().contains("Night mode\nEvens out loud and quiet, lifts voices. Also in the player menu.\n\u25cf  On"));
    }

    @Test
    public void aWrongPinKeepsLockedSettingsShut() throws Exception {
        openSettings();
        click(activity.settings.root, "Parental controls");
        click(activity.settings.root, "PIN");
        // Entered twice: once to choose the PIN and once to confirm it.
        pin("1234");
        pin("1234");
        assertTrue(SupportHelper.isPinSet());
        click(activity.settings.root, "Lock Settings");
        click(activity.settings.root, "Lock again now");
        // With no playlist yet, the reload after locking goes back to the add-playlist screen.
        assertFalse(activity.settings.root.isShown());
        activity.navigate(NavSection.SETTINGS, true);
        // Reopening Settings shows the PIN pad instead of the settings.
        assertTrue(activity.pinPad.isVisible());
        pin("9999");
        // A wrong PIN keeps the pad up with this message and Settings hidden; the right one then
        // opens Settings and sets pinUnlocked.
        assertEquals("That's not the PIN. Try again.", activity.pinPad.messageView.getText().toString());
        assertFalse(activity.settings.root.isShown());
        pin("1234");
        waitFor(() -> activity.settings.root.isShown());
        assertTrue(SupportHelper.pinUnlocked);
    }

    @Test
    public void afterTheTrialThePremiumGateOffersACheckoutThatStaysUnpaidAndRefusesAKey() throws Exception {
        // This TV's trial began eight days ago on the licence server.
        servers.stop();
        Properties trials = new Properties();
        // The trial start is stored under the device id, eight days back: 8 × 86 400 000 = 691 200
        // 000 ms before now, past the seven-day trial.
        trials.setProperty(AppSettings.licence().deviceId, Long.toString(System.currentTimeMillis() - 8L * 86400000L));
        try (FileOutputStream out = new FileOutputStream(new File(data, "trials.properties"))) {
            trials.store(out, null);
        }
        // A restarted server may listen on another port, so lic_server is written again with its
        // new base URL.
        servers = StandInServers.start(0, data);
        AppSettings.licence().prefs.edit().putString("lic_server", servers.baseUrl()).commit();
        openSettings();
        assertEquals(AccessTier.FREE, AppSettings.licence().tier());
        click(activity.settings.root, "Picture & sound");
        click(activity.settings.root, "Match frame rate");
        PremiumPanel panel = activity.premiumPanel;
        // On FREE, a premium row opens the premium panel and leaves the afr preference unset.
        assertTrue(panel.isShowing());
        assertFalse(AppSettings.settings().prefs.getBoolean("afr", false));
        // The checkout code arrives asynchronously, and the status line then asks for a phone
        // scan.
        waitFor(() -> panel.getLinkText().getText().toString().contains("code  "));
        assertTrue(panel.getStatusText().getText().toString().startsWith("Scan with your phone"));

        click(panel.getRoot(), "Enter a licence key");
        editText(activity.textPrompt.getRoot()).setText("0f8fad5b-d9cb-469f-a165-70867728950e");
        click(activity.textPrompt.getRoot(), "Save");
        // The server's refusal is shown in the panel's status; the panel stays open, the tier
        // stays FREE and the checkout code is still offered.
        waitFor(() -> panel.getStatusText().getText().toString().contains("license_key not found."));
        assertTrue(panel.isShowing());
        assertEquals(AccessTier.FREE, AppSettings.licence().tier());
        assertTrue(panel.getStatusText().getText().toString(), panel.getLinkText().getText().toString().contains("code  "));
    }

    @Test
    public void anUpdateIsFoundDownloadedAndOfferedToInstall() throws Exception {
        // Files copied into the servers' data folder under update are what the update URL
        // publishes.
        File published = new File(data, "update");
        published.mkdirs();
        for (String name : new String[] {"update.properties", "app.apk"}) {
            Files.copy(new File("stubs/servers/data/update", name).toPath(), new File(published, name).toPath());
        }
        openSettings();
        click(activity.settings.root, "Account & updates");
        click(activity.settings.root, "App updates");
        // Install now appears once the download has finished.
        waitFor(() -> screen().contains("Install now"));
        assertTrue(screen().contains("0.9.1 ready \u2013 OK to install"));
        // The downloaded file must match the published APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(published, "app.apk").toPath()), Files.readAllBytes(activity.downloadedUpdate.toPath()));
        click(activity.overlay.root, "Install now");
        // The install Intent carries the Android package MIME type and a URI that is opened
        // through the content resolver below.
        android.content.Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // What the package installer reads through the link it is given.
        try (android.os.ParcelFileDescriptor.AutoCloseInputStream in = new android.os.ParcelFileDescriptor.AutoCloseInputStream(
                activity.getContentResolver().openFileDescriptor(install.getData(), "r"))) {
            // Reading through the content resolver must give the same bytes as the published APK.
            assertArrayEquals(Files.readAllBytes(new File(published, "app.apk").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void detailsAPhonePostsThroughThePairingRelaySignTheTvIn() throws Exception {
        // A separate provider serves the account the phone sends, so the saved account has a
        // server to sign in to.
        provider.ProviderServer provider = new provider.ProviderServer(new File("stubs/provider/data"));
        int port = provider.start(0);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            AddPlaylistView setup = activity.setupPanel;
            // The pairing code appears in the setup panel's QR title once the relay has issued it.
            waitFor(() -> setup.qrTitle.getText().toString().contains("code  "));
            // (?s) lets .* cross line breaks, so everything up to the last "code  " is dropped and
            // the rest trimmed; "Scan\ncode  AB12" gives "AB12".
            String code = setup.qrTitle.getText().toString().replaceAll("(?s).*code  ", "").trim();
            // The phone's form, posted to the relay for the code the TV shows.
            HttpURLConnection phone = (HttpURLConnection) new URL(servers.baseUrl() + "/pair/" + code).openConnection();
            // setDoOutput(true) makes HttpURLConnection send a POST with this form body.
            phone.setDoOutput(true);
            phone.getOutputStream().write(("name=Phone&server=http://127.0.0.1:" + port + "&user=tv&pass=secret").getBytes(StandardCharsets.UTF_8));
            // Reading the response code sends the request and waits for the relay's answer.
            assertEquals(200, phone.getResponseCode());
            // The TV must then save exactly one account from the posted details, named as the
            // phone gave it.
            waitFor(() -> AppSettings.localStore().accounts().size() == 1);
            assertEquals("Phone", ((Account) AppSettings.localStore().accounts().get(0)).name);
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            provider.stop();
        }
    }
}
