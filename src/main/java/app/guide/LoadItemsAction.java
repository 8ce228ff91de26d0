/*
 * In mode 0, builds the live channel items from the activity's catalog, resolving ids through the
 * activity's grouped channel map. Any other mode reloads the host's rows with loadRows(true) and
 * returns Unit.
 */
package app.guide;

import app.catalog.CatalogIndex;
import app.catalog.ChannelRecord;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class LoadItemsAction implements Function0 {
    public final int mode;
    public final HeroBrowseView host;

    public LoadItemsAction(HeroBrowseView host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                MainActivity activity = this.host.activity;
                LinkedHashMap map = activity.groupedChannels();
                CatalogIndex catalog = activity.catalog;
                // The grouped map is wrapped in an id-to-list lookup for collectChannels. Without
                // a catalog the result is an empty list rather than null.
                Iterable channels = (Iterable) (catalog != null ? catalog.collectChannels(new ListLookupFunction(map, 1)) : EmptyList.INSTANCE);
                // The capacity is the size of channels when it is a Collection, otherwise 10.
                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(channels, 10));
                for (ChannelRecord record : (Iterable<ChannelRecord>) channels) {
                    // Each record is wrapped as a LiveItem, with null passed as the second
                    // argument.
                    list.add(new LiveItem(record, null));
                }
                return list;
            }
            case 1:
                this.host.loadRows(true);
                break;
            default:
                this.host.loadRows(true);
                break;
        }
        return Unit.INSTANCE;
    }
}
