/*
 * A self-reposting Runnable that drives the next-episode countdown kept on the activity. Each run
 * shows the remaining seconds with the episode's season, number and title, and steps the shared
 * counter down by one.
 */
package app.guide;

import com.jaltavio.app.ui.MainActivity;

import app.vod.Episode;
import app.vod.VodItem;

public final class ActivityRefreshTask implements Runnable {
   public final MainActivity activity;
   public final VodItem item;
   public final Episode episode;

   public ActivityRefreshTask(MainActivity activity, VodItem item, Episode episode) {
      super();
      this.activity = activity;
      this.item = item;
      this.episode = episode;
   }

   // Counts the next-episode card down once a second, then plays the episode.
   @Override
   public final void run() {
      // The loop ends without playing if the screen leaves VOD or the card is no longer VISIBLE
      // (0).
      if (this.activity.screen == Screen.VOD) {
         PlayerOverlay overlay = this.activity.vodOverlay;

         if (overlay.nextCard.getVisibility() == 0) {
            // With the counter at 3, the runs show 3, 2 and 1, and the fourth run plays from
            // position 0.
            if (this.activity.nextEpisodeCountdown <= 0) {
               this.activity.playEpisode(this.item, this.episode, 0L);
               return;
            }

            this.activity.vodOverlay.showNextEpisode(this.activity.nextEpisodeCountdown, "S" + this.episode.season + " E" + this.episode.number + "  \u00b7  " + this.episode.title);
            --this.activity.nextEpisodeCountdown;
            this.activity.handler.postDelayed(this, 1000L);
         }
      }

   }
}
