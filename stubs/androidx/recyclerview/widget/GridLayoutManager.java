/*
 * Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView library):
 * items in lines of spanCount equal cells; the stand-in RecyclerView does the layout.
 */
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private int spanCount;

    public GridLayoutManager(Context context, int spanCount) { this(context, spanCount, VERTICAL, false); }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        // A count below 1 becomes 1 here; RecyclerView's GridLayoutManager throws
        // IllegalArgumentException instead.
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int spanCount() { return spanCount; }

    public int getSpanCount() { return spanCount; }

    public void setSpanCount(int spanCount) {
        this.spanCount = Math.max(1, spanCount);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return getOrientation() == VERTICAL
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }
}
