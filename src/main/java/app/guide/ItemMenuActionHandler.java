package app.guide;

import app.stream.Strings;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;

/** Handles the edit / toggle / remove menu of one account. */
public final class ItemMenuActionHandler implements q3.l_2 {
    public final MainActivity activity;
    public final Account item;
    public final boolean enabled;

    @Override
    public final Object a(Object obj) {
        MenuOption option = (MenuOption) obj;
        String str = option.optionId;
        MainActivity mainActivity = this.activity;
        boolean z = this.enabled;
        // Matching on the hash and then on equals means only the exact ids remove, toggle and edit
        // act. Any other id does nothing and still returns normally.
        switch (str.hashCode()) {
            case -934610812:
                if (str.equals("remove")) {
                    // Removing asks once more; the yes or no choice goes to ConfirmHandler
                    // together with the account.
                    MenuOption[] menuOptionArr = {new MenuOption("yes", "Remove it", (Integer) null, (Integer) null, (Integer) null, 28), new MenuOption("no", "Keep it", (Integer) null, (Integer) null, (Integer) null, 28)};
                    mainActivity.showMenu(Strings.concat("Remove ", this.item.name, "?"), f3.j_2.g0(menuOptionArr), new ConfirmHandler(mainActivity, this.item, 1));
                    break;
                }
                break;
            case -868304044:
                if (str.equals("toggle")) {
                    // Flips the enabled state captured when this handler was made, not one read
                    // now.
                    mainActivity.setAccountEnabled(this.item, !z);
                    break;
                }
                break;
            case 3108362:
                if (str.equals("edit")) {
                    mainActivity.editAccount(this.item);
                    break;
                }
                break;
        }
        return e3.g_2.a;
    }

    public ItemMenuActionHandler(MainActivity mainActivity, Account account, boolean z) {
        this.activity = mainActivity;
        this.item = account;
        this.enabled = z;
    }
}
