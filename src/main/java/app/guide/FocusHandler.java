/*
 * Handles focus changes in one of two ways chosen by kind, casting the three stored objects to the
 * types that kind needs. For kind 0, when a season entry gains focus and its season differs from
 * the panel's current one, the panel's selection moves to it, the season children are re-marked,
 * and the episode list is replaced and scrolled to the start. Losing focus does nothing for kind
 * 0. For any other kind, the sidebar icon and its label are recoloured for the new focus state,
 * and a follow-up task is posted to the sidebar.
 */
package app.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.stream.TaskRunnable;
import app.vod.SeriesInfo;

import java.util.List;

public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;                   // 0 = CardHolder/DetailPanel/EpisodeSeasonAdapter, otherwise IconDrawable/NavSection/SidebarView
    public final Object holder;              // 0 = CardHolder | otherwise IconDrawable
    public final Object item;                // 0 = DetailPanel | otherwise NavSection
    public final Object adapter;             // 0 = EpisodeSeasonAdapter | otherwise SidebarView

    public FocusHandler(Object holder, Object item, Object adapter, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                CardHolder cardHolder = (CardHolder) this.holder;
                DetailPanel detailPanel = (DetailPanel) this.item;
                EpisodeSeasonAdapter episodeSeasonAdapter = (EpisodeSeasonAdapter) this.adapter;
                if (hasFocus) {
                    int position = cardHolder.getBindingAdapterPosition();
                    List seasonEpisodes = null;
                    // A negative adapter position, as while the holder is not bound, is folded to
                    // -1 so the single check below skips it.
                    if (position < 0) {
                        position = -1;
                    }
                    if (position != -1) {
                        // The focused holder's adapter must hold season numbers, and the value at
                        // its position is the season to show.
                        int season = ((Number) episodeSeasonAdapter.items.get(position)).intValue();
                        ViewGroup viewGroup = detailPanel.seasonRow;
                        // Refocusing the season already shown returns early, so the episode list
                        // and its scroll position are left alone.
                        if (season != detailPanel.selectedSeason) {
                            // Switch to the focused season: mark its chip and show its episodes.
                            detailPanel.selectedSeason = season;
                            int childCount = viewGroup.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View child = viewGroup.getChildAt(i);
                                androidx.recyclerview.widget.RecyclerView.ViewHolder childHolder = ((androidx.recyclerview.widget.RecyclerView) viewGroup).getChildViewHolder(child);
                                int childPosition = -1;
                                if (childHolder != null) {
                                    androidx.recyclerview.widget.RecyclerView owner = (androidx.recyclerview.widget.RecyclerView) viewGroup;
                                    if (owner != null) {
                                        childPosition = owner.getChildAdapterPosition(child);
                                    }
                                }
                                if (childPosition >= 0) {
                                    // getOrNull yields null past the end of the list, which
                                    // deselects that child; for seasons 1, 2, 3 with season 2
                                    // focused, only the middle child ends up selected.
                                    Integer childSeason = (Integer) kotlin.collections.CollectionsKt.getOrNull(detailPanel.seasonAdapter.items, childPosition);
                                    child.setSelected(childSeason != null && childSeason.intValue() == season);
                                }
                            }
                            EpisodeSeasonAdapter episodeSeasonAdapter2 = detailPanel.episodeAdapter;
                            SeriesInfo seriesInfo = detailPanel.series;
                            if (seriesInfo != null) {
                                seasonEpisodes = (List) seriesInfo.seasons.get(season);
                            }
                            List list = seasonEpisodes;
                            // A missing series, or a season with no map entry, leaves the grid
                            // showing an empty list rather than the previous season's episodes.
                            if (seasonEpisodes == null) {
                                list = kotlin.collections.CollectionsKt.emptyList();
                            }
                            episodeSeasonAdapter2.items = list;
                            episodeSeasonAdapter2.notifyDataSetChanged();
                            detailPanel.episodeGrid.scrollToPosition(0);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                IconDrawable iconDrawable = (IconDrawable) this.holder;
                NavSection navSection = (NavSection) this.item;
                SidebarView sidebarView = (SidebarView) this.adapter;
                NavRoute accentPalette = navSection.route;
                // Focus wins over page state: focused gives -1 (opaque white), unfocused on the
                // current page gives the route's accent, and anything else gives the secondary
                // text colour; the page test compares by identity.
                iconDrawable.color = hasFocus ? -1 : navSection == sidebarView.currentPage ? accentPalette.accent : Palette.TEXT_SECONDARY;
                // The colour field is only read in draw, so the icon must be invalidated to
                // repaint.
                iconDrawable.invalidateSelf();
                TextView textView = (TextView) sidebarView.pageLabels.get(navSection);
                // A section with no label in the map gets only its icon recoloured.
                if (textView != null) {
                    textView.setTextColor(hasFocus ? -1 : navSection == sidebarView.currentPage ? accentPalette.accent : Palette.TEXT_SECONDARY);
                }
                sidebarView.post(new TaskRunnable(16, sidebarView));
                break;
        }
    }
}
