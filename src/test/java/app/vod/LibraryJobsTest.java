package app.vod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.guide.AddPlaylistView;
import app.guide.NavSection;
import provider.ProviderServer;

/** Films and series from a signed-in provider: browse, details, My List, search, progress. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private ProviderServer provider;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        int port = provider.start(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT"); e.printStackTrace(System.out); });
        AddPlaylistView form = activity.setupPanel;
        form.nameInput.setText("Test");
        form.serverInput.setText("http://127.0.0.1:" + port);
        form.usernameInput.setText("tv");
        form.passwordInput.setText("secret");
        form.connectButton.performClick();
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("STATUS " + form.statusText.getText() + " accounts=" + app.network.AppSettings.localStore().accounts() + " act=" + activity.accounts + " screen=" + activity.screen);
        System.out.println("CUR " + activity.currentAccount);
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) if (el.toString().contains("app.") || el.toString().contains("jaltavio")) System.out.println("   " + el); }
        File[] crashes = new File(activity.getFilesDir(), "crashes").listFiles();
        if (crashes != null) for (File c : crashes) System.out.println("CRASH " + new String(java.nio.file.Files.readAllBytes(c.toPath())).substring(0, 3000));
        waitFor(() -> activity.screen != app.guide.Screen.SETUP);
    }

    @After
    public void stop() {
        provider.stop();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    void key(int code) throws Exception {
        View root = activity.getWindow().getDecorView();
        boolean handled = activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        Integer dir = code == 19 ? Integer.valueOf(View.FOCUS_UP) : code == 20 ? Integer.valueOf(View.FOCUS_DOWN) : code == 21 ? Integer.valueOf(View.FOCUS_LEFT) : code == 22 ? Integer.valueOf(View.FOCUS_RIGHT) : null;
        View focused = root.findFocus();
        if (!handled && dir != null && focused != null) { View next = focused.focusSearch(dir); if (next != null) next.requestFocus(dir); }
        settle(800);
        View f = root.findFocus();
        System.out.println("KEY " + code + " handled=" + handled + " focus=" + (f == null ? null : f.getClass().getSimpleName() + (f instanceof TextView ? ":" + ((TextView) f).getText() : "")) + "\n" + texts(root));
    }

    static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
    }

    @Test
    public void explore() throws Exception {
        settle(4000);
        activity.navigate(NavSection.MOVIES, true);
        settle(2000);
        key(22); key(20); key(20); key(22); key(23);
        activity.detailPanel.chips.getChildAt(0).performClick(); settle(4000);
        System.out.println("PLAYING screen=" + activity.screen + "\n" + texts(activity.getWindow().getDecorView()));
        key(90); key(90); settle(2500);
        System.out.println("PLAYING2 screen=" + activity.screen + "\n" + texts(activity.getWindow().getDecorView()));
        key(4); settle(1500);
        System.out.println("BACK screen=" + activity.screen + " progress=" + app.network.AppSettings.localStore().recentProgress(activity.currentAccount.id));
        activity.navigate(NavSection.HOME, true); settle(2000);
        System.out.println("HOME2\n" + texts(activity.getWindow().getDecorView()));
    }
}
