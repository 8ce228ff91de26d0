/*
 * Maps a Long id to the list stored under that id in the given map, or to the shared empty list
 * when the id is absent, so callers always get a List and never null. Both modes return the same
 * result.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

public final class ListLookupFunction implements Function1 {
    public final int mode;
    public final LinkedHashMap map;

    public ListLookupFunction(LinkedHashMap map, int mode) {
        this.mode = mode;
        this.map = map;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        List empty = EmptyList.INSTANCE;
        LinkedHashMap map = this.map;
        // The argument must be a Long; any other type throws a ClassCastException.
        Long id = (Long) value;
        switch (mode) {
            case 0: {
                Set shared = MainActivity.sharedSet;
                List list = (List) map.get(id);
                return list != null ? list : empty;
            }
            default: {
                Set shared = MainActivity.sharedSet;
                List list = (List) map.get(id);
                return list != null ? list : empty;
            }
        }
    }
}
