/*
 * Stop state carrying a note, which the no-argument constructor sets to an empty string. Equality
 * and the hash depend on the note alone, and toString passes Loading(note=, the note and a closing
 * bracket to Strings.concat.
 */
package app.player2;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class LoadingState extends StopState {

    public final String note;

    public LoadingState() {
        this("");
    }

    public LoadingState(String note) {
        this.note = note;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadingState)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.note, ((LoadingState) obj).note)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.note.hashCode();
    }

    public String toString() {
        return Strings.concat("Loading(note=", this.note, ")");
    }
}
