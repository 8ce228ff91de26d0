/*
 * One click listener class serving three lists. Kind 0 opens a MediaItem from a ProgramCardAdapter
 * through the GuideNavigator's activity. Kind 1 plays an Episode from an EpisodeSeasonAdapter
 * through the DetailPanel. Any other kind opens a MediaItem from a TileAdapter through the
 * HeroBrowseView's activity. owner and source are cast to the types that kind implies, so a
 * mismatched pair throws ClassCastException on the first click.
 */
package app.guide;

import android.view.View;

import app.vod.Episode;
import java.util.List;

/**
 * Row click: acts on the item at the holder's current position, if it
 * still has one.
 */
public final class ListItemClickListener implements View.OnClickListener {
    /**
     * Must agree with the concrete classes of owner and source given to the constructor.
     */
    public final int kind;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder holder;
    public final Object owner;
    public final androidx.recyclerview.widget.RecyclerView.Adapter source;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder = this.holder;
                GuideNavigator guideNavigator = (GuideNavigator) this.owner;
                ProgramCardAdapter programCardAdapter = (ProgramCardAdapter) this.source;
                // The position is read at click time, so a row that has moved since binding still
                // resolves to its current item. A negative value means the holder has no position,
                // and the click is dropped.
                int b = itemHolder.getAdapterPosition();
                if (b >= 0) {
                    // items is cast to List and indexed directly by the adapter position.
                    guideNavigator.activity.openItem((MediaItem) ((List) programCardAdapter.items).get(b));
                }
                return;
            case 1:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder2 = this.holder;
                DetailPanel detailPanel = (DetailPanel) this.owner;
                EpisodeSeasonAdapter episodeSeasonAdapter = (EpisodeSeasonAdapter) this.source;
                int b2 = itemHolder2.getAdapterPosition();
                if (b2 >= 0) {
                    // Unlike the other branches, the episode is handed to the panel itself rather
                    // than to the activity.
                    detailPanel.playEpisode((Episode) episodeSeasonAdapter.items.get(b2));
                }
                return;
            default:
                androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder3 = this.holder;
                HeroBrowseView heroBrowseView = (HeroBrowseView) this.owner;
                TileAdapter tileAdapter = (TileAdapter) this.source;
                int b3 = itemHolder3.getAdapterPosition();
                if (b3 >= 0) {
                    heroBrowseView.activity.openItem((MediaItem) ((List) tileAdapter.items).get(b3));
                }
                return;
        }
    }

    public ListItemClickListener(androidx.recyclerview.widget.RecyclerView.ViewHolder itemHolder, Object obj, androidx.recyclerview.widget.RecyclerView.Adapter itemSource, int i) {
        this.kind = i;
        this.holder = itemHolder;
        this.owner = obj;
        this.source = itemSource;
    }

}
