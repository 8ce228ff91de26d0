package app.guide;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A list row that carries a list of options, a no-argument action and a one-argument onSelect
 * callback.
 */
public final class SectionItem extends SettingsItem {
   public final List options;
   public final Function0 action;
   public final Function1 onSelect;
   /** The action that gives the key of the chosen option, under the name the row binder reads. */
   public final Function0 selectedKey;

   public SectionItem(String id, String label, String subtitle, List options, Function0 action, Function1 onSelect) {
      super(id, label, subtitle);
      this.options = options;
      this.action = action;
      this.onSelect = onSelect;
      this.selectedKey = action;
   }
}
