/*
 * Adapter for the poster grid in HeroBrowseView. It binds a list of MediaItem values to TileView
 * cells, and stable ids are taken from each item's subtitle hash. Binding sets the label, badge
 * and progress bar, loads the poster, and prefetches the posters of the rows ahead using the
 * host's grid span count. items must be replaced with a new list, followed by a notify call, for
 * changes to show.
 */
package app.guide;

import android.view.ViewGroup;

import app.storage.PlaybackProgress;
import app.stream.Strings;
import app.views.ViewUtils;
import com.jaltavio.app.ui.MainActivity;
import java.util.List;
import kotlin.collections.CollectionsKt;

public final class TileAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final HeroBrowseView host;
    /**
     * Holds a List of MediaItem, cast on every read and set to an empty list in the constructor.
     */
    public Object items;
    /** When set, tiles are created in the wide featured layout (view type 1). */
    public boolean hasFooter;

    public TileAdapter(HeroBrowseView host) {
        this.host = host;
        // Stable ids can only be switched on while no observer is registered.
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // Ids come from getItemId, so two items with the same subtitle get the same id, which
        // confuses item animations and focus restoration.
        setHasStableIds(true);
        items = CollectionsKt.emptyList();
    }

    @Override
    public final int getItemCount() {
        return ((List) items).size();
    }

    @Override
    public final long getItemId(int i) {
        return ((MediaItem) ((List) items).get(i)).getSubtitle().hashCode();
    }

    @Override
    public final int getItemViewType(int i) {
        return hasFooter ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int i) {
        HeroBrowseView host = this.host;
        MainActivity activity = host.activity;
        TileView tile = (TileView) holder.itemView;
        MediaItem item = (MediaItem) ((List) items).get(i);
        String text;
        if (item instanceof ResumeItem) {
            PlaybackProgress progress = ((ResumeItem) item).progress;
            String title = progress.title;
            Number season = progress.season;
            // A season adds a second line, for example season 2 episode 5 gives "\nS2 E5". Without
            // a season only the title is used.
            String episodeTag = season != null ? "\nS" + season.intValue() + " E" + progress.episode : "";
            text = Strings.joinTitle(title, episodeTag);
        } else {
            // Other items label the tile with their title.
            text = item.getTitle();
        }
        tile.getLabel().setText(text);
        ViewGroup.LayoutParams lp = tile.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        // Passes the tile's fixed layout size in pixels so the poster is decoded at cell size.
        FocusHelper.loadPoster(tile.getImage(), activity.getImageLoader(), item.getImageUrl(), item.getTitle(), w, h);
        // Prefetch posters of the items that follow this one.
        int aheadCount = host.rowsLayout.getSpanCount() * 2;
        for (int k = 1; k <= aheadCount; k++) {
            MediaItem ahead = (MediaItem) CollectionsKt.getOrNull((List) items, i + k);
            if (ahead != null && (ahead.getImageUrl() != null)) {
                activity.getImageLoader().preload(ahead.getImageUrl());
            }
        }
        // Only a VodItem marked inList shows the star badge; every other item hides it.
        FocusHelper.setVisible(tile.getBadge(), item instanceof VodItem && ((VodItem) item).inList);
        Float fraction = null;
        if (item instanceof VodItem) {
            PlaybackProgress playbackProgress = ((VodItem) item).progress;
            // VOD progress is shown only when it is unfinished and the position is past 10000, so
            // titles barely started get no bar. A resume item shows its fraction whenever it is
            // unfinished.
            if (playbackProgress != null && !playbackProgress.isFinished() && playbackProgress.position > 10000L) {
                fraction = playbackProgress.getFraction();
            }
        } else if (item instanceof ResumeItem) {
            PlaybackProgress playbackProgress = ((ResumeItem) item).progress;
            Float value = playbackProgress.getFraction();
            if (!playbackProgress.isFinished()) {
                fraction = value;
            }
        }
        // A null fraction hides both the bar and its track.
        tile.setProgress(fraction);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 builds the wide featured tile, matching getItemViewType.
        TileView root = new TileView(parent.getContext(), viewType == 1);
        CardHolder holder = new CardHolder(root);
        HeroBrowseView host = this.host;
        root.setOnClickListener(new ListItemClickListener(holder, host, this, 2));
        root.setOnLongClickListener(new ListItemLongClickListener(holder, host, this, 2));
        // Focused tiles scale to 1.08 times their size, and the MenuActionHandler is passed along
        // as the focus callback.
        ViewUtils.scaleOnFocus(root, 1.08F, new MenuActionHandler(holder, host, this, 11));
        return holder;
    }
}
