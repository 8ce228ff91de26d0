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

    /** MainActivity started as on a TV (App first): no touch screen, so the D-pad moves the focus from the start. */
    public static org.robolectric.android.controller.ActivityController<com.jaltavio.app.ui.MainActivity> startTv() throws Exception {
        ((android.app.Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                .getMethod("getInstrumentation").invoke(null)).setInTouchMode(false);
        return org.robolectric.Robolectric.buildActivity(com.jaltavio.app.ui.MainActivity.class).setup();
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
}
