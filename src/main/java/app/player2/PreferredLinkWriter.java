/*
 * Records the outcome of one playback attempt in the local store from a coroutine. A single run of
 * invokeSuspend hands three tasks to the store's database in turn: a health record for the attempt
 * index, the format statistics in entries, and link statistics with the outcome and tags. Then,
 * for channels with several links, it upserts the stream used into preferred_link. The code has no
 * suspension points, so a launch runs these steps in order straight through.
 */
package app.player2;

import app.catalog.ChannelItem;
import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.storage.Database;
import app.storage.FormatStatTask;
import app.storage.HealthRecordTask;
import app.storage.LinkStatsTask;
import app.storage.LocalStore;
import app.xtream.Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Saves the results of a playback attempt to the local store and, when the channel has more
 * than one link, remembers the link that was used as the preferred one.
 */
public final class PreferredLinkWriter extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Account account;
    public final PlaybackAttempt attempt;
    public final int attemptIndex;
    public final ArrayList entries;
    public final SplitMode outcome;
    public final List tags;
    public final VariantSelector selector;
    public final ChannelRecord channel;

    public PreferredLinkWriter(Account account, PlaybackAttempt attempt, int attemptIndex, ArrayList entries,
                               SplitMode outcome, List tags, VariantSelector selector, ChannelRecord channel,
                               kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.account = account;
        this.attempt = attempt;
        this.attemptIndex = attemptIndex;
        this.entries = entries;
        this.outcome = outcome;
        this.tags = tags;
        this.selector = selector;
        this.channel = channel;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        VariantSelector selector = this.selector;
        ChannelRecord channel = this.channel;
        // Each start gets a fresh instance carrying the same captured values; the scope argument
        // is not used.
        return new PreferredLinkWriter(account, attempt, attemptIndex, this.entries, outcome, tags, selector, channel, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        kotlinx.coroutines.CoroutineScope coroutineScope = (kotlinx.coroutines.CoroutineScope) scope;
        PreferredLinkWriter writer = (PreferredLinkWriter) create(coroutineScope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // invokeSuspend runs directly and its result is discarded; Unit is returned either way.
        writer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Resuming with a failed result rethrows it before any write.
        kotlin.ResultKt.throwOnFailure(result);
        LocalStore store = AppSettings.store();
        Account account = this.account;
        long accountId = account.id;
        ChannelItem variant = attempt.variant;
        long streamId = variant.id;
        // Every store write is keyed by the account id, and the stream ids come from the attempt's
        // variant.
        store.db.execute(new HealthRecordTask(store, accountId, streamId, attemptIndex));
        LocalStore entryStore = AppSettings.store();
        long entryAccountId = account.id;
        entryStore.db.execute(new FormatStatTask(this.entries, entryStore, entryAccountId, true, 0));
        LocalStore statsStore = AppSettings.store();
        long statsAccountId = account.id;
        long statsStreamId = variant.id;
        // The outcome is stored by ordinal, so reordering SplitMode's constants would change what
        // existing rows mean.
        int ordinal = outcome.ordinal();
        Collection tags = (Collection) this.tags;
        statsStore.db.execute(new LinkStatsTask(statsStore, statsAccountId, statsStreamId, ordinal, tags));
        // With a single link there is nothing to prefer, so the preferred_link write is skipped.
        if (selector.links.size() > 1) {
            LocalStore linkStore = AppSettings.store();
            Object[] args = new Object[4];
            long linkAccountId = account.id;
            String favKey = channel.favKey;
            long linkStreamId = variant.id;
            Database db = linkStore.db;
            args[0] = linkAccountId;
            args[1] = favKey;
            args[2] = linkStreamId;
            // The arguments follow the order of the SQL placeholders, and updated is wall-clock
            // milliseconds. OR REPLACE makes SQLite replace any row that clashes with a unique key
            // instead of failing.
            args[3] = System.currentTimeMillis();
            db.execSQL("INSERT OR REPLACE INTO preferred_link(account_id, fav_key, stream_id, updated) VALUES (?,?,?,?)", args);
        }
        return kotlin.Unit.INSTANCE;
    }
}
