package app.guide;

import com.jaltavio.app.ui.MainActivity;

/**
 * Continuation for MainActivity.startMainScreen. j records the value, sets the top bit of
 * labelState and re-enters startMainScreen.
 */
public final class MainActivityStartContinuation extends k3.c_2 {

    public final MainActivity activity;

    public int labelState;

    public Object result;

    public MainActivityStartContinuation(MainActivity mainActivity, k3.c_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object j(Object value) {
        this.result = value;
        this.labelState |= Integer.MIN_VALUE;
        return MainActivity.startMainScreen(this.activity, this);
    }
}
