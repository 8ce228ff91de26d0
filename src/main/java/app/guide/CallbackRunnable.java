/*
 * Adapts a no-argument Kotlin function to Runnable, so the action can be handed to any API that
 * takes a Runnable; each call to run invokes the action once.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import java.util.Set;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Function0 action;

    public CallbackRunnable(Function0 action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Function0 action = this.action;
        // Every kind value reaches the same action.invoke call, so kind does not change what run
        // does.
        switch (i) {
            case 0:
                Set set = MainActivity.sharedSet;
                action.invoke();
                return;
            default:
                Set set2 = MainActivity.sharedSet;
                action.invoke();
                return;
        }
    }
}
