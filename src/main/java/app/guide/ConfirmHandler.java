/*
 * Handles a yes/no menu choice. When the chosen MenuOption's optionId equals "yes", it passes the
 * stored Account to MainActivity.applyAccount; any other option does nothing.
 */
package app.guide;

import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ConfirmHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final Account action;

    public ConfirmHandler(MainActivity mainActivity, Account account, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.action = account;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object value) {
        // The value must be a MenuOption. Another type throws ClassCastException, and null is
        // rejected by checkNotNullParameter.
        MenuOption option = (MenuOption) value;
        // Both branches run the same code, so kind has no effect on the result. Every kind other
        // than 0 takes the default branch.
        switch (this.kind) {
            case 0: {
                Set keys = MainActivity.keys;
                Intrinsics.checkNotNullParameter(option, "c");
                if (Intrinsics.areEqual(option.optionId, "yes")) {
                    this.activity.applyAccount(this.action);
                }
                break;
            }
            default: {
                Set keys = MainActivity.keys;
                Intrinsics.checkNotNullParameter(option, "c");
                if (Intrinsics.areEqual(option.optionId, "yes")) {
                    this.activity.applyAccount(this.action);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
