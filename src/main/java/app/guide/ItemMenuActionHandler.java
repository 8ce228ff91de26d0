/*
 * Receives the MenuOption chosen from an account's menu and acts on its optionId. remove opens a
 * yes/no confirmation whose answer goes to a ConfirmHandler built with 1. toggle sets the account
 * to the opposite of enabled, and edit opens playlist setup. Any other id does nothing, and every
 * path returns Unit.
 */
package app.guide;

import app.stream.Strings;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;

/** Handles the edit / toggle / remove menu of one account. */
public final class ItemMenuActionHandler implements kotlin.jvm.functions.Function1 {
    public final MainActivity activity;
    public final Account item;
    public final boolean enabled;

    @Override
    public final Object invoke(Object obj) {
        MenuOption option = (MenuOption) obj;
        String str = option.optionId;
        MainActivity mainActivity = this.activity;
        boolean z = this.enabled;
        // The string's hash picks a case and equals confirms it, so another id whose hash collides
        // falls through to break and does nothing.
        switch (str.hashCode()) {
            case -934610812:
                if (str.equals("remove")) {
                    MenuOption[] menuOptionArr = {new MenuOption("yes", "Remove it", null, null, null, 28), new MenuOption("no", "Keep it", null, null, null, 28)};
                    // For an account named Home the title reads "Remove Home?"; the answer is
                    // passed to ConfirmHandler along with the activity and item.
                    mainActivity.showMenu(Strings.concat("Remove ", this.item.name, "?"), kotlin.collections.CollectionsKt.listOf(menuOptionArr), new ConfirmHandler(mainActivity, this.item, 1));
                    break;
                }
                break;
            case -868304044:
                if (str.equals("toggle")) {
                    // enabled was fixed when this handler was built, so the toggle always writes
                    // the inverse of that snapshot.
                    mainActivity.setAccountEnabled(this.item, !z);
                    break;
                }
                break;
            case 3108362:
                if (str.equals("edit")) {
                    mainActivity.openPlaylistSetup(this.item);
                    break;
                }
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    public ItemMenuActionHandler(MainActivity mainActivity, Account account, boolean z) {
        this.activity = mainActivity;
        this.item = account;
        this.enabled = z;
    }
}
