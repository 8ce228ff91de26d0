/*
 * A no-argument callback bound to one channel record and one programme. Kinds 0 and 1 both open
 * the programme on the main activity, any other kind shows its programme menu, and every kind
 * returns Unit.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.ChannelRecord;
import app.epg.Programme;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MainActivityAction2 implements Function0 {
   public final int kind;
   public final MainActivity activity;
   public final ChannelRecord channel;
   public final Programme programme;

   /**
    * The kind is fixed at construction, so repeated calls repeat the same action for the same
    * channel and programme.
    */
   public MainActivityAction2(MainActivity activity, ChannelRecord channel, Programme programme, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.channel = channel;
      this.programme = programme;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.kind) {
         case 0:
            this.activity.openProgramme(this.channel, this.programme);
            result = Unit.INSTANCE;
            break;
         case 1:
            this.activity.openProgramme(this.channel, this.programme);
            result = Unit.INSTANCE;
            break;
         default:
            this.activity.showProgrammeMenu(this.channel, this.programme);
            result = Unit.INSTANCE;
      }

      return result;
   }
}
