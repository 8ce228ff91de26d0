/*
 * Acts as the action for settings rows and the dialogs they open, with `kind` picking one of many
 * behaviours against a `SettingsScreen` owner and its activity. Most kinds receive a row index as
 * an Integer and cast it even when unused, so other argument types throw. Kinds 5, 19 and 24 take
 * entered text, 22 a `Diagnosis` and 25 a `MenuOption`. Some kinds build further handlers of this
 * class: kind 1 hands kind 24 the licence input, and kind 22 attaches kind 0 to its retry row.
 * Three actions use a two-press pattern, writing a prompt into the row's value and acting only
 * when pressed while it shows.
 */
package app.guide;

import android.os.Handler;
import android.util.Log;

import app.history.ClearListJob;
import app.network.AppSettings;
import app.stream.Strings;
import app.stream.TaskRunnable;
import app.sync.ActivityJob;
import app.sync.Diagnosis;
import app.sync.HealthCheck;
import app.sync.SettingsJob;
import app.sync.SupportHelper;
import app.net.NetworkMonitor;
import app.ui.callbacks.UiActionHandler;
import app.util.ScrollRunnable;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SettingsActionHandler implements Function1 {
   /**
    * Fixed at construction; values 0 to 25 have their own branches, and any other value removes
    * the current account after confirmation.
    */
   public final int kind;
   public final SettingsScreen owner;

   public SettingsActionHandler(SettingsScreen owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke(Object arg) {
      switch (this.kind) {
         case 0: {
            ((Integer) arg).intValue();
            this.owner.openSection("check");
            break;
         }
         case 1: {
            ((Integer) arg).getClass();
            // The text entered in this dialog is passed to a new handler of kind 24, which
            // launches the job for it.
            this.owner.activity.showTextInput("Enter your licence key",
                    "It was shown after you paid, and it's in Settings \u203a Acme Plus on any TV that already has Plus.",
                    "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX", null, false, new SettingsActionHandler(this.owner, 24));
            break;
         }
         case 2: {
            ((Integer) arg).intValue();
            this.owner.openSection("countries");
            break;
         }
         case 3: {
            ((Integer) arg).intValue();
            this.owner.openSection("groups");
            break;
         }
         case 4: {
            ((Integer) arg).intValue();
            this.owner.openSection("hiddench");
            break;
         }
         case 5: {
            String v = (String) arg;
            Intrinsics.checkNotNullParameter(v, "v");
            MainActivity activity = this.owner.activity;
            Account account = activity.currentAccount;
            if (account != null) {
               // Saves a copy of the current account carrying the entered text. When no account is
               // selected, nothing is saved.
               activity.saveAccount(Account.copy(account, 0L, null, null, null, null, null, v, 383));
            }

            return Unit.INSTANCE;
         }
         case 6: {
            int index = (Integer) arg;
            ItemListAdapter adapter = this.owner.itemAdapter;
            // A stale or out-of-range index, or a row that is not a `MenuItem`, yields null and
            // the press does nothing.
            Object found = CollectionsKt.getOrNull(adapter.items, index);
            MenuItem item;
            if (found instanceof MenuItem) {
               item = (MenuItem) found;
            } else {
               item = null;
            }

            if (item != null) {
               // First press asks for confirmation, the second one runs the move
               if (!Intrinsics.areEqual(item.value, "Press OK again to move it")) {
                  // Only the value text changes; key, title, subtitle and run flag are copied so
                  // the row keeps its identity.
                  adapter.updateItem(index, new MenuItem(item.key, item.title, item.subtitle, "Press OK again to move it", item.run, 16));
               } else {
                  // The move runs on the owner's scope once the row already shows the prompt.
                  BuildersKt.launch(this.owner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsJob(this.owner, null, 5));
               }
            }

            return Unit.INSTANCE;
         }
         case 7: {
            ((Integer) arg).getClass();
            MainActivity activity = this.owner.activity;
            SettingsValueSupplier onSaved = new SettingsValueSupplier(this.owner, 5);
            activity.showTextInput("Extra TV guide",
                    "An XMLTV link (often ends .xml or .xml.gz). It's used for channels your playlist's own guide doesn't cover. Easier on your phone: Settings \u203a Phone & network \u203a Phone remote, then Type on the TV.",
                    "https://\u2026/guide.xml.gz", AppSettings.settings().getExtraGuide(), false, new UiActionHandler(activity, onSaved, 9));
            break;
         }
         case 8: {
            ((Integer) arg).getClass();
            MainActivity activity = this.owner.activity;
            // Writes a trimmed empty string to the extra-guide setting, then reports, refreshes
            // the guide for all active accounts and redraws the rows.
            AppSettings.settings().prefs.edit().putString("extra_guide", StringsKt.trim((CharSequence) "").toString()).apply();
            activity.showStatus(true, "Extra TV guide removed. Updating the guide\u2026");
            AppSettings.syncManager().refreshGuide(activity.activeAccounts);
            this.owner.refreshItems();
            break;
         }
         case 9: {
            ((Integer) arg).getClass();
            // Opens the premium offer with an empty string and a callback that does nothing.
            this.owner.activity.offerPremium("", () -> Unit.INSTANCE);
            break;
         }
         case 10: {
            ((Integer) arg).intValue();
            this.owner.openSection("vodcats");
            break;
         }
         case 11: {
            ((Integer) arg).getClass();
            // With no PIN set, the user creates one. Otherwise the current PIN must be entered
            // before the follow-up runs.
            if (!SupportHelper.isPinSet()) {
               this.owner.activity.promptNewPin(new SettingsValueSupplier(this.owner, 6));
            } else {
               this.owner.requirePin(new SettingsValueSupplier(this.owner, 7));
            }

            return Unit.INSTANCE;
         }
         case 12: {
            ((Integer) arg).getClass();
            this.owner.requirePin(new SettingsValueSupplier(this.owner, 3));
            break;
         }
         case 13: {
            ((Integer) arg).getClass();
            // Works as a toggle: when unlocked it relocks at once and reloads, and when locked it
            // asks for the PIN to unlock until the app is left.
            if (SupportHelper.pinUnlocked) {
               SupportHelper.pinUnlocked = false;
               this.owner.activity.reloadContent();
               this.owner.refreshItems();
               this.owner.activity.showToast(2000L, "Locked");
            } else {
               this.owner.activity.askPin("unlock everything until you leave the app", new SettingsValueSupplier(this.owner, 4));
            }

            return Unit.INSTANCE;
         }
         case 14: {
            int index = (Integer) arg;
            MainActivity activity = this.owner.activity;
            // A downloaded update (known and downloaded) is installed; otherwise the check runs.
            // Otherwise it is started, reporting back with this row's index.
            if ((activity.downloadedUpdate != null ? activity.availableUpdate : null) != null) {
               // Installing requires both a downloaded file and a known available update; if
               // either is null, the check job is launched instead.
               activity.installUpdate();
            } else {
               // `IndexedAction` with mode 0 carries the row index, so the result can be written
               // back to the pressed row.
               BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new app.xtream.ActionContinuation(activity, new IndexedAction(index, 0, this.owner)));
            }

            return Unit.INSTANCE;
         }
         case 15: {
            ((Integer) arg).intValue();
            this.owner.openSection("check");
            break;
         }
         case 16: {
            int index = (Integer) arg;
            NetworkMonitor ref = AppSettings.networkMonitor;
            // The network-monitor task is posted first, and the scroll to the pressed row is
            // posted on the owner's handler 400 ms later.
            ref.handler.post(new TaskRunnable(5, ref));
            this.owner.handler.postDelayed(new ScrollRunnable(index, 3, this.owner), 400L);
            break;
         }
         case 17: {
            ((Integer) arg).getClass();
            MainActivity activity = this.owner.activity;
            String address = activity.remoteUrl;
            String link = null;
            if (address != null) {
               // Drops everything from the first "?" onwards, so "a?b" becomes "a"; an address
               // without "?" is shown whole.
               link = StringsKt.substringBefore(address, "?", address);
            }

            // The toast stays up for 10 s so the link can be copied; a null address means the
            // remote is off.
            activity.showToast(10000L,
                    link == null ? "Turn on the phone remote first (Phone & network)."
                    : Strings.concat("On your phone open\n", link, "\nand use the Backup tab."));
            break;
         }
         case 18: {
            ((Integer) arg).intValue();
            this.owner.activity.openPlaylists();
            break;
         }
         case 19: {
            String v = (String) arg;
            Intrinsics.checkNotNullParameter(v, "v");
            MainActivity activity = this.owner.activity;
            Account account = activity.currentAccount;
            if (account != null) {
               // Like kind 5, but the entered text lands in a different field of the copied
               // account.
               activity.saveAccount(Account.copy(account, 0L, null, null, null, v, null, null, 479));
            }

            return Unit.INSTANCE;
         }
         case 20: {
            int index = (Integer) arg;
            ItemListAdapter adapter = this.owner.itemAdapter;
            Object found = CollectionsKt.getOrNull(adapter.items, index);
            MenuItem item;
            if (found instanceof MenuItem) {
               item = (MenuItem) found;
            } else {
               item = null;
            }

            if (item != null) {
               // The row shows a sending state at once, and `IndexedAction` mode 1 lets the job
               // report back to the same row index.
               adapter.updateItem(index, new MenuItem(item.key, item.title, item.subtitle, "Sending\u2026", item.run, 16));
               MainActivity activity = this.owner.activity;
               IndexedAction onSent = new IndexedAction(index, 1, this.owner);
               Log.i("Support", "Send logs pressed on " + activity.screenName);
               BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityJob(activity, onSent, null, 10));
            }

            return Unit.INSTANCE;
         }
         case 21: {
            int index = (Integer) arg;
            ItemListAdapter adapter = this.owner.itemAdapter;
            MainActivity activity = this.owner.activity;
            // Clearing requires a current account, so with none selected the press is ignored and
            // no prompt appears.
            if (activity.currentAccount != null) {
               Object found = CollectionsKt.getOrNull(adapter.items, index);
               MenuItem item;
               if (found instanceof MenuItem) {
                  item = (MenuItem) found;
               } else {
                  item = null;
               }

               if (item != null) {
                  if (!Intrinsics.areEqual(item.value, "Press OK again to clear")) {
                     adapter.updateItem(index, new MenuItem(item.key, item.title, item.subtitle, "Press OK again to clear", item.run, 16));
                  } else {
                     List recent = activity.recentItems;
                     // On the second press, the job receives the row, its index and the activity's
                     // recent list.
                     BuildersKt.launch(this.owner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ClearListJob(this.owner, index, item, recent, null));
                  }
               }
            }

            return Unit.INSTANCE;
         }
         case 22: {
            Diagnosis d = (Diagnosis) arg;
            Intrinsics.checkNotNullParameter(d, "d");
            // Results are applied only while the owner is still on the check section, so a
            // diagnosis finishing after the user leaves is dropped.
            if (Intrinsics.areEqual(this.owner.pendingSection, "check")) {
               this.owner.hintView.setText(d.verdict);
               ItemListAdapter var2 = this.owner.itemAdapter;
               ArrayList checks = d.checks;
               ArrayList items = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(checks, 10));
               int size = checks.size();
               int index = 0;
               int pos = 0;
               while (pos < size) {
                  Object element = checks.get(pos);
                  pos++;
                  int next = index + 1;
                  // Guards the running index against int overflow before it is used.
                  if (index < 0) {
                     CollectionsKt.throwIndexOverflow();
                     throw null;
                  }

                  HealthCheck c = (HealthCheck) element;
                  String v = Strings.withIndex(index, "c");
                  String label = c.label;
                  String detail = c.detail;
                  int ordinal = c.state.ordinal();
                  String status;
                  // State ordinals 0, 1 and 2 become OK, Check and Problem, and any other ordinal
                  // throws.
                  if (ordinal != 0) {
                     if (ordinal != 1) {
                        if (ordinal != 2) {
                           throw new NoWhenBranchMatchedException();
                        }
                        status = "Problem";
                     } else {
                        status = "Check";
                     }
                  } else {
                     status = "OK";
                  }

                  // Each check becomes a row keyed from its position and the letter "c", with
                  // label, detail and status text.
                  items.add(new MenuItem(v, label, detail, status, false, new LabelMapper(11)));
                  index = next;
               }

               SettingsActionHandler again = new SettingsActionHandler(this.owner, 0);
               // A final "Check again" row uses kind 0, which reopens the check section, and focus
               // is centred on the first row.
               var2.setItems(CollectionsKt.plus(items, new MenuItem("again", "Check again", null, "", again, 16)));
               FocusHelper.centerItem(this.owner.optionList, 0);
            }

            return Unit.INSTANCE;
         }
         case 23: {
            ((Integer) arg).getClass();
            MainActivity activity = this.owner.activity;
            // Accounts are copied into a new list before the rows are built from them.
            ArrayList accounts = new ArrayList(activity.accounts);
            ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(accounts, 10));
            int size = accounts.size();
            int i = 0;
            while (i < size) {
               Object element = accounts.get(i);
               i++;
               Account account = (Account) element;
               String name = account.name;
               String detail;
               if (account.hasM3uUrl()) {
                  detail = "M3U";
               } else {
                  String url = (String) CollectionsKt.firstOrNull(account.servers);
                  if (url != null) {
                     detail = StringsKt.substringAfter(url, "://", url);
                  } else {
                     detail = null;
                  }
                  if (detail == null) {
                     detail = "";
                  }
               }
               options.add(new MenuOption("p", name, detail, account, null, 16));
            }

            // The chosen option carries its `Account`, and `MainActivityHandler` kind 14 handles
            // the pick.
            activity.showMenu("Remove a playlist", options, new MainActivityHandler(activity, 14));
            break;
         }
         case 24: {
            String playlist = (String) arg;
            Intrinsics.checkNotNullParameter(playlist, "key");
            BuildersKt.launch(this.owner.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ActivityJob(playlist, this.owner, null, 14));
            break;
         }
         case 25: {
            MenuOption o = (MenuOption) arg;
            Intrinsics.checkNotNullParameter(o, "o");
            // Only the "change" option sets a new PIN; any other option clears the stored hash,
            // relocks and reloads.
            if (Intrinsics.areEqual(o.optionId, "change")) {
               this.owner.activity.promptNewPin(new SettingsValueSupplier(this.owner, 0));
            } else {
               AppSettings.settings().prefs.edit().putString("pin_hash", "").apply();
               SupportHelper.pinUnlocked = false;
               this.owner.activity.reloadContent();
               this.owner.refreshItems();
               this.owner.activity.showToast(2500L, "PIN turned off");
            }

            return Unit.INSTANCE;
         }
         default: {
            int index = (Integer) arg;
            ItemListAdapter adapter = this.owner.itemAdapter;
            MainActivity activity = this.owner.activity;
            Account account = activity.currentAccount;
            if (account != null) {
               Object found = CollectionsKt.getOrNull(adapter.items, index);
               MenuItem item = null;
               if (found instanceof MenuItem) {
                  item = (MenuItem) found;
               }

               if (item != null) {
                  if (!Intrinsics.areEqual(item.value, "Press OK again to confirm")) {
                     // The first press only shows the confirmation; the second press removes the
                     // account that was current when it was pressed.
                     adapter.updateItem(index, new MenuItem(item.key, item.title, item.subtitle, "Press OK again to confirm", item.run, 16));
                  } else {
                     activity.removeAccount(account);
                  }
               }
            }

            return Unit.INSTANCE;
         }
      }
      // Cases that end with break, rather than returning inside the switch, reach this return.
      return Unit.INSTANCE;
   }
}
