/*
 * Matches the display's refresh rate to a video frame rate for a MainActivity window.
 * applyRefreshRate keeps only the modes at the current physical resolution and picks the one with
 * the lowest refreshRateScore. If that fit is close enough, it writes the mode id into the
 * window's preferredDisplayModeId. currentFrameRate remembers the last rate acted on, so repeated
 * calls with the same rate do nothing. resetDisplayMode clears that rate and resets the window
 * preference to 0.
 */
package app.player2;

import android.app.Activity;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayModeSwitcher {

    public final MainActivity activity;

    public float currentFrameRate;

    public DisplayModeSwitcher(MainActivity activity) {
        this.activity = activity;
    }

    /* Lower is better: the fractional mismatch of the rate ratio dominates, then the size of the multiple. */
    public static float refreshRateScore(float modeRate, float videoRate) {
        // Worked example: a 60 Hz mode for 24 fps video gives a ratio of 2.5, which Math.round
        // turns into 3 with a fraction of 0.5, so the score is 0.03 + 5.0 = 5.03. A 48 Hz mode
        // gives a ratio of exactly 2 and a score of 0.02.
        float ratio = modeRate / videoRate;
        float fraction = Math.abs(ratio - Math.round(ratio));
        // Ratios that round below 1, such as a 24 Hz mode for 60 fps video (ratio 0.4), get a flat
        // 9.0, far above the score of any exact multiple.
        if (Math.round(ratio) < 1) {
            return 9.0f;
        }
        return (Math.round(ratio) * 0.01f) + (fraction * 10);
    }

    public final void applyRefreshRate(float frameRate, boolean tunnelingEnabled) {
        Activity activity = this.activity;
        // Skips the call when tunneling is off, when the rate is 1 fps or less, or when the rate
        // is within 0.01 of the last one handled; for example, 23.976 after 23.98 is skipped.
        if (!tunnelingEnabled || frameRate <= 1.0f || Math.abs(frameRate - this.currentFrameRate) < 0.01f) {
            return;
        }
        // The rate is recorded before any switch is tried, so a rejected or failed switch is not
        // retried for the same rate.
        this.currentFrameRate = frameRate;
        try {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Intrinsics.checkNotNullExpressionValue(display, "getDefaultDisplay(...)");
            Display.Mode current = display.getMode();
            Display.Mode[] supportedModes = display.getSupportedModes();
            Intrinsics.checkNotNullExpressionValue(supportedModes, "getSupportedModes(...)");
            ArrayList sameResolution = new ArrayList();
            for (Display.Mode mode : supportedModes) {
                // Only modes with the current physical width and height qualify, so the chosen
                // mode keeps the current resolution.
                if (mode.getPhysicalWidth() == current.getPhysicalWidth() && mode.getPhysicalHeight() == current.getPhysicalHeight()) {
                    sameResolution.add(mode);
                }
            }
            Display.Mode bestMode = null;
            Iterator iterator = sameResolution.iterator();
            // Keeps the mode with the lowest score; because the comparison is strict, a tie goes
            // to the earlier mode.
            if (iterator.hasNext()) {
                Object bestElement = iterator.next();
                if (!iterator.hasNext()) {
                    bestMode = (Display.Mode) bestElement;
                } else {
                    Object it = bestElement;
                    float bestScore = refreshRateScore(((Display.Mode) it).getRefreshRate(), frameRate);
                    do {
                        Object nextElement = iterator.next();
                        float nextScore = refreshRateScore(((Display.Mode) nextElement).getRefreshRate(), frameRate);
                        if (Float.compare(bestScore, nextScore) > 0) {
                            it = nextElement;
                            bestScore = nextScore;
                        }
                    } while (iterator.hasNext());
                    bestMode = (Display.Mode) it;
                }
            }
            Display.Mode target = bestMode;
            if (target != null) {
                float mismatch = refreshRateScore(target.getRefreshRate(), frameRate);
                // A score above 0.5 counts as no usable match and leaves the display unchanged;
                // for example, 24 fps on a 60 Hz mode scores 5.03.
                if (mismatch > 0.5f) {
                    return;
                }
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                if (attrs.preferredDisplayModeId != target.getModeId()) {
                    // An id of 0 means no preference is set; in that case, if the display is
                    // already in the target mode, nothing is written.
                    if (attrs.preferredDisplayModeId == 0) {
                        if (current.getModeId() == target.getModeId()) {
                            return;
                        }
                    }
                    // Formats the rate with three decimals for the log, for example 23.976.
                    String rateText = String.format("%.3f", Arrays.copyOf(new Object[]{Float.valueOf(frameRate)}, 1));
                    Log.i("FrameRate", "video " + rateText + " fps -> display " + target.getRefreshRate() + " Hz");
                    attrs.preferredDisplayModeId = target.getModeId();
                    activity.getWindow().setAttributes(attrs);
                }
            }
        } catch (Exception e) {
            // Any failure while querying or setting modes is logged and swallowed, and
            // currentFrameRate stays updated.
            Log.w("FrameRate", "couldn't switch display mode: " + e.getMessage());
        }
    }

    public final void resetDisplayMode() {
        Activity activity = this.activity;
        // Clearing the remembered rate lets the next applyRefreshRate act even when the rate is
        // the same as before.
        this.currentFrameRate = 0.0f;
        try {
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            // Writes the window attributes only when a preference is actually set; any exception
            // is ignored.
            if (attrs.preferredDisplayModeId != 0) {
                attrs.preferredDisplayModeId = 0;
                activity.getWindow().setAttributes(attrs);
            }
        } catch (Exception e) {
        }
    }
}
