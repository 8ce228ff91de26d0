package app.guide;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final int position;
    public final b2.h1_2 target;
    public final int count;

    public DeferredAction(int position, b2.h1_2 target, int count, int kind) {
        this.kind = kind;
        this.position = position;
        this.target = target;
        this.count = count;
    }

    @Override
    public final void run() {
        // Kind 0 moves focus; any other kind selects.
        switch (kind) {
            case 0:
                FocusHelper.focusAt(target, count, position - 1);
                return;
            default:
                FocusHelper.selectAt(target, count, position - 1);
                return;
        }
    }
}
