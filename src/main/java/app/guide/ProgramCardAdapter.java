/*
 * Binds a list of media items (resume entries, VOD titles, live channels and scheduled shows) to
 * poster cards. Each card's title, corner badge and optional progress bar depend on the item type.
 * items starts as an empty list; the field is public and not final. Stable ids come from each
 * item's key hash, which lets RecyclerView match cards across updates. onCreateViewHolder wires
 * click, long-click and focus-scale handlers once per card, and each bind prefetches images for
 * the cards that follow.
 */
package app.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.epg.Programme;
import app.storage.PlaybackProgress;
import app.views.ViewUtils;

import java.util.List;
import java.util.Set;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class ProgramCardAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final GuideNavigator navigator;
    public final CarouselRow settings;
    public Object items;

    public ProgramCardAdapter(GuideNavigator navigator, CarouselRow settings) {
        super();
        this.navigator = navigator;
        this.settings = settings;
        // Mirrors the library's precondition for setHasStableIds: it is only allowed while no
        // observer is registered.
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        setHasStableIds(true);
        items = CollectionsKt.emptyList();
    }

    @Override
    public final int getItemCount() {
        return ((List) items).size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is the hash of the item's key, so an item keeps its id when the list is rebuilt
        // with it at a new position.
        return ((MediaItem) ((List) items).get(position)).getKey().hashCode();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        PosterCardView card = (PosterCardView) holder.itemView;
        MediaItem item = (MediaItem) ((List) items).get(position);
        View progressFill = card.progressFill;
        TextView badge = card.badgeText;
        // Time in seconds since the epoch, the unit of programme start and stop times below.
        long now = System.currentTimeMillis() / 1000;
        ImageView poster = card.poster;
        GuideNavigator cardNavigator = card.navigator;
        FocusHelper.loadImage(poster, cardNavigator.activity.imageLoader(), item.getImageUrl(), item.getTitle(), card.cardWidth, card.cardHeight);
        ImageView favoriteIcon = card.favoriteIcon;
        boolean isVod = item instanceof VodItem;
        // Shows the favorite icon for VOD items in the user's list and for live channels whose
        // favorite key is in the activity's set. Other item types never show it.
        FocusHelper.setVisible(favoriteIcon, isVod && ((VodItem) item).inList || item instanceof LiveItem && ((Set) cardNavigator.activity.favoriteIds).contains(((LiveItem) item).channel.favoriteKey()));
        // Default dark badge. Only a show that has already started switches to another colour.
        int badgeColor = Color.parseColor("#E6000000");
        TextView title = card.titleText;
        String badgeLabel = null;
        Float fraction = null;
        String text;
        Number progress;
        if (item instanceof ResumeItem) {
            PlaybackProgress watch = ((ResumeItem) item).progress;
            // Entries with a season get a badge such as "S2 E5". Entries without a season get
            // none.
            Integer season = watch.season;
            if (season != null) {
                badgeLabel = "S" + season + " E" + watch.episode;
            } else {
                badgeLabel = null;
            }
            // Finished entries get no progress bar, because fraction stays null.
            if (!watch.isFinished()) {
                float value = watch.fraction();
                if (value > 0.0F) {
                    fraction = value;
                }
                // Unstarted items still show a sliver of progress.
                fraction = fraction != null ? fraction.floatValue() : 0.02F;
            }
            text = watch.title;
            progress = fraction;
        } else if (isVod) {
            VodItem vod = (VodItem) item;
            PlaybackProgress watch = vod.progress;
            if (watch != null) {
                // VOD progress is hidden when the title is finished or its position is 10000 or
                // less, so a barely started title shows no bar.
                if (watch.isFinished() || watch.position <= 10000L) {
                    watch = null;
                }
                progress = watch != null ? watch.fraction() : null;
            } else {
                progress = null;
            }
            text = vod.content.name;
        } else if (item instanceof LiveItem) {
            LiveItem live = (LiveItem) item;
            Programme programme = live.now;
            if (programme != null) {
                long start = programme.start;
                long length = programme.stop - start;
                // Fraction of the programme elapsed, clamped to 0..1, with the length floored at 1
                // so it never divides by zero. Start 1000, stop 4600 and now 2800 give 0.5.
                progress = RangesKt.coerceIn((float) (now - start) / (length < 1L ? 1L : length), 0.0F, 1.0F);
            } else {
                progress = null;
            }
            // Shows the programme title, or the channel name when nothing is on air.
            text = programme != null ? programme.title : live.channel.name;
        } else {
            if (!(item instanceof ShowItem)) {
                // Any other MediaItem subtype is rejected here.
                throw new NoWhenBranchMatchedException();
            }
            Programme programme = ((ShowItem) item).programme;
            long start = programme.start;
            // A show that has started is badged LIVE with elapsed progress. One starting within
            // 72000 seconds shows only its time, and a later one also shows the day. A show 3600 s
            // away shows just its time.
            if (start <= now) {
                badgeColor = Color.parseColor("#E6E5484D");
                long length = programme.stop - start;
                fraction = RangesKt.coerceIn((float) (now - start) / (length < 1L ? 1L : length), 0.0F, 1.0F);
                badgeLabel = "LIVE";
            } else if (start - now < 72000L) {
                badgeLabel = ViewUtils.formatTime(start);
            } else {
                badgeLabel = ViewUtils.formatDay(start) + " " + ViewUtils.formatTime(start);
            }
            // Upcoming shows get no bar, since fraction stays null for them.
            progress = fraction;
            text = programme.title;
        }
        title.setText(text);
        badge.setText(badgeLabel != null ? badgeLabel : "");
        Context context = card.getContext();
        badge.setBackground(ViewUtils.roundedBackground(badgeColor, ViewUtils.dp(context, 6), 0, 0));
        FocusHelper.setVisible(badge, badgeLabel != null);
        FocusHelper.setVisible(card.progressTrack, progress != null);
        FocusHelper.setVisible(progressFill, progress != null);
        if (progress != null) {
            float value = progress.floatValue();
            ViewGroup.LayoutParams layoutParams = progressFill.getLayoutParams();
            // Bar width scales the card width by the fraction, but it never drops below 3 dp, so a
            // 0.02 sliver stays visible. A 200 px card at 0.25 gives 50 px.
            int width = (int) (card.cardWidth * value);
            int minWidth = ViewUtils.dp(card.getContext(), 3);
            layoutParams.width = width < minWidth ? minWidth : width;
            progressFill.setLayoutParams(layoutParams);
            progressFill.requestLayout();
        }
        // Warm the image cache for the next few cards.
        for (int offset = 1; offset < 6; offset++) {
            // getOrNull keeps the five-card lookahead within bounds near the end of the list.
            MediaItem next = (MediaItem) CollectionsKt.getOrNull((List) items, position + offset);
            if (next != null) {
                String url = next.getImageUrl();
                if (url != null) {
                    this.navigator.activity.imageLoader().prefetch(url);
                }
            }
        }
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        boolean compact = settings.compact;
        GuideNavigator navigator = this.navigator;
        // Each card is built with the adapter's navigator and compact setting. Its three listeners
        // receive the holder, the navigator and this adapter.
        PosterCardView card = new PosterCardView(navigator, context, compact);
        CardHolder holder = new CardHolder(card);
        card.setOnClickListener(new ListItemClickListener(holder, navigator, this, 0));
        card.setOnLongClickListener(new ListItemLongClickListener(holder, navigator, this, 0));
        ViewUtils.addFocusScale(card, 1.07F, new MenuActionHandler(holder, navigator, this, 0));
        return holder;
    }
}
