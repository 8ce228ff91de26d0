/*
 * Runs one of three blocking background jobs, chosen by kind, as a coroutine body that never
 * suspends. Kind 0 downloads an update APK into the cache's updates folder, reports percent
 * progress, and verifies the file before and after the download. Kind 1 loads a channel's streams,
 * attaches stored URLs to the player, and ranks the streams by health, preferred link, format
 * stats and start quality. Kind 2 finds a channel record by key, then by name within an account.
 * create copies the four captured values into a fresh instance for a completion, and invoke runs
 * that copy with Unit.
 */
package app.sync;

import android.content.Context;

import app.catalog.CatalogIndex;
import app.catalog.ChannelDao;
import app.catalog.ChannelItem;
import app.catalog.ChannelRecord;
import app.catalog.VariantStats;
import app.net.Services;
import app.network.AppSettings;
import app.network.Mapper;
import app.player2.LivePlayer;
import app.player2.VariantComparator;
import app.player2.VariantScorer;
import app.storage.LocalStore;
import app.storage.MappingFunction;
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

import app.stream.Strings;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class AppJob extends SuspendLambda implements Function2<Object, Object, Object> {
    // selects which of the merged job bodies runs
    public final int kind;
    /**
     * Captured arguments whose types depend on kind. For 0 they are a Context, package name,
     * UpdateInfo and progress callback; for 1 a ChannelDao, ChannelRecord, LivePlayer and Account;
     * for 2 the name, key, MainActivity and Account.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Arity 2 matches Function2; create uses this constructor to rebuild kinds 0 and 1.
     */
    public AppJob(Object first, Object second, Object third, Object fourth, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Builds kind 2, storing the key in second and the name in first, the reverse of the parameter
     * order.
     */
    public AppJob(String key, String name, MainActivity activity, Account account, Continuation continuation) {
        super(2, continuation);
        this.kind = 2;
        this.second = key;
        this.first = name;
        this.third = activity;
        this.fourth = account;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        switch (this.kind) {
            case 0:
                return new AppJob((Context) this.first, (String) this.second, (UpdateInfo) this.third, (Function1) this.fourth, completion, 0);
            case 1:
                return new AppJob((ChannelDao) this.first, (ChannelRecord) this.second, (LivePlayer) this.third, (Account) this.fourth, completion, 1);
            default:
                // Passes second as the key and first as the name, so the swapped storage of the
                // kind 2 constructor carries over unchanged.
                return new AppJob((String) this.second, (String) this.first, (MainActivity) this.third, (Account) this.fourth, completion);
        }
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        Continuation completion = (Continuation) continuation;
        switch (this.kind) {
            case 0:
                // Each branch starts a fresh copy bound to the given completion; Unit is a success
                // value, so throwOnFailure lets it through.
                return ((AppJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((AppJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((AppJob) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            switch (this.kind) {
                case 0: {
                    UpdateInfo info = (UpdateInfo) this.third;
                    // Rethrows if the value handed in is a failure result; from invoke it is Unit.
                    ResultKt.throwOnFailure(obj);
                    Context context = (Context) this.first;
                    File upgradeDir = new File(context.getCacheDir(), "updates");
                    // mkdirs returns false when the folder already exists, which does no harm
                    // here.
                    upgradeDir.mkdirs();
                    String packageName = (String) this.second;
                    // The prefix depends on whether the package name equals one fixed id; with
                    // versionName 2.3 the name is the prefix followed by "-2.3.apk".
                    String name = (packageName.equals("com.example.partner") ? "PartnerApp" : "StreamApp") + "-" + info.versionName + ".apk";
                    File[] listFiles = upgradeDir.listFiles();
                    if (listFiles != null) {
                        // clear out other files left in the updates folder
                        for (File file : listFiles) {
                            // Names that start with the target name are kept, so the current APK
                            // and its .part file survive while files for other versions are
                            // deleted; the match is case-sensitive.
                            if (!StringsKt.startsWith(file.getName(), name, false)) {
                                file.delete();
                            }
                        }
                    }
                    File apkFile = new File(upgradeDir, name);
                    // An APK that is already present and passes verification is returned at once,
                    // skipping the download.
                    if (apkFile.exists() && SupportHelper.verifyApk(context, apkFile, info, packageName)) {
                        return apkFile;
                    }
                    // Bytes go to a .part file first, so the final name appears only after a full
                    // download.
                    File downloadedPartFile = new File(upgradeDir, Strings.concat(apkFile.getName(), ".part"));
                    OkHttpClient okHttpClient = (OkHttpClient) Services.secondaryLazy.getValue();
                    Request.Builder builder = new Request.Builder();
                    builder.url(info.apkUrl);
                    Request request = builder.build();
                    // execute blocks the calling thread until the response headers arrive.
                    Response res = okHttpClient.newCall(request).execute();
                    ResponseBody body = res.body();
                    Function1 progress = (Function1) this.fourth;
                    try {
                        if (!res.isSuccessful()) {
                            throw new IOException("download: HTTP " + res.code());
                        }
                        // contentLength is -1 when the server sends no length; total is then not
                        // positive, and no progress is reported.
                        long total = body.contentLength();
                        InputStream source = body.byteStream();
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
                                    if (total > 0L) {
                                        // The percentage is computed as a long before the int
                                        // cast. For example, 32768 of 65536 bytes gives 50; one 64
                                        // KiB read can jump several percent.
                                        int pct = (int) (100 * done / total);
                                        // report only when the percentage changes
                                        if (pct != lastPct) {
                                            Integer valueOf = pct;
                                            progress.invoke(valueOf);
                                            lastPct = pct;
                                        }
                                    }
                                }
                            } catch (Throwable th) {
                                // Closes the stream with the error attached, then rethrows; the
                                // source and response below follow the same pattern, so each one
                                // closes on both paths.
                                CloseableKt.closeFinally(sink, th);
                                throw th;
                            }
                            sink.close();
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(source, th);
                            throw th;
                        }
                        source.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(res, th);
                        throw th;
                    }
                    res.close();
                    // Moves the finished download to the final name, then verifies it again.
                    downloadedPartFile.renameTo(apkFile);
                    // A failed check removes the file, so a later run downloads it afresh instead
                    // of reusing it.
                    if (!SupportHelper.verifyApk(context, apkFile, info, packageName)) {
                        apkFile.delete();
                        throw new SecurityException("The downloaded update didn't pass its checks, so it wasn't installed.");
                    }
                    return apkFile;
                }
                case 1: {
                    ResultKt.throwOnFailure(obj);
                    ChannelDao channelDao = (ChannelDao) this.first;
                    ChannelRecord channel = (ChannelRecord) this.second;
                    long channelId = channel.id;
                    // Mapper(4) turns each row into a ChannelItem, in sort order. A non-negative
                    // id is bound as its low 32 bits, so 4294967301 becomes 5; a negative id is
                    // bound unchanged.
                    ArrayList list = channelDao.database.queryList("SELECT stream_id, display, quality, backup, sort FROM stream WHERE channel_id = ? ORDER BY sort",
                            new Object[]{channelId >= 0L ? channelId & 0xffffffffL : channelId}, new Mapper(4));
                    LivePlayer livePlayer = (LivePlayer) this.third;
                    Account account = (Account) this.fourth;
                    // Per-stream URLs are loaded only when the account has stored URLs; otherwise
                    // the player gets an empty map.
                    boolean storedUrls = account.hasStoredUrls();
                    long accountId = account.id;
                    Map empty = MapsKt.emptyMap();
                    Map urlsById;
                    if (storedUrls) {
                        ArrayList pairs = new ArrayList<>();
                        int size = list.size();
                        int i = 0;
                        while (i < size) {
                            ChannelItem item = (ChannelItem) list.get(i);
                            i++;
                            String url = null;
                            try {
                                // A failed lookup is ignored and, like a null result, leaves that
                                // stream out of the map.
                                url = channelDao.database.queryString("SELECT url FROM stream_url WHERE stream_id = ?", new Object[]{item.streamId});
                            } catch (Exception e) {
                            }
                            Pair pair;
                            if (url != null) {
                                pair = new Pair(Long.valueOf(item.streamId), url);
                            } else {
                                pair = null;
                            }
                            if (pair != null) {
                                pairs.add(pair);
                            }
                        }
                        urlsById = MapsKt.toMap(pairs);
                    } else {
                        urlsById = empty;
                    }
                    // The player's URL map is replaced before ranking begins.
                    livePlayer.playlistUrls = urlsById;
                    LocalStore store = AppSettings.localStore();
                    // Collects the stream ids, in sort order, for the health query's IN list.
                    ArrayList keyList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
                    int size = list.size();
                    int i = 0;
                    while (i < size) {
                        ChannelItem item = (ChannelItem) list.get(i);
                        i++;
                        keyList.add(Long.valueOf(item.streamId));
                    }
                    Map healthById;
                    // With no streams the health query is skipped and an empty map is used.
                    if (keyList.isEmpty()) {
                        healthById = empty;
                    } else {
                        // The ids are joined with commas and no limit, so 7, 9 and 12 give
                        // "7,9,12"; each id is a long taken from the stream rows.
                        String ids = CollectionsKt.joinToString(keyList, ",", "", "", -1, "...", null);
                        healthById = MapsKt.toMap(store.db.queryList(Strings.concat("SELECT stream_id, ok, fail, last_fail, avg_start_ms, freeze, codec, relaxed, way FROM health WHERE account_id=? AND stream_id IN (",
                                ids, ")"), new Object[]{accountId}, new MappingFunction(0)));
                    }
                    Long preferredId;
                    // A preferred link and format stats only matter when there are two or more
                    // streams to order; with one stream they stay null and empty.
                    if (list.size() > 1) {
                        LocalStore preferredStore = AppSettings.localStore();
                        preferredId = preferredStore.db.queryLong("SELECT stream_id FROM preferred_link WHERE account_id=? AND fav_key=?",
                                new Object[]{accountId, channel.favKey});
                    } else {
                        preferredId = null;
                    }
                    Map formatStats = list.size() > 1
                            ? MapsKt.toMap(AppSettings.localStore().db
                            .queryList("SELECT key, ok, freeze FROM format_stat WHERE account_id=?",
                            new Object[]{Long.valueOf(accountId)}, new Mapper(14))) : empty;
                    boolean adult = (Boolean) AppSettings.adultLazy.getValue();
                    VariantScorer scorer = new VariantScorer(new VariantStats(adult));
                    // Falls back to "best" both when the preference is absent and when it is
                    // stored as null.
                    String startQuality = AppSettings.settings().prefs.getString("start_quality", "best");
                    String quality = startQuality == null ? "best" : startQuality;
                    // The scorer's clock is read once, so every comparison during the sort uses
                    // the same instant.
                    long now = ((Number) scorer.clock.invoke()).longValue();
                    VariantComparator comparator = new VariantComparator(scorer, healthById, now, preferredId, formatStats, quality);
                    // sortedWith returns a new, stable-sorted list, so streams that rank equal
                    // keep their sort column order.
                    List sorted = CollectionsKt.sortedWith(list, new RankingComparator(1, comparator));
                    // Unlike the format stats above, this map is loaded whatever the stream count,
                    // and keeps only rows whose way is zero or more.
                    Map ways = MapsKt.toMap(AppSettings.localStore().db
                            .queryList("SELECT key, way FROM format_stat WHERE account_id=? AND way >= 0", new Object[]{accountId},
                            new Mapper(29)));
                    // Returns the ranked streams, the health map and the way map together.
                    return new Triple(sorted, healthById, ways);
                }
                default: {
                    MainActivity activity = (MainActivity) this.third;
                    ResultKt.throwOnFailure(obj);
                    String key = (String) this.second;
                    // A null key, a missing catalog or no match all fall through to the name
                    // lookup.
                    if (key != null) {
                        CatalogIndex index = activity.catalog;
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
                        CatalogIndex index = activity.catalog;
                        if (index != null) {
                            // The name lookup is limited to the given account's id; a null result
                            // is returned as is.
                            return index.lookupInAccount(account.id, name);
                        }
                    }
                    // Reached when neither key nor name gives a lookup, including when the catalog
                    // is null.
                    return null;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows anything, checked or not, without wrapping, because invokeSuspend declares
            // no checked exceptions.
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
