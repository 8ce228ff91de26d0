// Stand-in for Media3 (androidx.media3.exoplayer.LoadControl).
package androidx.media3.exoplayer;

public interface LoadControl {
}
