/*
 * Builds the Search page's views in code and responds to them. The constructor lays out a header
 * with the query box and spinner, a strip of recent searches, a fixed-height detail block and a
 * result carousel, then attaches the text, editor-action and keyboard listeners. queryResults runs
 * a LIKE search over each account's film or series database, ranks the merged hits with
 * matchScore, keeps 40 and adds watchlist and playback progress before packing them into one row.
 * bindDetail fills the detail block for whichever result gains focus and may start a plot lookup
 * on the page's coroutine scope, which the next focus change cancels. saveQuery and showRecent
 * share the recent-search list kept in the settings store.
 */
package app.guide;

import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.vod.VodItem;
import app.vod.VodKind;
import app.vod.VodRepository2;
import app.vod.VodRepository;
import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.epg.Programme;
import app.network.AppSettings;
import app.storage.Database;
import app.storage.LocalStore;
import app.storage.PlaybackProgress;
import app.storage.MappingFunction;
import app.storage.WatchlistEntry;
import app.stream.ConnectionSpec;
import app.sync.SupportHelper;
import app.sync.QueryAction;
import app.sync.SettingsStore;
import app.catalog.TitleParser;
import app.player.KeyComparator;
import app.views.ViewUtils;
import app.xtream.Account;
import app.xtream.ActionContinuation;
import app.xtream.RankingComparator;

/** The Search page: the query box, recent searches, the focused result's
 *  details and the result rows. */
public final class CatalogApi {

    /**
     * Keys of the result rows in display order; "shows" and "movies" are the same keys
     * queryResults gives its series and film rows.
     */
    public static final List ROW_KEYS = kotlin.collections.CollectionsKt.listOf(new String[]{"shows", "movies", "channels", "progs"});

    /** A leading tag such as "[UK]", "uk -" or "|uk|". */
    public static final kotlin.text.Regex LEADING_TAG = new kotlin.text.Regex("^\\s*(\\[[^]]{1,12}]|[a-z]{2,4}\\s*[-|:]|\\|[a-z]{2,4}\\|)\\s*", kotlin.text.RegexOption.IGNORE_CASE);

    /** A trailing year in brackets, such as "(2019)". */
    public static final kotlin.text.Regex TRAILING_YEAR = new kotlin.text.Regex("\\s*[(\\[]\\d{4}[)\\]]\\s*$");

    public kotlinx.coroutines.Job searchJob;

    /** Loads the plot of the focused title when it isn't known yet. */
    public kotlinx.coroutines.Job _pendingJob;

    public boolean searching;

    /** Key of the focused result. */
    public String focusedKey;

    /**
     * host and activity are assigned the same MainActivity; bindDetail looks accounts up through
     * host, while makeChip and showRecent build their views from activity.
     */
    public final MainActivity host;

    public final MainActivity activity;

    /**
     * Top-level view of the page; it holds only the padded column built in the constructor.
     */
    public final FrameLayout root;

    /**
     * Scope that bindDetail launches plot lookups in.
     */
    public final kotlinx.coroutines.CoroutineScope scope;

    /**
     * Query text that saveQuery commits to recents; it starts empty, and saveQuery does nothing
     * while it stays empty.
     */
    public String _query;

    public final KeyboardAwareEditText searchInput;

    public final ProgressBar spinner;

    public final TextView subtitleView;

    public final LinearLayout recentBox;

    /** The last query committed to recents, so an unchanged query isn't
     *  saved again. */
    public String _lastQuery;

    public final TextView titleView;

    public final TextView metaView;

    public final TextView statusView;

    /**
     * Holds the result rows; whether it has focus decides in bindDetail if the query is committed,
     * and in setQuery where focus goes.
     */
    public final GuideNavigator carousel;

