/*
 * Forwards focus gains on a list item to the adapter's optional onFocus callback, with the item
 * and its adapter position.
 */
package app.guide;

import android.view.View;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final ItemHolder positionSource;
    public final ItemListAdapter adapter;

    public ItemFocusListener(final ItemHolder positionSource, final ItemListAdapter adapter) {
        this.positionSource = positionSource;
        this.adapter = adapter;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        // The position is read when focus changes, not bound once, so it follows the item as rows
        // move. A negative position, focus loss or a null onFocus skips the callback.
        final int position = positionSource.getAdapterPosition();
        if (hasFocus && position >= 0 && adapter.onFocus != null)
            adapter.onFocus.invoke(adapter.items.get(position), position);
    }
}
