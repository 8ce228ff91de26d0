/*
 * One adapter class serves two lists of the detail panel: episode cards bound from Episode
 * objects, and season chips bound from season numbers. onCreateViewHolder builds each view and
 * wires click, long-click and focus handlers, giving each handler the holder, the host panel and
 * this adapter. onBindViewHolder reads host state at bind time, including the series item, the
 * progress map and the selected season. Changes to that state therefore appear only after the
 * affected rows are bound again.
 */
package app.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.PlaybackProgress;
import app.stream.Strings;
import kotlin.ranges.RangesKt;
import app.vod.Episode;
import app.vod.VodItem;
import app.views.ViewUtils;

import com.jaltavio.app.ui.MainActivity;

import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;

// viewType 0 shows episode cards, any other value shows season chips.
public final class EpisodeSeasonAdapter extends RecyclerView.Adapter {
    public final int viewType;
    public final DetailPanel host;
    /**
     * Holds Episode objects in card mode and Number season values in chip mode. It starts as the
     * shared empty list and is replaced from outside; an element of the wrong type fails with a
     * ClassCastException at bind.
     */
    public List items;

    /**
     * Both branches set the same fields, so viewType alone decides behaviour later.
     */
    public EpisodeSeasonAdapter(DetailPanel host, int viewType) {
        this.viewType = viewType;
        switch (viewType) {
            case 1:
                this.host = host;
                this.items = EmptyList.INSTANCE;
                return;
            default:
                this.host = host;
                this.items = EmptyList.INSTANCE;
                return;
        }
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (this.viewType) {
            case 0: {
                EpisodeCardView card = (EpisodeCardView) holder.itemView;
                Episode ep = (Episode) this.items.get(position);
                View fill = card.progressFill;
                int num = ep.number;
                ImageView img = card.poster;
                DetailPanel host = card.host;
                LogoCache logos = host.context.getLogoCache();
                // If the episode has no image, the series image is used instead; if the series is
                // also unknown, null is passed to loadPoster.
                String image = ep.image;
                Float fraction = null;
                if (image == null) {
                    VodItem series = host.item;
                    if (series != null) {
                        image = series.image;
                    } else {
                        image = null;
                    }
                }
                VodItem item = host.item;
                // The fallback label is the series name when the host has a series item, otherwise
                // a label built from the episode number.
                FocusHelper.loadPoster(img, logos, image, item != null ? item.name : Strings.prefixed(num, "E"), host.cardWidth, host.cardHeight);
                card.badge.setText("E" + num);
                TextView titleView = card.title;
                String title = ep.title;
                titleView.setText(StringsKt.isBlank(title) ? Strings.prefixed(num, "Episode ") : title);
                // Progress is keyed by "e:" plus the episode id. For example, episode id 42 is
                // looked up as "e:42".
                PlaybackProgress state = (PlaybackProgress) host.progress.get("e:" + ep.id);
                TextView subtitleView = card.subtitle;
                String subtitle;
                // With no saved progress, the subtitle is the duration in whole minutes using
                // integer division: 2700 s gives "45 min", 59 s gives "0 min". A null or
                // non-positive duration gives an empty subtitle.
                if (state == null) {
                    Number duration = ep.durationSec;
                    if (duration != null) {
                        if (duration.intValue() <= 0) {
                            duration = null;
                        }
                        if (duration != null) {
                            subtitle = duration.intValue() / 60 + " min";
                            if (subtitle == null) {
                                subtitle = "";
                            }
                        } else {
                            subtitle = "";
                        }
                    } else {
                        subtitle = "";
                    }
                } else if (state.isFinished()) {
                    subtitle = "Watched";
                } else {
                    // For a partly watched episode, the subtitle is the remaining time (duration
                    // minus position) followed by " left".
                    subtitle = Durations.format(state.duration - state.position).concat(" left");
                }
                subtitleView.setText(subtitle);
                TextView check = card.check;
                boolean noProgress = false;
                // The check is visible only when the saved progress counts as finished.
                FocusHelper.setVisible(check, state != null && state.isFinished());
                if (state != null) {
                    // A bar is drawn only for partly watched episodes. Finished entries, zero
                    // positions and zero durations all drop to no bar, and the duration check also
                    // rules out dividing by zero.
                    if (state.isFinished() || state.position <= 0L || state.duration <= 0L) {
                        state = null;
                    }
                    if (state != null) {
                        // For example, position 600 and duration 2400 give a fraction of 0.25.
                        fraction = (float) state.position / state.duration;
                    }
                }
                FocusHelper.setVisible(card.progressTrack, fraction != null);
                // noProgress is never set to true, so the fill is shown exactly when the track is.
                FocusHelper.setVisible(fill, fraction != null ? true : noProgress);
                if (fraction != null) {
                    ViewGroup.LayoutParams layoutParams = fill.getLayoutParams();
                    float width = host.cardWidth;
                    // The fraction is clamped to [0, 1], so a position past the duration still
                    // fits the card. For example, 0.25 with cardWidth 300 gives a 75 px fill.
                    layoutParams.width = (int) (RangesKt.coerceIn(fraction.floatValue(), 0.0F, 1.0F) * width);
                    fill.setLayoutParams(layoutParams);
                }
                return;
            }
            default: {
                // Season 0 is labelled "Specials"; every other number gets a "Season " label.
                int season = ((Number) this.items.get(position)).intValue();
                View button = holder.itemView;
                ((TextView) button).setText(season == 0 ? "Specials" : Strings.prefixed(season, "Season "));
                // The chip whose number equals host.selectedSeason shows as selected; the
                // selection changes only when chips are bound again.
                button.setSelected(season == this.host.selectedSeason);
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        switch (this.viewType) {
            case 0: {
                DetailPanel host;
                // The handlers receive the holder rather than a position, so each one is built
                // once per holder and reused across binds.
                EpisodeCardView card = new EpisodeCardView(host = this.host);
                CardHolder cardHolder = new CardHolder(card);
                card.setOnClickListener(new ListItemClickListener(cardHolder, host, this, 1));
                card.setOnLongClickListener(new ListItemLongClickListener(cardHolder, host, this, 1));
                // The card scales to 1.06 when it gains focus.
                ViewUtils.focusScale(card, 1.06F, new MenuActionHandler(cardHolder, host, this, 1));
                return cardHolder;
            }
            default: {
                DetailPanel host = this.host;
                MainActivity context = host.context;
                // Each chip is a focusable text button, 40dp tall and as wide as its text plus
                // 18dp padding, with a 10dp gap to the next chip.
                TextView button = ViewUtils.textView(context, 16.0F, 0, 0, null, 30);
                button.setTypeface(Typefaces.medium);
                button.setGravity(17);
                button.setFocusable(true);
                button.setFocusableInTouchMode(true);
                button.setBackground(ViewUtils.buttonBackground(context, 20));
                button.setPadding(ViewUtils.dp(context, 18), 0, ViewUtils.dp(context, 18), 0);
                ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(-2, ViewUtils.dp(context, 40));
                params.rightMargin = ViewUtils.dp(context, 10);
                button.setLayoutParams(params);
                CardHolder cardHolder = new CardHolder(button);
                // Chip focus and clicks go to mode-0 handlers bound to the host panel.
                button.setOnFocusChangeListener(new FocusHandler(cardHolder, host, this, 0));
                button.setOnClickListener(new ViewClickHandler(0, host));
                return cardHolder;
            }
        }
    }
}
