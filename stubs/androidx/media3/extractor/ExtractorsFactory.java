// Stand-in for Media3 (androidx.media3.extractor.ExtractorsFactory). The stand-in player reads
// the bytes without parsing them, so no extractor is ever made.
package androidx.media3.extractor;

public interface ExtractorsFactory {
}
