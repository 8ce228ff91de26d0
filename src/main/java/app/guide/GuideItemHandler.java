/*
 * Two-argument callback serving a guide panel's group list, with index fixing its role. Binding
 * turns a GuideRow into InfoRow texts, colour and typeface. A click dispatches menu actions to the
 * activity, folds or unfolds a playlist header and rebuilds the rows, or selects a group. The
 * remaining role builds options menus for playlist groups and for user groups. The click and menu
 * roles depend on state held by the panel's MainActivity, such as the current account, guide
 * range, categories, user groups and overlay.
 */
package app.guide;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.xtream.Account;
import app.network.AppSettings;
import app.storage.GroupRecord;
import app.stream.Strings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class GuideItemHandler implements Function2 {
    public final int index;
    public final GuidePanel screen;

    public GuideItemHandler(GuidePanel screen, int index) {
        this.index = index;
        this.screen = screen;
    }

    // 0 binds a row, 1 handles a click on an item, any other index opens the item's options menu
    @Override
    public final Object invoke(Object obj, Object obj2) {
        int index = this.index;
        Unit unit = Unit.INSTANCE;
        Object obj3 = null;
        GuidePanel screen = this.screen;
        switch (index) {
            case 0: {
                InfoRow row = (InfoRow) obj;
                GuideRow item = (GuideRow) obj2;
                Intrinsics.checkNotNullParameter(row, "row");
                Intrinsics.checkNotNullParameter(item, "item");
                if (item instanceof MenuAction) {
                    MenuAction menuAction = (MenuAction) item;
                    // An empty hint is passed as null rather than as an empty string.
                    row.setTexts(menuAction.label, null, menuAction.hint.length() == 0 ? null : menuAction.hint);
                } else if (!(item instanceof ChannelGroup)) {
                    // Only MenuAction and ChannelGroup rows are handled; any other GuideRow throws
                    // here, and it does the same in the click role.
                    throw new NoWhenBranchMatchedException();
                } else {
                    ChannelGroup group = (ChannelGroup) item;
                    boolean collapsed = group.folded;
                    boolean isPlaylist = group.heading;
                    String upperCase = group.label;
                    String prefix = group.indent ? "    " : "";
                    // A group counts as active when its id equals the panel's selectedId, or when
                    // it is folded and holdsCurrent is set; only active groups get the "● "
                    // marker.
                    boolean isActive = group.id == screen.selectedId || (collapsed && group.holdsCurrent);
                    String dot = isActive ? "● " : "";
                    ColorStateList colorStateListValueOf;
                    if (isPlaylist) {
                        // Headers get a fold arrow and a label upper-cased with Locale.ROOT, so
                        // the result does not depend on the device language: a folded header
                        // "News" becomes "▸  NEWS", an unfolded one "▾  NEWS".
                        String arrow = collapsed ? "▸  " : "▾  ";
                        String st = upperCase.toUpperCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(st, "toUpperCase(...)");
                        upperCase = arrow.concat(st);
                    }

                    // The parts go to Strings.concat in the order indent, marker, label; an active
                    // indented group "Sport" supplies "    ", "● " and "Sport".
                    String title = Strings.concat(prefix, dot, upperCase);
                    // A count of zero or more is formatted with grouping separators in the default
                    // locale, so 12345 becomes "12,345" in English; a negative count leaves the
                    // third text null.
                    int count = group.count;
                    row.setTexts(title, null,
                            count >= 0 ? String.format("%,d", Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1)) : null);
                    // The title takes its drawable state from its parent, so the focusTint list
                    // used for headers can follow the row's focus. Other groups get one fixed
                    // colour, and headers also get the medium typeface.
                    row.getTitle().setDuplicateParentStateEnabled(true);
                    TextView titleView = row.getTitle();

                    if (isPlaylist) {
                        colorStateListValueOf = FocusColors2.focusTint;
                    } else {
                        colorStateListValueOf = ColorStateList.valueOf(Palette.TEXT_PRIMARY);
                        Intrinsics.checkNotNullExpressionValue(colorStateListValueOf, "valueOf(...)");
                    }
                    titleView.setTextColor(colorStateListValueOf);
                    row.getTitle().setTypeface(isPlaylist ? Typefaces.medium : Typeface.DEFAULT);
                }
                return unit;
            }
            case 1: {
                // The position argument is only cast and dereferenced, here and in the menu role,
                // so it must be a non-null Integer, but its value is not used.
                GuideRow item = (GuideRow) obj;
                ((Integer) obj2).getClass();
                MainActivity activity = screen.activity;
                if (item instanceof MenuAction) {
                    screen.hideDrawer();
                    String menuKey = ((MenuAction) item).id;
                    // Each hashCode case is confirmed with equals, so only the exact ids
                    // playlists, search, refresh and settings trigger an action; any other id only
                    // hides the drawer.
                    switch (menuKey.hashCode()) {
                        case -1865828127:
                            if (!menuKey.equals("playlists")) {
                                break;
                            }
                            activity.openPlaylists();
                            break;
                        case -906336856: {
                            if (!menuKey.equals("search")) {
                                break;
                            }
                            NavSection section = NavSection.SEARCH;
                            Set shared = MainActivity.sharedSet;
                            activity.navigate(section, true);
                            break;
                        }
                        case 1085444827:
                            // Refresh needs a current account; it refreshes that single account
                            // with true as the flag and then shows a progress toast.
                            if (!menuKey.equals("refresh") || activity.currentAccount == null) {
                                break;
                            }
                            AppSettings.syncManager().refresh(kotlin.collections.CollectionsKt.listOf(activity.currentAccount), true);
                            activity.showToast(3500L, "Updating channels, TV guide, films and series…");
                            break;
                        case 1434631203: {
                            if (!menuKey.equals("settings")) {
                                break;
                            }
                            NavSection section = NavSection.SETTINGS;
                            Set shared = MainActivity.sharedSet;
                            activity.navigate(section, true);
                            break;
                        }
                        default:
                            break;
                    }
                } else if (!(item instanceof ChannelGroup)) {
                    throw new NoWhenBranchMatchedException();
                } else {
                    ChannelGroup group = (ChannelGroup) item;
                    if (group.heading) {
                        // toggles whether this playlist header is collapsed
                        long groupAcc = group.accumulator;
                        // Header clicks leave the drawer open; the fold state is a set of
                        // accumulator values stored under the "live" key and copied into a
                        // LinkedHashSet before saving.
                        Set<Long> collapsed = AppSettings.settings().getFoldedIds("live");
                        Set updatedSet;
                        if (collapsed.contains(Long.valueOf(groupAcc))) {
                            updatedSet = kotlin.collections.SetsKt.minus(collapsed, Long.valueOf(groupAcc));
                        } else {
                            updatedSet = kotlin.collections.SetsKt.plus(collapsed, Long.valueOf(groupAcc));
                        }
                        AppSettings.settings().setFoldedIds("live", new java.util.LinkedHashSet(updatedSet));
                        // The rows are rebuilt from the activity's categories and its current
                        // guideRange triple (from, to, map), so the new fold state shows at once.
                        Triple range = activity.guideRange;

                        int rangeFrom = ((Number) range.getFirst()).intValue();
                        int rangeTo = ((Number) range.getSecond()).intValue();
                        Map map = (Map) range.getThird();
                        GuidePanel guideScreen = activity.guideScreen;
                        // The rebuilt rows go to the activity's guideScreen, which throws if it
                        // has not been set yet.
                        if (guideScreen == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                            throw null;
                        }
                        ArrayList rows = activity.buildRows((List) activity.categories, rangeFrom, rangeTo, map);
                        guideScreen.groupAdapter.setItems(rows);
                        Iterator it = rows.iterator();
                        // Finds the header with the same accumulator in the rebuilt rows so it can
                        // be centred again: in [menu, menu, header 5, group, header 7], clicking
                        // header 7 gives 4. With no match targetIndex ends at -1 and nothing is
                        // centred.
                        int targetIndex = 0;
                        while (true) {
                            if (it.hasNext()) {
                                Object element = it.next();
                                if (element instanceof ChannelGroup) {
                                    ChannelGroup elGroup = (ChannelGroup) element;
                                    if (elGroup.heading) {
                                        if (elGroup.accumulator == groupAcc) {
                                            break;
                                        }
                                    }
                                }
                                targetIndex++;
                            } else {
                                targetIndex = -1;
                                break;
                            }
                        }
                        if (targetIndex >= 0) {
                            FocusHelper.centerItem(guideScreen.groupList, targetIndex);
                        }
                        return unit;
                    }
                    // Any other group closes the drawer and has the activity select it by its id.
                    screen.hideDrawer();
                    activity.selectGroup(group.id);
                }
                return unit;
            }
            default: {
                MainActivity activity = screen.activity;
                GuideRow item = (GuideRow) obj;
                ((Integer) obj2).getClass();
                boolean isChannel = item instanceof ChannelGroup;
                if (isChannel) {
                    ChannelGroup group = (ChannelGroup) item;
                    String playlistId = group.hkey;
                    // A group with an hkey gets the Hide/Cancel menu only if its accumulator
                    // resolves to an account; otherwise nothing is shown.
                    if (playlistId != null) {
                        long groupAcc = group.accumulator;
                        String groupName = group.label;
                        Account account = activity.accountById(groupAcc);
                        if (account == null) {
                            return unit;
                        }
                        ChannelOverlay overlay = activity.overlay;
                        if (overlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        MenuOption[] options = new MenuOption[]{
                            new MenuOption("hide", "Hide this group", null, null, null, 28),
                            new MenuOption("cancel", "Cancel", null, null, null, 28)
                        };
                        // The menu lives in the live overlay: brought forward over the guide.
                        activity.focusOverlay();
                        // The chosen option goes to MenuActionHandler together with the activity,
                        // the account and the hkey.
                        overlay.showOptions("Group: ".concat(groupName), kotlin.collections.CollectionsKt.listOf(options), null, new MenuActionHandler(activity, account, playlistId, 6));
                        return unit;
                    }
                }
                // Reached only by groups without an hkey. Only rows that MainActivity.isMyGroup
                // accepts get the rename and delete menu, and MenuAction rows get no menu at all.
                if (isChannel) {
                    long recordId = ((ChannelGroup) item).id;
                    if (!MainActivity.isMyGroup(recordId)) {
                        return unit;
                    }
                    // group rows carry the id -2000000 minus the record id
                    Iterator it = ((Iterable) activity.myGroups).iterator();
                    while (it.hasNext()) {
                        Object elem = it.next();
                        GroupRecord recElem = (GroupRecord) elem;
                        // A row id of -2000015 matches the record with id 15; if no record in
                        // myGroups matches, nothing is shown.
                        if (-2000000L - recElem.id == recordId) {
                            obj3 = elem;
                            break;
                        }
                    }
                    GroupRecord record = (GroupRecord) obj3;
                    if (record == null) {
                        return unit;
                    }
                    String name = record.name;
                    // ActionCallback receives both the record and the row id and handles whichever
                    // option is chosen.
                    ActionCallback onAction = new ActionCallback(activity, record, recordId, 0);
                    MenuOption[] options = new MenuOption[]{
                        new MenuOption("rename", "Rename", null, null, null, 28),
                        new MenuOption("delete", "Delete ".concat(name), "The channels stay in their playlists", null, null, 24)
                    };
                    activity.showMenu(name, kotlin.collections.CollectionsKt.listOf(options), onAction);
                }
                return unit;
            }
        }
    }
}
