/*
 * Deferred call that applies a navigation section to MainActivity, carrying the section and force
 * flag captured at construction.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RefreshAction implements Function0 {
    public final int id;
    public final MainActivity activity;
    public final NavSection section;
    public final boolean force;

    public RefreshAction(MainActivity activity, NavSection section, boolean force, int id) {
        this.id = id;
        this.activity = activity;
        this.section = section;
        this.force = force;
    }

    @Override
    public final Object invoke() {
        int id = this.id;
        Unit unit = Unit.INSTANCE;
        boolean force = this.force;
        NavSection section = this.section;
        MainActivity activity = this.activity;
        // Both branches call applySection(section, force), so the id has no effect on the result;
        // every invocation returns Unit.
        switch (id) {
            case 0: {
                Set flags = MainActivity.flags;
                activity.applySection(section, force);
                return unit;
            }
            default: {
                Set flags = MainActivity.flags;
                activity.applySection(section, force);
                return unit;
            }
        }
    }
}
