package app.callbacks;

import app.guide.PlayerOverlay;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Told when a player's option chips close: kind 8 lets the film player's controls hide again after
 * their usual delay.
 */
public final class OptionCallback implements Function0 {
    public final int kind;
    public final Object target;

    public OptionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        ((PlayerOverlay) target).showControls(5000L);
        return Unit.INSTANCE;
    }
}
