/*
 * Runs one of several jobs, chosen by an integer task id, as a coroutine body with two captured
 * inputs. A caller builds an instance with the inputs and the id; invoke then makes a fresh copy
 * bound to the coroutine's continuation through create and runs invokeSuspend. invokeSuspend casts
 * first and second to the types that id expects and returns that job's result. The jobs cover
 * network checks and polls, licence activation, local database writes and queries, programme-guide
 * lookups, home-screen row building and playlist import. A throwable that escapes a job leaves
 * invokeSuspend unchanged, so callers see the original exception type.
 */
package app.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import app.catalog.CatalogIndex;
import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.epg.EpgStore;
import app.guide.AddPlaylistView;
import app.guide.FavoritesLoader;
import app.guide.HomeScreen;
import app.guide.NewReleasesAction;
import app.network.AppSettings;
import app.player2.PlaybackAttempt;
import app.storage.Database;
import app.storage.GroupRecord;
import app.storage.LocalStore;
import app.storage.MappingFunction;
import app.storage.WatchlistProgressTask;
import app.storage.ContentTask;
import app.storage.WatchlistEntry;
import app.storage.WriteTask;
import app.storage.HealthFailureRecorder;
import com.jaltavio.app.ui.MainActivity;
import app.xtream.Account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Each run works on a new instance made by create with the same id and inputs; the three fields
 * are final and set once in either constructor.
 */
