/*
 * Packs one unit of deferred work into a Function0: classId picks which branch of invoke runs, and
 * the two untyped slots carry that branch's inputs, cast to whatever that branch expects. The
 * branches restore backed-up rows into local tables, add a user group, parse category data from a
 * stream, start playback or a trailer, apply an account, fill the search box, act as filter
 * predicates over sets and maps, and load a category's items. run and invoke do the same work, but
 * run drops the result. If classId and the slot types do not match, invoke fails with a
 * ClassCastException.
 */
package app.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jaltavio.app.ui.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.catalog.CatalogWriter;
import app.catalog.RowFunction;
import app.guide.AddPlaylistView;
import app.guide.DetailPanel;
import app.guide.HeroBrowseView;
import app.guide.KeyboardAwareEditText;
import app.guide.CatalogApi;
import app.guide.SettingsScreen;
import app.network.Mapper;
import app.stream.Strings;
import app.storage.Database;
import app.storage.LocalStore;
import app.vod.CacheStore;
import app.vod.Episode;
import app.vod.VodCategory;
import app.vod.VodRepository;
import app.xtream.Account;
import okio.BufferedSource;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DispatchTask implements Function0 {
    /**
     * Selects the branch in invoke; any value without its own case, including 4, 5 and 6, falls
     * through to the regex-match default.
     */
    public final int classId;
    /**
     * What the slots hold depends entirely on classId; nothing checks them on construction, so the
     * casts in invoke are the only type check.
     */
    public final Object first;
    public final Object second;

    public DispatchTask(Object first, Object second, int classId) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    /** Runs the task now, dropping its result (a PendingAction's run). */
    public final void run() {
        invoke();
    }

    @Override
    public final Object invoke() {
        int i;
        switch (this.classId) {
            case 0:
                // Reads categories from the stream, passing a TableAction built over the writer as
                // the callback that receives them.
                return M3uSyncKt.readCategories((BufferedSource) this.first, new TableAction((CatalogWriter) this.second, 1));
            case 1:
                // Restores tables from a map of table name to row lists; only tables listed in
                // LocalStore.tableColumns are touched, and a table missing from the map keeps its
                // current contents because the DELETE below is skipped.
                HashMap hashMap = (HashMap) this.first;
                Database restoreDb = ((LocalStore) this.second).db;
                for (Map.Entry entry : (Set<Map.Entry>) LocalStore.tableColumns.entrySet()) {
                    String table = (String) entry.getKey();
                    List columns = (List) entry.getValue();
                    List rows = (List) hashMap.get(table);
                    if (rows == null) {
                        continue;
                    }
                    // Each table present in the map is emptied before inserting, so an empty row
                    // list leaves that table empty.
                    restoreDb.execute(Strings.concat("DELETE FROM ", table));
                    Iterable columnSpecs = (Iterable) columns;
                    ArrayList columnNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(columnSpecs, 10));
                    for (String spec : (Iterable<String>) columnSpecs) {
                        // drop the two-character prefix in front of the column name
                        columnNames.add(spec.substring(2));
                    }
                    for (List row : (List<List>) rows) {
                        // Rows that are empty or longer than the column list are skipped silently;
                        // a shorter row fills only the leading columns, so with three columns a
                        // two-value row inserts just the first two names.
                        if (row.size() <= columns.size() && !row.isEmpty()) {
                            List usedColumns = CollectionsKt.take(columnNames, row.size());
                            ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(row, 10));
                            int index = 0;
                            for (Object value : row) {
                                int next = index + 1;
                                // The counter can go negative only if it wraps past
                                // Integer.MAX_VALUE; throwIndexOverflow throws, so the throw after
                                // it is never reached.
                                if (index < 0) {
                                    CollectionsKt.throwIndexOverflow();
                                    throw null;
                                }
                                // columns marked 'i' are bound as longs, all others as text
                                values.add(value == null ? null : ((String) columns.get(index)).charAt(0) == 'i' ? Long.valueOf(((Number) value).longValue()) : value.toString());
                                index = next;
                            }
                            // Names and placeholders both come from the same usedColumns list, so
                            // they line up by position with the bound values.
                            String names = CollectionsKt.joinToString(usedColumns, ",", "", "", -1, "...", null);
                            String placeholders = CollectionsKt.joinToString(usedColumns, ",", "", "", -1, "...", new Mapper(28));
                            // INSERT OR REPLACE makes a row whose key already exists overwrite the
                            // stored row instead of failing.
                            String sql = Strings.concat3(Strings.concat5("INSERT OR REPLACE INTO ", table, "(", names, ") VALUES("), placeholders, ")");
                            Object[] args = values.toArray(new Object[0]);
                            // Values are passed as bind arguments, so only the table name and
                            // column names are concatenated into the SQL text.
                            restoreDb.execute(sql, Arrays.copyOf(args, args.length));
                        }
                    }
                }
                return Unit.INSTANCE;
            case 2:
                // Appends a group at the end of the sort order: on an empty table MAX(sort) is
                // null, so the first group gets sort 1; otherwise it gets the current maximum plus
                // one.
                final String groupName = (String) this.second;
                Database database = ((LocalStore) this.first).db;
                Long queryLong = database.queryLong("SELECT MAX(sort) FROM my_group");
                database.execute("INSERT INTO my_group(name, sort) VALUES (?,?)", groupName, Long.valueOf((queryLong != null ? queryLong.longValue() : 0L) + 1));
                // Returns the new row's id, or 0 if the query yields null; last_insert_rowid
                // reports the latest insert on the same connection.
                Long queryLong2 = database.queryLong("SELECT last_insert_rowid()");
                return Long.valueOf(queryLong2 != null ? queryLong2.longValue() : 0L);
            case 3:
                CacheStore cacheStore = (CacheStore) this.second;
                // Parse failures are rethrown unchecked because invoke cannot declare a checked
                // IOException.
                try { return cacheStore.category((BufferedSource) this.first); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
            case 7:
                ((DetailPanel) this.first).playEpisode((Episode) this.second);
                return Unit.INSTANCE;
            case 8:
                DetailPanel detailPanel = (DetailPanel) this.first;
                // Tries four ways to open the trailer, in order: the watch URL aimed at each of
                // two specific app packages, the vnd.youtube scheme, and finally the plain URL for
                // any handler that accepts it.
                final String videoId = (String) this.second;
                MainActivity mainActivity = detailPanel.activity;
                ArrayList<Intent> intents = new ArrayList();
                Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + videoId);
                intents.add(new Intent("android.intent.action.VIEW", uri).setPackage("com.amazon.firetv.youtube"));
                intents.add(new Intent("android.intent.action.VIEW", uri).setPackage("com.google.android.youtube.tv"));
                intents.add(new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube:" + videoId)));
                intents.add(new Intent("android.intent.action.VIEW", uri));
                boolean opened = false;
                for (Intent intent : intents) {
                    try {
                        // The first intent that starts ends the loop; a missing handler moves on
                        // silently, while a SecurityException is logged before the next intent is
                        // tried.
                        mainActivity.startActivity(intent.addFlags(268435456));
                        String packageName = intent.getPackage();
                        Uri data = intent.getData();
                        // Logs the target package if one was set, otherwise the data's scheme, for
                        // example "https" for the last intent.
                        Log.i("Trailer", "opened " + videoId + " with " + (packageName == null ? data != null ? data.getScheme() : null : packageName));
                        opened = true;
                        break;
                    } catch (ActivityNotFoundException ignored) {
                    } catch (SecurityException e) {
                        Log.w("Trailer", "refused", e);
                    }
                }
                // The install hint is shown only when all four intents have failed.
                if (!opened) {
                    Log.w("Trailer", "nothing can play " + videoId);
                    mainActivity.showMessage(6000L, "To watch trailers, install the YouTube app from the Appstore, then try again.");
                }
                return Unit.INSTANCE;
            case 9:
                MainActivity mainActivity2 = (MainActivity) this.first;
                Account account = (Account) this.second;
                Set set = MainActivity.sharedSet;
                mainActivity2.applyAccount(account, true);
                return Unit.INSTANCE;
            case 10:
                MainActivity mainActivity3 = (MainActivity) this.first;
                DispatchTask dispatchTask = (DispatchTask) this.second;
                Set set2 = MainActivity.sharedSet;
                // Clears the activity's current item first, so the wrapped task runs only after it
                // has been cleared.
                mainActivity3.setCurrent(null);
                dispatchTask.invoke();
                return Unit.INSTANCE;
            case 11:
                CatalogApi searchScreen = (CatalogApi) this.first;
                String query = (String) this.second;
                KeyboardAwareEditText keyboardAwareEditText = searchScreen.searchInput;
                // Puts the query in the field with the cursor at its end and focuses it; the
                // searching flag is set only when the carousel already has entries.
                keyboardAwareEditText.setText(query);
                keyboardAwareEditText.setSelection(query.length());
                keyboardAwareEditText.requestFocus();
                if (!searchScreen.carousel.isEmpty()) {
                    searchScreen.searching = true;
                }
                return Unit.INSTANCE;
            case 12:
                // Predicate that keeps strings not yet in the set: with {a} it returns false for a
                // and true for b.
                return Boolean.valueOf(!((Set) this.first).contains((String) this.second));
            case 13:
                Collection collection = (Collection) this.first;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.second;
                Iterable iterable = (Iterable) collection;
                // true unless some (id, key) pair is already in the map
                i = 1;
                // An empty collection skips the loop and yields true; otherwise the first pair
                // whose key is already in that id's set stops the loop with false.
                if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        Pair pair = (Pair) it.next();
                        long longValue = ((Number) pair.getFirst()).longValue();
                        String key = (String) pair.getSecond();
                        // The id is boxed to a Long for the lookup, so the map's keys must be
                        // Longs to match; a missing id counts as an empty set, so with {5: {x}}
                        // the pairs (5, y) and (6, x) pass while (5, x) fails.
                        Set keys = (Set) linkedHashMap.get(longValue);
                        if (keys == null) {
                            keys = SetsKt.emptySet();
                        }
                        if (keys.contains(key)) {
                            i = 0;
                            break;
                        }
                    }
                }
                return Boolean.valueOf(i != 0);
            // Runs the supplied action first and refreshes the settings list only after it
            // returns.
            case 14:
                ((Function0) this.first).invoke();
                ((SettingsScreen) this.second).refreshItems();
                return Unit.INSTANCE;
            case 15:
                AddPlaylistView.handleUpdate((AddPlaylistView) this.first, (StreamDetails) this.second);
                return Unit.INSTANCE;
            case 16:
                VodRepository vodRepository = (VodRepository) this.first;
                // Loads at most 5000 items of the category in their stored per-category order,
                // maps each row through VodRepository.row and hands the list to
                // HeroBrowseView.groupWithProgress.
                String categoryId = ((VodCategory) this.second).id;
                Regex adultPattern = VodRepository.adultPattern;
                vodRepository.getClass();
                return HeroBrowseView.groupWithProgress(vodRepository.db.queryList("SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item_cat ic JOIN item i ON i.id = ic.id WHERE ic.cat = ? ORDER BY ic.sort LIMIT 5000", new Object[]{categoryId}, new RowFunction(1, vodRepository, VodRepository.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/vod/VodItem;", 0, 0, 10)));
            default:
                // Every other selector tests whether the regex matches anywhere in the text and
                // returns the answer as a Boolean.
                return ((Regex) this.first).containsMatchIn((CharSequence) this.second);
        }
    }

    // the view is not kept; only the repository and the category are captured
    public DispatchTask(HeroBrowseView view, VodRepository repository, VodCategory category) {
        // Fixes the selector at 16, so invoke runs the category-load branch with these two slots.
        this.classId = 16;
        this.first = repository;
        this.second = category;
    }
}
