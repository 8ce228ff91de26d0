/*
 * Sets up and tears down a signed-in TV session around each Robolectric UI test. Before each test
 * it clears the static PIN-unlock flag, starts a ProviderServer on the files from providerData(),
 * and launches MainActivity through TvScreen. Unless signsIn() returns false, it then saves an
 * account aimed at that server and waits until channels are listed. After each test the activity
 * is driven through pause, stop and destroy, and the server is stopped. The remaining helpers pass
 * the live activity to SettingsPage and TvScreen so subclasses can find, click and read views.
 */
package app.guide;

import static com.jaltavio.app.TvScreen.await;

import android.view.View;
import app.catalog.CategorySummary;
import app.sync.SupportHelper;
import app.xtream.Account;
import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;
import java.io.File;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;
import provider.ProviderServer;

/** The row tests' start: the TV on the stand-in provider (signed in to it unless signsIn() says not), PIN locked, and their helpers. */
public abstract class SignedInTv {
    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected ProviderServer provider;
    protected String base;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The provider's data. */
    protected File providerData() throws Exception {
        return new File("stubs/provider/data");
    }

    /** Whether the TV signs in as "Test" before each test. */
    protected boolean signsIn() {
        return true;
    }

    @Before
    public void startTv() throws Exception {
        // pinUnlocked is static, so an unlock left over from an earlier test would otherwise skip
        // the PIN lock here.
        SupportHelper.pinUnlocked = false;
        provider = new ProviderServer(providerData());
        base = "http://127.0.0.1:" + provider.start(0);
        controller = TvScreen.startTv();
        activity = controller.get();
        // With signsIn() false the test begins with no saved account and nothing is awaited.
        if (!signsIn()) return;
        activity.saveAccount(account("Test"));
        // Channels are listed some time after saveAccount returns, so tests would otherwise start
        // before the list is filled.
        await(() -> !activity.channels.isEmpty(), "channels listed");
    }

    @After
    public void stopTv() {
        SupportHelper.pinUnlocked = false;
        // The null check covers a startTv that failed before the controller was set.
        if (controller != null) controller.pause().stop().destroy();
        provider.stop();
    }

    protected Account account(String name) {
        return new Account(0, name, Arrays.asList(base), "tv", "secret", "", "", "ts", "");
    }

    protected CategorySummary group(String name) {
        // Linear scan for an exact, case-sensitive name match; the first match wins, and an
        // AssertionError fails the test when no group matches.
        for (CategorySummary category : activity.catalog.categories()) if (category.name.equals(name)) return category;
        throw new AssertionError("no group " + name);
    }

    protected void pin(String digits) throws InterruptedException {
        // Each character clicks the keypad view tagged with that same character; a character with
        // no such view gives null from findViewWithTag and the click throws.
        for (char c : digits.toCharArray()) activity.pinPad.keypadGrid.findViewWithTag(String.valueOf(c)).performClick();
        await(() -> true, "idle");
    }

    protected void open(SettingsSection section) throws InterruptedException {
        SettingsPage.open(activity, section);
    }

    protected InfoRow row(String title) {
        return SettingsPage.row(activity, title);
    }

    protected void press(String title, int code) throws InterruptedException {
        SettingsPage.press(activity, title, code);
    }

    protected String value(String title) {
        return SettingsPage.value(activity, title);
    }

    protected View find(String text) {
        return TvScreen.find(activity.getWindow().getDecorView(), text);
    }

    protected static android.widget.EditText editText(View view) {
        return TvScreen.editText(view);
    }

    protected void click(String text) throws InterruptedException {
        TvScreen.click(activity, text);
    }

    protected String screen() {
        return TvScreen.text(activity.getWindow().getDecorView());
    }
}
