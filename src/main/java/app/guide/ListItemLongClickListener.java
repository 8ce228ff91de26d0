/*
 * Long-click counterpart for the same three lists, with kind selecting the owner and adapter
 * types. Kind 0 and the default branch pass the item to the activity's showItemMenu, together with
 * a ListItemUpdater or TileUpdater for that position. Kind 1 builds an episode menu from the
 * panel's saved playback progress and passes the choice to ImportLambda. Every branch returns
 * true, so the long click is consumed even when no menu appears.
 */
package app.guide;

import android.view.View;

import app.epg.ImportLambda;
import app.vod.Episode;
import app.vod.VodItem;
import app.xtream.Account;
import app.storage.PlaybackProgress;
import app.stream.Strings;
import com.jaltavio.app.ui.MainActivity;
import java.util.ArrayList;
import java.util.List;

/** Row long-click: opens the options menu for the item at the holder's position. */
public final class ListItemLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final Object owner;
    public final androidx.recyclerview.widget.RecyclerView.Adapter source;

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder = this.holder;
                GuideNavigator guideNavigator = (GuideNavigator) this.owner;
                ProgramCardAdapter programCardAdapter = (ProgramCardAdapter) this.source;
                int b = itemHolder.getAdapterPosition();
                // A negative position becomes null, and no menu is shown.
                Integer num = b < 0 ? null : Integer.valueOf(b);
                if (num != null) {
                    // The updater is built with the same position and adapter that selected the
                    // item, together with the navigator.
                    guideNavigator.activity.showItemMenu((MediaItem) ((List) programCardAdapter.items).get(num.intValue()), new ListItemUpdater(num.intValue(), programCardAdapter, guideNavigator));
                }
                return true;
            case 1:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder2 = this.holder;
                DetailPanel detailPanel = (DetailPanel) this.owner;
                EpisodeSeasonAdapter episodeSeasonAdapter = (EpisodeSeasonAdapter) this.source;
                int b2 = itemHolder2.getAdapterPosition();
                Integer num2 = b2 < 0 ? null : Integer.valueOf(b2);
                if (num2 != null) {
                    Episode episode = (Episode) episodeSeasonAdapter.items.get(num2.intValue());
                    MainActivity mainActivity = detailPanel.activity;
                    VodItem vodItem = detailPanel.item;
                    // No menu is shown unless the panel has a VodItem and its acc matches a known
                    // account.
                    if (vodItem != null) {
                        Account i = mainActivity.accountById(vodItem.acc);
                        if (i != null) {
                            // g, built by Strings.prefix with "e:", is the key into the panel's
                            // progress map and is also handed to ImportLambda.
                            String g = Strings.prefix(episode.id, "e:");
                            PlaybackProgress playbackProgress = (PlaybackProgress) detailPanel.progress.get(g);
                            ArrayList arrayList = new ArrayList();
                            // With no saved progress the position is 0, which rules out resuming.
                            long j = playbackProgress != null ? playbackProgress.position : 0;
                            // Resume is offered only when progress exists, is not finished and its
                            // position is above 10000. For example, 95000 gives "Resume from" plus
                            // Durations.format(95000), while 8000 or a finished episode gives
                            // plain Play.
                            arrayList.add(new MenuOption("play", (playbackProgress == null || playbackProgress.isFinished() || j <= 10000) ? "▶  Play" : "▶  Resume from ".concat(Durations.format(j)), null, null, null, 28));
                            if (playbackProgress != null) {
                                // Play from the beginning appears only when progress has been
                                // saved.
                                arrayList.add(new MenuOption("start", "↺  Play from the beginning", null, null, null, 28));
                            }
                            // Mark as watched is hidden once the saved progress reports the
                            // episode finished.
                            if (playbackProgress == null || !playbackProgress.isFinished()) {
                                arrayList.add(new MenuOption("watched", "✓  Mark as watched", null, null, null, 28));
                            }
                            if (playbackProgress != null) {
                                // Mark as not watched appears for any saved progress, finished or
                                // not.
                                arrayList.add(new MenuOption("unwatched", "Mark as not watched", null, null, null, 28));
                            }
                            int i2 = episode.season;
                            int i3 = episode.number;
                            String str = episode.title;
                            // The menu title is built from the season, the episode number and the
                            // title.
                            StringBuilder m = Strings.intsBuilder("S", i2, " E", i3, "  ·  ");
                            m.append(str);
                            // The chosen option goes to an ImportLambda built with 3, which
                            // receives the panel, episode, item, account and progress key.
                            mainActivity.showMenu(m.toString(), arrayList, new ImportLambda(detailPanel, episode, vodItem, i, g, 3));
                        }
                    }
                }
                return true;
            default:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder3 = this.holder;
                HeroBrowseView heroBrowseView = (HeroBrowseView) this.owner;
                TileAdapter tileAdapter = (TileAdapter) this.source;
                int b3 = itemHolder3.getAdapterPosition();
                Integer num3 = b3 < 0 ? null : Integer.valueOf(b3);
                if (num3 != null) {
                    heroBrowseView.activity.showItemMenu((MediaItem) ((List) tileAdapter.items).get(num3.intValue()), new TileUpdater(num3.intValue(), tileAdapter));
                }
                return true;
        }
    }

    public ListItemLongClickListener(androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder, Object obj, androidx.recyclerview.widget.RecyclerView.Adapter itemSource, int i) {
        this.kind = i;
        this.holder = itemHolder;
        this.owner = obj;
        this.source = itemSource;
    }

}
