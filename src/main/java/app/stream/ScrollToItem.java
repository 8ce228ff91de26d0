package app.stream;

import android.view.View;
import android.widget.HorizontalScrollView;

import app.guide.OptionBar;

/**
 * Scrolls a strip so one of its items is in view, with margin dp of room on either side. Posted
 * after a selection so it runs once the items are laid out.
 */
public final class ScrollToItem implements Runnable {
    public final OptionBar bar;
    public final View item;
    public final int margin;

    public ScrollToItem(OptionBar bar, View item, int margin) {
        this.bar = bar;
        this.item = item;
        this.margin = margin;
    }

    @Override
    public final void run() {
        HorizontalScrollView strip = bar.scrollView;
        int room = (int) (margin * strip.getResources().getDisplayMetrics().density + 0.5f);
        int left = item.getLeft() - room;
        int right = item.getRight() + room;
        int scroll = strip.getScrollX();
        int width = strip.getWidth();
        // Only scrolls when the item is cut off: left edge first, then right edge.
        if (left < scroll) {
            strip.smoothScrollTo(Math.max(0, left), 0);
        } else if (right > scroll + width) {
            strip.smoothScrollTo(right - width, 0);
        }
    }
}
