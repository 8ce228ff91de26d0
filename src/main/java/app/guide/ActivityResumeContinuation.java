/*
 * Resumption object for MainActivity.resumeSearch. When the suspended call resumes, j stores the
 * value in result, sets the top bit of labelState and calls resumeSearch again with this object,
 * so the call carries on from its saved state.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.CatalogIndex;

import java.util.Set;

public final class ActivityResumeContinuation extends k3.c_2 {

    public final MainActivity activity;

    public String query;

    public int labelState;

    public Object result;

    public CatalogIndex repository;

    public ActivityResumeContinuation(MainActivity mainActivity, i3.c_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Object j(Object value) {
        this.result = value;
        this.labelState |= Integer.MIN_VALUE;
        Set set = MainActivity.pendingKeys;
        return this.activity.resumeSearch(0L, null, this);
    }
}
