package app.sync;

import android.content.Context;

import app.catalog.CatalogIndex;
import app.catalog.ChannelDao;
import app.catalog.ChannelItem;
import app.catalog.ChannelRecord;
import app.catalog.Stats;
import app.net.Services;
import app.network.AppSettings;
import app.network.Mapper;
import app.player2.LivePlayer;
import app.player2.VariantComparator;
import app.player2.VariantScorer;
import app.storage.LocalStore;
import app.storage.RowMapper;
import app.xtream.Account;
import app.xtream.RankingComparator;
import com.jaltavio.app.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Job with three bodies chosen by kind. Kind 0 downloads an update file, kind 1 ranks a channel's
 * streams, and any other kind looks up a channel record. The four fields hold each body's inputs,
 * and their types depend on kind.
 */
public final class AppJob extends k3.i_2 implements q3.p_2 {
    // selects which of the merged job bodies runs
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Used for kinds 0 and 1. The field order here is the same order that a() casts them back in.
     */
    public AppJob(Object first, Object second, Object third, Object fourth, i3.c_2 continuation, int kind) {
        super(continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Kind 2 only. The key goes into second and the name into first, so the parameter order is the
     * reverse of the field order.
     */
    public AppJob(String key, String name, MainActivity activity, Account account, i3.c_2 continuation) {
        super(continuation);
        this.kind = 2;
        this.second = key;
        this.first = name;
        this.third = activity;
        this.fourth = account;
    }

    @Override
    public final i3.c_2 a(i3.c_2 completion, Object value) {
        switch (this.kind) {
            case 0:
                return new AppJob((Context) this.first, (String) this.second, (UpdateInfo) this.third, (Mapper) this.fourth, completion, 0);
            case 1:
                return new AppJob((ChannelDao) this.first, (ChannelRecord) this.second, (LivePlayer) this.third, (Account) this.fourth, completion, 1);
            default:
                return new AppJob((String) this.second, (String) this.first, (MainActivity) this.third, (Account) this.fourth, completion);
        }
    }

    @Override
    public final Object g(Object scope, Object continuation) {
        i3.c_2 completion = (i3.c_2) continuation;
        switch (this.kind) {
            case 0:
                return ((AppJob) a(completion, scope)).j(e3.g_2.a);
            case 1:
                return ((AppJob) a(completion, scope)).j(e3.g_2.a);
            default:
                return ((AppJob) a(completion, scope)).j(e3.g_2.a);
        }
    }

    @Override
    public final Object j(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    UpdateInfo info = (UpdateInfo) this.third;
                    p.h.W(obj);
                    Context context = (Context) this.first;
                    // The update file sits under the cache folder and is named from the package
                    // name and version. For example, version 2.1 of any other package gives
                    // "StreamApp-2.1.apk".
                    File upgradeDir = new File(context.getCacheDir(), "updates");
                    upgradeDir.mkdirs();
                    String packageName = (String) this.second;
                    String name = (packageName.equals("com.example.partner") ? "PartnerApp" : "StreamApp") + "-" + info.version + ".apk";
                    File[] listFiles = upgradeDir.listFiles();
                    if (listFiles != null) {
                        // clear out other files left in the updates folder
                        for (File file : listFiles) {
                            if (!v3.q_2.a0(file.getName(), name, false)) {
                                file.delete();
                            }
                        }
                    }
                    File apkFile = new File(upgradeDir, name);
                    // A file already in place is reused only if it still passes the checks, which
                    // saves downloading it again.
                    if (apkFile.exists() && SupportHelper.verifyApk(context, apkFile, info, packageName)) {
                        return apkFile;
                    }
                    // Data goes to a separate ".part" file and is renamed only after the copy
                    // finishes. This keeps the final name, which the reuse check looks at, free of
                    // half-written data.
                    File downloadedPartFile = new File(upgradeDir, a0.t_2.i(apkFile.getName(), ".part"));
                    f4.y_2 okHttpClient = (f4.y_2) Services.secondaryLazy.a();
                    f4.a0_2 builder = new f4.a0_2();
                    builder.g(info.url);
                    d0.m_2 request = new d0.m_2(builder);
                    f4.e0_2 res = new j4.p_2(okHttpClient, request).e();
                    f4.g0_2 body = res.n;
                    Mapper progress = (Mapper) this.fourth;
                    try {
                        // A non-success response ends the job with the status code in the message.
                        if (!res.w) {
                            throw new IOException("download: HTTP " + res.k);
                        }
                        long total = body.g();
                        InputStream source = body.a();
                        try {
                            FileOutputStream sink = new FileOutputStream(downloadedPartFile);
                            try {
                                byte[] buf = new byte[65536];
                                int lastPct = -1;
                                long done = 0L;
                                while (true) {
                                    int read = source.read(buf);
                                    if (read < 0) {
                                        break;
                                    }
                                    sink.write(buf, 0, read);
                                    done += (long) read;
                                    // A total of zero or less turns off progress reporting, but
                                    // the download still runs.
                                    if (total > 0L) {
                                        // The product is computed as a long, so large files don't
                                        // overflow. For example, 3,276,800 of 6,553,600 bytes
                                        // gives 50.
                                        int pct = (int) (100 * done / total);
                                        // report only when the percentage changes
                                        if (pct != lastPct) {
                                            Integer valueOf = pct;
                                            progress.a(valueOf);
                                            lastPct = pct;
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                q4.g_2.g(sink, th);
                                throw th;
                            }
                            sink.close();
                        } catch (Throwable th) {
                            q4.g_2.g(source, th);
                            throw th;
                        }
                        source.close();
                    } catch (Throwable th) {
                        q4.g_2.g(res, th);
                        throw th;
                    }
                    res.close();
                    // The renamed file is checked again. A file that fails is deleted so the next
                    // run downloads it rather than reusing it.
                    downloadedPartFile.renameTo(apkFile);
                    if (!SupportHelper.verifyApk(context, apkFile, info, packageName)) {
                        apkFile.delete();
                        throw new SecurityException("The downloaded update didn't pass its checks, so it wasn't installed.");
                    }
                    return apkFile;
                }
                case 1: {
                    p.h.W(obj);
                    ChannelDao channelDao = (ChannelDao) this.first;
                    ChannelRecord channel = (ChannelRecord) this.second;
                    long channelId = channel.id;
                    // Streams come back in their stored sort order, and that order is the input to
                    // the ranking.
                    ArrayList list = channelDao.db.query("SELECT stream_id, display, quality, backup, sort FROM stream WHERE channel_id = ? ORDER BY sort",
                            new Object[]{channelId >= 0L ? channelId & 0xffffffffL : channelId}, new Mapper(4));
                    LivePlayer livePlayer = (LivePlayer) this.third;
                    Account account = (Account) this.fourth;
                    boolean storedUrls = account.hasStoredUrls();
                    long accountId = account.id;
                    Map empty = f3.t_2.h;
                    Map urlsById;
                    // The map holds only streams that have a stored URL. A missing URL or a failed
                    // lookup just leaves that stream out. Accounts without stored URLs get an
                    // empty map.
                    if (storedUrls) {
                        ArrayList pairs = new ArrayList<>();
                        int size = list.size();
                        int i = 0;
                        while (i < size) {
                            ChannelItem item = (ChannelItem) list.get(i);
                            i++;
                            String url = null;
                            try {
                                url = channelDao.db.queryString("SELECT url FROM stream_url WHERE stream_id = ?", new Object[]{item.streamId});
                            } catch (Exception e) {
                            }
                            e3.a_2 pair;
                            if (url != null) {
                                pair = new e3.a_2(Long.valueOf(item.streamId), url);
                            } else {
                                pair = null;
                            }
                            if (pair != null) {
                                pairs.add(pair);
                            }
                        }
                        urlsById = f3.y_2.l0(pairs);
                    } else {
                        urlsById = empty;
                    }
                    livePlayer.playlistUrls = urlsById;
                    LocalStore store = AppSettings.store();
                    ArrayList keyList = new ArrayList<>(f3.m_2.h0(list, 10));
                    int size = list.size();
                    int i = 0;
                    while (i < size) {
                        ChannelItem item = (ChannelItem) list.get(i);
                        i++;
                        keyList.add(Long.valueOf(item.streamId));
                    }
                    Map healthById;
                    // Without any streams the health query is skipped, so no query is built with
                    // an empty IN list.
                    if (keyList.isEmpty()) {
                        healthById = empty;
                    } else {
                        String ids = f3.k_2.t0(keyList, ",", null, 62);
                        healthById = f3.y_2.l0(store.db.query(a0.t_2.j("SELECT stream_id, ok, fail, last_fail, avg_start_ms, freeze, codec, relaxed, way FROM health WHERE account_id=? AND stream_id IN (",
                                ids, ")"), new Object[]{accountId}, new RowMapper(0)));
                    }
                    Long preferredId;
                    // The preferred link and the format stats only matter when there is a choice.
                    // With one stream or none, they stay null and empty.
                    if (list.size() > 1) {
                        LocalStore preferredStore = AppSettings.store();
                        preferredId = preferredStore.db.queryLong("SELECT stream_id FROM preferred_link WHERE account_id=? AND fav_key=?",
                                new Object[]{accountId, channel.favKey});
                    } else {
                        preferredId = null;
                    }
                    Map formatStats = list.size() > 1
                            ? f3.y_2.l0(AppSettings.store().db
                            .query("SELECT key, ok, freeze FROM format_stat WHERE account_id=?",
                            new Object[]{Long.valueOf(accountId)}, new Mapper(14))) : empty;
                    boolean adult = (Boolean) AppSettings.adultLazy.a();
                    VariantScorer scorer = new VariantScorer(new Stats(adult));
                    String startQuality = AppSettings.settings().prefs.getString("start_quality", "best");
                    // A missing or null setting falls back to "best".
                    String quality = startQuality == null ? "best" : startQuality;
                    // One timestamp is taken from the scorer's clock so that every comparison
                    // during the sort uses the same "now".
                    long now = ((Number) scorer.clock.b()).longValue();
                    VariantComparator comparator = new VariantComparator(scorer, healthById, now, preferredId, formatStats, quality);
                    List sorted = f3.k_2.x0(list, new RankingComparator(1, comparator));
                    Map ways = f3.y_2.l0(AppSettings.store().db
                            .query("SELECT key, way FROM format_stat WHERE account_id=? AND way >= 0", new Object[]{accountId},
                            new Mapper(29)));
                    // Returns the ranked streams together with the health map and the way map,
                    // which is limited to ways of 0 or more.
                    return new e3.e_2(sorted, healthById, ways);
                }
                default: {
                    MainActivity activity = (MainActivity) this.third;
                    p.h.W(obj);
                    String key = (String) this.second;
                    // The key is tried first. The lookup by name within the account is used only
                    // when there is no key or the key finds nothing.
                    if (key != null) {
                        CatalogIndex index = activity.catalogIndex;
                        ChannelRecord byKey;
                        if (index != null) {
                            byKey = index.lookup(key);
                        } else {
                            byKey = null;
                        }
                        if (byKey != null) {
                            return byKey;
                        }
                    }
                    String name = (String) this.first;
                    if (name != null) {
                        Account account = (Account) this.fourth;
                        CatalogIndex index = activity.catalogIndex;
                        if (index != null) {
                            return index.lookupInAccount(account.id, name);
                        }
                    }
                    // Null when neither lookup finds a record or the catalog index isn't loaded.
                    return null;
                }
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
