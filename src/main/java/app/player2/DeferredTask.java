package app.player2;

import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.xtream.Account;

/**
 * Runnable whose mode is fixed by the constructor. The LivePlayer constructor sets mode 0.
 */
public final class DeferredTask implements Runnable {
    public final Object extra;
    public final int index;
    public final int mode;
    public final Object options;
    public final Object payload;
    public final Object target;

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
