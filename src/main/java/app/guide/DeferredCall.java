/*
 * A Runnable that defers one focus action on a FocusList item: kind 0 clears the pending focus for
 * the index, and any other kind focuses the item with retries. Both calls pass 12.
 */
package app.guide;

public final class DeferredCall implements Runnable {
    public final int kind;
    public final app.player.FocusList holder;
    public final int index;

    public DeferredCall(final app.player.FocusList holder, final int index, final int kind) {
        this.kind = kind;
        this.holder = holder;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: FocusHelper.clearPendingFocus(holder, index, 12); break;
            default: FocusHelper.focusItemWithRetry(holder, index, 12); break;
        }
    }
}
