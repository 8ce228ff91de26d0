/*
 * Holds one selectable audio track as an immutable value: its group index and the track's index
 * within that group, a label to show, and whether it is currently selected. Two options are equal
 * only when all four fields match, and hashCode combines the same four fields, so options behave
 * predictably as map keys or in list diffs.
 */
package app.player2;

import kotlin.jvm.internal.Intrinsics;
import app.stream.Strings;

public final class AudioTrackOption {
    public final String label;
    public final int groupIndex;
    public final int trackIndex;
    public final boolean selected;

    public AudioTrackOption(int groupIndex, int trackIndex, String label, boolean selected) {
        // A null label is rejected here with an exception, so label is never null afterwards and
        // hashCode can call label.hashCode() without a check.
        Intrinsics.checkNotNullParameter(label, "label");
        this.label = label;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.selected = selected;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioTrackOption)) {
            return false;
        }
        AudioTrackOption audioTrackOption = (AudioTrackOption) other;
        return Intrinsics.areEqual(this.label, audioTrackOption.label) && this.groupIndex == audioTrackOption.groupIndex && this.trackIndex == audioTrackOption.trackIndex && this.selected == audioTrackOption.selected;
    }

    public final int hashCode() {
        // Folds label, groupIndex, trackIndex and selected through Strings.hashStep with factor
        // 31, using exactly the fields equals compares.
        return Boolean.hashCode(this.selected) + Strings.hashStep(this.trackIndex, Strings.hashStep(this.groupIndex, this.label.hashCode() * 31, 31), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AudioTrackOption(label=");
        sb.append(this.label);
        sb.append(", groupIndex=");
        sb.append(this.groupIndex);
        sb.append(", trackIndex=");
        sb.append(this.trackIndex);
        sb.append(", selected=");
        sb.append(this.selected);
        sb.append(")");
        return sb.toString();
    }
}
