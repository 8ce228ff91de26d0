/*
 * A no-argument callback bound to a detail panel and a catalogue item. Kinds 0 and 1 both play the
 * item from position 0 with the panel's current movie info, and any other kind launches an
 * ActionContinuation for the item's account.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import kotlinx.coroutines.BuildersKt;
import app.vod.MovieInfo;
import app.vod.VodItem;
import app.xtream.Account;
import app.xtream.ActionContinuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HostAction implements Function0 {
   public final int kind;
   public final DetailPanel screen;
   public final VodItem item;

   public HostAction(DetailPanel screen, VodItem item, int kind) {
      this.kind = kind;
      this.screen = screen;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = this.screen.activity;
            MovieInfo info = this.screen.getMovie();
            activity.playVod(this.item, info, 0L);
            break;
         }
         case 1: {
            MainActivity activity = this.screen.activity;
            MovieInfo info = this.screen.getMovie();
            activity.playVod(this.item, info, 0L);
            break;
         }
         default: {
            // Runs the job in the screen's scope for the account the item belongs to.
            MainActivity activity = this.screen.activity;
            VodItem item = this.item;
            Account account = activity.accountById(item.acc);
            // When no account matches the item's acc field, nothing is launched and the call still
            // returns Unit.
            if (account != null) {
               // The empty context and DEFAULT start schedule the job at once in the context of
               // the activity's scope.
               BuildersKt.launch(activity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ActionContinuation(this.screen, account, item, 1));
            }

            return Unit.INSTANCE;
         }
      }

      return Unit.INSTANCE;
   }
}
