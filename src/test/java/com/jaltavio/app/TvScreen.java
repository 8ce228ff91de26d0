package com.jaltavio.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests wait for and read on the app's screen. */
public final class TvScreen {
    private TvScreen() {
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds, for at most 20 s; the main thread's clock moves with the real one, so the frames that lay out the screens run. */
    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * MainActivity started as on a TV (App first): no touch screen, so the D-pad moves the focus from the start. The
     * launcher's intent stays the activity's through a reload (recreate), as Android keeps it, with what the app put on it.
     */
    public static org.robolectric.android.controller.ActivityController<com.jaltavio.app.ui.MainActivity> startTv() throws Exception {
        nativeGraphicsFirstOnMainThread();
        ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
        return org.robolectric.Robolectric.buildActivity(com.jaltavio.app.ui.MainActivity.class, new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup();
    }

    /**
     * Under native graphics, lets the main thread be the first to reach the graphics runtime's table of Java classes
     * (java.io.FileDescriptor, the java.nio buffers). The runtime fills that table once, on the first call that needs
     * it, through the JNIEnv of whichever thread called last: when two threads come at once (the app's threads decode
     * logos and posters), the one filling it goes on with the other's JNIEnv, and the JVM aborts ("JniConstants: Class
     * not found: java/nio/FloatBuffer") or hangs. A PNG decoded from a file here fills it before the app's threads run.
     */
    public static void nativeGraphicsFirstOnMainThread() throws java.io.IOException {
        if (org.robolectric.config.ConfigurationRegistry.get(org.robolectric.annotation.GraphicsMode.Mode.class)
                != org.robolectric.annotation.GraphicsMode.Mode.NATIVE) return;
        java.io.File png = java.io.File.createTempFile("first-graphics", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.graphics.BitmapFactory.decodeFile(png.getPath());
        png.delete();
    }

    /** Clicks the view that shows text (or its nearest clickable parent), once it is on the activity's screen. */
    public static void click(android.app.Activity activity, String text) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        try {
            await(() -> find(screen, text) != null, text);
        } catch (AssertionError e) {
            throw new AssertionError("no \"" + text + "\" on screen:\n" + text(screen));
        }
        View view = find(screen, text);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        await(() -> true, "idle");
    }

    /** Presses and lets go of a key of the remote. */
    public static void press(android.app.Activity activity, int code) throws InterruptedException {
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        await(() -> true, "idle");
    }

    /**
     * Holds OK down, as a remote sends it: the key down, then, once the long-press time has passed on the main
     * thread's clock, its first repeat flagged as a long press (as Android delivers it), and the key up.
     */
    public static void hold(android.app.Activity activity) throws InterruptedException {
        long down = android.os.SystemClock.uptimeMillis();
        android.view.KeyEvent first = new android.view.KeyEvent(down, down, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_CENTER, 0);
        activity.dispatchKeyEvent(first);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        activity.dispatchKeyEvent(android.view.KeyEvent.changeTimeRepeat(first, android.os.SystemClock.uptimeMillis(), 1, android.view.KeyEvent.FLAG_LONG_PRESS));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        activity.dispatchKeyEvent(android.view.KeyEvent.changeAction(android.view.KeyEvent.changeTimeRepeat(first, android.os.SystemClock.uptimeMillis(), 0), android.view.KeyEvent.ACTION_UP));
        await(() -> true, "idle");
    }

    /** The first text field under view. */
    public static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts and descriptions shown under view, one a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view.getContentDescription() != null) out.append(view.getContentDescription()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The shown view under view whose text is exactly text, or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The system reports network (null: the active one) as up and reaching the internet (validated) to the app's callbacks, as a connected TV's is. */
    public static void networkWorks(android.net.Network network) {
        android.net.ConnectivityManager cm = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        if (network == null) network = cm.getActiveNetwork();
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        for (android.net.ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onCapabilitiesChanged(network, caps);
    }
}
