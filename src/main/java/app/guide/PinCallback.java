/*
 * Handles one PIN entered on the pin pad. Kind 0 checks it against the stored PIN hash and either
 * unlocks parental controls and runs the follow-up callback, or shows an error and returns false.
 * Any other kind is the confirm step of choosing a PIN: a match stores the hash and unlocks, and a
 * mismatch restarts the choice.
 */
package app.guide;

import android.util.Log;

import com.jaltavio.app.ui.MainActivity;

import app.network.AppSettings;
import app.sync.SettingsStore;
import app.sync.SupportHelper;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.Objects;

public final class PinCallback implements Function1 {
   public final int kind;
   public final String value;
   public final MainActivity activity;
   public final Function0 callback;

   public PinCallback(String value, MainActivity activity, Function0 callback, int kind) {
      this.kind = kind;
      this.value = value;
      this.activity = activity;
      this.callback = callback;
   }

   @Override
   public final Object invoke(Object input) {
      switch (this.kind) {
         case 0:
            String target = this.value;
            MainActivity activity = this.activity;
            Function0 onUnlocked = this.callback;
            String pin = (String)input;
            // Only hashes are compared. With no PIN set every entry is refused, and Objects.equals
            // copes with a null stored hash.
            if (SupportHelper.isPinSet() && Objects.equals(SupportHelper.hash(pin), AppSettings.settings().getPinHash())) {
               SupportHelper.pinUnlocked = true;
               Log.i("Parental", "unlocked to " + target);
               activity.refreshParentalLock(false);
               // Posting defers the callback to a later pass of the handler's looper, after this
               // invoke has returned to the pin pad.
               activity.handler.post(new CallbackRunnable(onUnlocked, 1));
               return Boolean.TRUE;
            }

            Log.i("Parental", "wrong PIN");
            activity.pinPad.showError("That's not the PIN. Try again.");
            return Boolean.FALSE;
         default:
            // The first entry is kept in value; the second must match it.
            String firstPin = this.value;
            MainActivity host = this.activity;
            Function0 onSet = this.callback;
            String second = (String)input;
            if (second.equals(firstPin)) {
               SettingsStore settings = AppSettings.settings();
               String hash = SupportHelper.hash(firstPin);
               // Only the hash is written, and apply commits the preference asynchronously.
               settings.prefs.edit().putString("pin_hash", hash).apply();
               SupportHelper.pinUnlocked = true;
               Log.i("Parental", "PIN set");
               host.refreshParentalLock(true);
               host.showToast(4000L, "PIN set. Things it locks open until you leave the app.");
               host.handler.post(new CallbackRunnable(onSet, 0));
            } else {
               // A mismatch sends the user back to choosing a new PIN with the same callback;
               // unlike kind 0, both outcomes return true.
               host.promptNewPin(onSet);
               host.pinPad.showError("Those didn't match. Choose your PIN again.");
            }

            return Boolean.TRUE;
      }
   }
}
