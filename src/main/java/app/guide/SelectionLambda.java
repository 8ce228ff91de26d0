/*
 * Callback for the settings screen, chosen by mode. Mode 0 binds a section's label into an InfoRow
 * and marks it selected when it is the current tab. Mode 1 handles choosing a section. Any other
 * mode adjusts a settings option at the given index.
 */
package app.guide;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SelectionLambda implements Function2 {
    public final int mode;
    public final SettingsScreen state;

    public SelectionLambda(SettingsScreen state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        boolean notSelected = false;
        SettingsScreen state = this.state;
        switch (mode) {
            case 0: {
                InfoRow row = (InfoRow) first;
                SettingsSection s = (SettingsSection) second;
                String label = s.label;
                int horizontal = InfoRow.HORIZONTAL;
                row.setTexts(label, null, null);
                // Only the row for state.currentTab shows as selected.
                row.setSelected(s == state.currentTab ? true : notSelected);
                return unit;
            }
            case 1: {
                SettingsSection s = (SettingsSection) first;
                ((Integer) second).intValue();
                // selectTab runs when a different tab is chosen. It also runs when the same tab is
                // chosen while a pendingSection is set.
                if (s != state.currentTab || state.pendingSection != null) {
                    state.selectTab(s);
                }
                // After any choice, the option list is scrolled to centre its first item.
                FocusHelper.centerItem(state.optionList, 0);
                return unit;
            }
            default: {
                SettingsItem option = (SettingsItem) first;
                int index = (Integer) second;
                // The option and its index are passed on with a third argument of 0.
                state.adjustItem(option, index, 0);
                return unit;
            }
        }
    }
}
