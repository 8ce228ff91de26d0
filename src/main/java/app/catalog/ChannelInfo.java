package app.catalog;

/**
 * Options for merging stream variants into channels (CatalogMergeTask): whether the display shows
 * 4K, so 4K variants may lead a channel.
 */
public final class ChannelInfo {
    public final boolean fourK;

    public ChannelInfo(boolean fourK) {
        this.fourK = fourK;
    }
}
