/*
 * Keeps a column of carousel rows, one per channel group, and moves d-pad focus across the cards
 * of a row and between rows. setChannels reconciles the rows with incoming group data, keeps one
 * item per subtitle in each row, and re-resolves selectedIndex against getVisibleGroups(), the
 * rows that currently have items. selectIndex and scrollToGroup then slide contentLayout with
 * translationY so the selected row's top meets the frame's top, and focus its remembered card.
 * Keys at a row's left end, or above the first row, go to the screen held in callback: a
 * HomeScreen when its kind is 25, a CatalogApi for any other kind.
 */
package app.guide;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import app.player.FocusList;

import app.stream.ConnectionSpec;
import app.stream.TaskRunnable;
import app.views.ViewUtils;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Owns the group rows, the selected group, and d-pad navigation within and
 * between groups.
 */
public final class GuideNavigator {

    public final MainActivity activity;
    /** Preferred group order by key; null means the order the groups arrive in. */
    public final List<String> channels;
    /**
     * kind decides the cast of screen in onKeyDown and showItem: HomeScreen for 25, CatalogApi for
     * every other value.
     */
    public final ConnectionSpec callback;

    /**
     * Holds the column of group rows. The column is not scrolled; it slides as
     * one unit with translationY.
     */
    public final MarginAwareFrameLayout scrollView;
    /** The view a screen adds to its layout (scrollView), as the search screen names it. */
    public final MarginAwareFrameLayout view;
    public final MainActivity context;

    /**
     * Row containers in the same order as groups; setChannels inserts each new view at the index
     * where it inserts the row, and a reset clears both, so child i is always
     * groups.get(i).container.
     */
    public final LinearLayout contentLayout;
    /**
     * Every row, including empty ones; navigation only ever sees the non-empty subset from
     * getVisibleGroups().
     */
    public final ArrayList<CarouselRow> groups = new ArrayList<>();
    /**
     * An index into getVisibleGroups(), not into groups, so it points at a different row whenever
     * a row empties or fills; setChannels re-resolves it by key for that reason.
     */
    public int selectedIndex;
    /** Remembered card position per group key. */
    public final HashMap<String, Integer> positions;

    /**
     * Clipping is turned off on the column and its frame so children can draw past their parent's
     * bounds, including after the column is slid up with translationY.
     */
    public GuideNavigator(MainActivity activityRef, List<String> channelList, ConnectionSpec connectionSpec) {
        activity = activityRef;
        channels = channelList;
        callback = connectionSpec;
        context = activityRef;
        LinearLayout linearLayout = ViewUtils.linearLayout(activityRef);
        linearLayout.setClipChildren(false);
        linearLayout.setClipToPadding(false);
        contentLayout = linearLayout;
        MarginAwareFrameLayout scrollView = new MarginAwareFrameLayout(activityRef);
        scrollView.setClipChildren(false);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the column grows to the
        // full height of all rows and the frame only shows part of it at a time.
        scrollView.addView(linearLayout, new FrameLayout.LayoutParams(-1, -2));
        this.scrollView = scrollView;
        this.view = scrollView;
        positions = new HashMap<>();
    }

    /**
     * Pairs the first item of the selected visible row with that row's label. It uses card 0, not
     * the remembered or focused position, and returns null when no row is selected or the row has
     * no first item.
     */
    public final kotlin.Pair getSelection() {
        CarouselRow groupItem = (CarouselRow) kotlin.collections.CollectionsKt.getOrNull(getVisibleGroups(), selectedIndex);
        if (groupItem != null) {
            ProgramCardAdapter programCardAdapter = groupItem.adapter;
            MediaItem variant = (MediaItem) kotlin.collections.CollectionsKt.firstOrNull((List) programCardAdapter.items);
            if (variant != null) {
                return new kotlin.Pair(variant, groupItem.label);
            }
        }
        return null;
    }

    /**
     * Re-runs selectIndex on the current index, which slides the row back into place and refocuses
     * its remembered card. Returns false without touching focus when every row is empty.
     */
    public final boolean reselect() {
        if (getVisibleGroups().isEmpty()) {
            return false;
        }
        selectIndex(selectedIndex);
        return true;
    }

    /** Refocuses the selected card (reselect); false when no group has items. */
    public final boolean takeFocus() {
        return reselect();
    }

    /** True when no group has items to show. */
    public final boolean isEmpty() {
        return getVisibleGroups().isEmpty();
    }

