package app.util;

import app.catalog.ChannelItem;

import java.util.ArrayList;

/** The view helper (app.views.ViewUtils) under the name the live watchdog calls it by. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** A variant's ranking tags with their weights (ViewUtils.variantTags). */
    public static ArrayList scoredTags(ChannelItem item, String codec) {
        return app.views.ViewUtils.INSTANCE.variantTags(item, codec);
    }
}
