package app.guide;

import java.util.HashSet;
import java.util.List;

/** The home screen (HomeScreen) as its row builders see it. */
public interface FocusHighlight {

    /** The cards of a row of films and series, with their progress and pinned marks (HomeScreen.buildRowItems). */
    static List toCards(List items, HashSet marked) {
        return HomeScreen.buildRowItems(items, marked);
    }
}
