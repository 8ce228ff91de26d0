/*
 * Pairs a ChannelGroup2 with an integer index in one immutable value.
 */
package app.guide;

public final class IndexedItem {
    public final ChannelGroup2 item;
    public final int index;

    public IndexedItem(ChannelGroup2 channelGroup2, int i) {
        this.item = channelGroup2;
        this.index = i;
    }
}
