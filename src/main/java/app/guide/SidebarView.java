/*
 * Left navigation rail with a logo, a clock, one focusable tile per NavSection and a column of
 * labels beside the icons. The background panel is laid out at the expanded width and scaled
 * horizontally from its left edge, so expanding is a scale animation plus a label fade, not a
 * relayout; updateExpansionFromFocus ties this to whether the rail holds focus. pageViews,
 * pageIcons and pageLabels are filled together for every section in the constructor, which lets
 * setCurrent recolour sections. addFocusables and dispatchKeyEvent control how D-pad focus enters
 * the rail and how it moves within it.
 */
package app.guide;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import uk.co.htwdholding.nimbus.R;
import app.views.ViewUtils;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class SidebarView extends FrameLayout {

    /**
     * Android key codes for D-pad up, down, left and right.
     */
    public static final Set navKeys = SetsKt.setOf(new Integer[]{19, 20, 21, 22});

    public final MainActivityHandler state;

    public final ActivityAction navigator;
    public boolean expanded;

    /**
     * 84 dp collapsed and 250 dp expanded; their ratio, about 0.336, is the panel's collapsed
     * horizontal scale.
     */
    public final int collapsedWidth;

    public final int expandedWidth;
    public final View panel;

    public final LinearLayout iconColumn;

    public final LinearLayout labelColumn;

    public final TextView clockView;
    /**
     * Keyed by NavSection; after construction each of the three maps has an entry for every
     * section.
     */
    public final HashMap pageViews;
    public final HashMap pageIcons;
    public final HashMap pageLabels;
    /**
     * Starts at LIVE; addFocusables and requestCurrentFocus read it to find the tile that focus
     * enters on.
     */
    public NavSection currentPage;

    public final NavSection getFocusedPage() {
        // Checks sections in declaration order and returns the first whose tile holds focus, or
        // null when focus is elsewhere, which makes dispatchKeyEvent fall back to normal handling.
        for (NavSection route : NavSection.values()) {
            View view = (FrameLayout) this.pageViews.get(route);
            if (view != null && view.hasFocus()) {
                return route;
            }
        }
        return null;
    }

    public final void setCurrent(NavSection navSection) {
        Intrinsics.checkNotNullParameter(navSection, "page");
        this.currentPage = navSection;
        for (Map.Entry entry1 : (Set<Map.Entry>) this.pageViews.entrySet()) {
            NavSection navSection2 = (NavSection) entry1.getKey();
            FrameLayout frameLayout = (FrameLayout) entry1.getValue();
            frameLayout.setSelected(navSection2 == navSection);
            IconDrawable iconDrawable = (IconDrawable) this.pageIcons.get(navSection2);
            int color;
            if (iconDrawable != null) {
                // The icon is white while its tile is focused, in the section's accent if it is
                // current, and in the secondary text colour otherwise. invalidateSelf is needed
                // because the colour is written straight into the drawable's field.
                iconDrawable.color = frameLayout.hasFocus() ? -1 : navSection2 == navSection ? navSection2.route.accent : Palette.TEXT_SECONDARY;
                iconDrawable.invalidateSelf();
            }
            TextView textView = (TextView) this.pageLabels.get(navSection2);
            if (textView != null) {
                // Labels ignore focus: only the current section is accented.
                if (navSection2 == navSection) {
                    color = navSection2.route.accent;
                } else {
                    color = Palette.TEXT_SECONDARY;
                }
                textView.setTextColor(color);
            }
        }
    }

    public SidebarView(MainActivity activity, MainActivityHandler mainActivityHandlerState, ActivityAction navigator) {
        super(activity);
        this.state = mainActivityHandlerState;
        this.navigator = navigator;
        this.collapsedWidth = ViewUtils.dp(activity, 84);
        this.expandedWidth = ViewUtils.dp(activity, 250);
        this.panel = new View(activity);
        this.iconColumn = new LinearLayout(activity);
        this.labelColumn = new LinearLayout(activity);
        TextView textViewTextView = ViewUtils.textView(activity, 15.0f, Palette.TEXT_SECONDARY, 0, null, 28);
        textViewTextView.setGravity(17);
        textViewTextView.setTypeface(Typefaces.medium);
        this.clockView = textViewTextView;
        this.pageViews = new HashMap();
        this.pageIcons = new HashMap();
        this.pageLabels = new HashMap();
        this.currentPage = NavSection.LIVE;
        setClipChildren(false);
        this.panel.setBackground(new RoundedDrawable(Color.parseColor("#FA080D16"), ViewUtils.dp(activity, 0), Color.parseColor("#1FFFFFFF"), ViewUtils.dp(activity, 1), true));
        this.panel.setPivotX(0.0f);
        // The rail starts collapsed: the panel is 250 dp wide but shown at 84/250 of that from its
        // left pivot.
        this.panel.setScaleX((float) this.collapsedWidth / this.expandedWidth);
        addView(this.panel, new FrameLayout.LayoutParams(this.expandedWidth, -1));
        // Label row height: a tile's 52 dp plus 3 dp top and bottom margins, so each label lines
        // up with its tile.
        int iDp = ViewUtils.dp(activity, 58);
        this.iconColumn.setOrientation(1);
        this.iconColumn.setGravity(1);
        this.labelColumn.setOrientation(1);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.logo_wordmark);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setContentDescription("Halovu");
        linearLayout.addView(imageView, new LinearLayout.LayoutParams(ViewUtils.dp(activity, 76), ViewUtils.dp(activity, 36)));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.collapsedWidth, ViewUtils.dp(activity, 58));
        layoutParams.topMargin = ViewUtils.dp(activity, 12);
        this.iconColumn.addView(linearLayout, layoutParams);
        this.iconColumn.addView(this.clockView, new LinearLayout.LayoutParams(this.collapsedWidth, ViewUtils.dp(activity, 28)));
        // This 98 dp spacer equals the logo block (12 dp margin + 58 dp) plus the 28 dp clock, so
        // the first label starts level with the first tile.
        this.labelColumn.addView(new View(activity), new LinearLayout.LayoutParams(-2, ViewUtils.dp(activity, 98)));
        for (NavSection route : NavSection.values()) {
            FrameLayout frameLayout = new FrameLayout(activity);
            // Focusable even in touch mode, so a tile can hold focus whatever the input mode.
            frameLayout.setFocusable(true);
            frameLayout.setFocusableInTouchMode(true);
            frameLayout.setBackground(ViewUtils.buttonBackground(activity, 14));
            int color = Palette.TEXT_SECONDARY;
            IconDrawable iconDrawable = new IconDrawable(route.icon, color, ViewUtils.dp(activity, 26));
            ImageView imageView2 = new ImageView(activity);
            imageView2.setImageDrawable(iconDrawable);
            frameLayout.addView(imageView2, new FrameLayout.LayoutParams(ViewUtils.dp(activity, 26), ViewUtils.dp(activity, 26), 17));
            frameLayout.setOnClickListener(new ClickDispatcher(this, route, 0));
            frameLayout.setOnFocusChangeListener(new FocusHandler(iconDrawable, route, this, 1));
            frameLayout.setOnKeyListener(new DpadRightListener(this));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewUtils.dp(activity, 58), ViewUtils.dp(activity, 52));
            layoutParams2.topMargin = ViewUtils.dp(activity, 3);
            layoutParams2.bottomMargin = ViewUtils.dp(activity, 3);
            this.iconColumn.addView(frameLayout, layoutParams2);
            this.pageViews.put(route, frameLayout);
            this.pageIcons.put(route, iconDrawable);
            TextView textViewTextView2 = ViewUtils.textView(activity, 18.0f, color, 0, null, 28);
            textViewTextView2.setGravity(16);
            textViewTextView2.setTypeface(Typefaces.medium);
            textViewTextView2.setText(route.label);
            this.labelColumn.addView(textViewTextView2, new LinearLayout.LayoutParams(-2, iDp));
            this.pageLabels.put(route, textViewTextView2);
            // After MYLIST a weight-1 spacer goes into both columns, which pushes the remaining
            // sections to the bottom while keeping icons and labels aligned.
            if (route == NavSection.MYLIST) {
                this.iconColumn.addView(new View(activity), new LinearLayout.LayoutParams(1, 0, 1.0f));
                this.labelColumn.addView(new View(activity), new LinearLayout.LayoutParams(1, 0, 1.0f));
            }
        }
        // Equal bottom padding keeps the bottom-pinned icons and labels level.
        this.iconColumn.setPadding(0, 0, 0, ViewUtils.dp(activity, 12));
        this.labelColumn.setPadding(0, 0, 0, ViewUtils.dp(activity, 12));
        addView(this.iconColumn, new FrameLayout.LayoutParams(this.collapsedWidth, -1));
        // Labels start hidden to match the collapsed panel.
        this.labelColumn.setAlpha(0.0f);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(this.expandedWidth - this.collapsedWidth, -1);
        // The label column is 166 dp wide and starts 6 dp inside the icon column's right edge,
        // over the part of the panel that appears on expanding.
        layoutParams3.leftMargin = this.collapsedWidth - ViewUtils.dp(activity, 6);
        addView(this.labelColumn, layoutParams3);
        // formatTime is given seconds since the epoch.
        this.clockView.setText(ViewUtils.formatTime(System.currentTimeMillis() / 1000));
    }

    public final int getCollapsedWidth() {
        return this.collapsedWidth;
    }

    public final NavSection getCurrent() {
        return this.currentPage;
    }

    public static void updateExpansionFromFocus(SidebarView sidebarView) {
        // The rail is expanded exactly while focus is somewhere inside it.
        sidebarView.setExpanded(sidebarView.hasFocus());
    }

    private final void setExpanded(boolean expand) {
        // Does nothing when the state is unchanged, so repeated focus changes do not restart the
        // animations.
        if (expand == this.expanded) {
            return;
        }
        this.expanded = expand;
        View view = this.panel;
        float f = (float) this.collapsedWidth / this.expandedWidth;
        if (expand) {
            f = 1.0f;
        }
        view.animate().scaleX(f).setDuration(160L).start();
        // Labels fade in over 200 ms but fade out over 90 ms, while the panel scales over 160 ms
        // either way.
        this.labelColumn.animate().alpha(!expand ? 0.0f : 1.0f).setDuration(expand ? 200L : 90L).start();
    }

    public final void requestCurrentFocus() {
        // Moves focus to the current section's tile; if that tile is missing, focus stays where it
        // is.
        FrameLayout frameLayout = (FrameLayout) this.pageViews.get(this.currentPage);
        if (frameLayout != null) {
            frameLayout.requestFocus();
        }
    }

    /**
     * From outside the rail (◀ off a page's left edge, as the window's focus search finds it) only the current page's
     * item takes the focus; inside it every item is there.
     */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        FrameLayout current = (FrameLayout) this.pageViews.get(this.currentPage);
        // A missing current tile falls back to offering every tile, as when focus is already
        // inside.
        if (hasFocus() || current == null) {
            super.addFocusables(views, direction, focusableMode);
        } else {
            current.addFocusables(views, direction, focusableMode);
        }
    }

    public final NavSection focusedPage() {
        return getFocusedPage();
    }

    /**
     * The D-pad keys (navKeys) stay in the rail while an item holds focus: up and down move to the item above or
     * below (Settings after My List, past the spacer), right goes to the item (navigator), left stays.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        NavSection page = getFocusedPage();
        int code = event.getKeyCode();
        if (page == null || !navKeys.contains(code) || code == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return super.dispatchKeyEvent(event);
        }
        // Down adds 1 to the ordinal and up subtracts 1. Left adds 0, so focus is requested again
        // on the same tile. For example, down from the tile at ordinal 2 goes to ordinal 3.
        int next = page.ordinal() + (code == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 0);
        NavSection[] pages = NavSection.values();
        // Only key-down moves focus, and an index past either end moves nothing; the event is
        // still consumed, so up, down and left never take focus out of the rail.
        if (event.getAction() == KeyEvent.ACTION_DOWN && next >= 0 && next < pages.length) {
            ((FrameLayout) this.pageViews.get(pages[next])).requestFocus();
        }
        return true;
    }
}
