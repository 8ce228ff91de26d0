/*
 * Immutable holder for a channel group's title, URL, enabled flag and item list, with the list
 * stored as a plain Object.
 */
package app.guide;

import java.util.List;

public class ChannelGroup2 {
    public final String title;
    public final String url;
    public final boolean enabled;
    public final Object items;

    public ChannelGroup2(String title, String url, boolean enabled, List items) {
        this.title = title;
        this.url = url;
        this.enabled = enabled;
        this.items = items;
    }
}
