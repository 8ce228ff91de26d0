package com.jaltavio.app.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.FocusList;

/**
 * Scrolls only when the focused child comes within a margin (twice its height, at most
 * a third of the visible band) of the top or bottom edge, and then just by the distance
 * needed to bring it back inside that margin.
 */
public final class SnappyLayoutManager extends LinearLayoutManager {

    public SnappyLayoutManager(int orientation) { super(null, orientation, false); }

    @Override
    public final boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                 boolean focusedChildVisible) {
        int start = parent.getPaddingTop();
        int end = parent.getHeight() - parent.getPaddingBottom();
        int band = end - start;
        // A band of zero or less, from an unmeasured view or padding larger than the height, never
        // scrolls.
        if (band <= 0) return false;
        // For a 100 px child and a 900 px band, the margin is min(200, 300) = 200. A child whose
        // top is at start+50 gives dy = -150.
        int margin = Math.min(child.getHeight() * 2, band / 3);
        int top = child.getTop();
        int bottom = child.getBottom();
        int dy = 0;
        if (top < start + margin) dy = (top - (start + margin));        // scroll up
        else if (bottom > end - margin) dy = bottom - (end - margin);   // scroll down
        // immediate and focusedChildVisible are ignored. True is returned only when a scroll
        // happened.
        if (dy != 0) { parent.scrollBy(0, dy); return true; }
        return false;
    }
}
