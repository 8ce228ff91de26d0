/*
 * Runs once the home screen is ready: clears the screen's pending row, logs the milliseconds since
 * startTime, then opens home with the restart flag.
 */
package app.guide;

import android.os.SystemClock;
import android.util.Log;

import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HomeReadyCallback implements Function0 {
    public final MainActivity activity;
    public final boolean restart;
    public final long startTime;

    public HomeReadyCallback(MainActivity mainActivity, long j, boolean z) {
        this.activity = mainActivity;
        this.startTime = j;
        this.restart = z;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        HomeScreen homeScreen = mainActivity.homeScreen;
        if (homeScreen != null) {
            homeScreen.pendingRow = null;
        }
        // startTime must come from SystemClock.elapsedRealtime for this difference to be a
        // duration.
        Log.i("Startup", "Home ready after " + (SystemClock.elapsedRealtime() - this.startTime) + " ms");
        MainActivity.openHome(this.restart, mainActivity, null);
        return Unit.INSTANCE;
    }
}
