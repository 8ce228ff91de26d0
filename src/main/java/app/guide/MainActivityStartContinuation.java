/*
 * Resumption object for MainActivity.startMainScreen. On resume it stores the value in result,
 * sets the top bit of labelState and calls startMainScreen again with itself, so the suspended
 * call can continue.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

public final class MainActivityStartContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {

    public final MainActivity activity;

    public int labelState;

    public Object result;

    public MainActivityStartContinuation(MainActivity mainActivity, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.labelState |= Integer.MIN_VALUE;
        return MainActivity.startMainScreen(this.activity, this);
    }
}
