package app.player2;

/**
 * Each stutter kind carries its user-facing description.
 */
public enum StutterType {
    FROZEN_WITH_SOUND("picture froze (sound still playing)"),
    LATE_FRAMES("picture falling behind the sound"),
    NO_PICTURE("sound but no picture");

    public final String description;

    StutterType(String description) {
        this.description = description;
    }
}
