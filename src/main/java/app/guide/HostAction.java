package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.coroutines.Coroutines;
import app.vod.MovieInfo;
import app.vod.VodItem;
import app.xtream.Account;
import app.xtream.ActionContinuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * kind 0 and kind 1 both play the item from the start with the screen's current movie info. Every
 * other value launches a background job instead.
 */
public final class HostAction implements Function0 {
   public final int kind;
   public final GuideScreen screen;
   public final VodItem item;

   public HostAction(GuideScreen screen, VodItem item, int kind) {
      this.kind = kind;
      this.screen = screen;
      this.item = item;
      super();
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            MainActivity activity = this.screen.activity;
            MovieInfo info = this.screen.movieInfo;
            activity.playVod(this.item, info, 0L);
            break;
         }
         case 1: {
            MainActivity activity = this.screen.activity;
            MovieInfo info = this.screen.movieInfo;
            activity.playVod(this.item, info, 0L);
            break;
         }
         default: {
            // Runs the job in the screen's scope for the account the item belongs to.
            MainActivity activity = this.screen.activity;
            VodItem item = this.item;
            Account account = activity.findAccount(item.accountId);
            // If no account matches the item's accountId, nothing is launched and the call still
            // returns Unit.
            if (account != null) {
               Coroutines.launch(this.screen.scope, null, new ActionContinuation(this.screen, account, item, null, 1), 3);
            }

            return Unit.INSTANCE;
         }
      }

      return Unit.INSTANCE;
   }
}
