package app.guide;

import java.util.ArrayList;

/**
 * Replaces one list entry with an updated MediaItem, then refreshes that entry in the list and the
 * channel in the guide container.
 */
public final class ListItemUpdater implements q3.l_2 {
    public final int position;
    public final ChannelList listModel;
    public final GuideNavigator store;

    public ListItemUpdater(final int position, final ChannelList listModel, final GuideNavigator store) {
        this.position = position;
        this.listModel = listModel;
        this.store = store;
    }

    @Override
    public final Object a(final Object input) {
        final MediaItem updated = (MediaItem) input;
        // Positions outside the current list are ignored without any update.
        if (position >= 0 && position < listModel.items.size()) {
            final ArrayList list = f3.k_2.C0(listModel.items);
            list.set(position, updated);
            listModel.items = list;
            listModel.e(position);

            store.container.updateChannel(updated, listModel.settings.displayMode);
        }
        return e3.g_2.a;
    }
}
