/*
 * Runs a playback attempt when called as a Kotlin no-argument function: it holds an owner
 * LivePlayer, a PlaybackAttempt and a kind code, hands the attempt to the owner's startAttempt on
 * each call, then returns Unit.
 */
package app.player2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionRunner implements Function0 {
    public final PlaybackAttempt action;
    public final int kind;
    public final LivePlayer owner;

    public ActionRunner(LivePlayer owner, PlaybackAttempt attempt, int i) {
        this.kind = i;
        this.owner = owner;
        this.action = attempt;
    }

    @Override
    public final Object invoke() {
        // Every kind value, unknown ones included, leads to the same startAttempt call.
        switch (this.kind) {
            case 0:
                this.owner.startAttempt(this.action);
                break;
            case 1:
                this.owner.startAttempt(this.action);
                break;
            case 2:
                this.owner.startAttempt(this.action);
                break;
            default:
                this.owner.startAttempt(this.action);
                break;
        }
        return Unit.INSTANCE;
    }
}