    public CatalogApi(MainActivity host) {
        this.host = host;
        this.activity = host;
        this.root = new FrameLayout(host);
        // SupervisorJob means one failed child, such as a plot lookup, does not cancel the scope
        // or its other children.
        this.scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(AppSettings.dispatcher));
        this._query = "";
        KeyboardAwareEditText searchInput = new KeyboardAwareEditText(host);
        searchInput.setHint("Search films, TV shows, channels and programmes\u2026");
        searchInput.setHintTextColor(Palette.TEXT_MUTED);
        searchInput.setTextColor(Palette.TEXT_PRIMARY);
        searchInput.setTextSize(22f);
        searchInput.setSingleLine(true);
        // Plain text with no suggestion strip; together with single-line mode, IME_ACTION_SEARCH
        // gives the keyboard a search key, which the EditorActionListener attached at the end
        // handles.
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setBackground(ViewUtils.inputBackground(host));
        searchInput.setPadding(ViewUtils.dp(host, 18), ViewUtils.dp(host, 12), ViewUtils.dp(host, 18), ViewUtils.dp(host, 12));
        this.searchInput = searchInput;
        ProgressBar spinner = new ProgressBar(host, null, android.R.attr.progressBarStyleSmall);
        spinner.setIndeterminateTintList(ColorStateList.valueOf(Palette.ACCENT_BLUE));
        // The spinner starts hidden and takes no space in the row until shown.
        spinner.setVisibility(View.GONE);
        this.spinner = spinner;
        this.subtitleView = ViewUtils.textView(host, 15f, Palette.TEXT_SECONDARY, 2, null, 20);
        // Recently searched queries, shown as chips while the box is empty.
        LinearLayout recentBox = ViewUtils.row(host);
        recentBox.setGravity(Gravity.CENTER_VERTICAL);
        this.recentBox = recentBox;
        this._lastQuery = "";
        // The focused result's title, metadata and hint lines.
        TextView titleView = ViewUtils.textView(host, 24f, 0, 1, null, 22);
        titleView.setTypeface(Typefaces.medium);
        this.titleView = titleView;
        TextView metaView = ViewUtils.textView(host, 15f, Palette.ACCENT_BLUE, 0, null, 28);
        this.metaView = metaView;
        TextView statusView = ViewUtils.textView(host, 14f, Palette.TEXT_SECONDARY, 2, null, 20);
        this.statusView = statusView;
        GuideNavigator carousel = new GuideNavigator(host, null, new ConnectionSpec(26, this));
        this.carousel = carousel;
        // Search header, the focused result's details, then the result rows.
        LinearLayout column = ViewUtils.column(host);
        column.setPadding(ViewUtils.dp(host, 84) + ViewUtils.dp(host, 34), ViewUtils.dp(host, 28), ViewUtils.dp(host, 40), 0);
        LinearLayout searchRow = ViewUtils.row(host);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = ViewUtils.textView(host, 30f, 0, 0, "Search", 10);
        label.setTypeface(Typefaces.medium);
        LinearLayout.LayoutParams labelParams = ViewUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6);
        labelParams.rightMargin = ViewUtils.dp(host, 24);
        searchRow.addView(label, labelParams);
        // The query box gets a fixed 620 dp width rather than filling the row.
        searchRow.addView(searchInput, ViewUtils.linearParams(ViewUtils.dp(host, 620), 0, 6));
        LinearLayout.LayoutParams spinnerParams = ViewUtils.linearParams(ViewUtils.dp(host, 22), ViewUtils.dp(host, 22), 4);
        spinnerParams.leftMargin = ViewUtils.dp(host, 16);
        searchRow.addView(spinner, spinnerParams);
        column.addView(searchRow, ViewUtils.linearParams(0, 0, 7));
        subtitleView.setPadding(0, ViewUtils.dp(host, 8), 0, 0);
        column.addView(subtitleView, ViewUtils.linearParams(0, 0, 7));
        LinearLayout.LayoutParams recentParams = ViewUtils.linearParams(0, 0, 7);
        recentParams.topMargin = ViewUtils.dp(host, 10);
        column.addView(recentBox, recentParams);
        LinearLayout details = ViewUtils.column(host);
        details.addView(titleView, ViewUtils.linearParams(0, 0, 7));
        LinearLayout.LayoutParams metaParams = ViewUtils.linearParams(0, 0, 7);
        metaParams.topMargin = ViewUtils.dp(host, 4);
        details.addView(metaView, metaParams);
        LinearLayout.LayoutParams statusParams = ViewUtils.linearParams(0, 0, 7);
        statusParams.topMargin = ViewUtils.dp(host, 4);
        details.addView(statusView, statusParams);
        // The details block has a fixed 96 dp height, so the rows below don't move as the title,
        // metadata and plot lines change length.
        LinearLayout.LayoutParams detailsParams = ViewUtils.linearParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp(host, 96), 4);
        detailsParams.topMargin = ViewUtils.dp(host, 10);
        column.addView(details, detailsParams);
        FrameLayout rails = new FrameLayout(host);
        FrameLayout.LayoutParams carouselParams = ViewUtils.frameParams(0, 0, 7);
        carouselParams.topMargin = ViewUtils.dp(host, 6);
        rails.addView(carousel.view, carouselParams);
        // Height 0 with weight 1 makes the rails take whatever height the column has left after
        // the header and details.
        LinearLayout.LayoutParams railsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        // A negative left margin pulls the rows 10 dp to the left of the column's padding.
        railsParams.leftMargin = -ViewUtils.dp(host, 10);
        column.addView(rails, railsParams);
        root.addView(column, ViewUtils.frameParams(0, 0, 7));
        // Listeners are attached only after the whole view tree is built, so their callbacks find
        // every view in place.
        this.searchInput.setOnKeyboardClosed(new FocusAction(this, 0));
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        this.searchInput.setOnEditorActionListener(new EditorActionListener(0, this));
        // progressBar, descriptionView and emptyView alias spinner, subtitleView and recentBox; as
        // final fields they must be set here, before the constructor returns.
        this.progressBar = spinner;
        this.descriptionView = this.subtitleView;
        this.emptyView = recentBox;
    }

    /** The spinner, the line under the search box and the recent-search box, under the names SearchTextWatcher reads. */
    public final ProgressBar progressBar;

    public final TextView descriptionView;

    public final LinearLayout emptyView;

    /** Shows the details of the focused result. */
    public static final void bindDetail(CatalogApi screen, MediaItem item, String message) {
        TextView statusView = screen.statusView;
        TextView metaView = screen.metaView;
        // Moving focus onto a result commits the current query to recents, so a query is saved
        // once its results are being browsed.
        if (screen.carousel.view.hasFocus()) {
            screen.saveQuery();
        }
        // Records which result the detail block now shows; getShownKey hands this key out.
        screen.focusedKey = item.key();
        screen.titleView.setText(item.title());
        // Cancels any plot lookup started for the previously focused result, so it does not keep
        // running for a result that is no longer shown.
        kotlinx.coroutines.Job previous = screen._pendingJob;
        if (previous != null) {
            previous.cancel(null);
        }
        // Epoch seconds, compared with programme start times further down.
        long now = System.currentTimeMillis() / 1000;
        if (item instanceof app.guide.VodItem) {
            VodItem vod = ((app.guide.VodItem) item).item;
            String plot = vod.plot;
            // Any kind other than MOVIE is labelled as a TV show.
            String kind = vod.kind == VodKind.MOVIE ? "Movie" : "TV show";
            Integer year = vod.year;
            String yearText = year != null ? String.valueOf(year.intValue()) : null;
            double rating = vod.rating;
            // listOfNotNull drops the missing parts, so a 2019 film rated 7.84 with no genre shows
            // "Movie · 2019 · ★ 7.8"; a rating of 0 or less is left out entirely.
            metaView.setText(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.CollectionsKt.listOfNotNull(new String[]{kind, yearText,
                    rating > 0.0 ? String.format("\u2605 %.1f", Arrays.copyOf(new Object[]{Double.valueOf(rating)}, 1)) : null,
                    vod.genre}), "   \u00b7   ", "", "", -1, "...", null));
            // A missing plot gives an empty line rather than leaving the previous result's plot in
            // place.
            statusView.setText(plot != null ? plot : "");
            if (plot == null) {
                // The lookup needs the result's account; if accountById finds none, the plot line
                // stays empty.
                Account account = screen.host.accountById(vod.accountId);
                if (account != null) {
                    // Kept in _pendingJob so that the next bindDetail call can cancel it.
                    screen._pendingJob = kotlinx.coroutines.BuildersKt.launch(screen.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ActionContinuation(vod, account, screen, item, null, 13));
                }
            }
            return;
        }
        if (item instanceof LiveItem) {
            LiveItem result = (LiveItem) item;
            // Reads "Channel 5 · On now: News" while a programme is airing, and just "Channel 5"
            // when now is null.
            int number = result.channel.num;
            Programme current = result.now;
            String suffix = "";
            if (current != null) {
                suffix = "   \u00b7   On now: ".concat(current.title);
            }
            metaView.setText("Channel " + number + suffix);
            statusView.setText("OK to watch   \u00b7   hold OK to add to favourites");
            return;
        }
        if (item instanceof ShowItem) {
            ShowItem result = (ShowItem) item;
            // A programme that has started (start at or before now) reads "On now" and offers
            // watching; a later one shows its day and time and offers a reminder.
            long start = result.programme.start;
            metaView.setText((start <= now ? "On now" : ViewUtils.formatDay(start) + " " + ViewUtils.formatTime(start))
                    + "   \u00b7   " + result.channel.name);
            statusView.setText(start <= now ? "OK to watch" : "OK to set a reminder");
            return;
        }
        // Only MessageResult is left; any other MediaItem subtype throws
        // NoWhenBranchMatchedException.
        if (!(item instanceof MessageResult)) {
            throw new kotlin.NoWhenBranchMatchedException();
        }
        // Message results show the caller's message and blank the plot line.
        metaView.setText(message);
        statusView.setText("");
    }

    /** Searches the films or series of the given accounts and builds their result row. */
    public static final IndexedItem queryResults(CatalogApi screen, ArrayList idList, VodKind kind, String query) {
        // Picks the film or series directory; prefix is the one that hidden-category keys of that
        // kind carry, such as "vodm:12" for film category 12.
        VodRepository2 libraries = AppSettings.vodLibraries();
        app.catalog.VodDirectory repos = kind == VodKind.MOVIE ? libraries.movies : libraries.series;
        String prefix = kind == VodKind.MOVIE ? "vodm:" : "vods:";

        // merged gathers up to 200 hits from each account, in idList order.
        ArrayList merged = new ArrayList<>();
        List empty = kotlin.collections.CollectionsKt.emptyList();
        int size = idList.size();
        for (int index = 0; index < size; index++) {
            Iterable found = empty;
            long accountId = ((Number) idList.get(index)).longValue();
            // An account with no open repository adds nothing to merged.
            VodRepository repository = (VodRepository) repos.open(accountId);
            if (repository != null) {
                // Categories the user hid for this kind are left out.
                HashSet hidden = AppSettings.localStore().hiddenCategories(accountId);
                ArrayList hiddenKeys = new ArrayList<>();
                for (Object key : hidden) {
                    if (kotlin.text.StringsKt.startsWith((String) key, prefix, false)) {
                        hiddenKeys.add(key);
                    }
                }
                ArrayList hiddenIds = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(hiddenKeys, 10));
                for (int i = 0; i < hiddenKeys.size(); i++) {
                    // Strips the prefix, so "vods:7" becomes "7".
                    hiddenIds.add(kotlin.text.StringsKt.removePrefix((String) hiddenKeys.get(i), prefix));
                }
                // Ids of the categories to leave out, built from the hidden set and the adult
                // setting.
                ArrayList excluded = repository.listCategoryIds(kotlin.collections.CollectionsKt.toSet(hiddenIds), SupportHelper.isAdultHidden());
                // The query is normalized and split on spaces; empty pieces from repeated spaces
                // are dropped, and only the first five words are kept, so the sixth word of a
                // query is ignored.
                Iterable words = (Iterable) kotlin.text.StringsKt.split(TitleParser.normalizeTitle(query), new char[]{' '}, false, 0);
                ArrayList terms = new ArrayList<>();
                for (Object word : words) {
                    if (((String) word).length() > 0) {
                        terms.add(word);
                    }
                }
                List limited = kotlin.collections.CollectionsKt.take(terms, 5);
                // A query with no words leaves found empty for this account, and no SQL runs.
                if (!limited.isEmpty()) {
                    // Each word becomes one condition, and AND joins them, so every word must
                    // match.
                    String where = kotlin.collections.CollectionsKt.joinToString(limited, " AND ", "", "", -1, "...", new MappingFunction(15));
                    ArrayList patterns = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(limited, 10));
                    Iterator iterator = limited.iterator();
                    while (iterator.hasNext()) {
                        // Each word is passed through escapeLike and wrapped as a "%word%" LIKE
                        // pattern.
                        patterns.add("%" + VodRepository.escapeLike((String) iterator.next()) + "%");
                    }
                    // The args follow the order of the SQL text: word patterns, then excluded
                    // category ids, then the first-word prefix for ORDER BY; "star wars" with
                    // excluded ids 4 and 9 binds "%star%", "%wars%", 4, 9, "star%".
                    ArrayList args = new ArrayList<>(patterns);
                    if (!excluded.isEmpty()) {
                        where = where + " AND NOT EXISTS (SELECT 1 FROM item_cat ic WHERE ic.id = i.id AND ic.cat IN ("
                                + kotlin.collections.CollectionsKt.joinToString(excluded, ",", "", "", -1, "...", new MappingFunction(16)) + "))";
                        args.addAll(excluded);
                    }
                    // Names starting with the first word sort first.
                    args.add(VodRepository.escapeLike((String) limited.get(0)).concat("%"));
                    Database db = repository.db;
                    // Within an account, prefix matches come first, then the most recently added;
                    // LIMIT 200 caps each account separately.
                    String sql = "SELECT i.id, i.name, i.image, i.rating, i.year, i.ext, i.plot, i.genre, i.backdrop, i.added FROM item i WHERE "
                            + where + " ORDER BY (i.search LIKE ? ESCAPE '\\') DESC, i.added DESC LIMIT 200";
                    Object[] values = args.toArray(new Object[0]);
                    found = db.queryList(sql, Arrays.copyOf(values, values.length), repository::row);
                }
            }
            kotlin.collections.CollectionsKt.toCollection(found, merged);
        }

        String showsKey = "shows";
        // With no hits, returns an untitled, empty row with score 0, keyed "movies" or "shows"
        // just as a full row would be.
        if (merged.isEmpty()) {
            return new IndexedItem(new ChannelGroup2(kind == VodKind.MOVIE ? "movies" : showsKey, "", false, empty), 0);
        }

        // Rank by how well each name matches the query and keep the best 40.
        ArrayList scored = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(merged, 10));
        for (int i = 0; i < merged.size(); i++) {
            VodItem item = (VodItem) merged.get(i);
            // The score may be null; it travels with its item in a Pair to the comparators.
            Integer score = matchScore(item.name, query);
            scored.add(new kotlin.Pair(item, score));
        }
        KeyComparator selector = new KeyComparator(15);
        RankingComparator byScore = new RankingComparator(4, selector);
        List top = kotlin.collections.CollectionsKt.take((Iterable) kotlin.collections.CollectionsKt.sortedWith(scored, new RankingComparator(5, byScore)), 40);

        // Watchlists are read only for accounts that own one of the top 40, and distinct makes
        // each account read once.
        ArrayList accountIds = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(top, 10));
        for (kotlin.Pair pair : (Iterable<kotlin.Pair>) top) {
            accountIds.add(Long.valueOf(((VodItem) pair.getFirst()).acc));
        }
        Iterable distinctIds = (Iterable) kotlin.collections.CollectionsKt.distinct(accountIds);
        ArrayList watchKeys = new ArrayList<>();
        for (Number number : (Iterable<Number>) distinctIds) {
            long accountId = number.longValue();
            ArrayList entries = AppSettings.localStore().watchlist(accountId);
            ArrayList keys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(entries, 10));
            for (int i = 0; i < entries.size(); i++) {
                // Watchlist keys take the form "accountId/key", e.g. "3/m:1182". This stops equal ids
                // from different accounts clashing.
                keys.add(accountId + "/" + ((WatchlistEntry) entries.get(i)).key);
            }
            kotlin.collections.CollectionsKt.toCollection(keys, watchKeys);
        }
        // A hash set gives fast membership checks when the items are built below.
        HashSet watchlisted = kotlin.collections.CollectionsKt.toHashSet(watchKeys);

        // Groups the top items by account, keeping the order in which accounts first appear, so
        // progress takes one progressByKeys call per account.
        LinkedHashMap byAccount = new LinkedHashMap<>();
        for (Object o : top) {
            Long accountId = ((VodItem) ((kotlin.Pair) o).getFirst()).acc;
            Object group = byAccount.get(accountId);
            if (group == null) {
                group = new ArrayList<>();
                byAccount.put(accountId, group);
            }
            ((List) group).add(o);
        }
        ArrayList allProgress = new ArrayList<>();
        for (Map.Entry entry : (Set<Map.Entry>) byAccount.entrySet()) {
            long accountId = ((Number) entry.getKey()).longValue();
            List value = (List) entry.getValue();
            LocalStore store = AppSettings.localStore();
            ArrayList ids = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(value, 10));
            for (kotlin.Pair pair : (Iterable<kotlin.Pair>) value) {
                ids.add(((VodItem) pair.getFirst()).key());
            }
            Iterable progress = (Iterable) store.progressByKeys(accountId, ids).values();
            ArrayList pairs = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(progress, 10));
            for (PlaybackProgress entryProgress : (Iterable<PlaybackProgress>) progress) {
                // Progress is rekeyed as "accountId/key", so entries from different accounts
                // cannot collide in progIndex.
                pairs.add(new kotlin.Pair(accountId + "/" + entryProgress.key, entryProgress));
            }
            kotlin.collections.CollectionsKt.toCollection(pairs, allProgress);
        }
        Map progIndex = kotlin.collections.MapsKt.toMap(allProgress);

        ArrayList items = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(top, 10));
        for (kotlin.Pair pair : (Iterable<kotlin.Pair>) top) {
            VodItem item = (VodItem) pair.getFirst();
            // Progress and watchlist are looked up by item.scopedKey(), the "accountId/key" form
            // used to build those keys.
            items.add(new app.guide.VodItem(item, (PlaybackProgress) progIndex.get(item.scopedKey()), watchlisted.contains(item.scopedKey())));
        }
        // The first of the sorted list is taken as the best; its score, or 0 when that is null, is
        // returned with the row.
        kotlin.Pair best = (kotlin.Pair) kotlin.collections.CollectionsKt.firstOrNull((Iterable) top);
        return new IndexedItem(new ChannelGroup2(
                kind == VodKind.MOVIE ? "movies" : showsKey,
                kind == VodKind.MOVIE ? "Movies" : "TV shows",
                false, items),
                best != null && best.getSecond() != null ? ((Number) best.getSecond()).intValue() : 0);
    }

    /**
     * Builds a padded label (16 by 8 dp) with a rounded button background; it is focusable in
     * touch mode too, and a click runs action through ActionClickListener.
     */
    public static final TextView makeChip(CatalogApi screen, String label, kotlin.jvm.functions.Function0 action) {
        MainActivity activity = screen.activity;
        TextView chip = ViewUtils.textView(activity, 16f, Palette.TEXT_PRIMARY, 0, label, 12);
        chip.setPadding(ViewUtils.dp(activity, 16), ViewUtils.dp(activity, 8), ViewUtils.dp(activity, 16), ViewUtils.dp(activity, 8));
        chip.setBackground(ViewUtils.buttonBackground(activity, 18));
        chip.setFocusable(true);
        chip.setFocusableInTouchMode(true);
        chip.setOnClickListener(new ActionClickListener(action, 1));
        return chip;
    }

    /**
     * A non-empty query always replaces the text, while an empty one does so only when the box is
     * already empty, so setQuery("") on a filled box keeps its text. An empty box then clears the
     * subtitle, shows recents and focuses the box, opening the keyboard on request; otherwise
     * focus goes to the results, falling back to the box when carousel.takeFocus() returns false.
     */
    public final void setQuery(String query, boolean showKeyboard) {
        if (query.length() > 0 || searchInput.getText().length() == 0) {
            searchInput.setText(query);
            // Puts the cursor at the end of the new text.
            searchInput.setSelection(searchInput.getText().length());
        }
        if (searchInput.getText().length() == 0) {
            subtitleView.setText("");
            showRecent();
            searchInput.requestFocus();
            if (showKeyboard) ViewUtils.showKeyboard(searchInput);
        } else if (!carousel.takeFocus()) {
            searchInput.requestFocus();
        }
    }

    /** Empties the search box, which shows the recent searches again. */
    public final void clearQuery() {
        searchInput.setText("");
        // With the box now empty, setQuery takes its empty-box path without opening the keyboard.
        setQuery("", false);
    }

    /** Puts the current query at the top of the recent searches. */
    public final void saveQuery() {
        // Runs only for a non-empty query that differs from the last one committed.
        if (_query.length() > 0 && !_query.equals(_lastQuery)) {
            // Marked as committed even when it turns out too short below, so it isn't tried again.
            _lastQuery = _query;
            SettingsStore store = AppSettings.settings();
            // Trimmed, with newlines turned into spaces; a single character is too short to keep.
            String q = kotlin.text.StringsKt.replace(kotlin.text.StringsKt.trim((CharSequence) _query).toString(), '\n', ' ', false);
            if (q.length() >= 2) {
                Collection first = (Collection) kotlin.collections.CollectionsKt.listOf(q);
                ArrayList recent = store.getRecentSearches();
                ArrayList kept = new ArrayList<>();
                for (int i = 0; i < recent.size(); i++) {
                    Object o = recent.get(i);
                    // Drops older entries that the new query starts with.
                    if (!kotlin.text.StringsKt.startsWith(q, (String) o, true)) {
                        kept.add(o);
                    }
                }
                // The new query goes first and the kept ones follow in their old order: recents
                // ["star", "dune"] with query "Star Wars" become ["Star Wars", "dune"], and
                // because the match ignores case, entering "dune" again moves it to the front
                // without a duplicate.
                store.setRecentSearches(kotlin.collections.CollectionsKt.plus(first, (Iterable) kept));
            }
        }
    }

    /**
     * Rebuilds the recent-search strip from the settings store each time: a "Recent" label, one
     * chip per stored query in stored order, each given a QueryAction for that query, then a chip
     * labelled Clear. An empty list hides the box and adds nothing.
     */
    public final void showRecent() {
        LinearLayout box = recentBox;
        box.removeAllViews();
        ArrayList recent = AppSettings.settings().getRecentSearches();
        ViewUtils.setShown(box, !recent.isEmpty());
        if (recent.isEmpty()) return;
        MainActivity activity = this.activity;
        TextView label = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 0, "Recent", 12);
        label.setPadding(0, 0, ViewUtils.dp(activity, 14), 0);
        box.addView(label);
        for (int i = 0; i < recent.size(); i++) {
            String q = (String) recent.get(i);
            TextView chip = makeChip(this, q, new QueryAction(this, q, 11));
            LinearLayout.LayoutParams chipParams = ViewUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6);
            chipParams.rightMargin = ViewUtils.dp(activity, 10);
            box.addView(chip, chipParams);
        }
        box.addView(makeChip(this, "Clear", new FocusAction(this, 1)), ViewUtils.linearParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0, 6));
    }

    /** The film (kind 0) or series results of the accounts for a query (queryResults). */
    public final IndexedItem load(ArrayList idList, String query, int kind) {
        // Any kind other than 0 searches series.
        return queryResults(this, idList, kind == 0 ? VodKind.MOVIE : VodKind.SERIES, query);
    }

    /** The key of the result shown (focusedKey), for the plot lookup (VodInfoScreen). */
    public final String getShownKey() {
        return focusedKey;
    }

    /** The line the plot goes in (statusView). */
    public final TextView getPlotText() {
        return statusView;
    }

    /** With the query cleared and nothing focused, the box shows the recent searches again. */
    public final void updateDetails() {
        // Only refreshes the recents strip; the detail lines keep their text.
        showRecent();
    }

    /**
     * How well a title matches the query, higher is better: 100 for the same title, 80 when it
     * starts with the query, 60 when one of its words does, 40 when it holds the query, 20 when
     * it holds every word of the query, null otherwise. Both are compared in the normalized form
     * of the search column, the title without a leading tag such as "[UK]" or a trailing year.
     */
    public static final Integer matchScore(String name, String query) {
        String q = TitleParser.normalizeTitle(query);
        // Tags and year are stripped from the raw name before normalizing; LEADING_TAG ignores
        // case, and both patterns also remove surrounding spaces, so "[UK] Dune (2021)" reaches
        // normalizeTitle as "Dune".
        String title = TitleParser.normalizeTitle(TRAILING_YEAR.replace(LEADING_TAG.replace(name, ""), ""));
        // An empty normalized query matches nothing.
        if (q.isEmpty()) return null;
        // Checks run from strictest to loosest, and the first hit wins: with normalized title "the
        // dune", query "dune" fails equality and prefix but contains " dune", so it scores 60.
        if (title.equals(q)) return 100;
        if (title.startsWith(q)) return 80;
        if (title.contains(" " + q)) return 60;
        if (title.contains(q)) return 40;
        // Last resort: every word must appear somewhere, in any order, so query "wars star"
        // against title "star wars" scores 20.
        for (String word : q.split(" ")) {
            if (!title.contains(word)) return null;
        }
        return 20;
    }
}
