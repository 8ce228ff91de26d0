package app.guide;

public final class ItemHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final InfoRow target;

    /**
     * Keeps the row typed alongside the base holder's view.
     */
    public ItemHolder(InfoRow target) {
        super(target);
        this.target = target;
    }

    /** A holder for a tile view that is no InfoRow (TileAdapter's posters): target stays null. */
    public ItemHolder(android.view.View view) {
        super(view);
        this.target = view instanceof InfoRow ? (InfoRow) view : null;
    }
}
