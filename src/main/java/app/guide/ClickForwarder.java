/*
 * Adapts a no-argument Kotlin function to a view click listener: each click runs action once, and
 * the clicked view is ignored.
 */
package app.guide;

import android.view.View;

public final class ClickForwarder implements View.OnClickListener {

    public final kotlin.jvm.functions.Function0 action;

    public final int kind;

    public ClickForwarder(kotlin.jvm.functions.Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        // Both branches run the same action, so kind does not change what a click does.
        switch (this.kind) {
            case 0:
                action.invoke();
                break;
            default:
                action.invoke();
                break;
        }
    }
}
