package app.guide;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class MenuItem extends SettingsItem {
   public final String value;
   public final boolean enabled;
   public final Function1 run;
   /** The value text under the name the row binder reads. */
   public final String text;
   /** An action row that can be chosen shows "›" after its text. */
   public final boolean showArrow;

   public MenuItem(String id, String label, String detail, String value, boolean enabled, Function1 run) {
      super(id, label, detail);
      Intrinsics.checkNotNullParameter(id, "id");
      Intrinsics.checkNotNullParameter(label, "label");
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(run, "run");
      this.value = value;
      this.enabled = enabled;
      this.run = run;
      this.text = value;
      this.showArrow = enabled;
   }

   /**
    * Flag bits pick defaults: 4 makes detail null, 8 makes value "", and 16 sets enabled; without
    * 16 the item is disabled. E.g. flags 12 gives a null detail, an empty value and a disabled
    * item.
    */
   public MenuItem(String id, String label, String detail, String value, Function1 run, int flags) {
      this(id, label, (flags & 4) != 0 ? null : detail, (flags & 8) != 0 ? "" : value, (flags & 16) != 0, run);
   }
}
