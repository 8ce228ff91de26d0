// Stand-in for Media3 (androidx.media3.extractor.DefaultExtractorsFactory).
package androidx.media3.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
    /**
     * Never read here; Media3 passes it to its TS extractor.
     */
    private int tsFlags;

    public DefaultExtractorsFactory setTsExtractorFlags(int flags) {
        this.tsFlags = flags;
        return this;
    }
}
