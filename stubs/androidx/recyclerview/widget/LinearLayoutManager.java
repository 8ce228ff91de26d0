/*
 * Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView library):
 * a single line of items, vertical or horizontal; the stand-in RecyclerView does the layout.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int orientation;
    private boolean reverseLayout;

    public LinearLayoutManager(Context context) { this(context, VERTICAL, false); }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    @Override
    int orientation() { return orientation; }

    public int getOrientation() { return orientation; }

    public void setOrientation(int orientation) {
        // Any int is accepted here; RecyclerView throws IllegalArgumentException for anything but
        // HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        requestLayout();
    }

    public boolean getReverseLayout() { return reverseLayout; }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return orientation == VERTICAL
                ? new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                : new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        // Before the manager is attached this call is dropped; RecyclerView's version keeps the
        // position and offset as pending for the next layout.
        if (recyclerView != null) recyclerView.scrollToPositionWithOffset(position, offset);
    }

    public int findFirstVisibleItemPosition() { return findVisible(true, false); }

    public int findLastVisibleItemPosition() { return findVisible(false, false); }

    public int findFirstCompletelyVisibleItemPosition() { return findVisible(true, true); }

    public int findLastCompletelyVisibleItemPosition() { return findVisible(false, true); }

    private int findVisible(boolean first, boolean completely) {
        if (recyclerView == null) return RecyclerView.NO_POSITION;
        boolean vertical = orientation == VERTICAL;
        int start = vertical ? recyclerView.getPaddingTop() : recyclerView.getPaddingLeft();
        int end = vertical ? recyclerView.getHeight() - recyclerView.getPaddingBottom()
                : recyclerView.getWidth() - recyclerView.getPaddingRight();
        int found = RecyclerView.NO_POSITION;
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            // Raw child edges are used here; RecyclerView's version also counts item decorations
            // and margins.
            int a = vertical ? child.getTop() : child.getLeft();
            int b = vertical ? child.getBottom() : child.getRight();
            boolean visible = completely ? a >= start && b <= end : b > start && a < end;
            if (!visible) continue;
            int position = recyclerView.getChildAdapterPosition(child);
            if (first) return position;
            found = position;
        }
        return found;
    }
}
