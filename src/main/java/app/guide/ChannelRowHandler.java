/*
 * Handles the callbacks for rows in a channel overlay. The `kind` fixed in the constructor picks
 * the work: binding a channel row's poster and texts, tuning to a clicked channel, opening a
 * channel's options, or starting a background fetch of now-playing text for rows near the focused
 * one. Any other kind forwards a chosen group option to the host's listener. Every branch reads
 * its state from the host `ChannelOverlay` and its activity, including the shared `cache` map of
 * now-playing text keyed by channel id.
 */
package app.guide;

import android.widget.ImageView;

import app.catalog.ChannelRecord;
import app.ui.overlay.TuneCallback;
import app.views.ViewUtils;
import app.xtream.ActionContinuation;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ChannelRowHandler implements Function2 {
   /**
    * Set once in the constructor; 0 to 3 select the branches below, and any other value takes the
    * group-option branch.
    */
   public final int kind;
   public final ChannelOverlay host;

   public ChannelRowHandler(ChannelOverlay host, int kind){
      this.kind = kind;
      this.host = host;
   }

   /**
    * The first argument is the row or item and the second is usually its position; the casts throw
    * if a caller passes other types.
    */
   @Override
   public final Object invoke(Object p1, Object p2) {
      switch (this.kind) {
         case 0: {
            InfoRow row = (InfoRow) p1;
            ChannelRecord a = (ChannelRecord) p2;
            Intrinsics.checkNotNullParameter(row, "row");
            Intrinsics.checkNotNullParameter(a, "ch");
            ImageView icon = row.getIcon();
            Intrinsics.checkNotNull(icon);
            ChannelOverlay var13 = this.host;
            MainActivity activity = var13.activity;
            LogoCache loader = activity.getLogoCache();
            String iconUrl = a.icon;
            String name = a.name;
            MainActivity var6 = var13.hostActivity;
            // The poster box is 56 by 34 dp, converted to pixels with the host activity's density.
            FocusHelper.loadPoster(icon, loader, iconUrl, name, ViewUtils.dpToPx(var6, 56), ViewUtils.dpToPx(var6, 34));
            boolean favorite = ((Set) activity.favorites).contains(a.favoriteKey());
            String quality = "";
            // For example, a favourite channel numbered 7 and named News becomes "★ 7  News", with
            // two spaces between number and name.
            String formatNo = (favorite ? "\u2605 " : "") + a.num + "  " + name;
            // Now-playing text is read from the shared cache by channel id and stays null until
            // branch 3 has fetched it.
            CharSequence var15 = (CharSequence) var13.cache.get(a.id);
            int index = a.quality;
            // Quality codes 1 to 4 map to SD, HD, FHD and 4K, and any other code leaves the label
            // empty.
            if (index != 1) {
               if (index != 2) {
                  if (index != 3) {
                     if (index == 4) {
                        quality = "4K";
                     }
                  } else {
                     quality = "FHD";
                  }
               } else {
                  quality = "HD";
               }
            } else {
               quality = "SD";
            }

            // An empty label is passed as null, so unrated channels get no quality text.
            row.setTexts(formatNo, var15, quality.length() == 0 ? null : quality);
            return Unit.INSTANCE;
         }
         case 1: {
            ChannelRecord ch = (ChannelRecord) p1;
            ((Integer) p2).getClass();
            Intrinsics.checkNotNullParameter(ch, "ch");
            ChannelOverlay var13 = this.host;
            // The overlay is hidden before playback starts, and the host's whole channel list is
            // handed on with the chosen channel.
            var13.hide();
            MainActivity.playChannel(var13.activity, ch, true, var13.channels, 4);
            return Unit.INSTANCE;
         }
         case 2: {
            ChannelRecord ch = (ChannelRecord) p1;
            int p = (Integer) p2;
            Intrinsics.checkNotNullParameter(ch, "ch");
            ChannelOverlay var13 = this.host;
            // `TuneCallback` keeps the host and the row position for whichever option is picked.
            var13.activity.showChannelOptions(ch, new TuneCallback(var13, p));
            return Unit.INSTANCE;
         }
         case 3: {
            ChannelRecord cr = (ChannelRecord) p1;
            int p = (Integer) p2;
            Intrinsics.checkNotNullParameter(cr, "<unused var>");
            ChannelOverlay var13 = this.host;
            MainActivity activity = var13.activity;
            List channels = var13.channels;
            HashMap into = var13.cache;
            OverlayHideAction action = new OverlayHideAction(var13, 1);
            Intrinsics.checkNotNullParameter(channels, "list");
            Intrinsics.checkNotNullParameter(into, "into");
            if (activity.guideData != null) {
               // Fetch now-playing text for the channels around the focused row
               int i = Math.max(0, p - 12);
               // With p = 5 and 100 channels, the window is indexes 0 to 17. With p = 95, it is 83
               // to 99, capped by the list end.
               int endIndex = Math.min(channels.size(), p + 13);
               Iterable nearby = (Iterable) channels.subList(i, endIndex);
               ArrayList toFetch = new ArrayList<>();
               for (Object element : nearby) {
                  // Channels that already have a cache entry are skipped, so repeated focus moves
                  // do not refetch them.
                  if (!into.containsKey(((ChannelRecord) element).id)) {
                     toFetch.add(element);
                  }
               }

               // A job is launched on the activity scope only when something is missing; it gets
               // the cache to fill, the hide action and the list to fetch.
               if (!toFetch.isEmpty()) {
                  kotlinx.coroutines.BuildersKt.launch(activity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ActionContinuation(into, action, toFetch, activity, null, 6));
               }
            }

            return Unit.INSTANCE;
         }
         default: {
            MenuOption option = (MenuOption) p1;
            ((Integer) p2).intValue();
            Intrinsics.checkNotNullParameter(option, "o");
            // Without a group listener, the chosen option is ignored.
            Function1 listener = this.host.groupListener;
            if (listener != null) {
               listener.invoke(option);
            }

            return Unit.INSTANCE;
         }
      }
   }
}
