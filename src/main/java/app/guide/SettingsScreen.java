/*
 * Builds and drives a two-panel TV settings screen: a left list with one row per SettingsSection
 * tab, and a right list of option rows that buildItems recreates from the current settings,
 * licence, playlist, update and network state. Remote presses on an option row go to adjustItem,
 * which runs a MenuItem's action on OK, switches a ToggleItem, or steps a SectionItem through its
 * choices, and then redraws only that row. A sub-page is marked by pendingSection: openSection
 * sets it and fills the list, restoreSelection clears it and puts focus back on the row that
 * opened it, and refreshItems rebuilds whichever page is showing. Background work runs in a
 * coroutine scope backed by a SupervisorJob on AppSettings.dispatcher, and handler posts to the
 * main looper.
 */
package app.guide;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.net.NetworkState;
import app.network.AppSettings;
import app.player2.AvSync;
import app.storage.LocalStore;
import app.sync.AccessTier;
import app.sync.ChannelActionCoroutine;
import app.sync.DispatchTask;
import app.sync.LicenceManager;
import app.sync.LicenceState;
import app.sync.Plan;
import app.sync.SettingsStore;
import app.sync.SupportHelper;
import app.sync.UpdateInfo;
import app.ui.callbacks.UiActionHandler;
import app.views.ViewUtils;
import app.xtream.Account;
import app.player.FocusList;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;
import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

/**
 * Owns the settings view tree in root for as long as it lives; many of the handler objects it
 * creates are passed this, so they can reach its public fields and methods.
 */
public final class SettingsScreen {
    /** D-pad up, down, left and right key codes. */
    public static final Set dpadKeyCodes = SetsKt.setOf(new Integer[]{19, 20, 21, 22});
    /**
     * Supplies the playlists, the current account, update state and the remote address, and runs
     * the PIN prompt, the connection check and content reloads.
     */
    public final MainActivity activity;
    /**
     * Its rows are SettingsSection.values() in declaration order, so a tab's ordinal is also its
     * row position, and selectTab and restoreSelection address rows that way.
     */
    public final ItemListAdapter categoryAdapter;
    public final FocusList categoryList;
    public final Handler handler;
    /**
     * Holds the rows of the current tab or sub-page; adjustItem redraws single rows in it, and
     * refreshItems and restoreSelection read its items to place focus.
     */
    public final ItemListAdapter itemAdapter;
    /**
     * Starts on PREMIUM; it picks the rows that buildItems makes and the tab row that gets focus.
     */
    public SettingsSection currentTab;
    /**
     * Read only by restoreSelection, which clears it and calls activity.reloadContent once when a
     * sub-page closes while it is true.
     */
    public boolean reloadPending;
    public final FocusList optionList;
    /**
     * Key of the open sub-page, or null while a tab's own rows are showing; "check" marks the
     * connection check page.
     */
    public String pendingSection;
    public final LinearLayout root;
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the others started in this
     * scope.
     */
    public final CoroutineScope scope;
    public final TextView titleView;
    /**
     * Sits under the title; each branch of buildItems rewrites it, and openSection replaces it for
     * the connection check.
     */
    public final TextView hintView;

