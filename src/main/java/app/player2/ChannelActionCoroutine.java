/*
 * Runs one of nine short background jobs as a coroutine body, chosen by kind. Five of them write
 * to local storage for an account: a favourite entry, a health failure plus format stats, a hidden
 * category, a guide choice and a reminder. The others look up a guide programme, load per-account
 * catalogs with their hidden channel and category sets, post a licence result over HTTP, or build
 * the rows of a settings screen. The three slots carry the job's inputs, create copies them onto a
 * new continuation, invoke runs that copy, and invokeSuspend does all the work in one step without
 * suspending.
 */
package app.player2;

import android.content.SharedPreferences;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.epg.EpgStore;
import app.epg.Programme;
import app.epg.ProgrammeDetails;
import app.storage.LocalStore;
import app.storage.Database;
import app.storage.WriteTask;
import app.storage.HealthFailureRecorder;
import app.storage.FormatStatTask;
import app.storage.ContentTask;
import app.storage.Reminder;
import app.catalog.CatalogIndex;
import app.catalog.ChannelDao;
import app.catalog.ChannelRecord;
import app.catalog.CatalogMergeTask;
import app.catalog.CategorySummary;
import app.catalog.CatalogStore;
import app.sync.SettingsStore;
import app.sync.LicenceManager;
import app.sync.BuySession;
import app.sync.DispatchTask;
import app.guide.LabelMapper;
import app.guide.SettingsScreen;
import app.guide.GroupLockCallback;
import app.guide.MenuOption;
import app.guide.ToggleItem;
import app.guide.SelectionToggleAction;
import app.network.AppSettings;
import app.net.Services;
import app.vod.VodRepository;
import app.vod.VodCategory;
import app.xtream.Account;
import app.xtream.RankingComparator;
import app.stream.Strings;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ChannelActionCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    // Selects which of the background jobs this instance runs.
    public final int kind;
    /**
     * Input slots whose types depend on kind, as the casts in create and invokeSuspend show; for
     * kind 0 they hold an Account, a Long and a String, while for kind 7 they hold a
     * LicenceManager, a BuySession and a message String.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Stores each input in the slot of the same name; super(2, ...) gives the lambda an arity of
     * two, matching Function2.
     */
    public ChannelActionCoroutine(Object first, Object second, Object third, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Every branch runs a fresh copy from create, so this instance's inputs are left as they
        // are. Kinds 0, 1, 3, 4 and 7 go through j and drop its value, returning Unit; kinds 2, 5,
        // 6 and 8 return whatever invokeSuspend yields, such as programme details or a screen
        // Triple.
        switch (this.kind) {
            case 0: {
                ChannelActionCoroutine coroutine = (ChannelActionCoroutine) create(scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.j(unit);
                return unit;
            }
            case 1: {
                ChannelActionCoroutine coroutine = (ChannelActionCoroutine) create(scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.j(unit);
                return unit;
            }
            case 2:
                return ((ChannelActionCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 3: {
                ChannelActionCoroutine coroutine = (ChannelActionCoroutine) create(scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.j(unit);
                return unit;
            }
            case 4: {
                ChannelActionCoroutine coroutine = (ChannelActionCoroutine) create(scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.j(unit);
                return unit;
            }
            case 5:
                return ((ChannelActionCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 6:
                return ((ChannelActionCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
            case 7: {
                ChannelActionCoroutine coroutine = (ChannelActionCoroutine) create(scope, (Continuation) completion);
                Unit unit = Unit.INSTANCE;
                coroutine.j(unit);
                return unit;
            }
            default:
                return ((ChannelActionCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (this.kind) {
            case 0:
                return new ChannelActionCoroutine((Account) this.first, (Long) this.second, (String) this.third, continuation, 0);
            case 1:
                return new ChannelActionCoroutine((Account) this.first, (Long) this.second, (ArrayList) this.third, continuation, 1);
            case 2:
                return new ChannelActionCoroutine((EpgStore) this.first, (ChannelRecord) this.second, (Programme) this.third, continuation, 2);
            case 3:
                return new ChannelActionCoroutine((Account) this.first, (String) this.third, (String) this.second, continuation);
            case 4:
                return new ChannelActionCoroutine((Account) this.first, (ChannelRecord) this.second, (MenuOption) this.third, continuation, 4);
            case 5:
                return new ChannelActionCoroutine((List) this.second, (MainActivity) this.third, (Account) this.first, continuation, 5);
            case 6:
                return new ChannelActionCoroutine((Account) this.first, (ChannelRecord) this.second, (Programme) this.third, continuation, 6);
            case 7:
                return new ChannelActionCoroutine((LicenceManager) this.first, (BuySession) this.second, (String) this.third, continuation, 7);
            default:
                return new ChannelActionCoroutine((SettingsScreen) this.second, (String) this.third, (Account) this.first, continuation, 8);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Floor for map capacity, read only by the locks screen; the other maps repeat the literal
        // 16.
        int minCapacity = 16;
        Unit unit = Unit.INSTANCE;
        Object firstValue = this.first;
        Object thirdValue = this.third;
        Object secondValue = this.second;
        // Each branch first rethrows a failure delivered in result, then does its work and
        // returns, with no resume state to track.
        switch (this.kind) {
            case 0: {
                ResultKt.throwOnFailure(result);
                Account account = (Account) firstValue;
                long favKey = (Long) secondValue;
                String str = (String) thirdValue;
                // The favourite write runs inside one transaction on the local store's database;
                // WriteTask gets the account id, the Long from second, the String from third and
                // mode 2.
                LocalStore localStore = AppSettings.localStore();
                Database database = localStore.db;
                long id = account.id;
                long id2 = favKey;
                database.runInTransaction(new WriteTask(localStore, id, id2, str, 2));
                return unit;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                long accountId = ((Account) firstValue).id;
                long linkedId = (Long) secondValue;
                LocalStore localStore = AppSettings.localStore();
                Database database = localStore.db;
                LinkedHashMap tables = LocalStore.tables;
                // Records the failure stamped with the current time, in a transaction of its own.
                HealthFailureRecorder healthFailureRecorder = new HealthFailureRecorder(localStore, accountId, linkedId, System.currentTimeMillis(), 1);
                database.runInTransaction(healthFailureRecorder);
                // The format stats from third go in a second, separate transaction, so the failure
                // record is already committed if this one throws; false and 0 are passed as given.
                LocalStore localStore2 = AppSettings.localStore();
                localStore2.db.runInTransaction(new FormatStatTask((ArrayList) thirdValue, localStore2, accountId, false, 0));
                return unit;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                EpgStore epgStore = (EpgStore) firstValue;
                ChannelRecord channelRecord = (ChannelRecord) secondValue;
                // Resolves the channel's guide row by its EPG id and name. A null index means the
                // guide does not know the channel, and the job then returns null in place of
                // details.
                Number number = epgStore.lookupChannel(channelRecord.epgId, channelRecord.name);
                ProgrammeDetails details;
                if (number != null) {
                    Programme programme = (Programme) thirdValue;
                    // Details for the programme at the given programme's start time on that guide
                    // row.
                    details = epgStore.programmeAt(number.intValue(), programme.start);
                } else {
                    details = null;
                }
                return details;
            }
            case 3:
                ResultKt.throwOnFailure(result);
                // Hides the category under a key made of third followed by second, for the account
                // in first; the kind 3 constructor takes third before second, so create keeps this
                // order.
                AppSettings.localStore().setCategoryHidden(((Account) firstValue).id, Strings.concat((String) thirdValue, (String) secondValue), true);
                return unit;
            case 4: {
                ResultKt.throwOnFailure(result);
                long accountId = ((Account) firstValue).id;
                String favKey = ((ChannelRecord) secondValue).favKey;
                String payload = (String) ((MenuOption) thirdValue).payload;
                LocalStore localStore = AppSettings.localStore();
                Database database = localStore.db;
                // A null payload clears the account's stored guide choice for this channel;
                // otherwise the payload is stored as xid, and INSERT OR REPLACE overwrites a row
                // that clashes on a unique key rather than failing.
                if (payload == null) {
                    database.execute("DELETE FROM guide_choice WHERE account_id=? AND fav_key=?", Long.valueOf(accountId), favKey);
                } else {
                    database.execute("INSERT OR REPLACE INTO guide_choice(account_id, fav_key, xid) VALUES (?,?,?)", Long.valueOf(accountId), favKey, payload);
                }
                return unit;
            }
            case 5: {
                MainActivity mainActivity = (MainActivity) thirdValue;
                ResultKt.throwOnFailure(result);
                Iterable iterable = (Iterable) (List) secondValue;
                ArrayList arrayList = new ArrayList();
                // Pairs each account with its loaded channel catalog, leaving out accounts for
                // which the catalog store returns null, so the index covers only loaded playlists.
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    Account account = (Account) it.next();
                    CatalogStore catalogs = AppSettings.catalogs;
                    ChannelDao dao = catalogs.load(account.id);
                    Pair pair;
                    if (dao != null) {
                        pair = new Pair(account, dao);
                    } else {
                        pair = null;
                    }
                    if (pair != null) {
                        arrayList.add(pair);
                    }
                }
                // Sized from the account count with a floor of 16; three accounts give mapCapacity
                // 5, so 16 is used.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                if (capacity < 16) {
                    capacity = 16;
                }
                LinkedHashMap hiddenChannels = new LinkedHashMap(capacity);
                Iterator it2 = iterable.iterator();
                while (it2.hasNext()) {
                    Account account2 = (Account) it2.next();
                    // Every account gets an entry keyed by its id, including one left out of the
                    // catalog index above.
                    hiddenChannels.put(new Long(account2.id), AppSettings.localStore().hiddenChannelKeys(account2.id));
                }
                // Written straight onto the activity here; only the index, the guide store and the
                // hidden categories travel back in the result.
                mainActivity.hiddenChannels = hiddenChannels;
                CatalogIndex catalogIndex = new CatalogIndex(arrayList);
                // The guide store is taken for the account in first alone, not for each account in
                // the list.
                EpgStore epgStore = MainActivity.epgStoreFor(((Account) firstValue).id);
                int capacity2 = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                // Same sizing rule as above, with the floor of 16 applied inline.
                LinkedHashMap hiddenCategories = new LinkedHashMap(capacity2 >= 16 ? capacity2 : 16);
                Iterator it3 = iterable.iterator();
                while (it3.hasNext()) {
                    Account account3 = (Account) it3.next();
                    hiddenCategories.put(new Long(account3.id), AppSettings.localStore().hiddenCategoryKeys(account3.id));
                }
                // The Triple holds the catalog index, then the guide store, then the hidden
                // category keys by account id.
                return new Triple(catalogIndex, epgStore, hiddenCategories);
            }
            case 6: {
                ResultKt.throwOnFailure(result);
                LocalStore localStore = AppSettings.localStore();
                long accountId = ((Account) firstValue).id;
                ChannelRecord channelRecord = (ChannelRecord) secondValue;
                String favKey = channelRecord.favKey;
                String name = channelRecord.name;
                Programme programme = (Programme) thirdValue;
                // The reminder holds the programme start, the channel's fav key and name, and the
                // programme title. The Boolean that the ContentTask transaction in mode 1 returns
                // is handed back unchanged.
                Reminder reminder = new Reminder(programme.start, favKey, name, programme.title);
                Boolean outcome = (Boolean) localStore.db.runInTransaction(new ContentTask(1, accountId, localStore, reminder));
                return outcome;
            }
            case 7: {
                ResultKt.throwOnFailure(result);
                LicenceManager licenceManager = (LicenceManager) firstValue;
                BuySession session = (BuySession) secondValue;
                String message = (String) thirdValue;
                // A null message means success, so ok is true and a fixed success text is sent;
                // any other message is sent with ok false.
                boolean ok = message == null;
                if (message == null) {
                    message = "Lumora Premium is on. Enjoy!";
                }
                try {
                    MediaType mediaTypeInit = LicenceManager.JSON_MEDIA_TYPE;
                    // The JSON body carries the session token, the ok flag and at most the first
                    // 300 characters of the message, so a 1000-character error is cut to 300.
                    RequestBody requestBody = RequestBody.create(new JSONObject().put("token", session.token).put("ok", ok).put("message", StringsKt.take(message, 300)).toString(), LicenceManager.JSON_MEDIA_TYPE);
                    OkHttpClient client = Services.primaryValue();
                    Request.Builder builder = new Request.Builder();
                    // POSTs to the licence result path under the manager's base URL, using the
                    // shared client from Services.
                    builder.url(licenceManager.getBaseUrl() + "/licence/result");
                    builder.method("POST", requestBody);
                    Request request = builder.build();
                    // The response is only closed; its status and body are not read, so the job
                    // cannot tell a rejected post from an accepted one.
                    client.newCall(request).execute().close();
                } catch (Exception ignored) {
                }
                // Any exception while building or sending the request is swallowed by the catch
                // above, so this kind always ends with Unit.
                return unit;
            }
            default: {
                ResultKt.throwOnFailure(result);
                // Builds the settings screen named by third and returns its title, its hint text
                // and its rows.
                SettingsScreen settingsScreen = (SettingsScreen) secondValue;
                String screen = (String) thirdValue;
                long accountId = ((Account) firstValue).id;
                Set keyCodes = SettingsScreen.dpadKeyCodes;
                LocalStore localStore = AppSettings.localStore();
                MainActivity activity = settingsScreen.activity;
                Iterable accounts = (Iterable) activity.accounts;
                // Ids of every account the activity holds, in list order.
                ArrayList accountIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(accounts, 10));
                Iterator accountIterator = accounts.iterator();
                while (accountIterator.hasNext()) {
                    accountIds.add(Long.valueOf(((Account) accountIterator.next()).id));
                }
                List ids;
                // With no accounts on the activity, the screen falls back to the single account in
                // first.
                if (!accountIds.isEmpty()) {
                    ids = accountIds;
                } else {
                    ids = (List) CollectionsKt.listOf(Long.valueOf(accountId));
                }
                // With more than one account, withPlaylistName is told so for every title, and the
                // countries hint adds that it applies in every playlist.
                boolean multiple = ids.size() > 1;
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ids, 10));
                LinkedHashMap hiddenCategories = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                Iterator idIterator = ids.iterator();
                while (idIterator.hasNext()) {
                    Object next = idIterator.next();
                    // Mutable copies of each account's hidden category keys; this one map is
                    // passed to every createToggleItem call below.
                    hiddenCategories.put(next, CollectionsKt.toMutableSet(localStore.hiddenCategoryKeys(((Number) next).longValue())));
                }
                // Matches the hash of the screen name, then confirms it with equals. A name that
                // matches no case, or a hash clash that fails equals, falls through to the film
                // and series screen.
                int hashCode = screen.hashCode();
                Object empty = CollectionsKt.emptyList();
                switch (hashCode) {
                    case -1774327921:
                        if (screen.equals("hiddench")) {
                            ArrayList hiddenRows = new ArrayList();
                            Iterator it6 = ids.iterator();
                            while (it6.hasNext()) {
                                long longValue = ((Number) it6.next()).longValue();
                                // Hidden keys come from storage, and hiddenSet is a mutable copy
                                // that both the row's DispatchTask and its SelectionToggleAction
                                // receive.
                                HashSet hiddenChannelKeys = localStore.hiddenChannelKeys(longValue);
                                Set hiddenSet = CollectionsKt.toMutableSet(hiddenChannelKeys);
                                CatalogIndex catalogIndex = activity.catalog;
                                ChannelDao dao;
                                Object channels;
                                // Names are looked up only when the catalog index and this
                                // account's DAO both exist; otherwise the empty list is used, and
                                // every key then shows as not in the playlist.
                                if (catalogIndex != null && (dao = catalogIndex.daoFor(longValue)) != null) {
                                    channels = dao.channelsByKeys(CollectionsKt.toList(hiddenChannelKeys));
                                } else {
                                    channels = null;
                                }
                                if (channels == null) {
                                    channels = empty;
                                }
                                Iterable channelIterable = (Iterable) channels;
                                int nameCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(channelIterable, 10));
                                if (nameCapacity < 16) {
                                    nameCapacity = 16;
                                }
                                LinkedHashMap names = new LinkedHashMap(nameCapacity);
                                for (Object channel : channelIterable) {
                                    // Maps fav key to channel name for those hidden keys that the
                                    // catalog still holds.
                                    names.put(((ChannelRecord) channel).favKey, ((ChannelRecord) channel).name);
                                }
                                // Keys are ordered by RankingComparator in mode 6 over the name
                                // map.
                                Iterable sortedKeys = (Iterable) CollectionsKt.sortedWith(hiddenChannelKeys, new RankingComparator(6, names));
                                ArrayList channelRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedKeys, 10));
                                Iterator it7 = sortedKeys.iterator();
                                while (it7.hasNext()) {
                                    String channelKey = (String) it7.next();
                                    // Row keys pair the account and the channel key, e.g. account
                                    // 7 and key abc give hc:7:abc, so the same key hidden in two
                                    // playlists gets two rows.
                                    String rowKey = "hc:" + longValue + ":" + channelKey;
                                    String label = (String) names.get(channelKey);
                                    // A key missing from the catalog is shown by its raw key, with
                                    // a note saying so.
                                    if (label == null) {
                                        label = channelKey;
                                    }
                                    String title = SettingsScreen.withPlaylistName(multiple, settingsScreen, longValue, label);
                                    String note = names.get(channelKey) == null ? "Not in the playlist at the moment" : null;
                                    channelRows.add(new ToggleItem(rowKey, title, note, new DispatchTask(hiddenSet, channelKey, 12), new SelectionToggleAction(hiddenSet, channelKey, settingsScreen, localStore, longValue), "Shown", "Hidden", 128));
                                }
                                CollectionsKt.addAll(hiddenRows, channelRows);
                            }
                            // An empty list replaces the arrow hint with instructions on how to
                            // hide a channel.
                            return new Triple("Hidden channels", hiddenRows.isEmpty() ? "Nothing hidden. To hide a channel, hold OK on it in the TV guide \u203a Hide this channel." : "\u25b6 shows it again, \u25c0 hides it", hiddenRows);
                        }
                        break;
                    case -1237460524:
                        if (screen.equals("groups")) {
                            CatalogIndex catalogIndex2 = activity.catalog;
                            // Without a catalog index there are no groups, and the screen comes
                            // back with no rows.
                            ArrayList categories = catalogIndex2 != null ? catalogIndex2.categories() : null;
                            Iterable categoryIterable = (Iterable) (categories != null ? categories : empty);
                            ArrayList groupRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(categoryIterable, 10));
                            Iterator it8 = categoryIterable.iterator();
                            while (it8.hasNext()) {
                                CategorySummary summary = (CategorySummary) it8.next();
                                long groupAccountId = summary.acc;
                                String hkey = summary.hkey;
                                // One row per category summary across all accounts, keyed
                                // g:account:hkey and toggling just that one account and hkey pair.
                                String rowKey = "g:" + groupAccountId + ":" + hkey;
                                String title = SettingsScreen.withPlaylistName(multiple, settingsScreen, groupAccountId, summary.name);
                                Long groupAccount = groupAccountId;
                                // The note gives the summary's channel count, e.g. 42 channels.
                                groupRows.add(SettingsScreen.createToggleItem(hiddenCategories, settingsScreen, localStore, rowKey, title, (Collection) CollectionsKt.listOf(new Pair(groupAccount, hkey)), summary.count + " channels"));
                            }
                            return new Triple("Channel groups", "\u25c0 hides, \u25b6 shows", groupRows);
                        }
                        break;
                    case 103145640:
                        if (screen.equals("locks")) {
                            SettingsStore settingsStore = AppSettings.settings();
                            int lockCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ids, 10));
                            // Per-account mutable copies of the locked groups; the same map goes
                            // to every row's CatalogMergeTask and GroupLockCallback.
                            LinkedHashMap lockedGroups = new LinkedHashMap(lockCapacity >= 16 ? lockCapacity : minCapacity);
                            Iterator it9 = ids.iterator();
                            while (it9.hasNext()) {
                                Object next2 = it9.next();
                                lockedGroups.put(next2, CollectionsKt.toMutableSet(settingsStore.getLockedGroups(((Number) next2).longValue())));
                            }
                            CatalogIndex catalogIndex3 = activity.catalog;
                            ArrayList categories2 = catalogIndex3 != null ? catalogIndex3.categories() : null;
                            Iterable categoryIterable2 = (Iterable) (categories2 != null ? categories2 : empty);
                            ArrayList lockRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(categoryIterable2, 10));
                            Iterator it10 = categoryIterable2.iterator();
                            while (it10.hasNext()) {
                                CategorySummary summary = (CategorySummary) it10.next();
                                boolean adult;
                                // A group counts as adult when the lock_adult setting, on by
                                // default, is on and its name matches the adult filter; such rows
                                // show the adult note in place of the channel count.
                                if (settingsStore.prefs.getBoolean("lock_adult", true)) {
                                    Regex filter = VodRepository.adultFilter;
                                    adult = filter.containsMatchIn(summary.name);
                                } else {
                                    adult = false;
                                }
                                // Unlike the other screens, this row key puts the summary's id
                                // before the hkey, not its account.
                                String rowKey = "l:" + summary.id + ":" + summary.hkey;
                                String title = SettingsScreen.withPlaylistName(multiple, settingsScreen, summary.acc, summary.name);
                                String note = adult ? "Locked as adult content" : summary.count + " channels";
                                CatalogMergeTask lockState = new CatalogMergeTask(adult, lockedGroups, summary);
                                GroupLockCallback callback = new GroupLockCallback(lockedGroups, summary, adult, settingsStore, settingsScreen);
                                // The state task and the callback both get the adult flag, the
                                // shared locked-group map and the summary.
                                lockRows.add(new ToggleItem(rowKey, title, note, lockState, callback, "Locked", "Open", 128));
                            }
                            return new Triple("Locked channel groups", "\u25b6 locks, \u25c0 opens. Locked groups need the PIN to open or watch.", lockRows);
                        }
                        break;
                    case 1352637108:
                        if (screen.equals("countries")) {
                            CatalogIndex catalogIndex4 = activity.catalog;
                            ArrayList categories3 = catalogIndex4 != null ? catalogIndex4.categories() : null;
                            Iterable categoryIterable3 = (Iterable) (categories3 != null ? categories3 : empty);
                            LinkedHashMap byCountry = new LinkedHashMap();
                            Iterator it11 = categoryIterable3.iterator();
                            while (it11.hasNext()) {
                                Object category = it11.next();
                                // The country is the part of hkey before the first '|', in upper
                                // case, so uk|news gives UK. A key with no '|', or with nothing
                                // before it, gives an empty string and is filed under Other.
                                String country = StringsKt.substringBefore(((CategorySummary) category).hkey, '|', "").toUpperCase(Locale.ROOT);
                                if (country.length() == 0) {
                                    country = "Other";
                                }
                                // Collects categories per country in first-seen order, before
                                // sorting.
                                Object group = byCountry.get(country);
                                if (group == null) {
                                    group = new ArrayList();
                                    byCountry.put(country, group);
                                }
                                ((List) group).add(category);
                            }
                            // Countries are sorted by the first LabelMapper key, and the second
                            // one breaks ties.
                            Iterable sortedCountries = (Iterable) CollectionsKt.sortedWith(byCountry.entrySet(), ComparisonsKt.compareBy(new LabelMapper(8), new LabelMapper(9)));
                            ArrayList countryRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(sortedCountries, 10));
                            Iterator it12 = sortedCountries.iterator();
                            while (it12.hasNext()) {
                                Map.Entry entry = (Map.Entry) it12.next();
                                String key = (String) entry.getKey();
                                List groupList = (List) entry.getValue();
                                // The row key is c: plus the country, with no account id, so one
                                // row covers that country across every playlist.
                                String rowKey = Strings.concat("c:", key);
                                String title = String.valueOf(key);
                                // Every account and hkey pair in the country is handed to this
                                // single row.
                                ArrayList pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(groupList, 10));
                                Iterator it13 = groupList.iterator();
                                while (it13.hasNext()) {
                                    CategorySummary summary = (CategorySummary) it13.next();
                                    Long groupAccount = summary.acc;
                                    pairs.add(new Pair(groupAccount, summary.hkey));
                                }
                                // The note sums channels over the groups, so groups of 10 and 5
                                // give 2 groups  ·  15 channels.
                                int size = groupList.size();
                                int channelCount = 0;
                                Iterator it14 = groupList.iterator();
                                while (it14.hasNext()) {
                                    channelCount += ((CategorySummary) it14.next()).count;
                                }
                                countryRows.add(SettingsScreen.createToggleItem(hiddenCategories, settingsScreen, localStore, rowKey, title, pairs, size + " groups  \u00b7  " + channelCount + " channels"));
                            }
                            return new Triple("Countries", "\u25c0 hides, \u25b6 shows every group from that country" + (multiple ? ", in every playlist" : ""), countryRows);
                        }
                        break;
                    default:
                        break;
                }
                // Reached for any other screen name, it builds one row per film and series
                // category for each account.
                ArrayList vodRows = new ArrayList();
                Iterator it15 = ids.iterator();
                while (it15.hasNext()) {
                    long longValue2 = ((Number) it15.next()).longValue();
                    // An account with no movie or series repository adds no rows of that kind.
                    VodRepository movies = AppSettings.vod().movies.findItem(longValue2);
                    Object movieCategories = movies != null ? movies.listCategories() : null;
                    if (movieCategories == null) {
                        movieCategories = empty;
                    }
                    Iterable movieIterable = (Iterable) movieCategories;
                    ArrayList movieRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(movieIterable, 10));
                    Iterator it16 = movieIterable.iterator();
                    while (it16.hasNext()) {
                        VodCategory category = (VodCategory) it16.next();
                        // Movie hide keys get the prefix vodm: and the label Movies · name, while
                        // series below use vods: and Series ·, so a movie and a series category
                        // sharing a hideKey stay apart.
                        movieRows.add(new Triple(Strings.concat("vodm:", category.hideKey), Strings.concat("Movies \u00b7 ", category.name), category));
                    }
                    VodRepository series = AppSettings.vod().series.findItem(longValue2);
                    Object seriesCategories = series != null ? series.listCategories() : null;
                    if (seriesCategories == null) {
                        seriesCategories = empty;
                    }
                    Iterable seriesIterable = (Iterable) seriesCategories;
                    ArrayList seriesRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(seriesIterable, 10));
                    Iterator it17 = seriesIterable.iterator();
                    while (it17.hasNext()) {
                        VodCategory category2 = (VodCategory) it17.next();
                        seriesRows.add(new Triple(Strings.concat("vods:", category2.hideKey), Strings.concat("Series \u00b7 ", category2.name), category2));
                    }
                    // Within each account, movies come before series.
                    ArrayList combined = (ArrayList) CollectionsKt.plus((Collection) movieRows, (Iterable) seriesRows);
                    ArrayList categoryRows = new ArrayList(CollectionsKt.collectionSizeOrDefault(combined, 10));
                    int size = combined.size();
                    int index = 0;
                    while (index < size) {
                        Object element = combined.get(index);
                        index++;
                        Triple triple = (Triple) element;
                        String hideKey = (String) triple.getFirst();
                        String label = (String) triple.getSecond();
                        VodCategory category3 = (VodCategory) triple.getThird();
                        // The hide_adult setting is read for every row and defaults to on. When it
                        // is on, a name that matches the adult filter gets a note saying that
                        // setting hides it, in place of its title count.
                        SharedPreferences prefs = AppSettings.settings().prefs;
                        boolean adult;
                        if (prefs.getBoolean("hide_adult", true)) {
                            Regex filter = VodRepository.adultFilter;
                            adult = filter.containsMatchIn(category3.name);
                        } else {
                            adult = false;
                        }
                        // Row keys are v:, the account id and the prefixed hide key, e.g.
                        // v:7:vodm:123; the toggle pair uses the prefixed key too.
                        String rowKey = "v:" + longValue2 + ":" + hideKey;
                        String title = SettingsScreen.withPlaylistName(multiple, settingsScreen, longValue2, label);
                        Long playlistId = longValue2;
                        categoryRows.add(SettingsScreen.createToggleItem(hiddenCategories, settingsScreen, localStore, rowKey, title, (Collection) CollectionsKt.listOf(new Pair(playlistId, hideKey)), adult ? "Hidden by 'Hide adult categories'" : category3.count + " titles"));
                    }
                    CollectionsKt.addAll(vodRows, categoryRows);
                }
                return new Triple("Film & series categories", "\u25c0 hides, \u25b6 shows", vodRows);
            }
        }
    }

    /**
     * Constructor for kinds 5 and 8, taking second and third before the account; each argument
     * still lands in its matching field.
     */
    public ChannelActionCoroutine(Object second, Object third, Account first, Continuation continuation, int kind) {
        super(2, continuation);
        this.kind = kind;
        this.second = second;
        this.third = third;
        this.first = first;
    }

    /**
     * Constructor for kind 3, which fixes kind itself and takes third before second.
     */
    public ChannelActionCoroutine(Account first, String third, String second, Continuation continuation) {
        super(2, continuation);
        this.kind = 3;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    /** The job itself, under the name the copies above run it by. */
    public final Object j(Object result) {
        // Passes the resume value straight to invokeSuspend, which rethrows it if it holds a
        // failure.
        return invokeSuspend(result);
    }
}
