/*
 * Builds a two-column browse screen over full-bleed hero artwork: a category column on the left,
 * and on the right a fixed-height detail header above a four-column tile grid. buildRows turns the
 * mode and the open accounts into category entries. selectItem records the choice and launches a
 * row loader on the view's coroutine scope. As tiles gain focus, bindDetail fills the header and
 * fetches artwork only when its URL changes. The static helpers gather resume progress and
 * watchlist items across accounts and wrap them with progress and watchlist state. Shared mutable
 * state (selected, rowPosition, loadJob, detailJob, heroUrl) ties these calls together.
 */
package app.guide;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.VodDirectory;
import app.epg.Programme;
import app.network.AppSettings;
import app.network.NetworkClientFactory;

import app.player.FocusList;
import app.player.KeyComparator;
import app.rows.RowAction;
import app.storage.ContentTask;
import app.storage.LocalStore;
import app.storage.PlaybackProgress;
import app.storage.WatchlistEntry;
import app.stream.Strings;
import app.sync.DispatchTask;
import app.sync.SupportHelper;
import app.ui.callbacks.UiActionHandler;
import app.views.ViewUtils;
import app.vod.VodCategory;
import app.vod.VodItem;
import app.vod.VodKind;
import app.vod.VodRepository;
import app.vod.VodRepository2;
import app.xtream.Account;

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

/**
 * The shared home layout: a category column on the left and a content
 * panel on the right, drawn over the artwork of the item that has focus.
 */
public final class HeroBrowseView {

	/**
	 * Set to the same instance as context in the constructor; both names are used for view
	 * creation and dp conversion.
	 */
	public final MainActivity activity;
	public final NavSection mode;
	public final MainActivity context;

	// Root layer: hero artwork, scrims and the two columns
	public final FrameLayout root;

	/**
	 * Every coroutine this view launches runs here. Because of the SupervisorJob, one failed child
	 * does not cancel the others or the scope. The dispatcher comes from AppSettings.
	 */
	public final kotlinx.coroutines.CoroutineScope scope;

	public final ImageView heroImage;

	// The categories column
	public final FocusList categoryList;

	/**
	 * Starts as an empty list and is replaced through setItems. selectItem and scrollToSelected
	 * find positions in it with indexOf, so it must hold the same TrackOption instances the
	 * category column shows.
	 */
	public List categories;
	/**
	 * Four CategoryHandler callbacks are wired in at construction, told apart only by their
	 * integer tag.
	 */
	public final ItemListAdapter categoryAdapter;

	public final TextView titleView;
	public final TextView metaView;
	public final TextView plotView;
	public final TextView footerView;

	// Rows panel, right side
	public final FocusList rowList;

	/**
	 * scrollToSelected reads this adapter's items list to decide whether the grid has anything to
	 * focus and to clamp rowPosition.
	 */
	public final TileAdapter tileAdapter;
	public final GridLayoutManager gridLayout;
	/** The rows' layout manager under the name the tile adapter reads (gridLayout). */
	public final GridLayoutManager rowsLayout;

	/**
	 * The row load for the current category. selectItem cancels it before starting the next one,
	 * so at most one launched load is meant to be live.
	 */
	public kotlinx.coroutines.Job loadJob;

	// Focused position in the rows; reset when another category is selected
	public int rowPosition;

	/**
	 * Null until the first selection. While it is null, scrollToSelected falls back to the
	 * category column.
	 */
	public TrackOption selected;
	public boolean loading;
	// Waiting for the refresh to bring its entries (read with none): the refresh's progress line shows in the footer until it ends.
	public boolean pendingRestore;

	// Hero image URL on screen; only a changed URL is fetched again
	public String heroUrl;
	/**
	 * Only set by bindDetail for movies that have no plot. Each new lookup cancels the previous
	 * one.
	 */
	public kotlinx.coroutines.Job detailJob;

	/**
	 * Views are created first and assembled afterwards; the order of root.addView calls fixes the
	 * drawing order of the layers.
	 */
	public HeroBrowseView(MainActivity activity, NavSection mode) {
		this.activity = activity;
		this.mode = mode;
		this.context = activity;
		this.root = new FrameLayout(activity);
		this.scope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(AppSettings.dispatcher));
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Starts fully transparent, so nothing shows until artwork is loaded. bindDetail fades it
		// back to 0 when an item has no image.
		imageView.setAlpha(0f);
		this.heroImage = imageView;
		// Created early so the shared medium typeface can be applied; its text, the mode's label,
		// is set while the column is assembled.
		TextView textViewCategoriesHeader = ViewUtils.textView(activity, 24f, 0, 0, null, 26);
		Typeface typeface = Typefaces.medium;
		textViewCategoriesHeader.setTypeface(typeface);
		this.categoryList = FocusHelper.createRowList(activity);
		// An empty list, so the indexOf lookups return -1 and are handled before any rows are
		// built.
		this.categories = kotlin.collections.CollectionsKt.emptyList();
		this.categoryAdapter = new ItemListAdapter(false, true,
				new CategoryHandler(this, 0), new CategoryHandler(this, 1),
				new CategoryHandler(this, 2), new CategoryHandler(this, 3));
		TextView textViewTitle = ViewUtils.textView(activity, 28f, 0, 0, null, 26);
		textViewTitle.setTypeface(typeface);
		this.titleView = textViewTitle;
		this.metaView = ViewUtils.textView(activity, 15f, Palette.TEXT_SECONDARY, 0, null, 28);
		this.plotView = ViewUtils.textView(activity, 15f, Palette.TEXT_PRIMARY, 2, null, 20);
		this.footerView = ViewUtils.textView(activity, 14f, Palette.TEXT_MUTED, 0, null, 28);
		this.rowList = new FocusList(activity);
		this.tileAdapter = new TileAdapter(this);
		// Four tiles per row. rowsLayout below is the same object, not a second manager.
		this.gridLayout = new GridLayoutManager(activity, 4);
		this.rowsLayout = this.gridLayout;
		// A FrameLayout draws children in the order they are added: artwork first, then both
		// scrims, then the two columns on top.
		root.addView(heroImage, ViewUtils.frameParams(0, 0, 7));