    /**
     * Builds both panels and their adapters; no option rows are built here, so the right list
     * stays empty until selectTab or refreshItems fills it.
     */
    public SettingsScreen(MainActivity activity) {
        this.activity = activity;
        LinearLayout root = ViewUtils.row(activity);
        this.root = root;
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(AppSettings.dispatcher));
        this.handler = new Handler(Looper.getMainLooper());
        this.currentTab = SettingsSection.PREMIUM;
        FocusList categoryList = FocusHelper.createRowList(activity);
        this.categoryList = categoryList;
        FocusList optionList = FocusHelper.createRowList(activity);
        this.optionList = optionList;
        TextView titleView = ViewUtils.textView(activity, 26.0f, 0, 0, null, 26);
        titleView.setTypeface(Typefaces.medium);
        this.titleView = titleView;
        this.hintView = ViewUtils.textView(activity, 15.0f, Palette.TEXT_SECONDARY, 4, null, 20);
        TextView navHint = ViewUtils.textView(activity, 14.0f, Palette.TEXT_MUTED, 0, "◀ ▶ change   ·   OK select   ·   Back return", 12);
        ItemListAdapter categoryListAdapter = new ItemListAdapter(new SelectionLambda(this, 0), new SelectionLambda(this, 1), null, 48);
        this.categoryAdapter = categoryListAdapter;
        ItemListAdapter itemListAdapter = new ItemListAdapter(new DispatchAdapter(1, this), new SelectionLambda(this, 2), null, 50);
        this.itemAdapter = itemListAdapter;
        // The 84 dp inset is added to the 24 dp base, so the left padding comes to 108 dp.
        int leftInset = ViewUtils.dp(activity, 84);
        root.setPadding(ViewUtils.dp(activity, 24) + leftInset, ViewUtils.dp(activity, 30), ViewUtils.dp(activity, 40), ViewUtils.dp(activity, 24));
        LinearLayout menuPanel = ViewUtils.column(activity);
        menuPanel.setBackground(ViewUtils.panelBackground(activity, 20, 0, 6));
        menuPanel.setPadding(ViewUtils.dp(activity, 10), ViewUtils.dp(activity, 22), ViewUtils.dp(activity, 10), ViewUtils.dp(activity, 12));
        TextView heading = ViewUtils.textView(activity, 28.0f, 0, 0, "Settings", 10);
        heading.setTypeface(Typefaces.medium);
        heading.setPadding(ViewUtils.dp(activity, 14), 0, 0, ViewUtils.dp(activity, 14));
        menuPanel.addView(heading, ViewUtils.linearParams(0, 0, 7));
        categoryList.setAdapter(categoryListAdapter);
        // The tabs, in SettingsSection order (their rows are addressed by ordinal).
        categoryListAdapter.setItems(ArraysKt.asList(SettingsSection.values()));
        // Shows the starting tab's label at once, even though its rows are not built yet.
        this.titleView.setText(this.currentTab.label);
        // Width MATCH_PARENT (-1) with zero height and weight 1, so the tab list takes all the
        // height left between the heading and the version line.
        menuPanel.addView(categoryList, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        TextView versionView = ViewUtils.textView(activity, 13.0f, Palette.TEXT_MUTED, 0, "Tellvio 0.9.0", 12);
        versionView.setPadding(ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 8), 0, 0);
        menuPanel.addView(versionView, ViewUtils.linearParams(0, 0, 7));
        // The menu panel has a fixed width of 290 dp; the content panel added below takes the
        // rest.
        root.addView(menuPanel, ViewUtils.linearParams(ViewUtils.dp(activity, 290), -1, 4));
        LinearLayout contentPanel = ViewUtils.column(activity);
        contentPanel.setBackground(ViewUtils.panelBackground(activity, 20, 0, 6));
        contentPanel.setPadding(ViewUtils.dp(activity, 18), ViewUtils.dp(activity, 22), ViewUtils.dp(activity, 18), ViewUtils.dp(activity, 12));
        titleView.setPadding(ViewUtils.dp(activity, 14), 0, 0, 0);
        this.hintView.setPadding(ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 4), 0, ViewUtils.dp(activity, 12));
        contentPanel.addView(titleView, ViewUtils.linearParams(0, 0, 7));
        contentPanel.addView(this.hintView, ViewUtils.linearParams(0, 0, 7));
        optionList.setAdapter(itemListAdapter);
        contentPanel.addView(optionList, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        navHint.setPadding(ViewUtils.dp(activity, 14), ViewUtils.dp(activity, 8), 0, 0);
        contentPanel.addView(navHint, ViewUtils.linearParams(0, 0, 7));
        // Zero width with weight 1, so the content panel fills the width the 290 dp menu panel
        // leaves, and an 18 dp left margin sets the two panels apart.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1, 1.0f);
        layoutParams.leftMargin = ViewUtils.dp(activity, 18);
        root.addView(contentPanel, layoutParams);
    }

    /**
     * Makes a show/hide row with the fixed labels "Shown" and "Hidden"; the state reader and the
     * change handler are both built from the same collection and map.
     */
    public static final ToggleItem createToggleItem(LinkedHashMap linkedHashMap, SettingsScreen settingsScreen, LocalStore localStore, String key, String title, Collection collection, String subtitle) {
        return new ToggleItem(key, title, subtitle, new DispatchTask(collection, linkedHashMap, 13), new TrackMenuHandler(collection, linkedHashMap, settingsScreen, localStore, 2), "Shown", "Hidden", 128);
    }

    /**
     * When withName is false it returns label unchanged; otherwise it puts the playlist's name and
     * " › " in front. Example: a name of "Home" and the label "News" give "Home › News", and an
     * unknown id or a null name gives " › News".
     */
    public static final String withPlaylistName(boolean withName, SettingsScreen settingsScreen, long playlistId, String label) {
        if (!withName) {
            return label;
        }
        Account account = settingsScreen.activity.accountById(playlistId);
        String name;
        if (account == null || (name = account.name) == null) {
            name = "";
        }
        return name + " › " + label;
    }

    /** Direction: -1 = previous / off, 1 = next / on, 0 = OK pressed. */
    public final void adjustItem(SettingsItem settingsItem, int position, int direction) {
        // Menu rows react only to OK (direction 0); left and right presses on them do nothing.
        if (settingsItem instanceof MenuItem) {
            if (direction == 0) {
                ((MenuItem) settingsItem).run.invoke(position);
                return;
            }
            return;
        }
        boolean isToggle = settingsItem instanceof ToggleItem;
        ItemListAdapter itemListAdapter = this.itemAdapter;
        if (isToggle) {
            ToggleItem toggleItem = (ToggleItem) settingsItem;
            boolean current = ((Boolean) toggleItem.state.invoke()).booleanValue();
            // -1 always gives off and 1 always gives on, while OK (0) flips the current value.
            // Example: current true with direction 0 gives false.
            boolean next = direction != -1 && (direction == 1 || !current);
            // onChange runs and the row is redrawn only when the value really changes, so pressing
            // right on a toggle that is already on does nothing.
            if (next != current) {
                toggleItem.onChange.invoke(next);
                itemListAdapter.updateItem(position, settingsItem);
            }
        } else if (settingsItem instanceof SectionItem) {
            SectionItem listItem = (SectionItem) settingsItem;
            // With no choices there is nothing to step to, and the size used in the modulo below
            // would be zero.
            if (listItem.options.isEmpty()) {
                return;
            }
            List list = listItem.options;
            Iterator iterator = list.iterator();
            int index = 0;
            // Finds the position of the choice whose key equals the value action returns now, or
            // -1 when none of the keys match.
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                } else if (Intrinsics.areEqual(((Pair) iterator.next()).getFirst(), listItem.action.invoke())) {
                    break;
                } else {
                    index++;
                }
            }
            // An unknown stored value counts as the first choice, so stepping starts from index 0.
            if (index < 0) {
                index = 0;
            }
            int size = list.size();
            // Steps with wrap-around; OK also moves forward, because only -1 steps back. Example
            // with 3 choices: index 0 and -1 give (0 - 1 + 3) % 3 = 2, and index 2 and +1 give 3 %
            // 3 = 0.
            int nextIndex = (direction == -1 ? index - 1 + size : index + 1) % size;
            // Stores the new choice's key through onSelect before the row is redrawn, so the
            // redraw shows the stored value.
            listItem.onSelect.invoke(((Pair) list.get(nextIndex)).getFirst());
            itemListAdapter.updateItem(position, settingsItem);
        } else {
            // Any other SettingsItem subtype is rejected.
            throw new NoWhenBranchMatchedException();
        }
    }

    /** Closes an open sub-page, or focuses the current tab when none is open. */
    public final void restoreSelection() {
        String section = this.pendingSection;
        if (section != null) {
            this.pendingSection = null;
            // A reload asked for while the sub-page was open is done here, once, as the page
            // closes.
            if (this.reloadPending) {
                this.reloadPending = false;
                this.activity.reloadContent();
            }
            // Rebuilds the tab's rows, which the sub-page's rows had replaced in itemAdapter.
            selectTab(this.currentTab);
            Iterator it = this.itemAdapter.items.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                }
                String key = ((SettingsItem) it.next()).key;
                // Maps each sub-page to the row that opens it: "groups" to "hidden", "vodcats" to
                // "hiddenvod", and "countries" and "check" to rows with the same key. Any other
                // section ends with -1, and the max below turns that into the first row.
                if (section.equals("countries") && Intrinsics.areEqual(key, "countries") || section.equals("groups") && Intrinsics.areEqual(key, "hidden") || section.equals("vodcats") && Intrinsics.areEqual(key, "hiddenvod") || section.equals("check") && Intrinsics.areEqual(key, "check")) {
                    break;
                }
                i++;
            }
            FocusHelper.focusPosition(this.optionList, Math.max(0, i));
            return;
        }
        // With no sub-page open, focus goes to the current tab's row, found by its ordinal.
        FocusHelper.focusPosition(this.categoryList, this.currentTab.ordinal());
    }

    /**
     * Returns the rows for one tab and, as a side effect, sets hintView's text; the switch cases
     * follow the ordinal order of SettingsSection.
     */
    public final List buildItems(SettingsSection settingsSection) {
        TextView textView = this.hintView;
        SettingsStore settings = AppSettings.settings();
        MainActivity mainActivity = this.activity;
        Account account = mainActivity.currentAccount;
        switch (settingsSection.ordinal()) {
            case 0: {
                LicenceManager licenceManager = AppSettings.licence();
                LicenceState licenceState = (LicenceState) licenceManager.state.getValue();
                // Picks the hint by tier ordinal: 0 shows the licence problem or else the default
                // text, 1 the trial days left, and 2 the premium thank-you with the plan if one is
                // known.
                int ordinal = licenceManager.tier().ordinal();
                if (ordinal == 0) {
                    String str = licenceState.problem;
                    if (str == null) {
                        str = "Live TV and the TV guide are free. Premium adds films and series, several playlists and more.";
                    }
                    textView.setText(str);
                } else if (ordinal == 1) {
                    int n = licenceManager.trialDaysLeft();
                    // "1 day" is singular; any other count gets "days". Example: 5 gives "Free
                    // trial: 5 days left. Everything is on until then."
                    textView.setText("Free trial: " + (n != 1 ? n + " days" : "1 day") + " left. Everything is on until then.");
                } else if (ordinal == 2) {
                    String licensedTo = licenceState.plan;
                    // " · licence for <plan>" is added only when the licence state has a plan.
                    textView.setText("Premium is on" + (licensedTo != null ? " · licence for ".concat(licensedTo) : "") + ". Thank you!");
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                AccessTier accessTier = AccessTier.PREMIUM;
                boolean isPremium = licenceManager.tier() == accessTier;
                String premiumTitle = isPremium ? "What Premium includes" : "Get Tellvio Premium";
                // The price comes from the first plan on offer; with no plans it is an empty
                // string.
                Plan plan = (Plan) CollectionsKt.firstOrNull(licenceManager.offer().plans);
                String price = plan == null ? "" : "from " + plan.price;
                MenuItem premiumItem = new MenuItem("premium", premiumTitle, "Films and series · several playlists · your own groups · catch-up · reminders", price, new SettingsActionHandler(this, 9), 16);
                // The key entry row is offered only while the tier is not PREMIUM; the next two
                // rows appear only when a licence key is stored.
                MenuItem keyItem = licenceManager.tier() != accessTier ? new MenuItem("key", "Enter a licence key", "The key shown after you paid, or from another TV that has Premium (Settings › Tellvio Premium)", null, new SettingsActionHandler(this, 1), 24) : null;
                String licenceKey = licenceState.key;
                MenuItem showKeyItem = licenceKey != null ? new MenuItem("showkey", "Your licence key (enter it on your other TVs)", licenceKey, null, new LabelMapper(10), 8) : null;
                String moveKey = licenceState.key;
                // Shows only the last 4 characters of the key; listOfNotNull drops the rows that
                // are absent, so this tab has from 1 to 4 rows.
                MenuItem moveItem = moveKey != null ? new MenuItem("move", "Move Premium to another TV", "Frees this TV's place on your licence (…" + StringsKt.takeLast(moveKey, 4) + "); this TV goes back to Free", null, new SettingsActionHandler(this, 6), 24) : null;
                return CollectionsKt.listOfNotNull(new MenuItem[]{premiumItem, keyItem, showKeyItem, moveItem});
            }
            case 1: {
                String s;
                // Hint: "No playlist" without an account, the guide's host for an M3U playlist, or
                // otherwise text saved under "info_<id>".
                if (account == null) {
                    textView.setText("No playlist");
                } else if (account.hasM3uUrl()) {
                    String epgUrl = account.epgUrl;
                    s = epgUrl == null ? "no TV guide link" : "TV guide from ".concat(StringsKt.substringBefore(StringsKt.substringAfter(epgUrl, "://", epgUrl), '/', StringsKt.substringAfter(epgUrl, "://", epgUrl)));
                    if (s == null) {
                        s = "no TV guide link";
                    }
                    textView.setText("M3U playlist · ".concat(s));
                } else {
                    long id = account.id;
                    // The key is built from the account id, e.g. id 7 reads "info_7"; with nothing
                    // saved the hint becomes empty.
                    s = settings.prefs.getString("info_" + id, null);
                    if (s == null) {
                        s = "";
                    }
                    textView.setText(s);
                }
                // accounts holds every playlist; activeAccounts holds only the ones switched on,
                // and the rows below count both.
                ArrayList playlists = new ArrayList(mainActivity.accounts);
                List list = mainActivity.activeAccounts;
                MenuItem accountItem;
                // The single "Playlist: …" edit row exists only when there is at most one
                // playlist; with more, the Playlists row is the way to manage them.
                if (playlists.size() <= 1) {
                    String name = account != null ? account.name : null;
                    if (name == null) {
                        name = "none";
                    }
                    String accountTitle = "Playlist: ".concat(name);
                    if (account == null) {
                        s = null;
                    } else if (account.hasM3uUrl()) {
                        String url = account.m3uUrl;
                        s = StringsKt.startsWith(url, "file://", false) ? "file sent from your phone" : StringsKt.substringBefore(StringsKt.substringAfter(url, "://", url), '/', StringsKt.substringAfter(url, "://", url));
                        s = "M3U · ".concat(s);
                    } else {
                        String server = (String) CollectionsKt.firstOrNull(account.servers);
                        s = (server != null ? StringsKt.substringAfter(server, "://", server) : null) + "  ·  " + account.servers.size() + " server(s)";
                    }
                    accountItem = new MenuItem("account", accountTitle, s, "Edit", new ChannelUpdateAction(this, account), 16);
                } else {
                    accountItem = null;
                }
                // With several playlists, the subtitle names the ones switched on and the value
                // counts them, e.g. "2 of 3 on".
                MenuItem playlistsItem = new MenuItem("playlists", "Playlists", playlists.size() > 1 ? "On: " + CollectionsKt.joinToString((Iterable) list, ", ", "", "", -1, "...", new LabelMapper(12)) + " · switch each on or off, edit, remove or add" : "Add another provider's playlist: it shows alongside this one", playlists.size() > 1 ? list.size() + " of " + playlists.size() + " on" : "Add another", new SettingsActionHandler(this, 18), 16);
                MenuItem refreshItem = new MenuItem("refresh", "Update everything now", "Channels, TV guide, films and series".concat(list.size() > 1 ? ", for every playlist that's on" : ""), null, new ChannelUpdateAction(account, this), 24);
                // Choice keys are hours as strings; "0" stands for updating every time the app
                // opens.
                SectionItem everyItem = new SectionItem("every", "Update automatically", "Everything updates together, in the background", CollectionsKt.listOf(new Pair[]{new Pair("0", "Every time the app opens"), new Pair("6", "Every 6 hours"), new Pair("12", "Every 12 hours"), ViewUtils.pair("24", "Once a day"), ViewUtils.pair("48", "Every 2 days")}), new PreferenceReader(settings, 24), new SettingsWriter(settings, 11));
                UpdateInfo update = null;
                // The available update is offered only once a download of it exists; otherwise the
                // value is the update status text, or the default when that text is empty.
                if (mainActivity.downloadedUpdate != null) {
                    update = mainActivity.availableUpdate;
                }
                if (update != null) {
                    s = update.versionName + " ready – OK to install";
                } else {
                    String status = mainActivity.updateStatus;
                    s = status.length() != 0 ? status : "Version 0.9.0 · OK to check";
                }
                // The remove row has the same key either way, but gets a different handler
                // depending on whether there is more than one playlist.
                return CollectionsKt.listOfNotNull(new SettingsItem[]{accountItem, playlistsItem, refreshItem, everyItem, new MenuItem("appupdate", "App updates", "Checks for a new version of Tellvio and installs it (you confirm once)", s, new SettingsActionHandler(this, 14), 16), new MenuItem("backup", "Back up or restore", "Favourites, My List, watch progress, hidden groups and settings — via your phone", null, new SettingsActionHandler(this, 17), 24), new MenuItem("history", "Clear watch history", "Forgets where you got to in every film and episode, and empties Recent channels", null, new SettingsActionHandler(this, 21), 24), playlists.size() > 1 ? new MenuItem("remove", "Remove a playlist", "Deletes its login, favourites, My List and downloaded lists", null, new SettingsActionHandler(this, 23), 24) : new MenuItem("remove", "Remove this playlist", "Deletes its login, favourites, My List and downloaded lists", null, new SettingsActionHandler(this, 26), 24)});
            }
            case 2:
                textView.setText("Channels and how streams start");
                // The "countries" and "hidden" keys are the ones restoreSelection matches when
                // their sub-pages close.
                return ArraysKt.asList(new SettingsItem[]{new SectionItem("start", "When the app opens", null, ArraysKt.asList(new Pair[]{new Pair("home", "Home"), new Pair("guide", "TV guide"), new Pair("last", "Last channel")}), new PreferenceReader(settings, 0), new SettingsWriter(settings, 0)), new ToggleItem("boot", "Open when the Fire TV starts", "After a restart or a power cut, Tellvio opens by itself", new PreferenceReader(settings, 1), new SettingsWriter(settings, 1), null, null, 224), new ToggleItem("homepreview", "Live picture on Home", "Plays the last channel in a small window at the top of Home", new PreferenceReader(settings, 2), new SettingsWriter(settings, 2), null, null, 224), new ToggleItem("merge", "Merge HD / SD / backup versions", "One entry per channel; switches version automatically if one fails", new PreferenceReader(settings, 3), new UiActionHandler(settings, account, 12), null, null, 224), new MenuItem("countries", "Countries", "Hide every group from a country in one go", null, new SettingsActionHandler(this, 2), 24), new MenuItem("hidden", "Channel groups", "Show or hide individual groups", null, new SettingsActionHandler(this, 3), 24), new MenuItem("hiddench", "Hidden channels", "Channels you hid (hold OK on a channel › Hide this channel)", null, new SettingsActionHandler(this, 4), 24), new SectionItem("order", "Channel order", "Favourites and your own groups always keep your order", ArraysKt.asList(new Pair[]{new Pair("provider", "As your playlist lists them"), new Pair("az", "A–Z")}), new PreferenceReader(settings, 4), new SettingsHandler(settings, this, 0)), new ToggleItem("numbers", "Channel numbers", null, new PreferenceReader(settings, 5), new SettingsHandler(settings, this, 1), null, null, 228), new SectionItem("quality", "Start channels in", "If the top-quality versions freeze or stutter for you, start on HD instead (the app also learns this by itself)", ArraysKt.asList(new Pair[]{new Pair("best", "Best quality"), new Pair("hd", "HD"), new Pair("sd", "SD (saves data)")}), new PreferenceReader(settings, 6), new SettingsWriter(settings, 3)), new SectionItem("buffer", "Stream start", "Fastest = quicker channel changes  ·  Most stable = fewer stalls on weak Wi-Fi or VPN", ArraysKt.asList(new Pair[]{new Pair("fast", "Fastest"), new Pair("balanced", "Balanced"), new Pair("stable", "Most stable")}), new PreferenceReader(settings, 7), new SettingsHandler(settings, this, 2)), new SectionItem("format", "Live stream format", "TS starts faster; try HLS if channels won't play", ArraysKt.asList(new Pair[]{new Pair("ts", "MPEG-TS"), new Pair("m3u8", "HLS")}), new SettingsValueSupplier(this, 1), new SettingsActionHandler(this, 5))});
            case 3: {
                textView.setText("TV guide download and timing");
                SectionItem daysItem = new SectionItem("days", "Days of guide", "More days = longer updates", ArraysKt.asList(new Pair[]{new Pair("1", "1 day"), new Pair("2", "2 days"), new Pair("3", "3 days"), new Pair("5", "5 days"), new Pair("7", "7 days")}), new PreferenceReader(settings, 8), new SettingsWriter(settings, 4));
                // Guide time shifts in minutes; each one's string becomes the stored key.
                Iterable iterable = (Iterable) ArraysKt.asList(new Integer[]{-120, -60, -30, 0, 30, 60, 120});
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator it = iterable.iterator();
                while (it.hasNext()) {
                    int intValue = ((Number) it.next()).intValue();
                    String value = String.valueOf(intValue);
                    String shiftLabel = "None";
                    if (intValue != 0) {
                        // Labels come from hours with the decimal tidied: -120 gives 2.0 h, then
                        // "−2 h"; 30 gives 0.5 h, then "+30 min"; 60 gives "+1 h". The negative
                        // sign is the "−" character, not a hyphen.
                        shiftLabel = (intValue > 0 ? "+" : "−").concat(StringsKt.replace(StringsKt.replace(Math.abs(intValue) / 60.0d + " h", ".0 h", " h", false), "0.5 h", "30 min", false));
                    }
                    arrayList.add(new Pair(value, shiftLabel));
                }
                SectionItem shiftItem = new SectionItem("shift", "Time adjustment", "If programmes are listed early or late", arrayList, new PreferenceReader(settings, 9), new SettingsHandler(settings, this, 3));
                String extraUrl = settings.getExtraGuide();
                // An empty extra guide link counts as none set.
                if (!(extraUrl.length() > 0)) {
                    extraUrl = null;
                }
                String s = extraUrl != null ? "From " + StringsKt.substringBefore(StringsKt.substringAfter(extraUrl, "://", extraUrl), '/', StringsKt.substringAfter(extraUrl, "://", extraUrl)) + ": fills channels your playlist's guide doesn't cover" : null;
                String extraSubtitle = s != null ? s : "Add an XMLTV link to fill channels with no guide information";
                boolean isEmpty = settings.getExtraGuide().length() == 0;
                String extraValue = isEmpty ? "None" : "On";
                MenuItem extraItem = new MenuItem("extraguide", "Extra TV guide", extraSubtitle, extraValue, new SettingsActionHandler(this, 7), 16);
                // The removal row is present only while an extra guide link is set; the loop below
                // drops the null entry when it is not.
                Iterable items = (Iterable) ArraysKt.asList(new SettingsItem[]{daysItem, shiftItem, extraItem, settings.getExtraGuide().length() > 0 ? new MenuItem("noextra", "Remove the extra TV guide", null, null, new SettingsActionHandler(this, 8), 28) : null, new MenuItem("guidetip", "A channel shows the wrong programmes?", "Hold OK on it in the TV guide › Choose TV guide", null, new LabelMapper(11), 8)});
                ArrayList shown = new ArrayList();
                for (Object item : items) {
                    if (item != null) {
                        shown.add(item);
                    }
                }
                return shown;
            }
            case 4:
                textView.setText("Films and series");
                // "hiddenvod" is the row restoreSelection focuses again after the "vodcats"
                // sub-page closes.
                return ArraysKt.asList(new SettingsItem[]{new ToggleItem("next", "Play next episode automatically", null, new PreferenceReader(settings, 10), new SettingsWriter(settings, 5), null, null, 228), new SectionItem("seek", "Skip with ◀ ▶", "Hold to skip faster", ArraysKt.asList(new Pair[]{new Pair("10", "10 s"), new Pair("15", "15 s"), new Pair("30", "30 s")}), new PreferenceReader(settings, 11), new SettingsWriter(settings, 6)), new ToggleItem("subs", "Subtitles", "When the video has them", new PreferenceReader(settings, 12), new SettingsWriter(settings, 7), null, null, 224), new ToggleItem("adult", "Hide adult categories", null, new PreferenceReader(settings, 13), new SettingsWriter(settings, 8), null, null, 228), new MenuItem("hiddenvod", "Categories", "Show or hide film and series categories", null, new SettingsActionHandler(this, 10), 24)});
            case 5: {
                textView.setText("Picture and sound");
                ToggleItem frameRateItem = new ToggleItem("afr", "Match frame rate", "50 Hz for UK TV, 24 Hz for films: removes judder. The TV blanks briefly when it switches.", new PreferenceReader(settings, 16), new SettingsHandler(settings, this, 6), null, null, 224);
                ToggleItem nightItem = new ToggleItem("night", "Night mode", "Evens out loud and quiet, lifts voices. Also in the player menu.", new PreferenceReader(settings, 17), new SettingsHandler(settings, this, 7), null, null, 224);
                // Sound sync choices come from AvSync.syncOffsets: each offset's string is the key
                // and AvSync.describeOffset gives its label.
                Iterable offsets = (Iterable) AvSync.syncOffsets;
                ArrayList syncOptions = new ArrayList(CollectionsKt.collectionSizeOrDefault(offsets, 10));
                Iterator it = offsets.iterator();
                while (it.hasNext()) {
                    int offset = ((Number) it.next()).intValue();
                    syncOptions.add(new Pair(String.valueOf(offset), AvSync.describeOffset(offset)));
                }
                PreferenceReader preferenceReader = new PreferenceReader(settings, 18);
                SettingsWriter settingsWriter = new SettingsWriter(settings, 9);
                return ArraysKt.asList(new SettingsItem[]{frameRateItem, nightItem, new SectionItem("sync", "Sound sync", "If lips and voices don't match: sound too early, make it later; too late, earlier. Also in the player menu.", syncOptions, preferenceReader, settingsWriter), new SectionItem("text", "Text size", "Bigger text on every screen. The screen reloads to apply it.", ArraysKt.asList(new Pair[]{new Pair("1.0", "Normal"), new Pair("1.15", "Larger")}), new PreferenceReader(settings, 19), new SettingsHandler(settings, this, 8))});
            }
            case 6: {
                // Three hint states: no PIN set, PIN set and unlocked for this session, or PIN set
                // and locked.
                textView.setText(!SupportHelper.isPinSet() ? "Set a PIN to lock channels, categories and Settings" : SupportHelper.pinUnlocked ? "Unlocked until you leave the app" : "Locked");
                ArrayList items = CollectionsKt.arrayListOf(new SettingsItem[]{new MenuItem("pin", "PIN", "A 4-digit code. Forgotten it? Fire TV Settings › Applications › this app › Clear data resets everything, including your login.", !SupportHelper.isPinSet() ? "Off · OK to set one" : "On", new SettingsActionHandler(this, 11), 16)});
                // Without a PIN only the PIN row is shown; the locking rows are added once a PIN
                // exists.
                if (SupportHelper.isPinSet()) {
                    items.add(new ToggleItem("lockadult", "Lock adult content", "Adult channel groups, and film and series categories, need the PIN", new PreferenceReader(settings, 14), new SettingsHandler(settings, this, 4), "Locked", "Open", 128));
                    items.add(new MenuItem("lockgroups", "Locked channel groups", "Choose groups that need the PIN", null, new SettingsActionHandler(this, 12), 24));
                    items.add(new ToggleItem("lockset", "Lock Settings", "Settings needs the PIN", new PreferenceReader(settings, 15), new SettingsHandler(settings, this, 5), "Locked", "Open", 128));
                    // The title follows pinUnlocked, so the same row locks or unlocks depending on
                    // the current state.
                    items.add(new MenuItem("unlock", SupportHelper.pinUnlocked ? "Lock again now" : "Unlock until I leave the app", null, "", new SettingsActionHandler(this, 13), 16));
                }
                return items;
            }
            case 7: {
                // Reads the network state once; the rows do not change until the tab is built
                // again.
                NetworkState networkState = AppSettings.networkMonitor.stateFlow.getValue();
                textView.setText("VPN, Wi-Fi and the phone remote");
                MenuItem checkItem = new MenuItem("check", "Check connection", "Internet, VPN, your provider's servers and your account – and what's wrong if something is", "Run", new SettingsActionHandler(this, 15), 16);
                boolean vpnBypassed = networkState.onVpnButBypassed;
                // The value is chosen in this order: offline, through the VPN, VPN skipping this
                // app, then direct.
                MenuItem networkItem = new MenuItem("network", "Network", vpnBypassed ? "In Surfshark › Bypasser, route Tellvio via the VPN" : "Whether this app's traffic goes through your VPN", !networkState.connected ? "Offline" : networkState.throughVpn ? "Through VPN ✓" : vpnBypassed ? "VPN skipping this app ⚠" : "Direct (no VPN)", new SettingsActionHandler(this, 16), 16);
                String address = mainActivity.remoteUrl;
                String s;
                if (address != null) {
                    String hostPart = StringsKt.removePrefix(StringsKt.substringBefore(address, "?", address), "http://").toString();
                    String host = StringsKt.substringBefore(hostPart, '/', hostPart);
                    // The remote server's access code is shown in upper case.
                    String code = mainActivity.remoteServer.accessCode.toUpperCase(Locale.ROOT);
                    s = "On a phone or computer on the same Wi-Fi: " + host + "  ·  code " + code;
                } else {
                    s = null;
                }
                return ArraysKt.asList(new SettingsItem[]{checkItem, networkItem, new ToggleItem("phone", "Phone remote & keyboard", s != null ? s : "Type on your phone instead of the remote", new PreferenceReader(settings, 20), new SettingsHandler(settings, this, 9), null, null, 224)});
            }
            case 8: {
                textView.setText("Only needed if streams won't play");
                String captured;
                // The empty key is the Default user agent; the copy row shows "Copied ✓" whenever
                // a non-blank value is saved under "captured_headers".
                return ArraysKt.asList(new SettingsItem[]{new SectionItem("ua", "Player identity (user agent)", "Change only if your provider requires a specific app", ArraysKt.asList(new Pair[]{new Pair("", "Default"), new Pair("VLC/3.0.20 LibVLC/3.0.20", "VLC"), new Pair("okhttp/4.12.0", "Android"), new Pair("Mozilla/5.0 (Linux; Android 9; AFTSS) AppleWebKit/537.36", "Browser")}), new SettingsValueSupplier(this, 2), new SettingsActionHandler(this, 19)), new SectionItem("decoder", "Video decoding", "If pictures freeze while the sound plays on, try the other setting", ArraysKt.asList(new Pair[]{new Pair("hw", "Hardware first"), new Pair("auto", "Let the player choose")}), new PreferenceReader(settings, 21), new SettingsHandler(settings, this, 10)), new MenuItem("copy", "Copy how another player asks for streams", "In TiviMate add an Xtream playlist: server http://127.0.0.1:8765, user test, password test, then play HEADER TEST. OK clears it.", StringsKt.isBlank((captured = settings.prefs.getString("captured_headers", "")) != null ? captured : "") ? "Not set" : "Copied ✓", new SettingsHandler(settings, this, 11), 16), new MenuItem("sendlogs", "Send logs", "Sends this app's recent log (logins and playlist links blanked out) and shows a code to quote", !StringsKt.isBlank("https://tellvio.example/logs/upload") ? "OK to send" : "Not set up", new SettingsActionHandler(this, 20), 16), new ToggleItem("testmode", "Test mode", "For guided test runs: logs every button press; press ≡ twice to mark each step", new PreferenceReader(settings, 22), new SettingsHandler(settings, this, 12), null, null, 96), new ToggleItem("crashes", "Send crash reports", "If the app ever crashes, the report is sent next time it opens", new PreferenceReader(settings, 23), new SettingsWriter(settings, 10), null, null, 224), new MenuItem("about", "Version", null, "0.9.0", new LabelMapper(11), 16)});
            }
            default:
                // Any ordinal past the nine cases above throws.
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Runs the action at once when no PIN hash is stored or the PIN is already unlocked; otherwise
     * it opens the PIN prompt and hands it a task built from the action.
     */
    public final void requirePin(Function0 action) {
        if (AppSettings.settings().getPinHash().length() <= 0 || SupportHelper.pinUnlocked) {
            action.invoke();
        } else {
            this.activity.askPin("change parental controls", new DispatchTask(action, this, 14));
        }
    }

    public final void refreshItems() {
        FocusList focusList = this.optionList;
        int focused = FocusHelper.getFocusedPosition(focusList);
        String section = this.pendingSection;
        ItemListAdapter itemListAdapter = this.itemAdapter;
        // The "check" page rebuilds the tab's rows instead of running the check again; other
        // sub-pages are reopened through openSection.
        if (section == null || section.equals("check")) {
            itemListAdapter.setItems(buildItems(this.currentTab));
        } else {
            // openSection fills the rows from a coroutine, so the focus clamp below works on the
            // rows present at this moment.
            openSection(section);
        }
        // -1 means no row had focus, and focus is then left alone; otherwise it is kept but
        // clamped to the new length. Example: focus on row 7 of a list that now has 5 rows goes to
        // row 4.
        if (focused >= 0) {
            FocusHelper.focusPosition(focusList, Math.min(focused, itemListAdapter.items.size() - 1));
        }
    }

    public final void selectTab(SettingsSection settingsSection) {
        SettingsSection previousTab = this.currentTab;
        this.currentTab = settingsSection;
        // Switching tabs closes any open sub-page.
        this.pendingSection = null;
        // The old and new tab rows are redrawn by ordinal so the highlight moves; nothing is
        // redrawn when the same tab is chosen again.
        if (previousTab != settingsSection) {
            ItemListAdapter itemListAdapter = this.categoryAdapter;
            itemListAdapter.notifyItemChanged(previousTab.ordinal());
            itemListAdapter.notifyItemChanged(settingsSection.ordinal());
        }
        this.titleView.setText(settingsSection.label);
        this.itemAdapter.setItems(buildItems(settingsSection));
    }

    public final void openSection(String section) {
        MainActivity mainActivity = this.activity;
        Account account = mainActivity.currentAccount;
        // Without a current account nothing happens, and pendingSection keeps its old value.
        if (account == null) {
            return;
        }
        // Set before any rows load, so refreshItems and restoreSelection know a sub-page is open.
        this.pendingSection = section;
        // The check page first shows a single waiting row with focus on it, then starts the
        // diagnosis with a handler from this screen.
        if (Intrinsics.areEqual(section, "check")) {
            this.titleView.setText("Connection check");
            this.hintView.setText("Checking…");
            List list = CollectionsKt.listOf(new MenuItem("wait", "Checking internet, VPN, servers and account…", null, "", new LabelMapper(11), 16));
            this.itemAdapter.setItems(list);
            FocusHelper.focusPosition(this.optionList, 0);
            mainActivity.runDiagnosis(null, new SettingsActionHandler(this, 22));
            return;
        }
        // Other sections are loaded in a coroutine in scope, which is given the section key and
        // the account.
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChannelActionCoroutine(this, section, account, null, 14));
    }
}
