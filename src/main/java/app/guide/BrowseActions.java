package app.guide;

/**
 * Runs after a gate of the film and series browser was passed: Premium unlocked (kind 1) or the
 * PIN given for locked categories (kind 2). Both rebuild the category list, which now shows what
 * the gate held back.
 */
public final class BrowseActions implements kotlin.jvm.functions.Function0 {
    public final HeroBrowseView screen;
    public final int kind;

    public BrowseActions(HeroBrowseView screen, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        screen.loadRows(false);
        return kotlin.Unit.INSTANCE;
    }
}
