package com.jaltavio.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the stand-in provider on loopback, then App and MainActivity as
 * Android starts them, driven by the steps given in -Dsteps (see the README). After each step it
 * prints the texts on the screen and writes target/app-run/step-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AppRun {
    private static final Map<String, Integer> KEYS = new LinkedHashMap<>();
    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("play", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        KEYS.put("stop", KeyEvent.KEYCODE_MEDIA_STOP);
        KEYS.put("ff", KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        KEYS.put("rew", KeyEvent.KEYCODE_MEDIA_REWIND);
        KEYS.put("next", KeyEvent.KEYCODE_CHANNEL_UP);
        KEYS.put("prev", KeyEvent.KEYCODE_CHANNEL_DOWN);
        KEYS.put("guide", KeyEvent.KEYCODE_GUIDE);
        KEYS.put("info", KeyEvent.KEYCODE_INFO);
    }

    private static final Map<Integer, Integer> FOCUS = Map.of(
            KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT);

    @Test
    public void run() throws Exception {
        provider.ProviderServer server = new provider.ProviderServer(new File("stubs/provider/data"));
        server.start(8089);
        server.start(8090);
        // The licence, checkout, pairing, update and upload servers: the stand-ins, on loopback. They keep what they
        // write (trials, uploads) under target/; the update they describe is the one stubs/servers/data ships.
        File serverData = new File("target/app-run/servers");
        File update = new File(serverData, "update");
        update.mkdirs();
        for (File file : new File("stubs/servers/data/update").listFiles()) {
            Files.copy(file.toPath(), new File(update, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        servers.StandInServers outside = servers.StandInServers.start(8790, serverData);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        context.getSharedPreferences("licence", android.content.Context.MODE_PRIVATE).edit()
                .putString("lic_server", outside.baseUrl()).commit();
        app.network.AppSettings.settings().prefs.edit().putString("pairing_url", outside.baseUrl() + "/pair")
                .putString("update_url", outside.baseUrl() + "/update/latest.json")
                .putString("upload_url", outside.baseUrl() + "/logs/upload").commit();
        // The TV's network is up and reaches the internet, as the system reports a connected TV's network to its callbacks.
        TvScreen.networkWorks(null);
        // Its disk: 32 GB with 16 GB free wherever the app keeps files (Robolectric's StatFs says 0 bytes for any path not registered).
        for (File dir : new File[] {context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null), context.getExternalCacheDir()}) {
            if (dir != null) ShadowStatFs.registerStats(dir, 8_000_000, 4_000_000, 4_000_000);
        }
        org.robolectric.android.controller.ActivityController<MainActivity> controller = com.jaltavio.app.TvScreen.startTv();
        settle(1500);
        show(controller.get().getWindow().getDecorView(), 0, "start");
        String steps = System.getProperty("steps", "").trim();
        int n = 0;
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            step = step.trim();
            // The activity on screen: after a reload (Settings › Text size recreates it) the controller holds the new one.
            Activity activity = controller.get();
            View root = activity.getWindow().getDecorView();
            if (step.startsWith("wait:")) {
                settle(Long.parseLong(step.substring(5)));
            } else if (step.startsWith("text:")) {
                for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(step.substring(5).toCharArray())) {
                    activity.dispatchKeyEvent(e);
                }
                settle(300);
            } else if (step.equals("hold")) {
                // OK held down for a long press, as a remote sends it.
                com.jaltavio.app.TvScreen.hold(activity);
                settle(500);
            } else if (KEYS.containsKey(step)) {
                int code = KEYS.get(step);
                boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // What the app leaves to the window moves the focus, as the view root does on a TV.
                Integer direction = FOCUS.get(code);
                View focused = root.findFocus();
                if (!handled && direction != null && focused != null) {
                    View next = focused.focusSearch(direction);
                    if (next != null) next.requestFocus(direction);
                }
                settle(500);
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            show(controller.get().getWindow().getDecorView(), ++n, step);
        }
    }

    /**
     * Lets the app's threads work for ms, running what they post to the main thread; the main thread's clock moves
     * with the real one, so what the app posts for later runs when its time comes (ms of the TV's time in all).
     */
    private static void settle(long ms) throws InterruptedException {
        long start = System.currentTimeMillis();
        long moved = 0;
        while (moved < ms) {
            Thread.sleep(Math.min(50, ms - moved));
            long passed = Math.min(ms, System.currentTimeMillis() - start);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed - moved));
            moved = passed;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(View root, int n, String step) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== step " + n + " (" + step + ")" + texts);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/app-run");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "step-" + n + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
