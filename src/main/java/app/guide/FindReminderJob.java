/*
 * Finds the guide programme for a channel at a given time, run as a coroutine body. invokeSuspend
 * resolves the channel's numeric id from the record's EPG id and name, asks the store for
 * programmes upcoming from the position, and walks that list in its own order, returning the first
 * match. Variant 0 wants a programme whose interval contains the position; variants 1 and 2 take
 * the first that had started by then, whatever its stop time. Every variant returns null when the
 * channel id or a match is missing.
 */
package app.guide;

import app.catalog.ChannelRecord;
import app.coro.SuspendBlock;
import app.epg.EpgStore;
import app.epg.Programme;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import java.util.ArrayList;
import java.util.Iterator;

public final class FindReminderJob extends SuspendBlock implements Function2 {
    /**
     * Selects the match rule in invokeSuspend: 0 for containment, any other value for started-by.
     */
    public final int variant;
    public final ChannelRecord reminderQuery;
    public final EpgStore store;
    /**
     * Point in time compared with programme start and stop, and also passed to findUpcoming.
     */
    public final long position;

    public FindReminderJob(EpgStore epgStore, ChannelRecord channelRecord, long j, Continuation continuation, int i) {
        super(continuation);
        this.variant = i;
        this.store = epgStore;
        this.reminderQuery = channelRecord;
        this.position = j;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                // This create takes the continuation first and the scope second; the scope is not
                // used in building the copy.
                return ((FindReminderJob) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FindReminderJob) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FindReminderJob) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // app.coro.SuspendBlock
    public final Continuation create(Continuation continuation, Object obj) {
        switch (this.variant) {
            case 0:
                return new FindReminderJob(this.store, this.reminderQuery, this.position, continuation, 0);
            case 1:
                return new FindReminderJob(this.store, this.reminderQuery, this.position, continuation, 1);
            default:
                return new FindReminderJob(this.store, this.reminderQuery, this.position, continuation, 2);
        }
    }

    @Override // app.coro.SuspendBlock
    public final Object invokeSuspend(Object obj) {
        Object obj2;
        Object obj3 = null;
        switch (this.variant) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // A null id means the store does not know the channel, and the job returns null
                // without fetching programmes.
                Number findChannelId = this.store.findChannelId(this.reminderQuery.epgId, this.reminderQuery.name);
                if (findChannelId != null) {
                    // The id arrives as a Number and is narrowed to int for the programme lookup.
                    ArrayList findUpcoming = this.store.findUpcoming(findChannelId.intValue(), this.position);
                    long j = this.position;
                    Iterator it = findUpcoming.iterator();
                    // First programme running at the given time
                    while (true) {
                        if (!it.hasNext()) {
                            obj2 = null;
                            break;
                        }
                        obj2 = it.next();
                        Programme programme = (Programme) obj2;
                        // Half-open interval: with position 1000, a programme from 900 to 1000 is
                        // skipped because it has just ended, while one from 1000 to 1100 matches.
                        if (programme.start <= j && programme.stop > j) {
                            break;
                        }
                    }
                    obj3 = (Programme) obj2;
                }
                Programme programme2 = (Programme) obj3;
                if (programme2 != null) {
                    return programme2;
                }
                return null;
            case 1:
                ResultKt.throwOnFailure(obj);
                Number findChannelId2 = this.store.findChannelId(this.reminderQuery.epgId, this.reminderQuery.name);
                if (findChannelId2 != null) {
                    ArrayList findUpcoming2 = this.store.findUpcoming(findChannelId2.intValue(), this.position);
                    long j2 = this.position;
                    Iterator it2 = findUpcoming2.iterator();
                    // First programme that has started by the given time
                    while (true) {
                        if (!it2.hasNext()) {
                            obj2 = null;
                            break;
                        }
                        obj2 = it2.next();
                        // Only the start is checked, so a finished programme can match: with
                        // position 1000, an entry from 500 to 600 wins if it comes first. The
                        // result therefore depends on the order findUpcoming returns.
                        if (((Programme) obj2).start <= j2) {
                            break;
                        }
                    }
                    obj3 = (Programme) obj2;
                }
                Programme programme3 = (Programme) obj3;
                if (programme3 != null) {
                    return programme3;
                }
                return null;
            // Same rule as variant 1.
            default:
                ResultKt.throwOnFailure(obj);
                Number findChannelId3 = this.store.findChannelId(this.reminderQuery.epgId, this.reminderQuery.name);
                if (findChannelId3 != null) {
                    ArrayList findUpcoming3 = this.store.findUpcoming(findChannelId3.intValue(), this.position);
                    long j3 = this.position;
                    Iterator it3 = findUpcoming3.iterator();
                    while (true) {
                        if (!it3.hasNext()) {
                            obj2 = null;
                            break;
                        }
                        obj2 = it3.next();
                        if (((Programme) obj2).start <= j3) {
                            break;
                        }
                    }
                    obj3 = (Programme) obj2;
                }
                Programme programme4 = (Programme) obj3;
                if (programme4 != null) {
                    return programme4;
                }
                return null;
        }
    }
}
