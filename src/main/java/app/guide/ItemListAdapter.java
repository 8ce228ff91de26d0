/*
 * Adapter that shows a list of arbitrary items in InfoRow views, leaving the binding of each item
 * to the binder callback. The list is replaced whole by setItems or one slot at a time by
 * updateItem, each followed by the matching change notification. Click, long-click and focus
 * listeners are attached per holder when it is created.
 */
package app.guide;

import android.content.Context;
import android.view.ViewGroup;

import app.player.ItemAdapter;

import app.player.ListLayoutParams;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ItemListAdapter extends ItemAdapter {
    public final Function2 binder;
    public final boolean compact;
    public List items;
    public final Function2 onFocus;
    public final Function2 onLongClick;
    public final Function2 onSelect;
    public final boolean showTitles;

    /**
     * Flag bits: bit 2 clear makes rows compact, bit 16 set drops the long-click callback; titles
     * are always off and there is no focus callback. With i = 18 both bits are set, so rows are
     * not compact and no long-click listener is attached.
     */
    public ItemListAdapter(Function2 function2, Function2 function22, Function2 guideCallback, int i) {
        this(false, (i & 2) == 0, function2, function22, (i & 16) != 0 ? null : guideCallback, null);
    }

    @Override // app.player.ItemAdapter
    public final int getItemCount() {
        return this.items.size();
    }

    @Override // app.player.ItemAdapter
    public final void onBindViewHolder(ItemHolder itemHolder, int i) {
        InfoRow infoRow = itemHolder.target;
        Object obj = this.items.get(i);
        this.binder.invoke(infoRow, obj);
    }

    @Override // app.player.ItemAdapter
    public final ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        InfoRow infoRow = new InfoRow(context, this.showTitles, this.compact);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        infoRow.setLayoutParams(new ListLayoutParams(-1, -2));
        ItemHolder itemHolder = new ItemHolder(infoRow);
        infoRow.setOnClickListener(new ClickDispatcher(itemHolder, this, 2));
        // The long-click listener is attached only when a callback exists.
        if (this.onLongClick != null) {
            infoRow.setOnLongClickListener(new ItemLongClickListener(itemHolder, this));
        }
        infoRow.setOnFocusChangeListener(new ItemFocusListener(itemHolder, this));
        return itemHolder;
    }

    public final void setItems(List list) {
        Intrinsics.checkNotNullParameter(list, "v");
        this.items = list;
        notifyDataSetChanged();
    }

    public final void updateItem(int i, Object obj) {
        // Out-of-range indices are ignored.
        if (i < 0 || i >= this.items.size()) {
            return;
        }
        // Works on a copy because the current list may be read-only, as the initial EmptyList is;
        // the old list object is left unchanged.
        List mutableList = CollectionsKt.toMutableList(this.items);
        mutableList.set(i, obj);
        this.items = mutableList;
        notifyItemChanged(i);
    }

    public ItemListAdapter(boolean z, boolean z2, Function2 function2, Function2 function22, Function2 function23, Function2 function24) {
        this.showTitles = z;
        this.compact = z2;
        this.binder = function2;
        this.onSelect = function22;
        this.onLongClick = function23;
        this.onFocus = function24;
        // Starts empty, so the count is 0 until setItems runs.
        this.items = EmptyList.INSTANCE;
    }
}
