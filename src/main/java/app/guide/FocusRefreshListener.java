/*
 * Calls showWatching on the owning HomeScreen each time the attached view gains focus; losing
 * focus does nothing.
 */
package app.guide;

import android.view.View;

public final class FocusRefreshListener implements View.OnFocusChangeListener {
    public final HomeScreen owner;

    public FocusRefreshListener(HomeScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.owner.showWatching();
        }
    }
}
