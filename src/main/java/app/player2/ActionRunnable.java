package app.player2;

/**
 * Kind 0 runs a LivePlayer action; other kinds do nothing.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    /**
     * Always kind 0. value holds the player generation at the time of scheduling.
     */
    public ActionRunnable(int value, LivePlayer livePlayer, kotlin.jvm.functions.Function0 action) {
        this.kind = 0;
        this.value = value;
        this.target = livePlayer;
        this.extra = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LivePlayer player = (LivePlayer) this.target;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.extra;
                int generation = player.requestGeneration;
                // Only run if no newer playback session started in the meantime.
                if (this.value == generation) {
                    action.invoke();
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * General constructor. kind selects the branch taken in run().
     */
    public ActionRunnable(Object target, int value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }
}