public final class TaskContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the job in create, invoke and invokeSuspend; create maps any id outside 0 to 15 to
     * 16, which invokeSuspend handles in its default branch.
     */
    public final int taskId;
    /**
     * First captured input; its type depends on taskId, for example an OkHttpClient for job 0 or a
     * LicenceManager for jobs 1 and 15.
     */
    public final Object first;
    /**
     * Second captured input, cast per job in invokeSuspend; for job 4 it is a function from an
     * account id to that account's EpgStore, or null.
     */
    public final Object second;

    /**
     * Stores the inputs in the order given; Java overload resolution picks this constructor unless
     * the first argument is statically a String.
     */
    public TaskContinuation(Object first, Object second, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a new instance with the same id and inputs, bound to the given continuation; value is
     * not used. Each branch casts the inputs to the types its job expects, so a wrong input type
     * fails here with ClassCastException before the job starts.
     */
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.taskId) {
            case 0:
                return new TaskContinuation((OkHttpClient) this.first, (String) this.second, continuation, 0);
            case 1:
                // The String argument comes first here, which selects the String-first
                // constructor, so the key text still lands in second, where job 1 reads it.
                return new TaskContinuation((String) this.second, (LicenceManager) this.first, continuation, 1);
            case 2:
                return new TaskContinuation((Account) this.first, (PlaybackAttempt) this.second, continuation, 2);
            case 3:
                return new TaskContinuation((Account) this.first, (ArrayList) this.second, continuation, 3);
            case 4:
                return new TaskContinuation((List) this.first, (Function1) this.second, continuation, 4);
            case 5:
                return new TaskContinuation((HomeScreen) this.first, (ArrayList) this.second, continuation, 5);
            case 6:
                return new TaskContinuation((Account) this.first, (String) this.second, continuation, 6);
            case 7:
                return new TaskContinuation((EpgStore) this.first, (String) this.second, continuation, 7);
            case 8:
                return new TaskContinuation((MainActivity) this.first, (Intent) this.second, continuation, 8);
            case 9:
                return new TaskContinuation((GroupRecord) this.first, (String) this.second, continuation, 9);
            case 10:
                // Same arrangement as job 1: the group name is passed first but stored in second,
                // and the channel, which may be null, is stored in first.
                return new TaskContinuation((String) this.second, (ChannelRecord) this.first, continuation, 10);
            case 11:
                return new TaskContinuation((MainActivity) this.first, (ChannelRecord) this.second, continuation, 11);
            case 12:
                return new TaskContinuation((MainActivity) this.first, (CatalogIndex) this.second, continuation, 12);
            case 13:
                return new TaskContinuation((EpgStore) this.first, (ChannelRecord) this.second, continuation, 13);
            case 14:
                return new TaskContinuation((List) this.first, (MainActivity) this.second, continuation, 14);
            case 15:
                return new TaskContinuation((LicenceManager) this.first, (BuySession) this.second, continuation, 15);
            default:
                // Any id not matched above becomes 16, so a copy of an out-of-range instance runs
                // the pairing poll.
                return new TaskContinuation((AddPlaylistView) this.first, (Session) this.second, continuation, 16);
        }
    }

    /**
     * obj must be the CoroutineScope and obj2 the continuation, otherwise the casts throw. Every
     * branch does the same thing: it creates a fresh copy through create and starts it with Unit,
     * so the result is whatever invokeSuspend returns for this id.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.taskId;
        Continuation continuation = (Continuation) obj2;
        CoroutineScope coroutineScope = (CoroutineScope) obj;
        switch (i) {
            case 0:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 5:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 7:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 8:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 9:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 10:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 11:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 12:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 13:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 14:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            case 15:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((TaskContinuation) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Each branch reads first and second under its own types and returns a boxed result, or
     * Unit.INSTANCE for jobs with nothing to return.
     */
    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        // Checked exceptions are rethrown unchanged, as the caller declares none.
        try {
            switch (this.taskId) {
                // Reachability check: a GET to the URL in second counts as reachable for status
                // 200 to 399, so 204 or 302 give true and 404 or 500 give false. Any exception,
                // such as a malformed URL or a network failure, yields false instead of
                // propagating.
                case 0: {
                    boolean reachable;
                    try {
                        OkHttpClient httpClient = (OkHttpClient) this.first;
                        Request.Builder builder = new Request.Builder();
                        builder.url((String) this.second);
                        Request request = builder.build();
                        Response response = httpClient.newCall(request).execute();
                        // The status is read inside this guard so the response is closed on both
                        // paths: closeFinally on failure, and close after the read on success.
                        try {
                            int code = response.code();
                            reachable = code >= 200 && code < 400;
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(response, t);
                            throw t;
                        }
                        response.close();
                    } catch (Exception unused) {
                        reachable = false;
                    }
                    return reachable;
                }
                // Activates a licence key. Returns null on success, or a message for the user
                // otherwise.
                case 1: {
                    LicenceManager licence = (LicenceManager) this.first;
                    // Trimming and upper-casing happen before the UUID_PATTERN check, so stray
                    // spaces or lower-case letters don't fail the format test, and no network call
                    // is made for text that fails it.
                    String upperCase = StringsKt.trim((String) this.second).toString().toUpperCase(Locale.ROOT);
                    String result;
                    if (!LicenceManager.UUID_PATTERN.matches(upperCase)) {
                        result = "That doesn't look like a licence key (XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX).";
                    } else {
                        try {
                            Pair[] params = new Pair[2];
                            params[0] = new Pair("license_key", upperCase);
                            String instanceName = licence.instanceName;
                            params[1] = new Pair("instance_name", instanceName);
                            // Sends the key and this device's instance name with the activate
                            // action; if the reply's activated flag is not true, its error string
                            // is turned into a message.
                            JSONObject response = licence.postKeyAction("activate", params);
                            if (!response.optBoolean("activated")) {
                                String optString = response.optString("error");
                                result = LicenceManager.errorMessage(optString);
                            } else {
                                // problemWith can still reject an activated reply, and its
                                // non-null message is returned without saving anything.
                                result = licence.problemWith(response);
                                if (result == null) {
                                    JSONObject licenseKey = response.getJSONObject("license_key");
                                    // Saved only after both checks pass: the key, the
                                    // server-issued instance id, a plan label, the check time from
                                    // the clock, and removal of any stored problem, all in one
                                    // editor.
                                    SharedPreferences.Editor editor = licence.prefs.edit().putString("lic_key", upperCase)
                                            .putString("lic_instance", response.getJSONObject("instance").getString("id"));
                                    // The plan label comes from activation_limit, defaulting to 1:
                                    // a limit of 3 gives "3 TVs", while 1, 0 or a missing field
                                    // give "1 TV".
                                    int activationLimit = licenseKey.optInt("activation_limit", 1);
                                    editor.putString("lic_plan", activationLimit <= 1 ? "1 TV" : activationLimit + " TVs")
                                            .putLong("lic_checked", ((Number) licence.clock.invoke()).longValue())
                                            .remove("lic_problem").apply();
                                    Log.i("Licence", "activated (" + licenseKey.optInt("activation_usage") + " of " + licenseKey.optInt("activation_limit") + " TVs)");
                                    // Called only after apply, so the new values are already in
                                    // the in-memory preferences when it runs.
                                    licence.refreshState();
                                    result = null;
                                }
                            }
                        } catch (Exception e) {
                            // Reached for any exception from the request or from reading the
                            // reply, including a missing license_key or instance object, so those
                            // cases also return the connection message.
                            Log.w("Licence", "activate: " + e.getMessage());
                            result = "Couldn't reach the licence server. Check the internet connection and try again.";
                        }
                    }
                    return result;
                }
                // Records a health failure for this playback attempt's variant under the account,
                // stamped with the current time in milliseconds, inside one database transaction.
                case 2: {
                    LocalStore store = AppSettings.localStore();
                    long accountId = ((Account) this.first).id;
                    long targetId = ((PlaybackAttempt) this.second).variant.id;
                    long currentTimeMillis = System.currentTimeMillis();
                    store.db.runInTransaction(new HealthFailureRecorder(store, accountId, targetId, currentTimeMillis, 0));
                    return Unit.INSTANCE;
                }
                // Replaces the account's favourites with the list in second and returns whatever
                // replaceFavourites returns.
                case 3:
                    return AppSettings.localStore().replaceFavourites(((Account) this.first).id, (ArrayList) this.second);
                // Matches channels to programme-guide entries and loads their programmes. Both
                // result arrays are indexed like the channel list: epgIndexes holds -1 and
                // programmes holds null for an unmatched channel. The result is a Triple of the
                // two arrays and the last exception caught, or null.
                case 4: {
                    // Times here are in seconds since the epoch, the unit the programme range
                    // query is given.
                    long now = System.currentTimeMillis() / 1000;
                    List channels = (List) this.first;
                    int size = channels.size();
                    int[] epgIndexes = new int[size];
                    for (int index = 0; index < size; index++) {
                        epgIndexes[index] = -1;
                    }
                    List[] programmes = new List[channels.size()];
                    // Groups channel positions by account id, keeping the order in which accounts
                    // first appear; for channels [A on account 1, B on account 2, C on account 1]
                    // this gives {1: [0, 2], 2: [1]}.
                    IntRange indices = CollectionsKt.getIndices((Collection) channels);
                    LinkedHashMap byAccount = new LinkedHashMap();
                    Iterator iterator = indices.iterator();
                    while (iterator.hasNext()) {
                        Object position = iterator.next();
                        long acc = ((ChannelRecord) channels.get(((Number) position).intValue())).acc;
                        Long key = Long.valueOf(acc);
                        Object group = byAccount.get(key);
                        if (group == null) {
                            group = new ArrayList();
                            byAccount.put(key, group);
                        }
                        ((List) group).add(position);
                    }
                    Exception error = null;
                    for (Object entryObject : byAccount.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        long accountId = ((Number) entry.getKey()).longValue();
                        List group = (List) entry.getValue();
                        // One store per account; an account whose function result is null is
                        // skipped, so its channels stay at -1 with no programmes.
                        EpgStore epg = (EpgStore) ((Function1) this.second).invoke(Long.valueOf(accountId));
                        if (epg != null) {
                            // A failure in one account's group is kept in error and the loop moves
                            // on to the next account. Channels matched before the failure keep
                            // their indexes, and a later failure replaces an earlier one.
                            try {
                                for (Object position : group) {
                                    int channelIndex = ((Number) position).intValue();
                                    Integer found = epg.findChannelId(((ChannelRecord) channels.get(channelIndex)).epgId,
                                            ((ChannelRecord) channels.get(channelIndex)).name);
                                    epgIndexes[channelIndex] = found != null ? found.intValue() : -1;
                                }
                                ArrayList groupIndexes = new ArrayList(CollectionsKt.collectionSizeOrDefault(group, 10));
                                for (Object position : group) {
                                    groupIndexes.add(Integer.valueOf(epgIndexes[((Number) position).intValue()]));
                                }
                                // Only matched channels go into the range query; the HashSet also
                                // drops duplicates when two channels resolve to the same guide
                                // entry.
                                ArrayList knownIndexes = new ArrayList();
                                for (Object epgIndex : groupIndexes) {
                                    if (((Number) epgIndex).intValue() >= 0) {
                                        knownIndexes.add(epgIndex);
                                    }
                                }
                                // Programmes from three days back to eight days ahead.
                                Map byEpgIndex = epg.getProgrammesInRange(new HashSet<Integer>(knownIndexes), now - 259200, now + 691200);
                                for (Object position : group) {
                                    int channelIndex = ((Number) position).intValue();
                                    int epgIndex = epgIndexes[channelIndex];
                                    if (epgIndex >= 0) {
                                        // Channels that share a guide entry receive the same list
                                        // from the map.
                                        programmes[channelIndex] = (List) byEpgIndex.get(Integer.valueOf(epgIndex));
                                    }
                                }
                            } catch (Exception e) {
                                error = e;
                            }
                        }
                    }
                    return new Triple(epgIndexes, programmes, error);
                }
                // Builds the home-screen rows for the accounts in second into one shared list,
                // which is returned. Hidden item keys and the watchlist for each account are
                // loaded once, up front, and handed to the row builders that take them.
                case 5: {
                    HomeScreen homeScreen = (HomeScreen) this.first;
                    ArrayList accountIds = (ArrayList) this.second;
                    List rowKeys = HomeScreen.ROWS;
                    ArrayList rows = new ArrayList();
                    LocalStore store = AppSettings.localStore();
                    long now = System.currentTimeMillis() / 1000;
                    // Presized for the number of accounts, but never below 16 entries.
                    int historyCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(accountIds, 10));
                    LinkedHashMap history = new LinkedHashMap(historyCapacity < 16 ? 16 : historyCapacity);
                    int size = accountIds.size();
                    int index = 0;
                    while (index < size) {
                        Object accountId = accountIds.get(index);
                        index++;
                        history.put(accountId, SupportHelper.getHiddenItemKeys(((Number) accountId).longValue()));
                    }
                    int watchlistCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(accountIds, 10));
                    LinkedHashMap watchlists = new LinkedHashMap(watchlistCapacity >= 16 ? watchlistCapacity : 16);
                    index = 0;
                    while (index < size) {
                        Object accountId = accountIds.get(index);
                        index++;
                        watchlists.put(accountId, store.watchlist(((Number) accountId).longValue()));
                    }
                    // Flattens all watchlists into "accountId/key" strings, so entry key m12 of
                    // account 7 becomes "7/m12", which keeps equal keys from different accounts
                    // apart.
                    ArrayList watchlistKeys = new ArrayList();
                    for (Object entryObject : watchlists.entrySet()) {
                        Map.Entry entry = (Map.Entry) entryObject;
                        long accountId = ((Number) entry.getKey()).longValue();
                        Iterable entries = (List) entry.getValue();
                        ArrayList keys = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
                        for (Object watchlistEntry : entries) {
                            keys.add(accountId + "/" + ((WatchlistEntry) watchlistEntry).key);
                        }
                        CollectionsKt.addAll(watchlistKeys, keys);
                    }
                    HashSet keySet = CollectionsKt.toHashSet(watchlistKeys);
                    // With the VOD feature off, only the recent and sport rows are attempted;
                    // recent also needs the activity's catalog to be loaded.
                    boolean vodEnabled = AppSettings.features().vodEnabled();
                    if (vodEnabled) {
                        // Each row goes through buildRow with its name and a builder that holds
                        // the shared rows list.
                        HomeScreen.buildRow("cw", new StreamTask(accountIds, store, history, rows, 2));
                    }
                    CatalogIndex catalog = homeScreen.activity.catalog;
                    if (catalog != null) {
                        HomeScreen.buildRow("recent", new WatchlistProgressTask(catalog, homeScreen, rows, store, now));
                    }
                    if (vodEnabled) {
                        HomeScreen.buildRow("list", new FavoritesLoader(accountIds, rows, homeScreen, keySet, watchlists, history));
                    }
                    // The sport row has no feature or catalog check and is attempted on every
                    // call.
                    HomeScreen.buildRow("sport", new ContentTask(2, now, homeScreen, rows));
                    if (vodEnabled) {
                        HomeScreen.buildRow("newm", new NewReleasesAction(accountIds, store, rows, homeScreen, keySet, 0));
                    }
                    if (vodEnabled) {
                        HomeScreen.buildRow("news", new NewReleasesAction(accountIds, store, rows, homeScreen, keySet, 1));
                    }
                    return rows;
                }
                // Sets the flag named by second to true for the account in first.
                case 6:
                    AppSettings.localStore().saveFlag(((Account) this.first).id, (String) this.second, true);
                    return Unit.INSTANCE;
                // Searches guide channels with the words of the query. Words come from splitting
                // the trimmed, lower-cased text on single spaces and dropping empty pieces, so "
                // BBC  one " gives ["bbc", "one"]. A query with no words returns an empty list
                // without touching the database.
                case 7: {
                    EpgStore epg = (EpgStore) this.first;
                    String query = (String) this.second;
                    String lowerCase = StringsKt.trim(query).toString().toLowerCase(Locale.ROOT);
                    Iterable words = (Iterable) StringsKt.split(lowerCase, new char[]{' '}, false, 0);
                    ArrayList nonEmptyWords = new ArrayList();
                    for (Object word : words) {
                        if (((String) word).length() > 0) {
                            nonEmptyWords.add(word);
                        }
                    }
                    // Caps the number of terms, and with it the number of LIKE arguments, at four.
                    List terms = CollectionsKt.take(nonEmptyWords, 4);
                    Object result = EmptyList.INSTANCE;
                    if (!terms.isEmpty()) {
                        // Each term becomes one fragment from MappingFunction(3), and the
                        // fragments are joined with AND, so a row must match every term.
                        String where = CollectionsKt.joinToString(terms, " AND ", "", "", -1, "...", new MappingFunction(3));
                        ArrayList args = new ArrayList();
                        for (Object term : terms) {
                            // Each term adds two identical arguments, so two terms give four. The
                            // % wrappers are added after escapeLike, so they act as wildcards for
                            // a substring match.
                            String[] patterns = new String[2];
                            String word = (String) term;
                            patterns[0] = "%" + EpgStore.escapeLike(word) + "%";
                            patterns[1] = "%" + EpgStore.escapeLike(word) + "%";
                            CollectionsKt.addAll(args, (Iterable) ArraysKt.asList(patterns));
                        }
                        Database db = epg.database;
                        // Shortest names come first, using the xid's length when name is null, and
                        // at most 40 rows are returned.
                        String sql = "SELECT DISTINCT xid, name FROM ech WHERE " + where
                                + " ORDER BY length(coalesce(name, xid)) LIMIT 40";
                        String[] argArray = (String[]) args.toArray(new String[0]);
                        result = db.queryList(sql, Arrays.copyOf(argArray, argArray.length), new MappingFunction(4));
                    }
                    return result;
                }
                // Imports playlists from the content URI in the intent. The whole stream is read
                // into memory as UTF-8 text and handed to readPlaylists with the local store and
                // settings. Any exception becomes a FailureReason carrying the exception message,
                // or the class name when the message is null, instead of propagating.
                case 8: {
                    Context context = (MainActivity) this.first;
                    Intent intent = (Intent) this.second;
                    LocalStore store = AppSettings.localStore();
                    SettingsStore prefs = AppSettings.settings();
                    try {
                        ContentResolver contentResolver = context.getContentResolver();
                        Uri data = intent.getData();
                        InputStream openInputStream = contentResolver.openInputStream(data);
                        String str;
                        try {
                            // The buffer starts at the stream's available byte count or 8192,
                            // whichever is larger, and grows as needed, so available only affects
                            // the first allocation.
                            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, openInputStream.available()));
                            ByteStreamsKt.copyTo(openInputStream, buffer, 8192);
                            byte[] bytes = buffer.toByteArray();
                            str = new String(bytes, Charsets.UTF_8);
                        } catch (Throwable t) {
                            // Closes the stream when reading fails, then rethrows to the outer
                            // handler; on success the stream is closed after the copy, before
                            // parsing.
                            CloseableKt.closeFinally(openInputStream, t);
                            throw t;
                        }
                        openInputStream.close();
                        // readPlaylists's result is returned directly, and failures inside it also
                        // reach the catch below.
                        return BackupTransfer.readPlaylists(str, store, prefs);
                    } catch (Exception e) {
                        Log.w("Move", "couldn't read what the old app sent", e);
                        String message = e.getMessage();
                        if (message == null) {
                            message = e.getClass().getSimpleName();
                        }
                        return new FailureReason("Couldn't bring your playlists over (" + message + ").");
                    }
                }
                // Renames the group in first to the text in second; args follows the order of the
                // two placeholders, name then id.
                case 9: {
                    LocalStore store = AppSettings.localStore();
                    Object[] args = new Object[2];
                    long groupId = ((GroupRecord) this.first).id;
                    args[0] = (String) this.second;
                    Database db = store.db;
                    args[1] = groupId;
                    db.execute("UPDATE my_group SET name=? WHERE id=?", args);
                    return Unit.INSTANCE;
                }
                // Creates a group named by second in one transaction, which yields its id. If a
                // channel was given in first, it is then added to the group by account and
                // favourite key in a second transaction, so a failure there leaves the new group
                // in place.
                case 10: {
                    LocalStore store = AppSettings.localStore();
                    String name = (String) this.second;
                    long groupId = ((Number) store.db.runInTransaction(new DispatchTask(store, name, 2))).longValue();
                    ChannelRecord channel = (ChannelRecord) this.first;
                    if (channel != null) {
                        LocalStore channelStore = AppSettings.localStore();
                        long acc = channel.acc;
                        String favKey = channel.favKey;
                        channelStore.db.runInTransaction(new WriteTask(channelStore, groupId, acc, favKey, 1));
                    }
                    return Unit.INSTANCE;
                }
                // Finds a stream with archive days for the channel in second, preferring the
                // highest quality and then the lowest sort value. Returns null when the activity
                // has no catalog or no category resolves for the channel.
                case 11: {
                    Object streamId = null;
                    CatalogIndex catalog = ((MainActivity) this.first).catalog;
                    if (catalog != null) {
                        ChannelRecord channel = (ChannelRecord) this.second;
                        long channelId = channel.id;
                        // The category is looked up by account first, and by channel id only when
                        // that lookup gives null.
                        ChannelDao dao = catalog.findCategory(channel.acc);
                        if (dao == null) {
                            dao = catalog.resolveCategory(channelId);
                        }
                        if (dao != null) {
                            // Non-negative ids are masked to their low 32 bits, so 5 stays 5 while
                            // 4294967301 becomes 5; negative ids pass unchanged.
                            streamId = dao.database.queryLong("SELECT stream_id FROM stream WHERE channel_id = ? AND archive_days > 0 ORDER BY quality DESC, sort LIMIT 1",
                                    channelId >= 0L ? channelId & 0xffffffffL : channelId);
                        }
                    }
                    return streamId;
                }
                // Passes this instance as the continuation, and loadCatalog's result becomes this
                // job's result.
                case 12:
                    return MainActivity.loadCatalog((MainActivity) this.first, (CatalogIndex) this.second, this);
                // Returns the upcoming programmes from now for the channel in second, or an empty
                // list when the channel has no guide match.
                case 13: {
                    EpgStore epg = (EpgStore) this.first;
                    ChannelRecord channel = (ChannelRecord) this.second;
                    Integer epgIndex = epg.findChannelId(channel.epgId, channel.name);
                    return epgIndex != null ? epg.findUpcoming(epgIndex.intValue(), System.currentTimeMillis() / 1000) : EmptyList.INSTANCE;
                }
                // Refreshes each account on the calling thread at priority 10, Android's
                // background level, and restores the previous priority in finally. Reading or
                // setting the priority may fail without stopping the job; if the read fails, 0 is
                // restored.
                case 14: {
                    List<Account> accounts = (List) this.first;
                    MainActivity mainActivity = (MainActivity) this.second;
                    int myTid = android.os.Process.myTid();
                    int previousPriority = 0;
                    try {
                        previousPriority = android.os.Process.getThreadPriority(myTid);
                    } catch (Exception unused) {
                    }
                    try {
                        android.os.Process.setThreadPriority(10);
                    } catch (Exception unused) {
                    }
                    try {
                        for (Account account : accounts) {
                            // A failure for one account is ignored so the remaining accounts are
                            // still refreshed.
                            try {
                                long accountId = account.id;
                                Set refreshing = MainActivity.refreshingAccounts;
                                mainActivity.refreshAccount(accountId);
                            } catch (Exception unused) {
                            }
                        }
                        return Unit.INSTANCE;
                    } finally {
                        try {
                            android.os.Process.setThreadPriority(previousPriority);
                        } catch (Exception unused) {
                        }
                    }
                }
                // Polls the licence server once for a purchase session, using its token. Status
                // 404 or 410 throws BuyCodeExpiredException, and any other status outside 200 to
                // 299 throws IOException. A successful reply returns the key when its state is
                // "key", and null otherwise. Network errors propagate to the caller.
                case 15: {
                    LicenceManager licence = (LicenceManager) this.first;
                    BuySession session = (BuySession) this.second;
                    OkHttpClient httpClient = (OkHttpClient) licence.httpClient.getValue();
                    Request.Builder builder = new Request.Builder();
                    builder.url(licence.getBaseUrl() + "/licence/poll?token=" + session.token);
                    Request request = builder.build();
                    Response response = httpClient.newCall(request).execute();
                    int code = response.code();
                    Object key;
                    try {
                        if (code == 410 || code == 404) {
                            throw new BuyCodeExpiredException("buy code expired");
                        }
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + code);
                        }
                        // Reads the whole body; a body that isn't a JSON object throws from the
                        // JSONObject constructor, and that exception reaches the guard below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        key = Intrinsics.areEqual(jsonObject.optString("state"), "key") ? jsonObject.getString("key") : null;
                    } catch (Throwable t) {
                        // Closes the response on every failure path before rethrowing; on success
                        // it is closed after the key is read.
                        CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                    return key;
                }
                // Polls the pairing server with the session token, on the same pattern as job 15.
                // Status 404 or 410 throws PairingExpiredException, and other unsuccessful
                // statuses throw IOException. A reply whose state is "details" is parsed by
                // readDetails; any other state returns null.
                default: {
                    PairingConfig pairing = ((AddPlaylistView) this.first).pairing;
                    Session session = (Session) this.second;
                    Request.Builder builder = new Request.Builder();
                    builder.url(pairing.baseUrl + "/poll?token=" + session.token);
                    builder.method("GET", null);
                    Request request = builder.build();
                    OkHttpClient httpClient = (OkHttpClient) pairing.client.getValue();
                    Response response = httpClient.newCall(request).execute();
                    int code = response.code();
                    Object details = null;
                    try {
                        if (code == 410 || code == 404) {
                            throw new PairingExpiredException("pairing code expired");
                        }
                        if (!response.isSuccessful()) {
                            throw new IOException("pairing server said HTTP " + code);
                        }
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (Intrinsics.areEqual(jsonObject.optString("state"), "details")) {
                            details = BackupTransfer.readDetails(jsonObject.getJSONObject("details"));
                        }
                    } catch (Throwable t) {
                        // Closes the response on every failure path before rethrowing; on success
                        // it is closed after the details are read.
                        CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    response.close();
                    return details;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only lets the method compile without a return
            // on this path.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Takes the String first but stores it in second; create uses this constructor for jobs 1 and
     * 10, which read their text input from second.
     */
    public TaskContinuation(String second, Object first, Continuation continuation, int taskId) {
        super(2, continuation);
        this.taskId = taskId;
        this.second = second;
        this.first = first;
    }

    /**
     * Throws the given throwable without wrapping it. The cast to T is unchecked after erasure, so
     * checked exceptions pass through without a throws clause, and the RuntimeException return
     * value is never produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
