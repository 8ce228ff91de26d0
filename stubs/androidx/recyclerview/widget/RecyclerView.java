/*
 * Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library), which is
 * served only from Google's repository. A small working list: it asks the adapter for the item count,
 * creates and binds one holder per item, lays the items out as a list (vertical or horizontal) or a
 * grid through its LayoutManager's orientation and span count, scrolls by offset, follows adapter
 * change notifications, and keeps the focused child on screen so the D-pad can move between items.
 * Holders are reused by view type on a full refresh; there is no off-screen recycling.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;

    private Adapter adapter;
    private LayoutManager layoutManager;
    /**
     * The real class starts out with a DefaultItemAnimator; here the default is a bare
     * ItemAnimator, and item changes are never animated.
     */
    private ItemAnimator itemAnimator = new ItemAnimator();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final Observer observer = new Observer();
    private int scrollOffset;
    private int contentLength;
    private int pendingPosition = NO_POSITION;
    private int pendingOffset;

    public RecyclerView(Context context) { this(context, null); }

    public RecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
            this.adapter.onDetachedFromRecyclerView(this);
        }
        removeAllViews();
        holders.clear();
        this.adapter = adapter;
        scrollOffset = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
            adapter.onAttachedToRecyclerView(this);
        }
        rebindAll();
    }

    public Adapter getAdapter() { return adapter; }

    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) this.layoutManager.recyclerView = null;
        this.layoutManager = layoutManager;
        if (layoutManager != null) layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() { return layoutManager; }

    /**
     * Passing null disables animations in the real class; in this stub it only stores the value,
     * since no animation runs either way.
     */
    public void setItemAnimator(ItemAnimator animator) { itemAnimator = animator; }

    public ItemAnimator getItemAnimator() { return itemAnimator; }

    /**
     * Empty in this stub; the real class records the flag so that some adapter changes can skip a
     * full re-measure.
     */
    public void setHasFixedSize(boolean hasFixedSize) { }
    /** This stand-in keeps no pool of detached views, so there is no cache to size. */
    public void setItemViewCacheSize(int size) { }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) { scrollListeners.add(listener); }

    public void removeOnScrollListener(OnScrollListener listener) { scrollListeners.remove(listener); }

    // ---- holders and positions ----

    private void rebindAll() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        List<ViewHolder> old = new ArrayList<>(holders);
        // As after notifyDataSetChanged, a holder has no adapter position until it is bound again (focus moving meanwhile sees none).
        for (ViewHolder holder : old) holder.position = NO_POSITION;
        holders.clear();
        List<ViewHolder> fresh = new ArrayList<>(count);
        for (int position = 0; position < count; position++) {
            int type = adapter.getItemViewType(position);
            ViewHolder holder = null;
            for (int i = 0; i < old.size(); i++) {
                if (old.get(i).itemViewType == type) { holder = old.remove(i); break; }
            }
            if (holder == null) holder = create(type);
            fresh.add(holder);
        }
        for (ViewHolder gone : old) {
            removeView(gone.itemView);
            gone.position = NO_POSITION;
            gone.owner = null;
            adapter.onViewRecycled(gone);
        }
        holders.addAll(fresh);
        for (int position = 0; position < count; position++) {
            ViewHolder holder = fresh.get(position);
            if (holder.itemView.getParent() != this) addView(holder.itemView);
            bind(holder, position, Collections.emptyList());
        }
        // Children stay in adapter order, so focus search and drawing follow the items.
        for (int position = 0; position < count; position++) {
            View view = fresh.get(position).itemView;
            if (indexOfChild(view) != position) {
                boolean focused = view.hasFocus();
                detachViewFromParent(view);
                attachViewToParent(view, position, view.getLayoutParams());
                if (focused) view.requestFocus();
            }
        }
        requestLayout();
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private ViewHolder create(int type) {
        ViewHolder holder = adapter.onCreateViewHolder(this, type);
        holder.itemViewType = type;
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            holder.itemView.setLayoutParams(layoutManager != null
                    ? layoutManager.generateDefaultLayoutParams() : generateDefaultLayoutParams());
        } else if (!(params instanceof LayoutParams)) {
            holder.itemView.setLayoutParams(generateLayoutParams(params));
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder holder, int position, List<Object> payloads) {
        holder.position = position;
        holder.owner = this;
        holder.itemId = adapter.hasStableIds() ? adapter.getItemId(position) : NO_POSITION;
        LayoutParams params = (LayoutParams) holder.itemView.getLayoutParams();
        params.holder = holder;
        adapter.onBindViewHolder(holder, position, payloads);
    }

    private void changed(int start, int count, Object payload) {
        if (adapter == null) return;
        if (start < 0 || start + count > holders.size() || adapter.getItemCount() != holders.size()) {
            rebindAll();
            return;
        }
        for (int position = start; position < start + count; position++) {
            ViewHolder holder = holders.get(position);
            if (adapter.getItemViewType(position) != holder.itemViewType) { rebindAll(); return; }
            bind(holder, position, payload == null
                    ? Collections.emptyList() : Collections.singletonList(payload));
        }
        requestLayout();
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        // The real class returns null for a position that is not laid out as a child; here every
        // item is bound, so any position from zero to the item count minus one gives a holder.
        return position >= 0 && position < holders.size() ? holders.get(position) : null;
    }

    public ViewHolder findViewHolderForLayoutPosition(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    public ViewHolder findViewHolderForItemId(long id) {
        // Without stable ids every holder's id is -1 here, so asking for -1 returns the first
        // holder; the real class returns null whenever the adapter has no stable ids.
        for (ViewHolder holder : holders) if (holder.itemId == id) return holder;
        return null;
    }

    public ViewHolder getChildViewHolder(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // The real class throws IllegalArgumentException when the view has a parent other than
        // this RecyclerView; this stub does not check the parent and reads whatever holder its
        // layout params carry.
        return params instanceof LayoutParams ? ((LayoutParams) params).holder : null;
    }

    public View findContainingItemView(View view) {
        View current = view;
        while (current != null && current.getParent() != this) {
            Object parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return current;
    }

    public ViewHolder findContainingViewHolder(View view) {
        View item = findContainingItemView(view);
        return item == null ? null : getChildViewHolder(item);
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = getChildViewHolder(child);
        return holder == null ? NO_POSITION : holder.getAdapterPosition();
    }

    public int getChildLayoutPosition(View child) { return getChildAdapterPosition(child); }

    // ---- scrolling ----

    private boolean vertical() {
        // With no LayoutManager the real class skips layout altogether and shows no items; this
        // stub lays them out as a vertical list with one span.
        return layoutManager == null || layoutManager.orientation() == VERTICAL;
    }

    private int span() { return layoutManager == null ? 1 : Math.max(1, layoutManager.spanCount()); }

    private int viewLength() {
        return vertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int maxOffset() { return Math.max(0, contentLength - viewLength()); }

    public void scrollToPosition(int position) { scrollToPositionWithOffset(position, 0); }

    /**
     * Jumps straight to the position in this stub; the real class animates the scroll through its
     * LayoutManager.
     */
    public void smoothScrollToPosition(int position) { scrollToPosition(position); }

    void scrollToPositionWithOffset(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        requestLayout();
        // The layout pass asked for places the rows: laid out before it, rows just bound (a new value) would keep their old sizes.
    }

    @Override
    public void scrollBy(int x, int y) {
        int delta = vertical() ? y : x;
        int target = Math.max(0, Math.min(maxOffset(), scrollOffset + delta));
        int moved = target - scrollOffset;
        if (moved == 0) return;
        scrollOffset = target;
        if (!isLayoutRequested()) layoutChildren();
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, vertical() ? 0 : moved, vertical() ? moved : 0);
        }
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) { scrollBy(x - (vertical() ? 0 : scrollOffset), y - (vertical() ? scrollOffset : 0)); }

    @Override
    public int computeVerticalScrollOffset() { return vertical() ? scrollOffset : 0; }

    @Override
    public int computeHorizontalScrollOffset() { return vertical() ? 0 : scrollOffset; }

    @Override
    public boolean canScrollVertically(int direction) {
        return vertical() && (direction < 0 ? scrollOffset > 0 : scrollOffset < maxOffset());
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !vertical() && (direction < 0 ? scrollOffset > 0 : scrollOffset < maxOffset());
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        if (child.getWidth() == 0 && child.getHeight() == 0) return;
        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
        if (layoutManager != null) layoutManager.requestChildRectangleOnScreen(this, child, rect, true, false);
        else revealChild(child);
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        if (layoutManager != null) return layoutManager.requestChildRectangleOnScreen(this, child, rect, immediate, false);
        return revealChild(child);
    }

    boolean revealChild(View child) {
        int start = vertical() ? getPaddingTop() : getPaddingLeft();
        int end = start + viewLength();
        int childStart = vertical() ? child.getTop() : child.getLeft();
        int childEnd = vertical() ? child.getBottom() : child.getRight();
        int delta = 0;
        if (childStart < start) delta = childStart - start;
        else if (childEnd > end) delta = Math.min(childEnd - end, childStart - start);
        if (delta == 0) return false;
        scrollBy(vertical() ? 0 : delta, vertical() ? delta : 0);
        return true;
    }

    // ---- measuring and layout ----

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int span = span();
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        int crossSpec = vertical ? widthSpec : heightSpec;
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        int crossAvailable = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding);
        int cell = crossMode == MeasureSpec.UNSPECIFIED ? 0 : crossAvailable / span;
        int total = 0;
        int maxCross = 0;
        Rect insets = new Rect();
        for (int first = 0; first < holders.size(); first += span) {
            int line = 0;
            int lineCross = 0;
            for (int i = first; i < Math.min(first + span, holders.size()); i++) {
                View child = holders.get(i).itemView;
                if (child.getVisibility() == GONE) continue;
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                decorationInsets(child, insets);
                int crossMargins = vertical ? params.leftMargin + params.rightMargin + insets.left + insets.right
                        : params.topMargin + params.bottomMargin + insets.top + insets.bottom;
                int mainMargins = vertical ? params.topMargin + params.bottomMargin + insets.top + insets.bottom
                        : params.leftMargin + params.rightMargin + insets.left + insets.right;
                int crossSize = vertical ? params.width : params.height;
                int mainSize = vertical ? params.height : params.width;
                int childCross = childSpec(crossSize, cell == 0 ? 0 : Math.max(0, cell - crossMargins), cell == 0);
                int childMain = childSpec(mainSize == LayoutParams.MATCH_PARENT && span == 1 ? mainSize : (mainSize == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : mainSize),
                        Math.max(0, (vertical ? height - getPaddingTop() - getPaddingBottom() : width - getPaddingLeft() - getPaddingRight()) - mainMargins), true);
                if (vertical) child.measure(childCross, childMain); else child.measure(childMain, childCross);
                line = Math.max(line, (vertical ? child.getMeasuredHeight() : child.getMeasuredWidth()) + mainMargins);
                lineCross += (vertical ? child.getMeasuredWidth() : child.getMeasuredHeight()) + crossMargins;
            }
            total += line;
            maxCross = Math.max(maxCross, lineCross);
        }
        contentLength = total;
        int mainPadding = vertical ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
        int wantedMain = total + mainPadding;
        int wantedCross = maxCross + crossPadding;
        int measuredWidth = resolveSize(vertical ? wantedCross : wantedMain, widthSpec);
        int measuredHeight = resolveSize(vertical ? wantedMain : wantedCross, heightSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private static int childSpec(int size, int available, boolean unbounded) {
        if (size >= 0) return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (unbounded) return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (size == LayoutParams.MATCH_PARENT) return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
    }

    private void decorationInsets(View child, Rect out) {
        out.setEmpty();
        Rect one = new Rect();
        for (ItemDecoration decoration : decorations) {
            one.setEmpty();
            // Each call passes a new, empty State, unlike the real class, which passes its own
            // State for the current layout pass.
            decoration.getItemOffsets(one, child, this, new State());
            out.left += one.left; out.top += one.top; out.right += one.right; out.bottom += one.bottom;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) { layoutChildren(); }

    private void layoutChildren() {
        boolean vertical = vertical();
        int span = span();
        int crossStart = vertical ? getPaddingLeft() : getPaddingTop();
        int crossAvailable = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int cell = Math.max(0, crossAvailable) / span;
        int mainStart = vertical ? getPaddingTop() : getPaddingLeft();
        if (pendingPosition != NO_POSITION) {
            int target = 0;
            int lineStart = Math.min(pendingPosition, holders.size()) / span * span;
            for (int first = 0; first < lineStart; first += span) {
                target += lineLength(first, span, vertical);
            }
            scrollOffset = target - pendingOffset;
            pendingPosition = NO_POSITION;
        }
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset));
        int main = mainStart - scrollOffset;
        Rect insets = new Rect();
        for (int first = 0; first < holders.size(); first += span) {
            int line = lineLength(first, span, vertical);
            for (int i = first; i < Math.min(first + span, holders.size()); i++) {
                View child = holders.get(i).itemView;
                if (child.getVisibility() == GONE) continue;
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                decorationInsets(child, insets);
                int cross = crossStart + (i - first) * cell;
                int left = vertical ? cross + params.leftMargin + insets.left : main + params.leftMargin + insets.left;
                int top = vertical ? main + params.topMargin + insets.top : cross + params.topMargin + insets.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            main += line;
        }
    }

    private int lineLength(int first, int span, boolean vertical) {
        int line = 0;
        Rect insets = new Rect();
        for (int i = first; i < Math.min(first + span, holders.size()); i++) {
            View child = holders.get(i).itemView;
            if (child.getVisibility() == GONE) continue;
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            decorationInsets(child, insets);
            int size = vertical ? child.getMeasuredHeight() + params.topMargin + params.bottomMargin + insets.top + insets.bottom
                    : child.getMeasuredWidth() + params.leftMargin + params.rightMargin + insets.left + insets.right;
            line = Math.max(line, size);
        }
        return line;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) { return params instanceof LayoutParams; }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return vertical() ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof MarginLayoutParams) return new LayoutParams((MarginLayoutParams) params);
        return new LayoutParams(params);
    }

    private final class Observer extends AdapterDataObserver {
        @Override public void onChanged() { rebindAll(); }
        @Override public void onItemRangeChanged(int start, int count) { changed(start, count, null); }
        @Override public void onItemRangeChanged(int start, int count, Object payload) { changed(start, count, payload); }
        /**
         * Inserts, removals and moves rebind every item here, matching holders by view type only;
         * the real class keeps existing holders with their items and shifts their positions.
         */
        @Override public void onItemRangeInserted(int start, int count) { rebindAll(); }
        @Override public void onItemRangeRemoved(int start, int count) { rebindAll(); }
        @Override public void onItemRangeMoved(int from, int to, int count) { rebindAll(); }
    }

    // ---- nested types ----

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();
        private boolean stableIds;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) { onBindViewHolder(holder, position); }

        public int getItemViewType(int position) { return 0; }

        public long getItemId(int position) { return NO_POSITION; }

        /**
         * The real class throws IllegalStateException when this is called while observers are
         * registered; this stub only records the flag.
         */
        public void setHasStableIds(boolean hasStableIds) { stableIds = hasStableIds; }

        public final boolean hasStableIds() { return stableIds; }

        public final boolean hasObservers() { return !observers.isEmpty(); }

        public void onViewRecycled(VH holder) { }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) { }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) { }

        public void registerAdapterDataObserver(AdapterDataObserver observer) { observers.add(observer); }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) { observers.remove(observer); }

        public final void notifyDataSetChanged() { for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged(); }

        public final void notifyItemChanged(int position) { notifyItemRangeChanged(position, 1); }

        public final void notifyItemChanged(int position, Object payload) { notifyItemRangeChanged(position, 1, payload); }

        public final void notifyItemRangeChanged(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(start, count);
        }

        public final void notifyItemRangeChanged(int start, int count, Object payload) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeChanged(start, count, payload);
        }

        public final void notifyItemInserted(int position) { notifyItemRangeInserted(position, 1); }

        public final void notifyItemRangeInserted(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeInserted(start, count);
        }

        public final void notifyItemRemoved(int position) { notifyItemRangeRemoved(position, 1); }

        public final void notifyItemRangeRemoved(int start, int count) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeRemoved(start, count);
        }

        public final void notifyItemMoved(int from, int to) {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onItemRangeMoved(from, to, 1);
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() { }
        public void onItemRangeChanged(int start, int count) { }
        public void onItemRangeChanged(int start, int count, Object payload) { onItemRangeChanged(start, count); }
        public void onItemRangeInserted(int start, int count) { }
        public void onItemRangeRemoved(int start, int count) { }
        public void onItemRangeMoved(int from, int to, int count) { }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        long itemId = NO_POSITION;
        RecyclerView owner;

        public ViewHolder(View itemView) {
            if (itemView == null) throw new IllegalArgumentException("itemView may not be null");
            this.itemView = itemView;
        }

        public final int getAdapterPosition() { return owner == null ? NO_POSITION : position; }

        public final int getBindingAdapterPosition() { return getAdapterPosition(); }

        public final int getAbsoluteAdapterPosition() { return getAdapterPosition(); }

        public final int getLayoutPosition() { return position; }

        @Deprecated
        public final int getPosition() { return position; }

        public final int getItemViewType() { return itemViewType; }

        public final long getItemId() { return itemId; }
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;

        public LayoutParams(Context context, AttributeSet attrs) { super(context, attrs); }

        public LayoutParams(int width, int height) { super(width, height); }

        public LayoutParams(MarginLayoutParams source) { super(source); }

        public LayoutParams(ViewGroup.LayoutParams source) { super(source); }

        public LayoutParams(LayoutParams source) { super((MarginLayoutParams) source); }

        public int getViewAdapterPosition() { return holder == null ? NO_POSITION : holder.getAdapterPosition(); }

        public int getViewLayoutPosition() { return holder == null ? NO_POSITION : holder.getLayoutPosition(); }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int orientation() { return VERTICAL; }

        int spanCount() { return 1; }

        public abstract LayoutParams generateDefaultLayoutParams();

        /**
         * In the real base LayoutManager both canScroll methods return false; here they follow
         * orientation(), which defaults to VERTICAL.
         */
        public boolean canScrollVertically() { return orientation() == VERTICAL; }

        public boolean canScrollHorizontally() { return orientation() == HORIZONTAL; }

        public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                     boolean focusedChildVisible) {
            // Ignores rect, immediate and focusedChildVisible and brings the whole child into view
            // at once; the real LayoutManager scrolls by the given rectangle and may smooth-scroll
            // when immediate is false.
            return parent.revealChild(child);
        }

        public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
            return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
        }

        public void scrollToPosition(int position) { if (recyclerView != null) recyclerView.scrollToPosition(position); }

        public int getItemCount() {
            Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }

        public int getChildCount() { return recyclerView == null ? 0 : recyclerView.getChildCount(); }

        public View getChildAt(int index) { return recyclerView == null ? null : recyclerView.getChildAt(index); }

        public View findViewByPosition(int position) {
            ViewHolder holder = recyclerView == null ? null : recyclerView.findViewHolderForAdapterPosition(position);
            return holder == null ? null : holder.itemView;
        }

        public int getPosition(View view) { return recyclerView == null ? NO_POSITION : recyclerView.getChildAdapterPosition(view); }

        public boolean isAttachedToWindow() { return recyclerView != null && recyclerView.isAttachedToWindow(); }

        public void requestLayout() { if (recyclerView != null) recyclerView.requestLayout(); }
    }

    /**
     * Empty in this stub; the real ItemAnimator is abstract and carries the animation callbacks
     * for added, removed, moved and changed holders.
     */
    public static class ItemAnimator {
    }

    /**
     * Only item offsets are honoured here; the real ItemDecoration also has onDraw and onDrawOver,
     * which this stub neither declares nor calls.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) { }
    }

    public abstract static class OnScrollListener {
        /**
         * Never called by this stub, whose scroll state is always idle; the real class reports
         * dragging, settling and idle changes through it.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) { }
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
    }

    /**
     * Empty in this stub, so decorations get none of the real State's queries such as
     * getItemCount().
     */
    public static class State {
    }
}
