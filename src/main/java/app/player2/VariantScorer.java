/*
 * Ranks channel variants for playback. Each score starts from VariantStats.baseScore for the tier
 * and backup flag, adjusted for "hd" or "sd" queries. It then applies the worst failing tag
 * penalty or a small bonus for a proven tag, and takes stream health into account: recent
 * failures, fail ratio, slow start, successes and freezes. A selected variant gets an extra bonus
 * unless it failed recently. VariantComparator uses these scores to sort variants.
 */
package app.player2;

import app.catalog.ChannelItem;
import app.catalog.VariantStats;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import app.storage.StreamHealth;
import app.views.ViewUtils;

import java.util.Iterator;
import java.util.Map;

public final class VariantScorer {
    public static final Regex HEVC_PATTERN = new Regex("(?i)\\b(hevc|h\\.?265|x265)\\b");
    public static final Regex TAG_PATTERN = new Regex("(?i)\\b(uhd|4k|fhd|hd|sd|hevc|h\\.?26[45]|x26[45]|vip|raw|50\\s?fps|60\\s?fps|backup|alt|multi|low|plus)\\b");
    public final VariantStats stats;
    public final Function0 fallback;
    /** The clock the ranking reads "now" from (fallback). */
    public final Function0 clock;

    public VariantScorer(VariantStats variantStats) {
        ClockFunction clock = ClockFunction.CLOCK;
        this.stats = variantStats;
        this.fallback = clock;
        this.clock = clock;
    }

    /**
     * titleQuery must not be null, since equals is called on it. streamHealth may be null, and
     * then only the base, tier and tag terms apply.
     */
    public final double score(ChannelItem channelItem, StreamHealth streamHealth, long now, boolean selected, Map tagCounts, String titleQuery) {
        boolean recentFail;
        Intrinsics.checkNotNullParameter(channelItem, "v");
        int tier = channelItem.tier;
        double tierBonus = 0.0d;
        boolean provenTag = false;
        double result = this.stats.baseScore(tier, channelItem.backup);
        // Example: a tier 2 variant gains 1.6 for "hd" but 0.8 for "sd". Tiers 3 and 4 lose points
        // under either query.
        if (titleQuery.equals("hd")) {
            if (tier == 2) {
                tierBonus = 1.6d;
            } else {
                if (tier == 3 || tier == 4) {
                    tierBonus = -0.6d;
                }
            }
            result += tierBonus;
        } else if (titleQuery.equals("sd")) {
            if (tier == 1) {
                tierBonus = 2.6d;
            } else if (tier == 2) {
                tierBonus = 0.8d;
            } else if (tier == 3 || tier == 4) {
                tierBonus = -0.8d;
            }
            result += tierBonus;
        }
        // The codec comes from health history when there is one, so tags can depend on what was
        // actually seen playing.
        Iterator it = ViewUtils.variantTags(channelItem, streamHealth != null ? streamHealth.codec : null).iterator();
        double tagPenalty = 0.0d;
        while (true) {
            if (it.hasNext()) {
                Pair tagWeight = (Pair) it.next();
                String tag = (String) tagWeight.getFirst();
                double weight = ((Number) tagWeight.getSecond()).doubleValue();
                Pair counts = (Pair) tagCounts.get(tag);
                if (counts != null) {
                    int okCount = ((Number) counts.getFirst()).intValue();
                    int failCount = ((Number) counts.getSecond()).intValue();
                    // Only the largest tag penalty counts, not the sum. Example: weight 1, 1 ok
                    // and 3 fails gives 1 × 3 × 3 / 5 = 1.8.
                    if (failCount >= 1 && failCount > okCount) {
                        tagPenalty = Math.max(tagPenalty, weight * 3.0d * failCount / (okCount + failCount + 1.0d));
                    }
                    // A tag counts as proven after at least two successes and no failures. The 0.4
                    // bonus applies only if no tag drew a penalty.
                    if (okCount >= 2 && failCount == 0) {
                        provenTag = true;
                    }
                }
            } else {
                double total = result - tagPenalty;
                if (provenTag && tagPenalty == 0.0d) {
                    total += 0.4d;
                }
                if (streamHealth != null) {
                    long lastFailAt = streamHealth.lastFailAt;
                    long sinceFail = now - lastFailAt;
                    // A failure in the last 30 minutes costs 2.0, and one within 6 hours costs
                    // 0.7. lastFailAt of 0 means the variant has never failed.
                    if (lastFailAt > 0 && sinceFail < 1800000) {
                        recentFail = true;
                    } else {
                        recentFail = false;
                    }
                    if (recentFail) {
                        total -= 2.0d;
                    } else if (lastFailAt > 0 && sinceFail < 21600000) {
                        total -= 0.7d;
                    }
                    int fails = streamHealth.fail;
                    int oks = streamHealth.ok;
                    // Example: 2 fails and 1 ok costs 2 × 1.5 / 4 = 0.75. The +1 keeps this finite
                    // when both counts are zero.
                    total -= ((double) fails) * 1.5d / (fails + oks + 1.0d);
                    if (streamHealth.avgStartMs > 5000) {
                        total -= 0.4d;
                    }
                    if (oks > 0) {
                        total += 0.2d;
                    }
                    int freezes = streamHealth.freeze;
                    // Freezes count only within 7 days of the last failure. Example: 1 freeze with
                    // 3 oks costs 0.5, and freezes at or above oks cost a flat 3.0.
                    if (freezes > 0 && sinceFail < 604800000) {
                        total -= freezes < oks ? ((double) freezes) * 1.5d / ((double) oks) : 3.0d;
                    }
                } else {
                    recentFail = false;
                }
                // A recent failure cancels the 1.5 bonus for the selected variant, so a broken
                // current choice can be ranked below others.
                if (selected && !recentFail) {
                    total += 1.5d;
                }
                return total;
            }
        }
    }
}
