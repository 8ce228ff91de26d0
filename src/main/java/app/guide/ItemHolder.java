/*
 * Holds an InfoRow as the recycled item view and keeps a typed reference to it.
 */
package app.guide;

public final class ItemHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final InfoRow target;

    public ItemHolder(InfoRow target) {
        super(target);
        this.target = target;
    }
}
