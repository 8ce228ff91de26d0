package app.guide;

import java.util.List;

/** A home row (ChannelGroup2) under the name the My List builder (FavoritesLoader) gives it. */
public final class ChannelInfo extends ChannelGroup2 {

    public ChannelInfo(String key, String title, boolean live, List items) {
        super(key, title, live, items);
    }
}
