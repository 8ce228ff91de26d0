/*
 * Zero-argument action on the search screen, chosen by kind. Kind 0 moves focus into the search
 * input; any other kind wipes the stored recent searches and the query before focusing the input.
 */
package app.guide;

import app.network.AppSettings;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

public final class FocusAction implements Function0 {
    public final int kind;
    public final CatalogApi screen;

    public FocusAction(CatalogApi searchScreen, int i) {
        this.kind = i;
        this.screen = searchScreen;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        CatalogApi searchScreen = this.screen;
        switch (i) {
            case 0:
                // Focus moves only while the search screen is shown and its root does not already
                // report focus, so a focus already inside the screen is kept.
                if (searchScreen.activity.screen == Screen.SEARCH && !searchScreen.root.hasFocus()) {
                    searchScreen.searchInput.requestFocus();
                }
                return Unit.INSTANCE;
            default:
                // Clears the recent searches and the query, then returns focus to the input.
                AppSettings.settings().setRecentSearches(EmptyList.INSTANCE);
                searchScreen.clearQuery();
                searchScreen.searchInput.requestFocus();
                return Unit.INSTANCE;
        }
    }
}
