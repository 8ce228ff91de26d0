// Stand-in for Media3 (androidx.media3.common.TrackGroup): the formats of one group of tracks.
package androidx.media3.common;

public final class TrackGroup {
    public final int length;
    public final int type;
    private final Format[] formats;

    public TrackGroup(int type, Format... formats) {
        this.type = type;
        this.formats = formats.clone();
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
