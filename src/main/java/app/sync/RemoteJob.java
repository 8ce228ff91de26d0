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

/**
 * Job with seven bodies chosen by kind. The type of target depends on kind, and a() casts it back
 * to that type.
 */
public final class RemoteJob extends k3.i_2 implements q3.p_2 {
    // selects which of the merged job bodies runs
    public final int kind;
    public final Object target;

    public RemoteJob(Object target, i3.c_2 continuation, int kind) {
        super(continuation);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final i3.c_2 a(i3.c_2 completion, Object value) {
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
    public final Object g(Object scope, Object continuation) {
        i3.c_2 completion = (i3.c_2) continuation;
        switch (this.kind) {
            case 0:
                return ((RemoteJob) a(completion, scope)).j(e3.g_2.a);
            case 1: {
                RemoteJob job = (RemoteJob) a(completion, scope);
                e3.g_2 unit = e3.g_2.a;
                job.j(unit);
                return unit;
            }
            case 2:
                return ((RemoteJob) a(completion, scope)).j(e3.g_2.a);
            case 3: {
                RemoteJob job = (RemoteJob) a(completion, scope);
                e3.g_2 unit = e3.g_2.a;
                job.j(unit);
                return unit;
            }
            case 4: {
                RemoteJob job = (RemoteJob) a(completion, scope);
                e3.g_2 unit = e3.g_2.a;
                job.j(unit);
                return unit;
            }
            case 5:
                return ((RemoteJob) a(completion, scope)).j(e3.g_2.a);
            default:
                return ((RemoteJob) a(completion, scope)).j(e3.g_2.a);
        }
    }

    @Override
    public final Object j(Object obj) {
        try {
            e3.g_2 unit = e3.g_2.a;
            switch (this.kind) {
                case 0: {
                    p.h.W(obj);
                    f4.a0_2 builder = new f4.a0_2();
                    String url = (String) this.target;
                    builder.g(url);
                    // Asks caches along the way not to serve a stored copy, so an older update
                    // manifest isn't used.
                    builder.b("Cache-Control", "no-cache");
                    d0.m_2 request = new d0.m_2(builder);
                    f4.y_2 primary = Services.primaryValue();
                    f4.e0_2 res = new j4.p_2(primary, request).e();
                    UpdateInfo parseUpdateJson;
                    try {
                        if (!res.w) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(v3.j_2.t0(url));
                            sb.append(": HTTP ");
                            sb.append(res.k);
                            throw new IOException(sb.toString());
                        }
                        // The body is parsed with the URL it came from. The response is closed on
                        // both the success and the failure path.
                        parseUpdateJson = SupportHelper.parseUpdateJson(res.n.n(), url);
                    } catch (Throwable th) {
                        q4.g_2.g(res, th);
                        throw th;
                    }
                    res.close();
                    return parseUpdateJson;
                }
                case 1:
                    p.h.W(obj);
                    ((WatchlistProgressTask) this.target).run();
                    return unit;
                case 2: {
                    p.h.W(obj);
                    // All groups with their channel counts, ordered by sort and then by id so that
                    // groups with equal sort values keep a stable order.
                    ArrayList all = AppSettings.store().db.query("SELECT g.id, g.name, (SELECT COUNT(*) FROM my_group_channel c WHERE c.group_id = g.id) FROM my_group g ORDER BY g.sort, g.id",
                            new Object[0], new Mapper(16));
                    LocalStore store = AppSettings.store();
                    ChannelRecord channel = (ChannelRecord) this.target;
                    // groups that already contain this channel
                    HashSet in = f3.k_2.A0(store.db.query("SELECT group_id FROM my_group_channel WHERE account_id=? AND fav_key=?",
                            new Object[]{channel.accountId, channel.favKey}, new Mapper(27)));
                    // The caller gets every group together with the set of group ids that hold
                    // this channel.
                    return new e3.a_2(all, in);
                }
                case 3: {
                    p.h.W(obj);
                    LocalStore store = AppSettings.store();
                    long groupId = ((GroupRecord) this.target).id;
                    // Deletion runs inside one transaction.
                    store.db.runInTransaction(new RowDeleter(2, groupId, store));
                    return unit;
                }
                case 4: {
                    p.h.W(obj);
                    MainActivity activity = ((SettingsScreen) this.target).activity;
                    // Returns unit right after handing the job to the activity's scope.
                    x3.x_2.l(activity.scope, null, new ActivityJob(activity, null, 7), 3);
                    return unit;
                }
                case 5: {
                    p.h.W(obj);
                    PairingConfig pairingConfig = ((AddPlaylistView) this.target).pairing;
                    f4.a0_2 builder = new f4.a0_2();
                    String baseUrl = pairingConfig.baseUrl;
                    builder.g(baseUrl + "/new");
                    builder.b("X-Key", pairingConfig.pairCode);
                    // Opens a pairing session by posting an empty JSON object, with the pairing
                    // code in the X-Key header.
                    builder.e("POST", f4.b_2.e("{}", PairingConfig.JSON_TYPE));
                    d0.m_2 request = new d0.m_2(builder);
                    f4.y_2 primary = Services.primaryValue();
                    f4.e0_2 res2 = new j4.p_2(primary, request).e();
                    Session session;
                    try {
                        if (!res2.w) {
                            StringBuilder sq = new StringBuilder("pairing server said HTTP ");
                            sq.append(res2.k);
                            throw new IOException(sq.toString());
                        }
                        JSONObject jSONObject = new JSONObject(res2.n.n());
                        // The reply must contain "code" and "token"; getString throws if either is
                        // missing.
                        String str = jSONObject.getString("code");
                        String string = jSONObject.getString("token");
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(baseUrl);
                        sb2.append("/");
                        sb2.append(str);
                        String sb3 = sb2.toString();
                        long currentTimeMillis = System.currentTimeMillis();
                        // "expires" is given in seconds
                        session = new Session(jSONObject.optLong("expires", 900L) * 1000 + currentTimeMillis, str, string, sb3);
                    } catch (Throwable th) {
                        q4.g_2.g(res2, th);
                        throw th;
                    }
                    res2.close();
                    return session;
                }
                default:
                    p.h.W(obj);
                    return ((TrackOption) this.target).action.b();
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
