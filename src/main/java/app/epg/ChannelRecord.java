package app.epg;

// One row of the playlist channel list, with keys already derived.
public final class ChannelRecord {
    // Lower-cased epg_id, or null when it is blank.
    public final String epgId;
    /**
     * The raw playlist name. Name keys are recomputed from it elsewhere and must come out the same
     * as key.
     */
    public final String name;
    // epgId if present, otherwise the title-derived fallback.
    public final String key;
    // Lower-cased source id chosen for this channel, if any.
    public final String favouriteKey;

    public ChannelRecord(String epgId, String name, String key, String favouriteKey) {
        this.epgId = epgId;
        this.name = name;
        this.key = key;
        this.favouriteKey = favouriteKey;
    }
}
