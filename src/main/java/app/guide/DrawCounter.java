/*
 * Counts draws: each onDraw of the view tree this listener is registered on adds one to the
 * activity's drawCount.
 */
package app.guide;

import android.view.ViewTreeObserver;

import com.jaltavio.app.ui.MainActivity;

public final class DrawCounter implements ViewTreeObserver.OnDrawListener {
    public final MainActivity activity;

    public DrawCounter(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.ViewTreeObserver.OnDrawListener
    public final void onDraw() {
        this.activity.drawCount++;
    }
}
