package app.player2;

import android.util.Pair;
import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.xtream.Account;

/**
 * Runnable whose mode is fixed by the constructor. The LivePlayer constructor sets mode 0 and the
 * listener constructor sets mode 1.
 */
public final class DeferredTask implements Runnable {
    public final Object extra;
    public final int index;
    public final int mode;
    public final Object options;
    public final Object payload;
    public final Object target;

    /* Mode 1 is a Media3 internal task (a load event handed on by its media source list), inlined here by the build
       tools: no code of the app posts it and the Media3 stand-in has none of its internals, so it stays out of the
       build in this comment, with its branch in run().
    public DeferredTask(w.y0_2 listener, Pair pair, g0.u_2 loadInfo, g0.z_2 vPanel, int i) {
        this.mode = 1;
        this.index = i;
        this.target = listener;
        this.payload = pair;
        this.extra = loadInfo;
        this.options = vPanel;
    }
    */

    @Override
    public final void run() {
        // The Object fields are cast back according to mode. A new constructor must set a mode
        // whose casts match the values it stores.
        switch (this.mode) {
            case 0:
                LivePlayer player = (LivePlayer) this.target;
                int intValue = this.index;
                ChannelRecord record = (ChannelRecord) this.payload;
                ChannelDao dao = (ChannelDao) this.extra;
                Account account = (Account) this.options;
                // Overwrites any earlier signInJob reference; the previous job is not cancelled
                // here.
                player.signInJob = kotlinx.coroutines.BuildersKt.launch(player.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, completion) -> new LoadChannelsCoroutine(record, intValue).loadChannels(player, dao, account, completion));
                return;
            default:
                /* The Media3 internal task of mode 1 (see the comment above run()).
                w.y0_2 listener = (w.y0_2) this.target;
                Pair pair = (Pair) this.payload;
                g0.u_2 loadInfo = (g0.u_2) this.extra;
                g0.z_2 vPanel = (g0.z_2) this.options;
                int channelIndex = this.index;
                listener.b.i.h((Integer) pair.first, (g0.d0_2) pair.second, loadInfo, vPanel, channelIndex);
                */
                return;
        }
    }

    public DeferredTask(LivePlayer player, int i, ChannelRecord record, ChannelDao dao, Account account) {
        this.mode = 0;
        this.target = player;
        this.index = i;
        this.payload = record;
        this.extra = dao;
        this.options = account;
    }
}
