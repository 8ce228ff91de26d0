// Stand-in for Media3 (androidx.media3.exoplayer.RenderersFactory). The stand-in player decodes
// and draws nothing, so it never asks a factory for renderers.
package androidx.media3.exoplayer;

public interface RenderersFactory {
}
