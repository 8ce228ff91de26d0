/*
 * Packs four callbacks for the category list into one Function2, where kind picks the branch: 0
 * fills an InfoRow from a TrackOption, 1 acts on a chosen category, 2 offers a menu to hide it,
 * and any other value starts a load for it through ActivityJob. Every branch works on the shared
 * HeroBrowseView, reading its selected category, mode and activity, and launching coroutines on
 * its scope; the last branch also replaces its loadJob. Header rows group an account's categories,
 * and their expanded state is kept in the settings store under "vod".
 */
package app.guide;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import app.epg.DialogActions;
import app.network.AppSettings;
import app.sync.ActivityJob;
import app.sync.SettingsStore;
import app.xtream.Account;

/** Binds, opens, long-presses and focuses the rows of the category list. */
public final class CategoryHandler implements kotlin.jvm.functions.Function2 {
    /**
     * Which branch invoke runs; it is fixed per instance, so each callback needs its own
     * CategoryHandler.
     */
    public final int kind;
    public final HeroBrowseView screen;

    public CategoryHandler(HeroBrowseView screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (this.kind) {
            case 0: {
                InfoRow row = (InfoRow) arg1;
                TrackOption category = (TrackOption) arg2;
                String name = category.label;
                boolean isRoot = category.header;
                // Nested categories are indented four spaces and the selected one gets a bullet; a
                // header instead shows ▸ when collapsed or ▾ when expanded, with its name
                // upper-cased under Locale.ROOT so the result doesn't depend on the device
                // language.
                String indent = category.nested ? "    " : "";
                String bullet = (category == screen.selected) ? "\u25cf " : "";
                if (isRoot) {
                    name = (category.collapsed ? "\u25b8  " : "\u25be  ") + name.toUpperCase(Locale.ROOT);
                }
                Number count = category.count;
                row.bind(indent + bullet + name, null,
                        count != null ? String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(count.intValue())}, 1)) : null);
                // The title follows the row's state, so a header's selector colours change as the
                // row gains focus; other rows keep plain primary text.
                row.getTitle().setDuplicateParentStateEnabled(true);
                row.getTitle().setTextColor(
                    (isRoot ? FocusColors.selectorColors : ColorStateList.valueOf(Palette.TEXT_PRIMARY)));
                row.getTitle().setTypeface(isRoot ? Typefaces.medium : Typeface.DEFAULT);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                MainActivity activity = screen.activity;
                TrackOption category1 = (TrackOption) arg1;
                // Checked in this order: the premium entry, then locked categories behind a PIN,
                // then headers; only a plain category is selected.
                if ("premium".equals(category1.key)) {
                    activity.showUpsell("Films and series are part of Glimmerbox Premium.", new BrowseActions(screen, 1));
                } else if (category1.locked) {
                    activity.requestPin("see locked categories", new BrowseActions(screen, 2));
                } else if (category1.header) {
                    // Expands or collapses an account's group.
                    long id = category1.accountId;
                    SettingsStore store = AppSettings.settingsStore();
                    Set expanded = store.expandedIds("vod");
                    // Toggles the account id in the expanded set, so {3, 7} with id 7 becomes {3},
                    // and saves it before reloading the list with every account id.
                    expanded = expanded.contains(Long.valueOf(id)) ? kotlin.collections.SetsKt.minus(expanded, Long.valueOf(id)) : kotlin.collections.SetsKt.plus(expanded, Long.valueOf(id));
                    store.setExpandedIds("vod", expanded);
                    ArrayList<Long> accountIds = new ArrayList<>();
                    for (Account acc : (Iterable<Account>) activity.accounts) accountIds.add(Long.valueOf(acc.id));
                    kotlinx.coroutines.BuildersKt.launch(screen.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ChannelLoader2(screen, accountIds, id, null, 2));
                } else {
                    screen.selectItem(category1, true, 0);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                TrackOption category2 = (TrackOption) arg1;
                String categoryId = category2.categoryId;
                // Only categories with an id get the menu, and only while their account still
                // exists.
                if (categoryId != null) {
                    MainActivity activity = screen.activity;
                    NavSection page = screen.mode;
                    long accountId = category2.accountId;
                    String label = category2.label;
                    Account account = activity.accountById(accountId);
                    if (account != null) {
                        // The same "vodm:" and "vods:" prefixes that queryResults strips from
                        // hidden-category keys.
                        String prefix = page == NavSection.MOVIES ? "vodm:" : "vods:";
                        ChannelOverlay overlay = activity.overlay;
                        overlay.showMenu("Category: ".concat(label),
                                kotlin.collections.CollectionsKt.listOf(new MenuOption[]{new MenuOption("hide", "Hide this category", null, null, null, 28),
                                new MenuOption("cancel", "Cancel", null, null, null, 28)}), null,
                                new DialogActions(activity, page, account, prefix, categoryId, 4));
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                TrackOption category3 = (TrackOption) arg1;
                HeroBrowseView s = screen;
                // Refocusing the selected category, or landing on a locked one, starts nothing;
                // otherwise the previous load is cancelled first, so only the most recently
                // focused category keeps loading.
                if (category3 != s.selected && !category3.locked) {
                    kotlinx.coroutines.Job old = s.loadJob;
                    if (old != null) old.cancel(null);
                    s.loadJob = kotlinx.coroutines.BuildersKt.launch(s.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ActivityJob(s, category3, null, 16));
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
