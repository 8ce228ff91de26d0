/*
 * Runs one deferred focus step on a list: kind 0 clears pending focus, and any other kind focuses
 * an item with retries.
 */
package app.guide;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final int position;
    public final app.player.FocusList target;
    public final int count;

    public DeferredAction(int position, app.player.FocusList target, int count, int kind) {
        this.kind = kind;
        this.position = position;
        this.target = target;
        this.count = count;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The helpers receive position - 1, so position 1 addresses item 0.
                FocusHelper.clearPendingFocus(target, count, position - 1);
                return;
            default:
                FocusHelper.focusItemWithRetry(target, count, position - 1);
                return;
        }
    }
}
