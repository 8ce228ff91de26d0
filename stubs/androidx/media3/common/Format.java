// Stand-in for Media3 (androidx.media3.common.Format): a track's format as the app reads it.
package androidx.media3.common;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final String containerMimeType;
    public final String codecs;
    public final int bitrate;
    public final int averageBitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;

    private Format(Builder b) {
        id = b.id;
        label = b.label;
        language = b.language;
        sampleMimeType = b.sampleMimeType;
        containerMimeType = b.containerMimeType;
        codecs = b.codecs;
        // The average bitrate wins here, with the peak as fallback; Media3's Format does the
        // reverse, so average 2,000,000 with peak 3,000,000 gives 2,000,000 here but 3,000,000
        // there.
        bitrate = b.averageBitrate != NO_VALUE ? b.averageBitrate : b.peakBitrate;
        averageBitrate = b.averageBitrate;
        width = b.width;
        height = b.height;
        frameRate = b.frameRate;
        pixelWidthHeightRatio = b.pixelWidthHeightRatio;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        selectionFlags = b.selectionFlags;
    }

    public Builder buildUpon() {
        Builder b = new Builder();
        b.id = id; b.label = label; b.language = language; b.sampleMimeType = sampleMimeType;
        b.containerMimeType = containerMimeType; b.codecs = codecs; b.averageBitrate = averageBitrate;
        // The derived bitrate goes into the peak, so a rebuilt format's peak may be its average;
        // Media3 carries the original peak across.
        b.peakBitrate = bitrate; b.width = width; b.height = height; b.frameRate = frameRate; b.pixelWidthHeightRatio = pixelWidthHeightRatio;
        b.channelCount = channelCount; b.sampleRate = sampleRate; b.selectionFlags = selectionFlags;
        return b;
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + label + ", " + sampleMimeType + ", " + codecs + ", " + bitrate + ", "
                + language + ", [" + width + ", " + height + ", " + frameRate + "], [" + channelCount + ", " + sampleRate + "])";
    }

    public static final class Builder {
        String id, label, language, sampleMimeType, containerMimeType, codecs;
        int averageBitrate = NO_VALUE, peakBitrate = NO_VALUE, width = NO_VALUE, height = NO_VALUE;
        int channelCount = NO_VALUE, sampleRate = NO_VALUE, selectionFlags;
        float frameRate = NO_VALUE;
        float pixelWidthHeightRatio = 1f;

        public Builder setId(String v) { id = v; return this; }
        public Builder setId(int v) { id = Integer.toString(v); return this; }
        public Builder setLabel(String v) { label = v; return this; }
        public Builder setLanguage(String v) { language = v; return this; }
        public Builder setSampleMimeType(String v) { sampleMimeType = v; return this; }
        public Builder setContainerMimeType(String v) { containerMimeType = v; return this; }
        public Builder setCodecs(String v) { codecs = v; return this; }
        public Builder setAverageBitrate(int v) { averageBitrate = v; return this; }
        public Builder setPeakBitrate(int v) { peakBitrate = v; return this; }
        public Builder setWidth(int v) { width = v; return this; }
        public Builder setHeight(int v) { height = v; return this; }
        public Builder setFrameRate(float v) { frameRate = v; return this; }
        public Builder setPixelWidthHeightRatio(float v) { pixelWidthHeightRatio = v; return this; }
        public Builder setChannelCount(int v) { channelCount = v; return this; }
        public Builder setSampleRate(int v) { sampleRate = v; return this; }
        public Builder setSelectionFlags(int v) { selectionFlags = v; return this; }
        public Format build() { return new Format(this); }
    }
}
