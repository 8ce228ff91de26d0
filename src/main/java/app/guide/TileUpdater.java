package app.guide;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Puts a changed card (for instance one just added to My List) in place of the tile at position,
 * and redraws that tile only.
 */
public final class TileUpdater implements Function1 {
    public final int position;
    public final TileAdapter adapter;

    public TileUpdater(int position, TileAdapter adapter) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object updated) {
        List items = (List) adapter.items;
        if (position >= 0 && position < items.size()) {
            ArrayList copy = new ArrayList(items);
            copy.set(position, updated);
            adapter.items = copy;
            adapter.notifyItemChanged(position);
        }
        return Unit.INSTANCE;
    }
}
