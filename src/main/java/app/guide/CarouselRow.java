/*
 * Builds one carousel row of the guide: a vertical container with a header text above a
 * horizontally scrolling FocusList. The list's cards come from a ProgramCardAdapter that is given
 * this row. The container and the list both turn off child and padding clipping, so cards can draw
 * outside their own bounds. The list height is fixed from the compact flag.
 */
package app.guide;

import static app.views.ViewUtils.textView;
import static app.views.ViewUtils.dp;
import static app.views.ViewUtils.linearParams;
import static app.views.ViewUtils.column;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.player.FocusList;

/**
 * One carousel row: a header above a horizontal FocusList of cards.
 */
public final class CarouselRow {
    public final String key;
    /**
     * label is the only mutable field, but changing it later does not change the header, whose
     * text is set once in the constructor.
     */
    public String label;
    public final boolean compact;
    public final LinearLayout container;
    public final TextView header;
    public final FocusList list;
    public final ProgramCardAdapter adapter;

    public CarouselRow(final GuideNavigator g, String key, String label, boolean compact) {
        this.key = key;
        this.label = label;
        this.compact = compact;
        LinearLayout c = column(g.context);
        c.setClipChildren(false);
        c.setClipToPadding(false);
        container = c;

        TextView h = textView(g.context, 18f, Palette.TEXT_PRIMARY, 0, label, 12);
        h.setTypeface(Typefaces.medium);
        h.setPadding(dp(g.context, 10), 0, 0, 0);
        header = h;

        list = new FocusList(g.context);
        // The adapter receives this row while the constructor is still running, so the adapter
        // field is not yet assigned at that point.
        adapter = new ProgramCardAdapter(g, this);
        c.addView(header, linearParams(0, 0, 7));
        LinearLayoutManager lm = new LinearLayoutManager(g.context, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(lm);
        list.setAdapter(adapter);
        list.setItemAnimator(null);
        list.setHasFixedSize(true);
        list.setClipChildren(false);
        list.setClipToPadding(false);
        // The list takes no focus itself; FOCUS_AFTER_DESCENDANTS lets its cards take focus before
        // the list would.
        list.setFocusable(false);
        list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        list.setPadding(dp(g.context, 4), dp(g.context, 8),
                dp(g.context, 120), dp(g.context, 14));
        // The list height in dp is 28 + card height + 10: a compact row gives 28 + 110 + 10 = 148
        // dp, otherwise 28 + 168 + 10 = 206 dp.
        int cardH = compact ? 110 : 168;
        container.addView(list, linearParams(-1, dp(g.context, 28 + cardH + 10), 4));
    }
}
