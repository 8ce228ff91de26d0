package app.guide;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves several callback interfaces, and kind picks the behaviour inside each one. An
 * instance should only be handed to the interface its kind was built for.
 */
public final class DispatchAdapter implements Function2 {
    public final int kind;

    public DispatchAdapter(int kind) {
        this.kind = kind;
    }

    /* Media3's own callbacks (ListenerSet events, an extractors factory, the analytics collector function), inlined here by
       the build tools: no code of the app hands these out (kind 25 comes only from a Media3 task left out of TaskRunnable), and
       the Media3 stand-in has none of the internals they reach, so they stay out of the build in this comment.
    @Override // r.k_2
    public void a(Object listener) {
        // Kinds 5 and 7 expect an o.n0_2 listener. Every other kind casts to x.c_2 and does
        // nothing more, so a listener of the wrong type fails here with ClassCastException.
        switch (this.kind) {
            case 5:
                ((o.n0_2) listener).b(new w.k_2(2, new c2.c_2("Player release timed out."), 1003));
                return;
            case 7:
                ((o.n0_2) listener).l();
                return;
            case 13:
                ((x.c_2) listener).getClass();
                return;
            case 14:
                ((x.c_2) listener).getClass();
                return;
            case 15:
                ((x.c_2) listener).getClass();
                return;
            case 16:
                ((x.c_2) listener).getClass();
                return;
            case 17:
                ((x.c_2) listener).getClass();
                return;
            case 18:
                ((x.c_2) listener).getClass();
                return;
            case 19:
                ((x.c_2) listener).getClass();
                return;
            case 20:
                ((x.c_2) listener).getClass();
                return;
            case 21:
                ((x.c_2) listener).getClass();
                return;
            case 22:
                ((x.c_2) listener).getClass();
                return;
            case 23:
                ((x.c_2) listener).getClass();
                return;
            case 24:
                ((x.c_2) listener).getClass();
                return;
            case 25:
                ((x.c_2) listener).getClass();
                return;
            case 26:
                ((x.c_2) listener).getClass();
                return;
            case 27:
                ((x.c_2) listener).getClass();
                return;
            case 28:
                ((x.c_2) listener).getClass();
                return;
            default:
                ((x.c_2) listener).getClass();
                return;
        }
    }

    @Override // r2.e_2
    public Object apply(Object input) {
        // Ignores kind and always wraps the input in a new x.f_2. The input must be an r.c0_2.
        return new x.f_2((r.c0_2) input);
    }

    @Override // p0.q_2
    public p0.n_2[] d() {
        // Every call builds a new one-element array holding a new instance, so no two calls share
        // an element. Kinds not listed here take the default branch.
        switch (this.kind) {
            case 2:
                return new p0.n_2[]{new u0.c_2()};
            case 3:
                return new p0.n_2[]{new v0.b_2()};
            case 8:
                return new p0.n_2[]{new w1.a_2()};
            case 9:
                return new p0.n_2[]{new w1.c_2()};
            case 10:
                return new p0.n_2[]{new w1.d_2(0)};
            case 11:
                return new p0.n_2[]{new w1.y_2()};
            default:
                r.g0_2 adjuster = new r.g0_2(0L);
                s2.e0_2 defaults = s2.g0_2.i;
                return new p0.n_2[]{new w1.c0_2(1, 1, m1.h.f, adjuster, new b3.b_2(0, 9, s2.w0_2.l))};
        }
    }

    @Override // r.l_2
    public void f(Object listener, o.o_2 flags) {
        ((o.n0_2) listener).g();
    }
    */

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object target, Object entry) {
        // Kind 0 fills a row from a MenuOption. Every other kind fills a row from a SettingsItem.
        switch (this.kind) {
            case 0:
                InfoRow row = (InfoRow) target;
                MenuOption option = (MenuOption) entry;
                Intrinsics.checkNotNullParameter(row, "row");
                Intrinsics.checkNotNullParameter(option, "o");
                String optionLabel = option.label;
                String optionValue = option.value;
                // An empty value is passed as null, so the row gets no value text instead of an
                // empty one.
                row.setTexts(optionLabel, null, optionValue.length() != 0 ? optionValue : null);
                break;
            default:
                InfoRow itemRow = (InfoRow) target;
                SettingsItem item = (SettingsItem) entry;
                Intrinsics.checkNotNullParameter(itemRow, "row");
                Intrinsics.checkNotNullParameter(item, "o");
                CharSequence valueText;
                // A MenuItem shows its plain text. When showArrow is set, the text gets two spaces
                // and "›" appended.
                if (item instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem) item;
                    String text = menuItem.text;
                    valueText = text;
                    if (menuItem.showArrow) {
                        valueText = kotlin.text.StringsKt.trim((CharSequence) text + "  \u203a").toString();
                    }
                } else {
                    SpannableString styled;
                    if (!(item instanceof ToggleItem)) {
                        if (!(item instanceof SectionItem)) {
                            // Only MenuItem, ToggleItem and SectionItem are handled. Any other
                            // SettingsItem throws.
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        SectionItem sectionItem = (SectionItem) item;
                        List options = sectionItem.options;
                        String selectedKey = (String) sectionItem.selectedKey.invoke();
                        // Look up the option whose key is the current selection; fall back to the first option.
                        Iterator iterator = ((Iterable) options).iterator();
                        Object found;
                        do {
                            if (!iterator.hasNext()) {
                                found = null;
                                break;
                            }
                            found = iterator.next();
                        } while (!Intrinsics.areEqual(((kotlin.Pair) found).getFirst(), selectedKey));
                        kotlin.Pair selected = (kotlin.Pair) found;
                        String label;
                        // If no option matches, or the matching option has a null label, the first
                        // option's label is used. An empty option list gives "".
                        if (selected == null || (label = (String) selected.getSecond()) == null) {
                            kotlin.Pair first = (kotlin.Pair) kotlin.collections.CollectionsKt.firstOrNull((Iterable) options);
                            if (first != null) {
                                label = (String) first.getSecond();
                            } else {
                                label = "";
                            }
                        }
                        // Frames the label with chevrons, e.g. "HD" becomes "‹  HD  ›".
                        String text = ("\u2039  " + label + "  \u203a");
                        int color = Palette.accent;
                        styled = new SpannableString(text);
                        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. The colour covers the whole framed
                        // text.
                        styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), 33);
                    } else {
                        ToggleItem toggleItem = (ToggleItem) item;
                        // The state is read once, so the label, the marker and the colour always
                        // agree.
                        boolean checked = (Boolean) toggleItem.checked.invoke();
                        String label;
                        String prefix;
                        if (checked) {
                            label = toggleItem.onLabel;
                            prefix = "\u25cf  ";
                        } else {
                            label = toggleItem.offLabel;
                            prefix = "\u25cb  ";
                        }
                        // For example, a checked toggle shows "●  " followed by onLabel, and an
                        // unchecked one shows "○  " followed by offLabel.
                        String text = prefix.concat(label);
                        int color = checked ? Palette.enabled : Palette.disabled;
                        styled = new SpannableString(text);
                        styled.setSpan(new ForegroundColorSpan(color), 0, text.length(), 33);
                    }
                    valueText = styled;
                }
                itemRow.setTexts(item.label, item.value, valueText);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * The extra argument is ignored and only kind is kept.
     */
    public DispatchAdapter(int kind, Object extra) {
        this(kind);
    }
}
