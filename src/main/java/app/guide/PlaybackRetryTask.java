/*
 * Wraps a deferred playback call as a no-argument Kotlin function: the constructor captures the
 * activity, channel record, resume flag and item list, and invoke() passes them to
 * MainActivity.playChannel with a start position of zero and returns Unit.
 */
package app.guide;

import app.catalog.ChannelRecord;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.Set;

public final class PlaybackRetryTask implements Function0 {
    public final MainActivity activity;
    public final ChannelRecord callback;
    public final boolean resume;
    public final List items;

    public PlaybackRetryTask(MainActivity mainActivity, ChannelRecord vodSource, boolean z, List list) {
        this.activity = mainActivity;
        this.callback = vodSource;
        this.resume = z;
        this.items = list;
    }

    @Override
    public final Object invoke() {
        Set set = MainActivity.sharedKeys;
        this.activity.playChannel(this.callback, this.resume, 0L, this.items);
        return Unit.INSTANCE;
    }
}
