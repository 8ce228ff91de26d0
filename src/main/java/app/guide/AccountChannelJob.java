/*
 * A coroutine body bound to one account and one channel entry, where the kind picks the storage
 * work. Kind 0 runs a WatchlistProgressTask for the entry's catalogue item inside a database
 * transaction. Any other kind deletes the entry's row from recent_channel. create copies the bound
 * account, channel and kind onto a new continuation, and invoke builds that copy and runs
 * invokeSuspend on it at once, so each call works on a fresh instance.
 */
package app.guide;

import app.coro.SuspendLambda;
import app.coro.context.Continuation;
import app.network.AppSettings;
import app.storage.Database;
import app.storage.LocalStore;
import app.storage.WatchlistProgressTask;
import app.util.ListAccess;
import app.vod.VodItem;
import app.xtream.Account;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AccountChannelJob extends SuspendLambda implements Function2 {
   public final int kind;
   public final Account account;
   public final ChannelItem channel;

   public AccountChannelJob(Account account, ChannelItem channel, Continuation completion, int kind) {
      this.kind = kind;
      this.account = account;
      this.channel = channel;
      super(completion);
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      // Any kind other than 0 is rebuilt as kind 1, so the copy always takes one of the two
      // branches of invokeSuspend.
      switch (this.kind) {
         case 0:
            return new AccountChannelJob(this.account, this.channel, completion, 0);
         default:
            return new AccountChannelJob(this.account, this.channel, completion, 1);
      }
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      switch (this.kind) {
         case 0:
            // Kind 0 hands back the transaction's Boolean, while the other kind discards
            // invokeSuspend's result and returns Unit.
            return ((AccountChannelJob)this.create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
         default:
            AccountChannelJob job = (AccountChannelJob)this.create((Continuation)completion, scope);
            Unit unit = Unit.INSTANCE;
            job.invokeSuspend(unit);
            return unit;
      }
   }

   @Override
   public final Object invokeSuspend(Object result) {
      Object outcome;
      switch (this.kind) {
         case 0:
            ListAccess.throwOnFailure(result);
            LocalStore store = AppSettings.localStore();
            long accountId = this.account.id;
            // Kind 0 expects the channel to be a ChannelTag, and any other ChannelItem fails this
            // cast with ClassCastException.
            ChannelTag tag = (ChannelTag)this.channel;
            String key = tag.item.key();
            VodItem item = tag.item;
            String name = item.name;
            String image = item.image;
            Boolean saved = (Boolean)store.db.transaction(new WatchlistProgressTask(store, accountId, key, name, image));
            saved.booleanValue();
            outcome = saved;
            break;
         default:
            ListAccess.throwOnFailure(result);
            LocalStore localStore = AppSettings.localStore();
            long id = this.account.id;
            String favKey = ((AppContext)this.channel).channel.favKey;
            Database db = localStore.db;
            Object[] args = new Object[]{id, favKey};
            // Both values are bound as parameters, so only rows matching this account and
            // favourite key are removed; when none match, the table is left as it was.
            db.execute("DELETE FROM recent_channel WHERE account_id=? AND fav_key=?", args);
            outcome = Unit.INSTANCE;
      }

      return outcome;
   }
}
