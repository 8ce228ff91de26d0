/*
 * Horizontal strip of option chips shown over the activity and driven by key events. show builds
 * one TextView per MenuOption and keeps them as Pair(option, view) in items, together with the
 * listener to notify. select moves the highlight, handleKey turns key presses into moves,
 * activation or hiding, and updateLabel rewrites the text of one chip. Each show and each key-down
 * press restarts a 10000 ms delay on hideRunnable. hide runs hideCallback only when the strip was
 * visible, so the callback fires once per show.
 */
package app.guide;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.stream.ScrollToItem;
import app.stream.Strings;
import app.stream.TaskRunnable;
import app.views.ViewUtils;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class OptionBar {
    public final MainActivity activity;
    public final Function0 hideCallback;
    public final LinearLayout itemLayout;
    /**
     * List of Pair(MenuOption, TextView) in chip order; empty until the first show.
     */
    public Object items = CollectionsKt.emptyList();
    public Function1 listener;
    public final HorizontalScrollView scrollView;
    /**
     * Index into items of the highlighted chip; select keeps it between 0 and size - 1 whenever
     * items is non-empty.
     */
    public int selectedIndex;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted through handler and always removed before being posted again, so at most one delayed
     * run is pending.
     */
    public final TaskRunnable hideRunnable = new TaskRunnable(14, this);

    public OptionBar(MainActivity activity, Function0 hideCallback) {
        this.activity = activity;
        this.hideCallback = hideCallback;
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        this.itemLayout = linearLayout;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setFocusable(false);
        // The scroll view is not focusable and its descendants don't take focus either, so key
        // events reach the strip only through handleKey.
        horizontalScrollView.setDescendantFocusability(393216);
        horizontalScrollView.setClipToPadding(false);
        horizontalScrollView.setOverScrollMode(2);
        horizontalScrollView.addView(this.itemLayout, new FrameLayout.LayoutParams(-2, -2));
        horizontalScrollView.setVisibility(8);
        this.scrollView = horizontalScrollView;
    }

    public final void close() {
        hide();
    }

    public final void hide() {
        // The pending delayed runnable is cancelled even when the strip is already hidden.
        this.handler.removeCallbacks(this.hideRunnable);
        HorizontalScrollView horizontalScrollView = this.scrollView;
        // Returns early when already hidden, so repeated calls don't invoke hideCallback twice.
        if (horizontalScrollView.getVisibility() != 0) {
            return;
        }
        horizontalScrollView.setVisibility(8);
        this.hideCallback.invoke();
    }

    /**
     * With z true, i is an absolute index; otherwise it is added to selectedIndex. Either way the
     * result is clamped: with 3 chips and selectedIndex 2, select(1, false) gives 3, clamped back
     * to 2.
     */
    public final void select(int i, boolean z) {
        if (((List) this.items).isEmpty()) {
            return;
        }
        this.selectedIndex = RangesKt.coerceIn(z ? i : this.selectedIndex + i, 0, ((List) this.items).size() - 1);
        Iterator it = ((List) this.items).iterator();
        int i2 = 0;
        while (it.hasNext()) {
            Object next = it.next();
            int i3 = i2 + 1;
            IconDrawable iconDrawable = null;
            if (i2 < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            TextView textView = (TextView) ((Pair) next).getSecond();
            boolean z2 = i2 == this.selectedIndex;
            textView.setSelected(z2);
            // The selected chip draws in white (-1) and all other chips in TEXT_SECONDARY; a
            // start-side IconDrawable is recoloured to match and invalidated so it redraws.
            textView.setTextColor(z2 ? -1 : Palette.TEXT_SECONDARY);
            Drawable drawable = textView.getCompoundDrawablesRelative()[0];
            if (drawable instanceof IconDrawable) {
                iconDrawable = (IconDrawable) drawable;
            }
            if (iconDrawable != null) {
                iconDrawable.color = z2 ? -1 : Palette.TEXT_SECONDARY;
                iconDrawable.invalidateSelf();
            }
            i2 = i3;
        }
        TextView textView2 = (TextView) ((Pair) ((List) this.items).get(this.selectedIndex)).getSecond();
        HorizontalScrollView horizontalScrollView = this.scrollView;
        ScrollToItem scrollToItem = new ScrollToItem(this, textView2, 15);
        // Scrolling to the chosen chip goes through post, so it runs later on the UI thread rather
        // than inside this call.
        horizontalScrollView.post(scrollToItem);
    }

    public final boolean handleKey(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "e");
        // While hidden the strip consumes nothing, so every key goes on to other handlers.
        if (this.scrollView.getVisibility() != 0) {
            return false;
        }
        // Events other than key-down are consumed only for codes in handledKeyCodes and cause no
        // action, so the matching key-up of a handled press doesn't leak to other views.
        if (event.getAction() != 0) {
            Integer num = event.getKeyCode();
            return handledKeyCodes.contains(num);
        }
        Handler handler = this.handler;
        handler.removeCallbacks(this.hideRunnable);
        // Any key-down while visible restarts the 10000 ms delay, even a key that is not handled.
        handler.postDelayed(this.hideRunnable, 10000L);
        int keyCode = event.getKeyCode();
        if (keyCode == 4) {
            hide();
            return true;
        }
        // Codes 4 and 111 hide the strip, 21 and 22 move the highlight by one, and 66, 160 and 23
        // fall through to activation; all other codes return false.
        if (keyCode != 66) {
            if (keyCode != 111) {
                if (keyCode != 160) {
                    switch (keyCode) {
                        case 21:
                            select(-1, false);
                            return true;
                        case 22:
                            select(1, false);
                            return true;
                        case 23:
                            break;
                        default:
                            return false;
                    }
                }
            } else {
                hide();
                return true;
            }
        }
        // A key held down only activates on its first event, since repeats have a repeat count
        // above 0; the key is consumed either way.
        if (event.getRepeatCount() <= 0) {
            Pair entry = (Pair) CollectionsKt.getOrNull((List) this.items, this.selectedIndex);
            if (entry != null) {
                MenuOption menuOption = (MenuOption) entry.getFirst();
                if (menuOption != null) {
                    Function1 function1 = this.listener;
                    if (function1 != null) {
                        function1.invoke(menuOption);
                    }
                }
            }
        }
        return true;
    }

    public final void show(ArrayList options, Function1 function1) {
        LinearLayout linearLayout = this.itemLayout;
        // Chips from an earlier show are removed before new ones are built, so items and the
        // layout stay in step.
        linearLayout.removeAllViews();
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(options, 10));
        Iterator it = options.iterator();
        while (it.hasNext()) {
            MenuOption menuOption = (MenuOption) it.next();
            int textColor = Palette.TEXT_PRIMARY;
            TextView textView = ViewUtils.textView(this.activity, 15.0f, textColor, 0, joinLabel(menuOption.label, menuOption.value), 12);
            textView.setTypeface(Typefaces.medium);
            float cornerRadius = ViewUtils.dp(this.activity, 18);
            StateListDrawable stateListDrawable = new StateListDrawable();
            // A selected chip gets a gradient border, and any other state gets a translucent
            // rounded fill; the empty state set comes last because the first match wins.
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new GradientBorderDrawable(cornerRadius, ViewUtils.dp(this.activity, 2), AccentPalette.BLUE));
            stateListDrawable.addState(new int[0], new RoundedDrawable(Color.parseColor("#26FFFFFF"), cornerRadius, Color.parseColor("#1FFFFFFF"), ViewUtils.dp(this.activity, 1), false));
            textView.setBackground(stateListDrawable);
            MainActivity mainActivity = this.activity;
            textView.setPadding(ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 9), ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 9));
            IconType iconType = menuOption.icon;
            // A chip only gets a compound drawable when its option has an icon, which is why
            // select checks for an IconDrawable before recolouring.
            if (iconType != null) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(new IconDrawable(iconType, Palette.TEXT_SECONDARY, ViewUtils.dp(mainActivity, 18)), null, null, null);
                textView.setCompoundDrawablePadding(ViewUtils.dp(mainActivity, 8));
            }
            LinearLayout.LayoutParams layoutParams = ViewUtils.linearParams(-2, 0, 6);
            layoutParams.rightMargin = ViewUtils.dp(mainActivity, 10);
            linearLayout.addView(textView, layoutParams);
            arrayList.add(new Pair(menuOption, textView));
        }
        this.items = arrayList;
        this.listener = function1;
        HorizontalScrollView horizontalScrollView = this.scrollView;
        horizontalScrollView.setVisibility(0);
        // Each show starts scrolled to the left edge.
        horizontalScrollView.scrollTo(0, 0);
        Iterator it2 = options.iterator();
        int i = 0;
        while (true) {
            if (!it2.hasNext()) {
                i = -1;
                break;
            } else if (Intrinsics.areEqual(((MenuOption) it2.next()).optionId, null)) {
                break;
            } else {
                i++;
            }
        }
        // Selecting with an empty list does nothing, so an empty show leaves selectedIndex as it
        // was.
        select(Math.max(0, i), true);
        Handler handler = this.handler;
        handler.removeCallbacks(this.hideRunnable);
        // The delayed run is scheduled last, after the chips are built and one is highlighted.
        handler.postDelayed(this.hideRunnable, 10000L);
    }

    public static String joinLabel(String str, String str2) {
        // The value is added after two spaces only when it is non-empty, so an option with value
        // "" shows just its label.
        return Strings.concat(str, str2.length() > 0 ? "  ".concat(str2) : "");
    }

    /**
     * Only the chip's text changes: the MenuOption stored in items keeps its old label and value,
     * and the listener still receives that stored option.
     */
    public final void updateLabel(String str, String str2, String str3) {
        Intrinsics.checkNotNullParameter(str3, "value");
        Iterator it = ((Iterable) this.items).iterator();
        Object next = null;
        while (true) {
            if (it.hasNext()) {
                Object next2 = it.next();
                // The first chip whose option id equals str is updated; with no match nothing
                // changes.
                if (Intrinsics.areEqual(((MenuOption) ((Pair) next2).getFirst()).optionId, str)) {
                    next = next2;
                    break;
                }
            } else {
                break;
            }
        }
        Pair entry = (Pair) next;
        if (entry != null) {
            TextView textView = (TextView) entry.getSecond();
            if (textView != null) {
                textView.setText(joinLabel(str2, str3));
            }
        }
    }

    /**
     * Codes whose non-down events handleKey consumes.
     */
    public static final Set handledKeyCodes = SetsKt.setOf(new Integer[]{21, 22, 23, 66, 4});
}
