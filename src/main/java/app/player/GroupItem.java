package app.player;

import android.animation.ValueAnimator;

// A guide group row's highlight fade: PlaybackRunnable kind 0 fades it out once (phase 1 while
// it animates in, 2 while it is shown, 3 once faded).
public final class GroupItem {
    public ValueAnimator animator;
    public int phase;

    public GroupItem(ValueAnimator animator, int phase) {
        this.animator = animator;
        this.phase = phase;
    }
}
