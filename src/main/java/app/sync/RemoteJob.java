/*
 * Runs one of seven short background jobs, chosen by kind, as a coroutine body that never
 * suspends. Kind 0 fetches and parses update JSON; 1 runs a watchlist progress task; 2 loads all
 * user groups and the ones holding a channel; 3 deletes a group's rows in a transaction; 4
 * launches an ActivityJob in the activity scope; 5 asks the pairing server for a new session; 6
 * runs a track option's action. create rebuilds the job around its single target for a completion,
 * and invoke runs it with Unit.
 */
package app.sync;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.guide.AddPlaylistView;
import app.guide.SettingsScreen;
import app.guide.TrackOption;
import app.net.Services;
import app.network.AppSettings;
import app.network.Mapper;
import app.storage.GroupRecord;
import app.storage.LocalStore;
import app.storage.RowDeleter;
import app.storage.WatchlistProgressTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class RemoteJob extends SuspendLambda implements Function2<Object, Object, Object> {
    // selects which of the merged job bodies runs
    public final int kind;
    /**
     * The one captured argument; its type is fixed by kind, as the casts in create show.
     */
    public final Object target;

    public RemoteJob(Object target, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new RemoteJob((String) this.target, completion, 0);
            case 1:
                return new RemoteJob((WatchlistProgressTask) this.target, completion, 1);
            case 2:
                return new RemoteJob((ChannelRecord) this.target, completion, 2);
            case 3:
                return new RemoteJob((GroupRecord) this.target, completion, 3);
            case 4:
                return new RemoteJob((SettingsScreen) this.target, completion, 4);
            case 5:
                return new RemoteJob((AddPlaylistView) this.target, completion, 5);
            default:
                return new RemoteJob((TrackOption) this.target, completion, 6);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Continuation completion = (Continuation) continuation;
        switch (this.kind) {
            case 0:
                return ((RemoteJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            // The job's result is dropped and Unit is returned, as also happens for kinds 3 and 4.
            case 1: {
                RemoteJob job = (RemoteJob) create(scope, completion);
                Unit unit = Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            case 2:
                return ((RemoteJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 3: {
                RemoteJob job = (RemoteJob) create(scope, completion);
                Unit unit = Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            case 4: {
                RemoteJob job = (RemoteJob) create(scope, completion);
                Unit unit = Unit.INSTANCE;
                job.invokeSuspend(unit);
                return unit;
            }
            case 5:
                return ((RemoteJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((RemoteJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                case 0: {
                    ResultKt.throwOnFailure(obj);
                    Request.Builder builder = new Request.Builder();
                    String url = (String) this.target;
                    builder.url(url);
                    // no-cache asks caches along the way to revalidate instead of serving a stored
                    // copy.
                    builder.header("Cache-Control", "no-cache");
                    Request request = builder.build();
                    // The primary client is used here and for pairing, while the APK download uses
                    // the secondary one.
                    OkHttpClient primary = Services.primaryValue();
                    Response res = primary.newCall(request).execute();
                    UpdateInfo parseUpdateJson;
                    try {
                        if (!res.isSuccessful()) {
                            StringBuilder sb = new StringBuilder();
                            // The error text drops the query string, so for u.json?k=1 with status
                            // 404 it reads "u.json: HTTP 404".
                            sb.append(StringsKt.substringBefore(url, "?", url));
                            sb.append(": HTTP ");
                            sb.append(res.code());
                            throw new IOException(sb.toString());
                        }
                        // The body is read and parsed inside the try, so the response closes on a
                        // parse failure too; the URL is passed along to the parser.
                        parseUpdateJson = SupportHelper.parseUpdateJson(res.body().string(), url);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(res, th);
                        throw th;
                    }
                    res.close();
                    return parseUpdateJson;
                }
                case 1:
                    ResultKt.throwOnFailure(obj);
                    ((WatchlistProgressTask) this.target).invoke();
                    return unit;
                case 2: {
                    ResultKt.throwOnFailure(obj);
                    // Lists every group with its channel count, ordered by sort and then id; this
                    // query is not limited to the channel's account.
                    ArrayList all = AppSettings.localStore().db.queryList("SELECT g.id, g.name, (SELECT COUNT(*) FROM my_group_channel c WHERE c.group_id = g.id) FROM my_group g ORDER BY g.sort, g.id",
                            new Object[0], new Mapper(16));
                    LocalStore store = AppSettings.localStore();
                    ChannelRecord channel = (ChannelRecord) this.target;
                    // groups that already contain this channel
                    HashSet in = CollectionsKt.toHashSet(store.db.queryList("SELECT group_id FROM my_group_channel WHERE account_id=? AND fav_key=?",
                            new Object[]{channel.acc, channel.favKey}, new Mapper(27)));
                    // The caller gets all groups plus the set of group ids that hold the channel,
                    // and the HashSet gives constant-time membership checks.
                    return new Pair(all, in);
                }
                case 3: {
                    ResultKt.throwOnFailure(obj);
                    LocalStore store = AppSettings.localStore();
                    long groupId = ((GroupRecord) this.target).id;
                    // All deletes for the group happen inside one runInTransaction call.
                    store.db.runInTransaction(new RowDeleter(2, groupId, store));
                    return unit;
                }
                case 4: {
                    ResultKt.throwOnFailure(obj);
                    MainActivity activity = ((SettingsScreen) this.target).activity;
                    // launch returns at once, so this job completes without waiting for the
                    // ActivityJob.
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityJob(activity, null, 7));
                    return unit;
                }
                case 5: {
                    ResultKt.throwOnFailure(obj);
                    PairingConfig pairingConfig = ((AddPlaylistView) this.target).pairing;
                    Request.Builder builder = new Request.Builder();
                    String baseUrl = pairingConfig.baseUrl;
                    // POSTs an empty JSON object to baseUrl + "/new", with the pair code in the
                    // X-Key header.
                    builder.url(baseUrl + "/new");
                    builder.header("X-Key", pairingConfig.pairCode);
                    builder.method("POST", RequestBody.create("{}", PairingConfig.JSON_TYPE));
                    Request request = builder.build();
                    OkHttpClient primary = Services.primaryValue();
                    Response res2 = primary.newCall(request).execute();
                    Session session;
                    try {
                        if (!res2.isSuccessful()) {
                            StringBuilder sq = new StringBuilder("pairing server said HTTP ");
                            sq.append(res2.code());
                            throw new IOException(sq.toString());
                        }
                        JSONObject jSONObject = new JSONObject(res2.body().string());
                        // getString throws when code or token is missing; the catch still closes
                        // the response.
                        String str = jSONObject.getString("code");
                        String string = jSONObject.getString("token");
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(baseUrl);
                        sb2.append("/");
                        sb2.append(str);
                        // The session URL is baseUrl + "/" + code, so code 4821 gives
                        // baseUrl/4821.
                        String sb3 = sb2.toString();
                        // The expiry is an absolute time, now plus expires times 1000 ms; when
                        // expires is absent it defaults to 900 s, which puts the expiry 15 minutes
                        // from now.
                        long currentTimeMillis = System.currentTimeMillis();
                        // "expires" is given in seconds
                        session = new Session(jSONObject.optLong("expires", 900L) * 1000 + currentTimeMillis, str, string, sb3);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(res2, th);
                        throw th;
                    }
                    res2.close();
                    return session;
                }
                default:
                    ResultKt.throwOnFailure(obj);
                    // Returns whatever the action returns.
                    return ((TrackOption) this.target).action.invoke();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
