package app.guide;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ToggleItem extends SettingsItem {
   public final Function0 state;
   public final Function1 onChange;
   public final String onLabel;
   public final String offLabel;
   public final boolean enabled;
   /** The state under the name the row binder reads. */
   public final Function0 checked;

   // Bits set in mask stand for omitted arguments that take their default values.
   public ToggleItem(String id, String label, String subtitle, Function0 state, Function1 onChange, String onLabel, String offLabel, int mask) {
      // Mask bit 4 sets subtitle to null, while bits 32 and 64 default the labels to "On" and
      // "Off".
      super(id, label, (mask & 4) != 0 ? null : subtitle);
      if ((mask & 32) != 0) {
         onLabel = "On";
      }

      if ((mask & 64) != 0) {
         offLabel = "Off";
      }

      boolean isEnabled;
      // enabled has no parameter of its own: it is true exactly when mask bit 128 is set.
      if ((mask & 128) != 0) {
         isEnabled = true;
      } else {
         isEnabled = false;
      }

      this.state = state;
      this.checked = state;
      this.onChange = onChange;
      this.onLabel = onLabel;
      this.offLabel = offLabel;
      this.enabled = isEnabled;
   }
}
