/*
 * Immutable snapshot of a stream's playback details: the chosen variant and server with their
 * counts and index, video and audio descriptions, bitrate, buffer, dropped frames, startup time,
 * decoder and frame text. Three more fields repeat the variant, its count and the bitrate under
 * other names. Equality, hashing and toString cover the thirteen constructor values and leave the
 * three copies out, which changes nothing because the copies are always set from the same
 * arguments.
 */
package app.player2;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class StreamInfo {
    public final long bitrateKbps;
    public final long bufferMs;
    public final int droppedFrames;
    public final String frames;
    public final String server;
    public final String variant;
    /** The variant, its count and the bitrate under the names the stream info overlay reads them by. */
    public final String version;
    public final int versionCount;
    public final long speedKbps;

    /**
     * Only variant, video, audio and decoder are checked for null; server and frames are not
     * checked, and equals compares them null-safely.
     */
    public StreamInfo(String variant, int variantCount, String server, int serverIndex, int serverCount, String video, String audio, long bitrateKbps, long bufferMs, int droppedFrames, long startupMs, String decoder, String frames) {
        Intrinsics.checkNotNullParameter(variant, "variant");
        Intrinsics.checkNotNullParameter(video, "video");
        Intrinsics.checkNotNullParameter(audio, "audio");
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        this.variant = variant;
        this.variantCount = variantCount;
        this.server = server;
        this.serverIndex = serverIndex;
        this.serverCount = serverCount;
        this.video = video;
        this.audio = audio;
        this.bitrateKbps = bitrateKbps;
        this.bufferMs = bufferMs;
        this.droppedFrames = droppedFrames;
        this.startupMs = startupMs;
        this.decoder = decoder;
        this.frames = frames;
        // The copies come from the same parameters, so version always equals variant, versionCount
        // equals variantCount and speedKbps equals bitrateKbps.
        this.version = variant;
        this.versionCount = variantCount;
        this.speedKbps = bitrateKbps;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StreamInfo)) {
            return false;
        }
        StreamInfo other = (StreamInfo) obj;
        // Fields are compared in constructor order, and the first mismatch returns false; two
        // infos that differ only in droppedFrames, say 3 against 4, are unequal.
        if (!Intrinsics.areEqual(this.variant, other.variant)) {
            return false;
        }
        if (this.variantCount != other.variantCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.server, other.server)) {
            return false;
        }
        if (this.serverIndex != other.serverIndex) {
            return false;
        }
        if (this.serverCount != other.serverCount) {
            return false;
        }
        if (!Intrinsics.areEqual(this.video, other.video)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.audio, other.audio)) {
            return false;
        }
        if (this.bitrateKbps != other.bitrateKbps) {
            return false;
        }
        if (this.bufferMs != other.bufferMs) {
            return false;
        }
        if (this.droppedFrames != other.droppedFrames) {
            return false;
        }
        if (this.startupMs != other.startupMs) {
            return false;
        }
        if (!Intrinsics.areEqual(this.decoder, other.decoder)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.frames, other.frames)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields in the same order equals checks them through the Strings helpers, each
        // given the constant 31; frames is added last through its own hashCode with no further
        // step, so equal infos hash alike.
        int hash = Strings.hashString(Strings.hashInt(this.variantCount, this.variant.hashCode() * 31, 31), 31, this.server);
        return Strings.hashString(Strings.hashLong(Strings.hashInt(this.droppedFrames, Strings.hashLong(Strings.hashLong(Strings.hashString(Strings.hashString(Strings.hashInt(this.serverCount, Strings.hashInt(this.serverIndex, hash, 31), 31), 31, this.video), 31, this.audio), 31, this.bitrateKbps), 31, this.bufferMs), 31), 31, this.startupMs), 31, this.decoder) + this.frames.hashCode();
    }

    public final String toString() {
        // Prints the thirteen compared fields in constructor order and leaves out version,
        // versionCount and speedKbps.
        StringBuilder sb = new StringBuilder("StreamInfo(variant=");
        sb.append(this.variant);
        sb.append(", variantCount=");
        sb.append(this.variantCount);
        sb.append(", server=");
        sb.append(this.server);
        sb.append(", serverIndex=");
        sb.append(this.serverIndex);
        sb.append(", serverCount=");
        sb.append(this.serverCount);
        sb.append(", video=");
        sb.append(this.video);
        sb.append(", audio=");
        sb.append(this.audio);
        sb.append(", bitrateKbps=");
        sb.append(this.bitrateKbps);
        sb.append(", bufferMs=");
        sb.append(this.bufferMs);
        sb.append(", droppedFrames=");
        sb.append(this.droppedFrames);
        sb.append(", startupMs=");
        sb.append(this.startupMs);
        Strings.appendFields(sb, ", decoder=", this.decoder, ", frames=", this.frames);
        return sb.append(")").toString();
    }

    /**
     * These fields follow the methods in the source, which changes nothing: each final field is
     * assigned once in the constructor.
     */
    public final String audio;
    public final String decoder;
    public final long startupMs;
    public final int variantCount;
    public final int serverCount;
    public final int serverIndex;
    public final String video;
}
