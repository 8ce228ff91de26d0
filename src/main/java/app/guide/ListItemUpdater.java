package app.guide;

import java.util.ArrayList;
import java.util.List;

/**
 * A callback that puts an updated MediaItem into one row of a program card adapter, redraws only
 * that row, and then passes the item to the navigator's showItem with the adapter's settings
 * label.
 */
public final class ListItemUpdater implements kotlin.jvm.functions.Function1 {
    public final int position;
    public final ProgramCardAdapter listModel;
    public final GuideNavigator store;

    public ListItemUpdater(final int position, final ProgramCardAdapter listModel, final GuideNavigator store) {
        this.position = position;
        this.listModel = listModel;
        this.store = store;
    }

    @Override
    public final Object invoke(final Object input) {
        final MediaItem updated = (MediaItem) input;
        // Out-of-range positions are ignored without error; for example, position 5 after the list
        // shrank to 3 items neither changes the list nor calls showItem.
        if (position >= 0 && position < ((List) listModel.items).size()) {
            // The list is copied and the field is swapped to the copy, so the previous list object
            // is left as it was.
            final ArrayList list = new ArrayList((List) listModel.items);
            list.set(position, updated);
            listModel.items = list;
            listModel.notifyItemChanged(position);

            store.showItem(updated, listModel.settings.label);
        }
        return kotlin.Unit.INSTANCE;
    }
}
