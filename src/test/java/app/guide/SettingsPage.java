package app.guide;

import static com.jaltavio.app.TvScreen.await;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.jaltavio.app.TvScreen;
import com.jaltavio.app.ui.MainActivity;

/** The settings screen as the row tests use it: a section opened, a row's value read, a key pressed on a row. */
final class SettingsPage {
    private SettingsPage() {
    }

    /** Opens Settings from the sidebar's entry and the section's tab. */
    static void open(MainActivity activity, SettingsSection section) throws InterruptedException {
        if (activity.screen != Screen.SETTINGS) activity.navigate(NavSection.SETTINGS, true);
        await(() -> activity.settings.root.isShown(), "Settings");
        // Back closes a sub-page left open.
        if (activity.settings.pendingSection != null) TvScreen.press(activity, KeyEvent.KEYCODE_BACK);
        View tab = TvScreen.find(activity.settings.categoryList, section.label);
        assertNotNull(section.label, tab);
        while (!tab.isClickable() && tab.getParent() instanceof View) tab = (View) tab.getParent();
        tab.performClick();
        await(() -> activity.settings.currentTab == section && activity.settings.pendingSection == null, section.label);
    }

    /** The settings row whose title is title. */
    static InfoRow row(MainActivity activity, String title) {
        View view = TvScreen.find(activity.getWindow().getDecorView(), title);
        while (view != null && !(view instanceof InfoRow)) view = (View) view.getParent();
        return (InfoRow) view;
    }

    /** A remote key on the row whose title is title, with the focus on it. */
    static void press(MainActivity activity, String title, int code) throws InterruptedException {
        InfoRow row = row(activity, title);
        assertTrue(title, row.requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        await(() -> true, "idle");
    }

    /** What the row shows as its value. */
    static String value(MainActivity activity, String title) {
        InfoRow row = row(activity, title);
        assertNotNull("no row \"" + title + "\":\n" + TvScreen.text(activity.getWindow().getDecorView()), row);
        return row.value.getText().toString();
    }
}
