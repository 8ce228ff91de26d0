/*
 * Continuation for a suspended MainActivity.loadData call: on resume, j records the result, marks
 * stateBits and calls loadData again, passing false and itself.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

public final class ActivityResultContinuation extends k3.c_2 {
    public boolean savedFlag;
    public String savedText;
    public Object result;
    public int stateBits;
    public final MainActivity activity;

    @Override
    public final Object j(Object obj) {
        this.result = obj;
        // Setting the sign bit is the usual Kotlin state-machine mark that this continuation is
        // being resumed, not freshly created.
        this.stateBits |= Integer.MIN_VALUE;
        return MainActivity.loadData(this.activity, false, this);
    }

    public ActivityResultContinuation(MainActivity mainActivity, k3.c_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }
}
