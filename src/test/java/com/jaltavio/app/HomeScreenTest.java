package com.jaltavio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.guide.CarouselRow;
import app.guide.HomeScreen;
import app.guide.Screen;
import app.xtream.Account;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    @Test
    public void debug() throws Exception {
        ProviderServer provider = new ProviderServer(new File("stubs/provider/data"));
        String base = "http://127.0.0.1:" + provider.start(0);
        try {
            ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((o, n) -> {
                System.out.println("DBG focus " + o + " -> " + n);
                new Throwable().printStackTrace(System.out);
            });
            activity.saveAccount(new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", ""));
            HomeScreen home = activity.homeScreen;
            waitFor(() -> !home.rows.getVisibleGroups().isEmpty(), "rows");
            long end = System.currentTimeMillis() + 5000;
            waitFor(() -> System.currentTimeMillis() > end, "idle");
            System.out.println("DBG screen=" + activity.screen + " contentReady=" + activity.contentReady + " catalog=" + activity.catalog + " pending=" + home.pendingRow);
            for (CarouselRow r : home.rows.groups) System.out.println("DBG row " + r.key + " " + r.label + " " + ((List) r.adapter.items).size());
            System.out.println("DBG focus=" + activity.getCurrentFocus());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
            long end2 = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > end2, "idle");
            System.out.println("DBG focus after right=" + activity.getCurrentFocus() + " key=" + home.getShownKey());
        } finally {
            provider.stop();
        }
    }
}