    /** The rows of the search results (setChannels). */
    public final void setItems(List<ChannelGroup2> groups, boolean forceSelect, boolean resetOnChange) {
        setChannels(groups, forceSelect, resetOnChange);
    }

    /**
     * Jumps to the top visible row; the card inside it still comes from positions, so it is not
     * necessarily card 0.
     */
    public final boolean selectFirst() {
        if (getVisibleGroups().isEmpty()) return false;
        selectIndex(0);
        return true;
    }

    /**
     * Selects a visible group, slides the column to it and focuses its card at
     * the remembered position.
     */
    public final void selectIndex(int i) {
        if (getVisibleGroups().isEmpty()) {
            return;
        }
        List<CarouselRow> visibleGroups = getVisibleGroups();
        // Clamp into the visible range: with 3 visible rows, i = 5 becomes 2 and i = -1 becomes 0.
        selectedIndex = kotlin.ranges.RangesKt.coerceIn(i, 0, visibleGroups.size() - 1);
        CarouselRow groupItem = getVisibleGroups().get(selectedIndex);
        String key = groupItem.key;
        ProgramCardAdapter programCardAdapter = groupItem.adapter;
        Integer pos = positions.get(key);
        // The remembered card is clamped to the row's current size: a remembered 9 in a row of 4
        // items focuses card 3, and a key absent from positions starts at 0.
        int position = kotlin.ranges.RangesKt.coerceIn(pos != null ? pos.intValue() : 0, 0, Math.max(0, ((List) programCardAdapter.items).size() - 1));
        scrollToGroup(selectedIndex, true);
        // No card is focused when the row has no items; the slide still happens.
        if (((List) programCardAdapter.items).size() > 0) {
            FocusHelper.focusPosition(groupItem.list, position);
        }
    }

    /** Groups that actually have items — empty ones are hidden. */
    public final ArrayList<CarouselRow> getVisibleGroups() {
        // Rebuilt on every call, so indices into it shift as soon as any row gains or loses items.
        ArrayList<CarouselRow> visible = new ArrayList<>();
        Iterator<CarouselRow> it = groups.iterator();
        while (it.hasNext()) {
            CarouselRow next = it.next();
            if (((List) next.adapter.items).size() > 0) {
                visible.add(next);
            }
        }
        return visible;
    }

