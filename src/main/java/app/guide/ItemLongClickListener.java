/*
 * Forwards a long press on a list item to the adapter's onLongClick callback, with the item at the
 * holder's current adapter position.
 */
package app.guide;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final ItemHolder positionSource;
    public final ItemListAdapter adapter;

    public ItemLongClickListener(final ItemHolder positionSource, final ItemListAdapter adapter) {
        this.positionSource = positionSource;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View view) {
        // Read at press time. Unlike onFocus, onLongClick is called without a null check, so the
        // adapter must have it set before any long press reaches a valid position.
        final int position = positionSource.getAdapterPosition();
        /* The long press is always consumed, even without a valid position. */
        if (position >= 0) adapter.onLongClick.invoke(adapter.items.get(position), position);
        return true;
    }
}
