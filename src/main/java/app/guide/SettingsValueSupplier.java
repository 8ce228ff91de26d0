/*
 * Zero-argument callback for the settings screen. Some ids refresh the list or open a section and
 * return Unit, while ids 1 and 2 instead return a value read from the current account.
 */
package app.guide;

import app.xtream.Account;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

public final class SettingsValueSupplier implements Function0 {
    public final int $id;
    public final SettingsScreen screen;

    public SettingsValueSupplier(SettingsScreen screen, int id) {
        this.$id = id;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        switch (this.$id) {
            // Ids 0, 4, 5 and 6 all just rebuild the settings items.
            case 0:
                this.screen.refreshItems();
                break;
            case 1: {
                Account account = this.screen.activity.currentAccount;
                if (account != null) {
                    String liveFormat = account.liveFormat;
                    if (liveFormat != null) {
                        return liveFormat;
                    }
                }
                // Used when there is no account or the account's liveFormat is null.
                return "ts";
            }
            case 2: {
                Account account = this.screen.activity.currentAccount;
                if (account != null) {
                    String userAgent = account.userAgent;
                    if (userAgent != null) {
                        return userAgent;
                    }
                }
                // An empty string stands for "no user agent set", whether the account is missing
                // or its field is null.
                return "";
            }
            case 3:
                this.screen.openSection("locks");
                break;
            case 4:
                this.screen.refreshItems();
                break;
            case 5:
                this.screen.refreshItems();
                break;
            case 6:
                this.screen.refreshItems();
                break;
            // Every id from 7 upward opens the PIN menu, and the user's choice there is handled by
            // SettingsActionHandler id 25.
            default: {
                SettingsScreen screen = this.screen;
                screen.activity.showMenu("PIN",
                        ArraysKt.asList(new MenuOption[]{new MenuOption("change", "Change the PIN", null, null, null, 28),
                        new MenuOption("off", "Turn the PIN off (unlocks everything)", null, null, null, 28)}),
                        new SettingsActionHandler(screen, 25));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