    /**
     * Moves between cards of the focused group and between groups; at the row
     * ends the key is handed to the callback's screen.
     */
    public final boolean onKeyDown(KeyEvent e) {
        // Only key-down events (action 0) are handled; key-up and other actions return false.
        if (e.getAction() == 0) {
            CarouselRow groupItem = (CarouselRow) kotlin.collections.CollectionsKt.getOrNull(getVisibleGroups(), selectedIndex);
            if (groupItem == null) {
                return false;
            }
            FocusList focusList = groupItem.list;
            // Keys are handled only while a card in the selected row holds focus; otherwise the
            // method returns false and leaves the event alone.
            if (focusList.hasFocus()) {
                // Position of the focused card within the row.
                int focusedPosition = FocusHelper.getFocusedPosition(focusList);
                switch (e.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left from card 0 leaves the rows entirely: the callback screen's
                        // activity goes back.
                        if (focusedPosition > 0) {
                            FocusHelper.focusPosition(focusList, focusedPosition - 1);
                        } else {
                            ConnectionSpec connectionSpec = callback;
                            switch (connectionSpec.kind) {
                                case 25:
                                    MainActivity mainActivity = ((HomeScreen) connectionSpec.screen).activity;
                                    mainActivity.goBack();
                                    break;
                                default:
                                    CatalogApi searchScreen = (CatalogApi) connectionSpec.screen;
                                    MainActivity mainActivity2 = searchScreen.activity;
                                    mainActivity2.goBack();
                                    break;
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right at the last card does nothing but still returns true, so the key
                        // is consumed.
                        if (focusedPosition < ((List) groupItem.adapter.items).size() - 1) {
                            FocusHelper.focusPosition(focusList, focusedPosition + 1);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (selectedIndex > 0) {
                            selectIndex(selectedIndex - 1);
                        } else {
                            // Top group: hand focus to the screen above the column.
                            ConnectionSpec connectionSpec3 = callback;
                            switch (connectionSpec3.kind) {
                                case 25:
                                    HomeScreen homeScreen = (HomeScreen) connectionSpec3.screen;
                                    View view = homeScreen.previewFrame;
                                    // The preview frame is focused only when VISIBLE (0); when
                                    // hidden, the key is still consumed and focus stays on the
                                    // card.
                                    if (view.getVisibility() == 0) {
                                        view.requestFocus();
                                    }
                                    break;
                                default:
                                    CatalogApi searchScreen2 = (CatalogApi) connectionSpec3.screen;
                                    View searchInput = searchScreen2.searchInput;
                                    searchInput.requestFocus();
                                    break;
                            }
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Down on the bottom row is consumed without moving.
                        if (selectedIndex < getVisibleGroups().size() - 1) {
                            selectIndex(selectedIndex + 1);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }


    /** Shows a card's details on the screen the rows belong to (the focused or a changed card). */
    public final void showItem(MediaItem item, String label) {
        // Routes the item to whichever screen owns the rows, with the same kind 25 test as
        // onKeyDown.
        if (callback.kind == 25) {
            ((HomeScreen) callback.screen).bindItem(item, label);
        } else {
            CatalogApi.bindDetail((CatalogApi) callback.screen, item, label);
        }
    }

    /** Slides the column so the given visible group's top sits at the top. */
    public final void scrollToGroup(int index, boolean animate) {
        List<CarouselRow> visibleGroups = getVisibleGroups();
        CarouselRow groupItem = (CarouselRow) kotlin.collections.CollectionsKt.getOrNull(visibleGroups, index);
        View container;
        int top;
        // An index with no visible row, or a row without a container, gives top 0, so the column
        // slides back to its resting place.
        if (groupItem != null && (container = groupItem.container) != null) {
            top = container.getTop();
        } else {
            top = 0;
        }
        // Negating the row's top lifts the column by that amount: a row whose top is 480 px gives
        // translationY -480, putting that row at the frame's top.
        float translationY = -(float) top;
        if (animate) {
            // Animated moves take 220 ms; the unanimated branch jumps at once.
            contentLayout.animate().translationY(translationY).setDuration(220L).start();
        } else {
            contentLayout.setTranslationY(translationY);
        }
    }

    /**
     * Reconciles the group rows with fresh channel data, keeping existing rows
     * and their views and inserting new ones in the preferred order.
     */
    public final void setChannels(List<ChannelGroup2> groups, boolean forceSelect, boolean resetOnChange) {
        // The selected key and the focus state are captured before anything changes, so the
        // selection can be found again by key and lost focus can be restored at the end.
        CarouselRow selectedGroup = (CarouselRow) kotlin.collections.CollectionsKt.getOrNull(getVisibleGroups(), selectedIndex);
        String selectedKey = selectedGroup != null ? selectedGroup.key : null;
        boolean hadFocus = scrollView.hasFocus();
        LinearLayout contentLayout = this.contentLayout;
        ArrayList<CarouselRow> existing = this.groups;
        // Rows are rebuilt from scratch only when resetOnChange is set, the column has no focus,
        // and the ordered list of titles differs from the current keys; [A, B] against [B, A]
        // counts as different.
        if (resetOnChange && !hadFocus) {
            ArrayList<String> existingKeys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(existing, 10));
            Iterator<CarouselRow> it = existing.iterator();
            while (it.hasNext()) {
                existingKeys.add(it.next().key);
            }
            ArrayList<String> newKeys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(groups, 10));
            Iterator<ChannelGroup2> it2 = groups.iterator();
            while (it2.hasNext()) {
                newKeys.add(it2.next().title);
            }
            if (!existingKeys.equals(newKeys)) {
                contentLayout.removeAllViews();
                existing.clear();
                // The index goes to 0 here, but selectedKey was captured earlier, so the old row
                // is still restored below if its key survives the update.
                selectedIndex = 0;
            }
        }
        // Without a preferred order, the incoming order of titles ranks the groups.
        List<String> order = this.channels;
        if (order == null) {
            ArrayList<String> titles = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(groups, 10));
            Iterator<ChannelGroup2> it3 = groups.iterator();
            while (it3.hasNext()) {
                titles.add(it3.next().title);
            }
            order = titles;
        }
        for (ChannelGroup2 channelList : groups) {
            boolean isNew = true;
            // A row is created only when no existing row has this title as its key; existing rows
            // keep their views and adapters.
            if (!existing.isEmpty()) {
                Iterator<CarouselRow> it4 = existing.iterator();
                while (true) {
                    if (!it4.hasNext()) {
                        break;
                    }
                    if (it4.next().key.equals(channelList.title)) {
                        isNew = false;
                        break;
                    }
                }
            }
            if (isNew) {
                CarouselRow groupItem = new CarouselRow(this, channelList.title, channelList.url, channelList.enabled);
                // Insert after every existing group that comes earlier in the order;
                // keys missing from the order sort last.
                int insertAt = 0;
                // insertAt counts the existing rows ranked strictly earlier than the new one. With
                // order [A, B, C], existing [A, C] and new B: A ranks 0 < 1 and adds one, C ranks
                // 2 and does not, so B goes in at 1, giving [A, B, C].
                int existingCount = existing.size();
                int index = 0;
                while (index < existingCount) {
                    CarouselRow other = existing.get(index);
                    index++;
                    int otherIndex = order.indexOf(other.key);
                    int otherRank = otherIndex >= 0 ? otherIndex : Integer.MAX_VALUE;
                    int newIndex = order.indexOf(channelList.title);
                    int newRank = newIndex >= 0 ? newIndex : Integer.MAX_VALUE;
                    if (otherRank < newRank && ++insertAt < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                existing.add(insertAt, groupItem);
                // The view is inserted at the same index as the row, keeping contentLayout's
                // children aligned with groups.
                contentLayout.addView(groupItem.container, insertAt, ViewUtils.linearParams(0, 0, 7));
            }
        }
        int capacity = kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(groups, 10));
        // With duplicate titles the later ChannelGroup2 wins here. In the loop above, the first one
        // created the row.
        LinkedHashMap<String, ChannelGroup2> byTitle = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (ChannelGroup2 channelList2 : groups) {
            byTitle.put(channelList2.title, channelList2);
        }
        Iterator<CarouselRow> it5 = existing.iterator();
        while (it5.hasNext()) {
            CarouselRow next = it5.next();
            ChannelGroup2 channelGroup = byTitle.get(next.key);
            // A row's label comes from the matching ChannelGroup2's url field; rows whose key is
            // absent from this update keep their current label.
            String label = channelGroup != null ? channelGroup.url : next.label;
            // The header text is only set when the label actually changed.
            if (!label.equals(next.label)) {
                next.label = label;
                next.header.setText(label);
            }
            List items = channelGroup != null ? (List) channelGroup.items : null;
            // Rows missing from the update get an empty list, so they drop out of
            // getVisibleGroups() and are hidden below.
            if (items == null) {
                items = kotlin.collections.CollectionsKt.emptyList();
            }
            ProgramCardAdapter programCardAdapter = next.adapter;
            // Keep only the first item for each key.
            HashSet<Object> seen = new HashSet<>();
            ArrayList distinct = new ArrayList();
            for (Object item : items) {
                // HashSet.add is false for a subtitle already seen, so items with subtitles [x, y,
                // x] keep only the first two, in their original order.
                if (seen.add(((MediaItem) item).getSubtitle())) {
                    distinct.add(item);
                }
            }
            programCardAdapter.items = distinct;
            programCardAdapter.notifyDataSetChanged();
            // Visibility is tested on the list before dedupe; dedupe never empties a non-empty
            // list, so the result is the same.
            FocusHelper.setVisible(next.container, !items.isEmpty());
        }
        List<CarouselRow> visibleGroups = getVisibleGroups();
        Iterator<CarouselRow> it6 = visibleGroups.iterator();
        // found becomes the selected key's position among the rows now visible, or -1 when that
        // key is gone or was null.
        int found = 0;
        while (true) {
            if (!it6.hasNext()) {
                found = -1;
                break;
            }
            if (it6.next().key.equals(selectedKey)) {
                break;
            } else {
                found++;
            }
        }
        int newIndex;
        if (found >= 0) {
            newIndex = found;
        } else {
            // With the key gone, the old index is clamped: index 4 with 3 visible rows becomes 2,
            // and with no visible rows it becomes 0.
            newIndex = kotlin.ranges.RangesKt.coerceIn(selectedIndex, 0, Math.max(0, visibleGroups.size() - 1));
        }
        selectedIndex = newIndex;
        // Queued on contentLayout, so the task runs on the UI thread after this call and the
        // current layout work finish.
        contentLayout.post(new TaskRunnable(13, this));
        // If the update took focus away from the column, put it back.
        boolean refocus = hadFocus && !scrollView.hasFocus() && !visibleGroups.isEmpty();
        // Without forceSelect or lost focus, only selectedIndex changes; the column is not slid
        // and no card is refocused.
        if (!forceSelect && !refocus) {
            return;
        }
        selectIndex(selectedIndex);
    }
}