		// Left-to-right scrim behind the text column so the artwork stays
		// visible on the right
		View viewScrimLeft = new View(context);
		viewScrimLeft.setBackground(new GradientDrawable(
			GradientDrawable.Orientation.LEFT_RIGHT,
			new int[]{Color.parseColor("#F2070B12"), Color.parseColor("#99070B12"), Color.parseColor("#4D070B12")}
		));

		// Bottom fade into the page background
		View viewScrimBottom = new View(context);
		viewScrimBottom.setBackground(new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM,
			new int[]{0, Color.parseColor("#E6070B12")}
		));

		root.addView(viewScrimLeft, ViewUtils.frameParams(0, 0, 7));
		root.addView(viewScrimBottom, ViewUtils.frameParams(0, 0, 7));

		// Two columns: categories, then content
		LinearLayout viewRoot = ViewUtils.row(context);
		// The left inset adds 84 dp and 18 dp, giving 102 dp before the category panel starts.
		viewRoot.setPadding(ViewUtils.dp(context, 84) + ViewUtils.dp(context, 18), ViewUtils.dp(context, 22), ViewUtils.dp(context, 22), 0);

		// Categories column
		LinearLayout panelVerticalCategories = ViewUtils.column(context);
		panelVerticalCategories.setBackground(ViewUtils.panelBackground(context, 18, 0, 6));
		panelVerticalCategories.setPadding(ViewUtils.dp(context, 10), ViewUtils.dp(context, 18), ViewUtils.dp(context, 10), ViewUtils.dp(context, 10));
		textViewCategoriesHeader.setText(mode.label);
		textViewCategoriesHeader.setPadding(ViewUtils.dp(context, 14), 0, 0, ViewUtils.dp(context, 10));
		panelVerticalCategories.addView(textViewCategoriesHeader, ViewUtils.linearParams(0, 0, 7));
		categoryList.setAdapter(categoryAdapter);
		// A height of 0 with weight 1 makes the list take whatever height the header leaves in the
		// panel.
		panelVerticalCategories.addView(categoryList, new LinearLayout.LayoutParams(-1, 0, 1f));

		// The category panel has a fixed width of 250 dp and full height; the content side gets
		// the rest.
		LinearLayout.LayoutParams layoutParamsVerticalCategories = ViewUtils.linearParams(ViewUtils.dp(context, 250), -1, 4);
		layoutParamsVerticalCategories.bottomMargin = ViewUtils.dp(context, 18);
		viewRoot.addView(panelVerticalCategories, layoutParamsVerticalCategories);

		// Content side: a compact hero header over the rows.
		LinearLayout panelVerticalContent = ViewUtils.column(context);
		panelVerticalContent.setPadding(ViewUtils.dp(context, 26), ViewUtils.dp(context, 4), 0, 0);
		ViewGroup panelHero = ViewUtils.column(context);
		panelHero.addView(titleView, ViewUtils.linearParams(0, 0, 7));
		LinearLayout.LayoutParams layoutParamsMeta = ViewUtils.linearParams(0, 0, 7);
		layoutParamsMeta.topMargin = ViewUtils.dp(context, 6);
		panelHero.addView(metaView, layoutParamsMeta);
		LinearLayout.LayoutParams layoutParamsPlot = ViewUtils.linearParams(0, 0, 7);
		layoutParamsPlot.topMargin = ViewUtils.dp(context, 6);
		panelHero.addView(plotView, layoutParamsPlot);
		LinearLayout.LayoutParams layoutParamsFooter = ViewUtils.linearParams(0, 0, 7);
		layoutParamsFooter.topMargin = ViewUtils.dp(context, 4);
		panelHero.addView(footerView, layoutParamsFooter);
		// The header has a fixed height of 132 dp, so the grid starts at the same place whatever
		// the title, meta and plot text measure.
		panelVerticalContent.addView(panelHero, ViewUtils.linearParams(-1, ViewUtils.dp(context, 132), 4));
		rowList.setLayoutManager(gridLayout);
		rowList.setAdapter(tileAdapter);
		// With no item animator, rebinding tiles on focus or refresh causes no change animations.
		rowList.setItemAnimator(null);
		rowList.setHasFixedSize(true);
		rowList.setItemViewCacheSize(12);
		// With clipping off for padding and children, tiles may draw beyond the list's padding and
		// bounds instead of being cut at the edge.
		rowList.setClipToPadding(false);
		rowList.setClipChildren(false);
		rowList.setPadding(ViewUtils.dp(context, 6), ViewUtils.dp(context, 10), ViewUtils.dp(context, 6), ViewUtils.dp(context, 40));
		rowList.setDescendantFocusability(262144);
		panelVerticalContent.addView(rowList, new LinearLayout.LayoutParams(-1, 0, 1f));

		// Width 0 with weight 1 gives the content column all the width left after the fixed 250 dp
		// category panel.
		viewRoot.addView(panelVerticalContent, new LinearLayout.LayoutParams(0, -1, 1f));
		root.addView(viewRoot, ViewUtils.frameParams(0, 0, 7));
	}

	/** Builds the category entries for the mode, paired with whether there is anything to show. */
	public static final kotlin.Pair buildRows(HeroBrowseView heroBrowseView, ArrayList accountIds) {
		// Both branches add to this list. The Boolean in the returned pair is FALSE only when no
		// account in a film or series mode has an open repository.
		ArrayList rows = new ArrayList();
		LocalStore localStore = AppSettings.localStore();
		boolean adultHidden = SupportHelper.isAdultHidden();
		NavSection navSection = heroBrowseView.mode;
		switch (navSection) {
			case MYLIST: {
				// Premium users get the continue-watching, films and series rows before favourite
				// channels. Other users get favourite channels and then an upgrade row, so either
				// way there are exactly four or two rows.
				boolean isPremium = AppSettings.licence().isPremium();
				if (isPremium) {
					RowAction continueAction = new RowAction(heroBrowseView, accountIds, 2);
					rows.add(new TrackOption("cw", "Continue watching", null, null, 0L, false, false, continueAction, 1016));
					RowAction filmsAction = new RowAction(heroBrowseView, accountIds, 3);
					rows.add(new TrackOption("films", "My films", null, null, 0L, false, false, filmsAction, 1016));
					RowAction seriesAction = new RowAction(heroBrowseView, accountIds, 1);
					rows.add(new TrackOption("series", "My series", null, null, 0L, false, false, seriesAction, 1016));
				}
				LoadItemsAction loadItemsAction = new LoadItemsAction(heroBrowseView, 0);
				rows.add(new TrackOption("channels", "Favourite channels", null, null, 0L, false, false, loadItemsAction, 1008));
				if (!isPremium) {
					NetworkClientFactory premiumAction = new NetworkClientFactory(13);
					rows.add(new TrackOption("premium", "★  Films & series · Nimbus Plus", null, null, 0L, false, false, premiumAction, 984));
				}
				return new kotlin.Pair(rows, Boolean.TRUE);
			}
			default: {
				NavSection moviesSection = NavSection.MOVIES;
				// Any mode other than MYLIST and MOVIES is treated as series.
				VodKind kind = navSection == moviesSection ? VodKind.MOVIE : VodKind.SERIES;
				VodRepository2 repositories = AppSettings.vodRepository();
				VodDirectory directory = kind == VodKind.MOVIE ? repositories.movieDirs : repositories.seriesDirs;
				ArrayList accounts = new ArrayList();
				Iterator it = accountIds.iterator();
				while (it.hasNext()) {
					long accountId = ((Number) it.next()).longValue();
					VodRepository repository = directory.open(accountId);
					kotlin.Pair pair;
					// Accounts whose repository cannot be opened are dropped here. Every later
					// step, and the multiple flag, only sees the accounts that did open.
					if (repository != null) {
						pair = new kotlin.Pair(Long.valueOf(accountId), repository);
					} else {
						pair = null;
					}
					if (pair != null) {
						accounts.add(pair);
					}
				}
				if (accounts.isEmpty()) {
					return new kotlin.Pair(rows, Boolean.FALSE);
				}
				boolean multiple = accounts.size() > 1;
				// Hidden-category keys are stored with "vod" plus this prefix. For movies, a
				// stored key "vodm:kids" becomes "kids" and is then compared with each category's
				// hideKey.
				String prefix = kind == VodKind.MOVIE ? "m:" : "s:";

				// Per account: the category keys the user has hidden
				int hiddenKeysCapacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(accounts, 10));
				Map hiddenKeys = new LinkedHashMap(hiddenKeysCapacity < 16 ? 16 : hiddenKeysCapacity);
				Iterator it2 = accounts.iterator();
				while (it2.hasNext()) {
					kotlin.Pair account = (kotlin.Pair) it2.next();
					long accountId = ((Number) account.getFirst()).longValue();
					// Despite the variable name, this reads the hidden-category keys. Keys for the
					// other kind (for example "vods:..." while in movies) are filtered out below.
					Set favouriteKeys = localStore.hiddenCategoryKeys(accountId);
					ArrayList matchingKeys = new ArrayList();
					for (Object key : favouriteKeys) {
						if (kotlin.text.StringsKt.startsWith((String) key, "vod" + prefix, false)) {
							matchingKeys.add(key);
						}
					}
					ArrayList strippedKeys = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(matchingKeys, 10));
					Iterator it3 = matchingKeys.iterator();
					while (it3.hasNext()) {
						strippedKeys.add(kotlin.text.StringsKt.removePrefix((String) it3.next(), "vod" + prefix));
					}
					hiddenKeys.put(Long.valueOf(accountId), kotlin.collections.CollectionsKt.toSet(strippedKeys));
				}

				// Per account: ids of categories that are hidden or adult while adult content is hidden
				int hiddenCategoriesCapacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(accounts, 10));
				LinkedHashMap hiddenCategories = new LinkedHashMap(hiddenCategoriesCapacity < 16 ? 16 : hiddenCategoriesCapacity);
				Iterator it4 = accounts.iterator();
				while (it4.hasNext()) {
					kotlin.Pair account = (kotlin.Pair) it4.next();
					long accountId = ((Number) account.getFirst()).longValue();
					VodRepository repository = (VodRepository) account.getSecond();
					ArrayList categoryList = repository.listCategories();
					ArrayList hidden = new ArrayList();
					Iterator it5 = categoryList.iterator();
					while (it5.hasNext()) {
						Object next = it5.next();
						VodCategory vodCategory = (VodCategory) next;
						// A missing entry is treated as an empty set, so an account with no hidden
						// keys hides nothing by key.
						Set set = (Set) hiddenKeys.get(Long.valueOf(accountId));
						if (set == null) {
							set = kotlin.collections.SetsKt.emptySet();
						}
						// A category counts as hidden when its hideKey is in the account's set, or
						// when adult content is hidden and its name matches the adult test. Only
						// the ids of such categories are kept and passed to the loaders.
						if (!set.contains(vodCategory.hideKey)) {
							if (!adultHidden) {
								continue;
							}
							if (!ViewUtils.matchesAdult(vodCategory.name)) {
								continue;
							}
						}
						hidden.add(next);
					}
					ArrayList hiddenIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(hidden, 10));
					Iterator it6 = hidden.iterator();
					while (it6.hasNext()) {
						hiddenIds.add(((VodCategory) it6.next()).id);
					}
					hiddenCategories.put(Long.valueOf(accountId), hiddenIds);
				}
				// Continue watching, My List, Recently added and All always come first, in that
				// order, whatever the accounts hold.
				ResumeFilter resumeFilter = new ResumeFilter(heroBrowseView, accountIds, kind, 0);
				rows.add(new TrackOption("cw", "Continue watching", null, null, 0L, false, false, resumeFilter, 1016));
				ResumeFilter listFilter = new ResumeFilter(heroBrowseView, accountIds, kind, 1);
				rows.add(new TrackOption("list", "My List", null, null, 0L, false, false, listFilter, 1016));
				ChannelListLoader recentLoader = new ChannelListLoader(heroBrowseView, accounts, hiddenCategories, 0);
				rows.add(new TrackOption("new", "Recently added", null, null, 0L, false, false, recentLoader, 1016));

				// The "All" entry only gets a count when no category is hidden
				Integer allCount;
				// One non-empty hidden-id list in any account is enough to drop the count for
				// every account.
				Collection hiddenValues = hiddenCategories.values();
				boolean anyHidden = false;
				Iterator it7 = hiddenValues.iterator();
				while (it7.hasNext()) {
					if (!((List) it7.next()).isEmpty()) {
						anyHidden = true;
						break;
					}
				}
				if (anyHidden) {
					allCount = null;
				} else {
					int total = 0;
					for (Object account : accounts) {
						// With nothing hidden, the count is the sum of item rows over all open
						// accounts. For example, 120 and 80 give "All" a count of 200. A null
						// count adds 0, and each value is cast to int before adding.
						Long count = ((VodRepository) ((kotlin.Pair) account).getSecond()).db.queryLong("SELECT COUNT(*) FROM item");
						total += (int) (count != null ? count.longValue() : 0L);
					}
					allCount = Integer.valueOf(total);
				}
				String lowerCase = navSection.label.toLowerCase(Locale.ROOT);
				ChannelListLoader allLoader = new ChannelListLoader(heroBrowseView, accounts, hiddenCategories, 1);
				rows.add(new TrackOption("all", "All ".concat(lowerCase), allCount, null, 0L, false, false, allLoader, 1016));
				// Folded sections are only read when there are several accounts. With one account
				// the set is empty, so its categories are always listed and no header row is
				// added.
				Set hiddenSections = multiple ? AppSettings.settings().getFoldedIds("vod") : kotlin.collections.SetsKt.emptySet();
				int lockedCount = 0;
				for (Object accountEntry : accounts) {
					kotlin.Pair account = (kotlin.Pair) accountEntry;
					long accountId = ((Number) account.getFirst()).longValue();
					VodRepository repository = (VodRepository) account.getSecond();
					Account accountFound = heroBrowseView.activity.accountById(accountId);
					String accountName;
					// Falls back to "Playlist" when the account is not found or has no name.
					if (accountFound == null || (accountName = accountFound.name) == null) {
						accountName = "Playlist";
					}
					if (multiple) {
						String headerKey = Strings.scopedKey(accountId, "h:");
						// A folded account still gets its header row, marked collapsed, but its
						// categories are skipped below.
						boolean collapsed = hiddenSections.contains(Long.valueOf(accountId));
						ContentTask contentTask = new ContentTask(heroBrowseView, repository, hiddenCategories, accountId);
						rows.add(new TrackOption(headerKey, accountName, null, null, accountId, false, collapsed, contentTask, 312));
					}
					if (!hiddenSections.contains(Long.valueOf(accountId))) {
						Iterator it8 = repository.listCategories().iterator();
						while (it8.hasNext()) {
							VodCategory vodCategory = (VodCategory) it8.next();
							Set set = (Set) hiddenKeys.get(Long.valueOf(accountId));
							if (set == null) {
								set = kotlin.collections.SetsKt.emptySet();
							}
							// Categories hidden by key are dropped without a trace. Adult-matching
							// ones are dropped too while adult content is hidden, and are only
							// counted toward the locked row when the "hide_adult" preference
							// (default true) is false.
							if (!set.contains(vodCategory.hideKey)) {
								if (adultHidden) {
									if (ViewUtils.matchesAdult(vodCategory.name)) {
										if (!AppSettings.settings().prefs.getBoolean("hide_adult", true)) {
											lockedCount++;
										}
										continue;
									}
								}
								DispatchTask dispatchTask = new DispatchTask(heroBrowseView, repository, vodCategory);
								// The entry id joins account and category ids, for example
								// "c:7:42", so equal category ids from two playlists stay
								// distinct.
								rows.add(new TrackOption("c:" + accountId + ":" + vodCategory.id, vodCategory.name, vodCategory.count, vodCategory.hideKey, accountId, multiple, false, dispatchTask, 680));
							}
						}
					}
				}
				// The locked entry is appended after all category rows, and only when at least one
				// adult category was counted.
				if (lockedCount > 0) {
					String lockedTitle = Strings.lockedTitle(lockedCount, "🔒  ", " locked categories · OK to unlock");
					NetworkClientFactory lockedAction = new NetworkClientFactory(13);
					rows.add(new TrackOption("locked", lockedTitle, null, null, 0L, false, false, lockedAction, 984));
				}
				return new kotlin.Pair(rows, Boolean.TRUE);
			}
		}
	}

	/**
	 * Collects the recent playback progress of every account, minus hidden
	 * items, sorted, as cards.
	 */
	public static ArrayList mapEpisodes(ArrayList accountIds) {
		ArrayList progressList = new ArrayList();
		Iterator it = accountIds.iterator();
		while (it.hasNext()) {
			long accountId = ((Number) it.next()).longValue();
			Set hiddenItemKeys = SupportHelper.getHiddenItemKeys(accountId);
			LocalStore localStore = AppSettings.localStore();
			LinkedHashMap tables = LocalStore.tableColumns;
			ArrayList visible = new ArrayList();
			Iterator it2 = localStore.recentProgress(accountId).iterator();
			while (it2.hasNext()) {
				PlaybackProgress next = (PlaybackProgress) it2.next();
				// With no hidden keys the checks are skipped. Otherwise an entry is dropped when
				// its own key is hidden, or when its series is hidden as "s:" plus the series id,
				// e.g. "s:55".
				if (!hiddenItemKeys.isEmpty()) {
					if (hiddenItemKeys.contains(next.key)) {
						continue;
					}
					Long seriesId = next.seriesId;
					if (seriesId != null && hiddenItemKeys.contains("s:" + seriesId)) {
						continue;
					}
				}
				visible.add(next);
			}
			kotlin.collections.CollectionsKt.addAll(progressList, visible);
		}
		Iterable sorted = (Iterable) kotlin.collections.CollectionsKt.sortedWith(progressList, new KeyComparator(17));
		ArrayList items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sorted, 10));
		Iterator it3 = sorted.iterator();
		while (it3.hasNext()) {
			// Each sorted progress record becomes one ResumeItem card, in sorted order.
			items.add(new ResumeItem((PlaybackProgress) it3.next()));
		}
		return items;
	}

	/** Collects the watchlisted movies or series of every account, sorted. */
	public static ArrayList collectByType(ArrayList accountIds, VodKind vodKind) {
		String key;
		String prefix = vodKind == VodKind.MOVIE ? "m:" : "s:";
		VodDirectory directory = vodKind == VodKind.MOVIE ? AppSettings.vodRepository().movieDirs : AppSettings.vodRepository().seriesDirs;
		ArrayList entries = new ArrayList();
		Iterator it = accountIds.iterator();
		while (it.hasNext()) {
			long accountId = ((Number) it.next()).longValue();
			VodRepository repository = directory.open(accountId);
			Iterable accountEntries;
			// An account whose repository cannot be opened contributes nothing instead of stopping
			// the whole collection.
			if (repository == null) {
				accountEntries = kotlin.collections.CollectionsKt.emptyList();
			} else {
				Set hiddenItemKeys = SupportHelper.getHiddenItemKeys(accountId);
				ArrayList watchlist = AppSettings.localStore().watchlist(accountId);
				ArrayList matching = new ArrayList();
				for (Object entry : watchlist) {
					WatchlistEntry watchlistEntry = (WatchlistEntry) entry;
					key = watchlistEntry.key;
					// Keeps entries of this kind that are not hidden. In movie mode "m:915"
					// passes, while "s:12" and a hidden "m:915" do not.
					if (kotlin.text.StringsKt.startsWith(key, prefix, false) && !hiddenItemKeys.contains(key)) {
						matching.add(watchlistEntry);
					}
				}
				ArrayList ids = new ArrayList();
				Iterator it2 = matching.iterator();
				while (it2.hasNext()) {
					// Ids come from the text after the prefix. "m:915" gives 915; a non-numeric
					// rest such as "m:x" gives null and is skipped.
					Long id = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.removePrefix(((WatchlistEntry) it2.next()).key, prefix));
					if (id != null) {
						ids.add(id);
					}
				}
				// All ids of one account are fetched in a single call, then indexed by id so each
				// watchlist entry can find its item.
				Iterable vodItems = (Iterable) repository.findByIds(ids);
				int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(vodItems, 10));
				if (capacity < 16) {
					capacity = 16;
				}
				LinkedHashMap itemsById = new LinkedHashMap(capacity);
				for (Object vodItem : vodItems) {
					itemsById.put(((VodItem) vodItem).id, vodItem);
				}
				ArrayList found = new ArrayList();
				// Assigned before the loop fills it; it is the same list, so the matches added
				// below are what gets appended to entries.
				accountEntries = found;
				for (Object entry : matching) {
					WatchlistEntry watchlistEntry = (WatchlistEntry) entry;
					Long id = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.removePrefix(watchlistEntry.key, prefix));
					VodItem vodItem = id != null ? (VodItem) itemsById.get(Long.valueOf(id.longValue())) : null;
					// Entries whose item no longer exists in the repository are dropped. Each kept
					// item is paired with its addedAt value so the sort below can use it.
					kotlin.Pair pair = vodItem != null ? new kotlin.Pair(watchlistEntry.addedAt, vodItem) : null;
					if (pair != null) {
						found.add(pair);
					}
				}
			}
			kotlin.collections.CollectionsKt.addAll(entries, accountEntries);
		}
		Iterable sorted = (Iterable) kotlin.collections.CollectionsKt.sortedWith(entries, new KeyComparator(18));
		ArrayList items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sorted, 10));
		Iterator it3 = sorted.iterator();
		while (it3.hasNext()) {
			// After sorting, the addedAt half of each pair is discarded and only the items are
			// kept, in sorted order.
			items.add((VodItem) ((kotlin.Pair) it3.next()).getSecond());
		}
		return groupWithProgress(items);
	}

	/**
	 * Wraps items with their playback progress (one lookup per account) and
	 * whether they are on the watchlist.
	 */
	public static ArrayList groupWithProgress(List list) {
		Iterable items = (Iterable) list;
		// Groups items by their acc field in the order each account first appears.
		LinkedHashMap byAccount = new LinkedHashMap();
		for (Object item : items) {
			Long accountId = ((VodItem) item).acc;
			Object group = byAccount.get(accountId);
			if (group == null) {
				group = new ArrayList();
				byAccount.put(accountId, group);
			}
			((List) group).add(item);
		}
		ArrayList watchlistKeys = new ArrayList();
		for (Object key : byAccount.keySet()) {
			long accountId = ((Number) key).longValue();
			ArrayList watchlist = AppSettings.localStore().watchlist(accountId);
			ArrayList scopedKeys = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(watchlist, 10));
			for (Object entry : watchlist) {
				// Watchlist keys are scoped as account id, a slash, then the key, e.g. "7/m:915",
				// so equal keys from different accounts don't collide.
				scopedKeys.add(accountId + "/" + ((WatchlistEntry) entry).key);
			}
			kotlin.collections.CollectionsKt.addAll(watchlistKeys, scopedKeys);
		}
		HashSet favKeys = kotlin.collections.CollectionsKt.toHashSet(watchlistKeys);
		ArrayList progressPairs = new ArrayList();
		for (Object groupEntry : byAccount.entrySet()) {
			Map.Entry entry = (Map.Entry) groupEntry;
			long accountId = ((Number) entry.getKey()).longValue();
			List value = (List) entry.getValue();
			LocalStore localStore = AppSettings.localStore();
			ArrayList keys = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(value, 10));
			for (Object item : value) {
				keys.add(((VodItem) item).key());
			}
			// Only the progress values are used. Each one is keyed again by account and its own
			// key, in the same scoped form as the watchlist keys.
			Iterable progress = (Iterable) localStore.progressByKeys(accountId, keys).values();
			ArrayList pairs = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(progress, 10));
			for (Object p : progress) {
				PlaybackProgress playbackProgress = (PlaybackProgress) p;
				pairs.add(new kotlin.Pair(accountId + "/" + playbackProgress.key, playbackProgress));
			}
			kotlin.collections.CollectionsKt.addAll(progressPairs, pairs);
		}
		// If two pairs share a key, the later one wins in the map.
		Map progressByKey = kotlin.collections.MapsKt.toMap(progressPairs);
		ArrayList result = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10));
		for (Object item : items) {
			VodItem vodItem = (VodItem) item;
			// Both lookups only match when VodItem.scopedKey() produces the same account-slash-key
			// form built above. Items with no match get null progress and a false watchlist flag.
			result.add(new app.guide.VodItem(vodItem, (PlaybackProgress) progressByKey.get(vodItem.scopedKey()), favKeys.contains(vodItem.scopedKey())));
		}
		return result;
	}

	/** Moves focus back to the remembered row position, or else to the selected category. */
	public final void scrollToSelected() {
		TileAdapter adapter = this.tileAdapter;
		// Focus goes to the category column when there are no tiles, no tile views are laid out
		// yet, or nothing is selected. A selection missing from categories gives -1, which is
		// raised to 0.
		if (((List) adapter.items).isEmpty() || this.rowList.getChildCount() <= 0 || this.selected == null) {
			FocusHelper.centerItem(this.categoryList, Math.max(0, this.categories.indexOf(this.selected)));
			return;
		}
		// The remembered position is clamped to the current tiles. For example, rowPosition 9 with
		// 4 tiles centres index 3.
		FocusHelper.centerItem(this.rowList, kotlin.ranges.RangesKt.coerceIn(this.rowPosition, 0, ((List) adapter.items).size() - 1));
	}

	/** Selects a category (selectItem), as a focus that lasted does. */
	public final void setTrack(TrackOption trackOption, boolean focus, int position) {
		// Does exactly the same as selectItem with the same arguments.
		selectItem(trackOption, focus, position);
	}

	/** Selects a category, refreshes the old and new entries in the list and loads its rows. */
	public final void selectItem(TrackOption trackOption, boolean focus, int position) {
		// Choosing the category that is already selected keeps the remembered grid position; any
		// other choice starts the grid at 0.
		if (trackOption != this.selected) {
			this.rowPosition = 0;
		}
		kotlinx.coroutines.Job coroutineJob = this.loadJob;
		if (coroutineJob != null) {
			// The previous load is cancelled before the new one starts, so two category loads are
			// not left running together.
			coroutineJob.cancel((java.util.concurrent.CancellationException) null);
		}
		TrackOption previous = this.selected;
		this.selected = trackOption;
		ItemListAdapter itemListAdapter = this.categoryAdapter;
		if (previous != null) {
			// The old and the new entry are both redrawn so their selected state updates. When
			// they are the same entry, that index is notified twice.
			int previousIndex = this.categories.indexOf(previous);
			if (previousIndex >= 0) {
				itemListAdapter.notifyItemChanged(previousIndex);
			}
		}
		int index = this.categories.indexOf(trackOption);
		if (index >= 0) {
			itemListAdapter.notifyItemChanged(index);
		}
		ListLoader itemCoroutine = new ListLoader(this, trackOption, position, focus);
		// The new job replaces loadJob, so the next selection can cancel it.
		this.loadJob = kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> itemCoroutine.apply((kotlin.coroutines.Continuation) c));
	}

	/** Rebuilds the categories from the activity's accounts. */
	public final void loadRows(boolean refresh) {
		MainActivity mainActivity = this.activity;
		// Without a session nothing is rebuilt and no coroutine is launched.
		if (mainActivity.session == null) {
			return;
		}
		Iterable accounts = (Iterable) mainActivity.accounts;
		ArrayList accountIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(accounts, 10));
		// Account ids are collected in the activity's list order, which buildRows later uses for
		// per-account headers.
		for (Object account : accounts) {
			accountIds.add(Long.valueOf(((Account) account).id));
		}
		HomeRefreshCoroutine homeRefreshCoroutine = new HomeRefreshCoroutine(this, refresh, accountIds, 1);
		// This job is not stored, so a later call does not cancel an earlier refresh.
		kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> homeRefreshCoroutine.run((kotlin.coroutines.Continuation) c));
	}

	/** Fills the header with the focused item's details and swaps the hero artwork. */
	public final void bindDetail(MediaItem mediaItem, boolean focused) {
		this.titleView.setText(mediaItem.getTitle());
		boolean isVod = mediaItem instanceof app.guide.VodItem;
		TextView textView = this.plotView;
		TextView textView2 = this.metaView;
		app.guide.VodItem vodItemWrapper = null;
		String empty = "";
		if (isVod) {
			VodItem vodItem = ((app.guide.VodItem) mediaItem).item;
			Integer year = vodItem.year;
			String plot = vodItem.plot;
			String yearText = year != null ? String.valueOf(year.intValue()) : null;
			double rating = vodItem.rating;
			// Builds the meta line from year, rating and genre, dropping any part that is null; a
			// rating of 0 or less is left out. For example, 2019, 7.46 and "Drama" give "2019   ·
			// ★ 7.5   ·   Drama". The rating uses String.format with the default locale.
			textView2.setText(kotlin.collections.CollectionsKt.joinToString(kotlin.collections.ArraysKt.filterNotNull(new String[]{yearText, rating > 0.0d ? String.format("★ %.1f", Arrays.copyOf(new Object[]{Double.valueOf(rating)}, 1)) : null, vodItem.genre}), "   ·   ", "", "", -1, "...", null));
			textView.setText(plot != null ? plot : empty);
			// Only movies with no plot start a detail lookup. The previous lookup is cancelled
			// first, so a quick run of focus changes leaves just the latest one running. Series
			// never start a lookup here.
			if (vodItem.kind == VodKind.MOVIE && plot == null) {
				kotlinx.coroutines.Job coroutineJob = this.detailJob;
				if (coroutineJob != null) {
					coroutineJob.cancel((java.util.concurrent.CancellationException) null);
				}
				this.detailJob = kotlinx.coroutines.BuildersKt.launch(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (s, c) -> VodInfoCoroutineKt.VodInfoCoroutine(focused, this, vodItem, mediaItem, (kotlin.coroutines.Continuation) c));
			}
		} else if (mediaItem instanceof ResumeItem) {
			PlaybackProgress playbackProgress = ((ResumeItem) mediaItem).progress;
			Integer season = playbackProgress.season;
			long position = playbackProgress.position;
			String text;
			// A season adds an "S2 E5   ·   " style prefix before the status.
			if (season != null) {
				Integer episode = playbackProgress.episode;
				text = "S" + season + " E" + episode + "   ·   ";
			} else {
				text = "";
			}
			String status;
			boolean finished = playbackProgress.isFinished();
			// A finished episode of a series shows "Up next". Otherwise a known duration shows the
			// remaining time (for example duration 3600 and position 600 format 3000 before "
			// left"), and a zero duration shows the resume point instead.
			if (finished && playbackProgress.seriesId != null) {
				status = "Up next";
			} else {
				long duration = playbackProgress.duration;
				status = duration > 0 ? Durations.format(duration - position).concat(" left") : "Resume at ".concat(Durations.format(position));
			}
			textView2.setText(text + status);
			textView.setText((CharSequence) "");
		} else if (mediaItem instanceof LiveItem) {
			LiveItem liveItem = (LiveItem) mediaItem;
			textView2.setText("Live TV · channel " + liveItem.channel.num);
			Programme programme = liveItem.now;
			textView.setText(programme != null ? programme.title : empty);
		} else {
			// Live, resume, show and VOD cards are all handled; any other MediaItem type throws.
			if (!(mediaItem instanceof ShowItem)) {
				throw new kotlin.NoWhenBranchMatchedException();
			}
			ShowItem showItem = (ShowItem) mediaItem;
			textView2.setText(showItem.channel.name + " · " + ViewUtils.formatTime(showItem.programme.start));
			textView.setText((CharSequence) "");
		}
		if (isVod) {
			vodItemWrapper = (app.guide.VodItem) mediaItem;
		}
		VodItem item;
		String imageUrl;
		// A VOD card's own item image is preferred; any other card, or a VOD item without an
		// image, falls back to getImageUrl().
		if (vodItemWrapper == null || (item = vodItemWrapper.item) == null || (imageUrl = item.image) == null) {
			imageUrl = mediaItem.getImageUrl();
		}
		// The same URL as the one already on screen ends here, so moving focus between tiles that
		// share artwork does not reload or flicker.
		if (kotlin.jvm.internal.Intrinsics.areEqual(imageUrl, this.heroUrl)) {
			return;
		}
		this.heroUrl = imageUrl;
		// heroUrl is set to null first, so the next item that has an image will always be loaded.
		if (imageUrl == null) {
			this.heroImage.animate().alpha(0.0f).setDuration(200L).start();
			return;
		}
		LogoCache logoCache = this.activity.getLogoCache();
		MainActivity mainActivity = this.context;
		// Requests twice the 116 by 174 dp size. The handler is given the URL it was started for.
		logoCache.load(imageUrl, ViewUtils.dp(mainActivity, 116) * 2, ViewUtils.dp(mainActivity, 174) * 2, new UiActionHandler(this, imageUrl, 13));
	}

	/** The line under the title (metaView). */
	public final TextView getSubtitleView() {
		return metaView;
	}

	/** The saved playlists. */
	public final List<app.xtream.Account> getAccounts() {
		// Returns the activity's own list rather than a copy.
		return activity.accounts;
	}

	/** The categories column under the names the category loader (ChannelLoader2) uses. */
	public final List getItems() {
		return categories;
	}

	/**
	 * Replaces the list that selectItem and scrollToSelected search with indexOf. Nothing here
	 * notifies categoryAdapter.
	 */
	public final void setItems(List items) {
		categories = items;
	}

	public final ItemListAdapter getAdapter() {
		return categoryAdapter;
	}

	/**
	 * Despite the name, this returns the category column, not the tile grid.
	 */
	public final FocusList getRowView() {
		return categoryList;
	}

	/** The category rows for the given accounts (buildRows), as the category loader (ChannelLoader2) reads them. */
	@SuppressWarnings("unchecked")
	public final kotlin.Pair<List<TrackOption>, Boolean> mapEpisodes(List accountIds) {
		// Copies the ids into an ArrayList because buildRows takes that type, then returns its
		// pair unchanged.
		return buildRows(this, new ArrayList(accountIds));
	}
}
