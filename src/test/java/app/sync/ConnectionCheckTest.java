package app.sync;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.guide.AddPlaylistView;
import app.guide.MenuItem;
import app.guide.NavSection;
import app.guide.SettingsItem;
import app.guide.SettingsScreen;
import app.guide.SettingsSection;
import app.network.AppSettings;
import com.jaltavio.app.ui.MainActivity;
import provider.ProviderServer;
import static com.jaltavio.app.TvScreen.waitFor;

/** Settings › Phone & network › Check connection, against the stand-in provider, then with it gone. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {

    /** Presses the row of the settings list whose key is given, as OK on it does. */
    private static void press(SettingsScreen settings, String key) {
        List<?> rows = settings.itemAdapter.items;
        int index = 0;
        while (!key.equals(((SettingsItem) rows.get(index)).key)) index++;
        ((MenuItem) rows.get(index)).run.invoke(index);
    }

    private static String report(SettingsScreen settings) {
        StringBuilder sb = new StringBuilder(settings.hintView.getText()).append('\n');
        for (Object row : settings.itemAdapter.items) {
            if (!(row instanceof MenuItem)) continue;
            MenuItem item = (MenuItem) row;
            sb.append(item.title).append(" | ").append(item.subtitle).append(" | ").append(item.value).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void theCheckFindsTheServerWorkingThenNotReachable() throws Exception {
        ProviderServer provider = new ProviderServer(new File("stubs/provider/data"));
        int port = provider.start(0);
        // The system reports the TV's network as up and validated, as a device does to its callbacks.
        com.jaltavio.app.TvScreen.networkWorks(null);
        waitFor(() -> AppSettings.networkMonitor.stateFlow.getValue().isReachable());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AddPlaylistView.handleUpdate(activity.setupPanel, new StreamDetails(false, "Home", "http://127.0.0.1:" + port, "", "tv", "secret", "", "", 0));
        waitFor(() -> activity.currentAccount != null);
        activity.navigate(NavSection.SETTINGS, true);
        SettingsScreen settings = activity.settings;
        settings.selectTab(SettingsSection.NETWORK);
        press(settings, "check");
        waitFor(() -> report(settings).contains("Account |"));
        String first = report(settings);
        assertTrue(first, first.contains("Internet | reachable | OK\nVPN | off | OK\nServer 127.0.0.1:" + port + " | working | OK\nAccount | active"));
        // The guide's 30-second tick redraws what shows the programmes on now, not the results, which stay until Back.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        assertTrue(report(settings), report(settings).equals(first));
        // Settings shown again from the rail keeps the check whole, its heading and results, until Back.
        activity.navigate(NavSection.HOME, true);
        activity.navigate(NavSection.SETTINGS, true);
        assertTrue(settings.titleView.getText() + "\n" + report(settings), "Connection check".contentEquals(settings.titleView.getText()) && report(settings).equals(first));

        provider.stop();
        press(settings, "again");
        waitFor(() -> report(settings).contains("connection refused"));
        String second = report(settings);
        assertTrue(second, second.startsWith("Your provider's servers aren't responding"));
        assertTrue(second, second.contains("Server 127.0.0.1:" + port + " | connection refused | Problem\nCheck again"));
    }
}
