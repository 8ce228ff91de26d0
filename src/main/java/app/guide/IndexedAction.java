package app.guide;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/**
 * Reports a settings action's outcome back to the row at index: kind 0 (the update check
 * reported its status) rebuilds the rows; kind 1 (logs were sent) shows the outcome (the code to
 * quote, or why sending failed) as the row's value.
 */
public final class IndexedAction implements Function1 {
    public final int index;
    public final int kind;
    public final SettingsScreen owner;

    public IndexedAction(int index, int kind, SettingsScreen owner) {
        this.index = index;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object result) {
        if (kind == 0) {
            owner.refreshItems();
            return Unit.INSTANCE;
        }
        ItemListAdapter adapter = owner.itemAdapter;
        Object found = CollectionsKt.getOrNull(adapter.items, index);
        if (found instanceof MenuItem) {
            MenuItem item = (MenuItem) found;
            String value = String.valueOf(result);
            adapter.updateItem(index, new MenuItem(item.key, item.title, item.subtitle, value, item.run, 16));
        }
        return Unit.INSTANCE;
    }
}
