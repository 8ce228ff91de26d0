package com.jaltavio.app.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import app.catalog.ChannelRecord;
import app.guide.NavSection;
import app.xtream.Account;
import guide.GuidePreview;
import provider.ProviderServer;
import com.jaltavio.app.TvScreen;
import static com.jaltavio.app.TvScreen.find;

/** The app started with MainActivity against the stand-in provider on a loopback port, signed in by the app's own save path. */
final class LiveHost {
    final ProviderServer provider;
    final String base;
    final org.robolectric.android.controller.ActivityController<MainActivity> controller;
    final MainActivity activity;

    LiveHost() throws Exception {
        provider = new ProviderServer(new File("stubs/provider/data"));
        base = "http://127.0.0.1:" + provider.start(0);
        controller = com.jaltavio.app.TvScreen.startTv();
        activity = controller.get();
    }

    /** Saves the account as the add-playlist screen does, and waits for its channel list. */
    void signIn(Account account) throws InterruptedException {
        activity.saveAccount(account);
        await(() -> !activity.channels.isEmpty(), "channels listed");
    }

    /** Opens Live TV from the sidebar's section and waits for the grid's channels, with the focus on it. */
    GuidePreview openLive() throws InterruptedException {
        activity.navigate(NavSection.LIVE, true);
        GuidePreview grid = activity.guideScreen.preview;
        await(() -> !grid.channels.isEmpty(), "the grid's channels");
        grid.requestFocus();
        idle(200);
        assertTrue("the grid has the focus", grid.isFocused());
        return grid;
    }

    /** A remote key, pressed and let go, with what it starts run. */
    void press(int code) throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(300);
    }

    /** Clicks the shown view (or its clickable parent) whose text is [text]. */
    void click(String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" on screen:\n" + screenText(), view != null);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        idle(300);
    }

    /** The system reports the TV's network as one that reaches the internet (validated), as a TV's is; the player tells network faults from stream faults by it. */
    void networkWorks() throws InterruptedException {
        com.jaltavio.app.TvScreen.networkWorks(app.network.AppSettings.networkMonitor.currentNetwork);
        await(() -> app.network.AppSettings.networkMonitor.stateFlow.getValue().isReachable(), "the network reaching the internet");
    }

    /** Every state the live player goes through from now on, as it is set. */
    List<Object> playerStates() {
        List<Object> seen = java.util.Collections.synchronizedList(new ArrayList<>());
        kotlinx.coroutines.BuildersKt.launch(activity.scope, kotlinx.coroutines.Dispatchers.getUnconfined(), kotlinx.coroutines.CoroutineStart.DEFAULT,
                (scope, cont) -> activity.player.uiEvents.collect((value, c) -> {
                    seen.add(value);
                    return kotlin.Unit.INSTANCE;
                }, cont));
        return seen;
    }

    static boolean anyPlaying(List<Object> states) {
        synchronized (states) {
            for (Object s : states) if (s instanceof app.player2.Playing) return true;
        }
        return false;
    }

    static List<String> names(List<?> channels) {
        List<String> out = new ArrayList<>();
        for (Object c : channels) out.add(((ChannelRecord) c).name);
        return out;
    }

    static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() >= end, "idle");
    }

    Account xtream() {
        return new Account(0, "Test", Arrays.asList(base), "tv", "secret", "", "", "ts", "");
    }

    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        com.jaltavio.app.TvScreen.await(condition, what);
    }

    /** The texts shown on the screen, one a line. */
    String screenText() {
        return TvScreen.text(activity.getWindow().getDecorView());
    }

    void stop() {
        activity.finish();
        provider.stop();
    }
}
