/*
 * Stand-in for androidx.recyclerview.widget.StaggeredGridLayoutManager (AndroidX RecyclerView
 * library): laid out like a grid of spanCount equal cells by the stand-in RecyclerView.
 */
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int spanCount;
    private final int orientation;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = Math.max(1, spanCount);
        this.orientation = orientation;
    }

    @Override
    int orientation() { return orientation; }

    @Override
    int spanCount() { return spanCount; }

    public int getSpanCount() { return spanCount; }

    /** Lays the items out again; the stand-in's grid never leaves gaps, so this reports none. */
    public boolean checkForGaps() {
        requestLayout();
        return false;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
