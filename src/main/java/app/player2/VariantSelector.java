/*
 * Walks playback candidates, each made of a channel variant and a server index drawn from
 * trackIndices. Failed (variant id, server) pairs are remembered in excluded. currentSelection
 * builds the attempt for the current position. onEvent marks the current pair as failed and,
 * depending on the ErrorKind, moves to another server or to the next variant. nextVariant and
 * reset restart the walk. Once finished is set no candidate remains, and currentSelection returns
 * null.
 */
package app.player2;

import app.catalog.ChannelItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class VariantSelector {

    public final List<ChannelItem> variants;
    /** The variants, under the name the link menu reads them by. */
    public final List<ChannelItem> links;

    public final ArrayList trackIndices;

    public final List<String> labels;
    public int variantIndex;
    public int serverIndex;

    public final HashSet<kotlin.Pair> excluded = new HashSet<>();
    public boolean finished;

    public VariantSelector(List<ChannelItem> variants, ArrayList trackIndices, List<String> servers) {
        Intrinsics.checkNotNullParameter(variants, "variants");
        Intrinsics.checkNotNullParameter(servers, "servers");
        this.variants = variants;
        this.links = variants;
        this.trackIndices = trackIndices;
        this.labels = servers;
        // With no variants or no track indices there is nothing to try, so the selector starts
        // finished.
        this.finished = variants.isEmpty() || trackIndices.isEmpty();
    }

    public final PlaybackAttempt currentSelection() {
        if (this.finished) {
            return null;
        }
        // serverIndex is a position in trackIndices, and the value stored there picks the server
        // label; for example, trackIndices [2, 5] with serverIndex 1 gives server 5 and
        // labels.get(5).
        int serverIdx = ((Number) this.trackIndices.get(this.serverIndex)).intValue();
        return new PlaybackAttempt((ChannelItem) this.variants.get(this.variantIndex), serverIdx, this.labels.get(serverIdx));
    }

    public final void advanceTrack() {
        int indexOf;
        // Steps to the next variant and sets serverIndex to the first trackIndices entry not
        // excluded for that variant's id. Variants whose entries are all excluded are skipped, and
        // passing the last variant sets finished.
        do {
            int i = this.variantIndex + 1;
            this.variantIndex = i;
            if (i >= this.variants.size()) {
                this.finished = true;
                return;
            }
            indexOf = -1;
            ArrayList allowed = this.trackIndices;
            int position = 0;
            Iterator iterator = allowed.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object item = iterator.next();
                int current = position;
                position++;
                int serverIdx = ((Number) item).intValue();
                Long channelId = this.variants.get(this.variantIndex).id;
                kotlin.Pair key = new kotlin.Pair(channelId, Integer.valueOf(serverIdx));
                if (!this.excluded.contains(key)) {
                    indexOf = current;
                    break;
                }
            }
            this.serverIndex = indexOf;
        } while (indexOf < 0);
    }

    public final PlaybackAttempt nextVariant() {
        if (this.variants.isEmpty() || this.trackIndices.isEmpty()) {
            return null;
        }
        // Wraps around, so with 3 variants index 2 becomes 0. Clearing excluded and finished gives
        // every server a fresh try.
        this.variantIndex = (this.variantIndex + 1) % this.variants.size();
        this.serverIndex = 0;
        this.finished = false;
        this.excluded.clear();
        return currentSelection();
    }

    public final PlaybackAttempt onEvent(ErrorKind kind) {
        PlaybackAttempt current = currentSelection();
        if (current != null) {
            // The failed pair is excluded before any move, so later searches skip it.
            this.excluded.add(new kotlin.Pair(current.variant.id, current.serverIndex));
        }
        // Kinds 0 and 2 try later servers for the same variant, kind 1 moves to the next variant,
        // and kinds 3, 4 and 5 keep the current choice.
        switch (kind.ordinal()) {
            case 0:
            case 2: {
                ArrayList indices = this.trackIndices;
                int size = indices.size();
                int i = 1;
                if (1 <= size) {
                    while (true) {
                        int step = i;
                        // Searches only forward from serverIndex and never revisits earlier
                        // positions; for example, with four servers, serverIndex 1 and position 2
                        // excluded, it lands on position 3.
                        int ci = this.serverIndex + step;
                        if (ci >= this.trackIndices.size()) {
                            break;
                        }
                        Long channelId = this.variants.get(this.variantIndex).id;
                        Object obj = this.trackIndices.get(ci);
                        kotlin.Pair key = new kotlin.Pair(channelId, obj);
                        if (!this.excluded.contains(key)) {
                            this.serverIndex = ci;
                            return currentSelection();
                        } else if (step == size) {
                            break;
                        } else {
                            i = step + 1;
                        }
                    }
                }
                break;
            }
            case 1:
                advanceTrack();
                return currentSelection();
            case 3:
            case 4:
            case 5:
                return currentSelection();
            default:
                throw new kotlin.NoWhenBranchMatchedException();
        }
        // Reached when no later server is free for this variant, so the walk falls through to the
        // next variant.
        advanceTrack();
        return currentSelection();
    }

    public final void reset() {
        this.variantIndex = 0;
        this.serverIndex = 0;
        this.excluded.clear();
        // Applies the same emptiness rule as the constructor.
        this.finished = this.variants.isEmpty() || this.trackIndices.isEmpty();
    }
}
