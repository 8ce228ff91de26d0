/*
 * Orders channel variants by the score VariantScorer gives them, highest first. All scoring inputs
 * are fixed at construction: health history by id, the time, the selected id, tag counts and the
 * title query. Both items are scored again on each comparison.
 */
package app.player2;

import app.catalog.ChannelItem;
import app.storage.StreamHealth;

import java.util.Comparator;
import java.util.Map;

public final class VariantComparator implements Comparator {
    public final VariantScorer scorer;
    public final Map historyById;
    public final long now;
    public final Long selectedId;
    public final Map tagWeights;
    public final String titleQuery;

    public VariantComparator(VariantScorer scorer, Map historyById, long now, Long selectedId, Map tagWeights, String titleQuery) {
        this.scorer = scorer;
        this.historyById = historyById;
        this.now = now;
        this.selectedId = selectedId;
        this.tagWeights = tagWeights;
        this.titleQuery = titleQuery;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The arguments are swapped, scoring second before first, which gives descending order.
        // Example: scores 3.1 for first and 1.2 for second make compare return -1, so first sorts
        // ahead.
        ChannelItem channelItem = (ChannelItem) second;
        // A variant counts as selected only when selectedId is non-null and equals its id. An id
        // with no history entry is scored with null health.
        Long selected = this.selectedId;
        // higher scores sort first
        return kotlin.comparisons.ComparisonsKt.compareValues(Double.valueOf(this.scorer.score(channelItem, (StreamHealth) this.historyById.get(Long.valueOf(channelItem.id)), this.now, selected != null && channelItem.id == selected.longValue(), this.tagWeights, this.titleQuery)), Double.valueOf(this.scorer.score((ChannelItem) first, (StreamHealth) this.historyById.get(Long.valueOf(((ChannelItem) first).id)), this.now, selected != null && ((ChannelItem) first).id == selected.longValue(), this.tagWeights, this.titleQuery)));
    }
}
