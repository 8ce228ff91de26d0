/*
 * Collects three kinds of flow state for MainActivity, and kind chooses the handler: 0 takes
 * live-player states, 1 takes catalogue sync states, and any other value takes on-demand playback
 * states. Each emit reads and writes fields on the activity, such as the stall timer, the
 * diagnosis flag, the failover set and the overlays, and updates the screen being shown. A live
 * failure first tries the same channel from another playlist, then falls through to a stall
 * watchdog that starts a diagnosis. Equality and hashing go through a reference to the matching
 * activity method.
 */
package app.guide;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.jaltavio.app.ui.MainActivity;

import app.catalog.CatalogIndex;
import app.catalog.ChannelRecord;
import kotlin.NoWhenBranchMatchedException;
import app.network.AppSettings;
import app.player2.ActiveState;
import app.player2.ChannelFailed;
import app.player2.FailedState;
import app.player2.Idle;
import app.player2.IdleState;
import app.player2.LivePlayer;
import app.player2.LoadingState;
import app.player2.PlayerState;
import app.player2.Playing;
import app.player2.ReconnectingState;
import app.player2.StartingState;
import app.player2.StopState;
import app.player2.Stopped;
import app.player2.VodPlayer;
import app.player2.VodSource;
import app.player2.WaitingForNetworkState;
import app.stream.Strings;
import app.sync.ChannelReport;
import app.sync.SyncFailed;
import app.sync.SyncIdle;
import app.sync.SyncState;
import app.views.ViewUtils;
import app.vod.Episode;
import app.vod.VodItem;
import app.xtream.Account;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class MainStateHandler implements kotlinx.coroutines.flow.FlowCollector {
    /**
     * Chooses the branch in emit, toFunctionReference, equals and hashCode; every value other than
     * 0 and 1 takes the default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public MainStateHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object emit(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (kind) {
            case 0:
                {
                    Screen full = Screen.FULL;
                    // For kind 0, obj must be a PlayerState; the cast throws on any other type.
                    PlayerState s = (PlayerState) obj;
                    MainActivity activity = this.activity;
                    // Reused after the failover: it triggers the watchdog at once and picks the
                    // home caption and guide label.
                    boolean failed = s instanceof ChannelFailed;
                    if (failed) {
                        ChannelRecord dead = ((ChannelFailed) s).channel;
                        HashSet tried = activity.failoverTried;
                        CatalogIndex catalog = activity.mergedCatalog;

                        // Fail over to the same channel on another playlist that
                        // hasn't been tried yet.
                        if (catalog != null && catalog.hasMultipleCategories()) {
                            // The failed channel's own key is added before the search, so the loop
                            // below cannot pick it again. The set lives on the activity and keeps
                            // growing across failures; this handler only adds to it.
                            String deadKey = dead.favoriteKey();
                            String deadName = dead.name;
                            tried.add(deadKey);
                            ArrayList channels = catalog.categories;
                            // The chain is lazy: the two FilterPredicate steps and the LabelMapper
                            // step run per element only as the loop pulls candidates, and stop
                            // once one is accepted.
                            kotlin.sequences.Sequence all = CollectionsKt.asSequence(channels);
                            FilterPredicate sameChannel = new FilterPredicate(dead, 0);
                            kotlin.sequences.Sequence matching = kotlin.sequences.SequencesKt.filter(all, sameChannel);
                            FilterPredicate mapping = new FilterPredicate(dead, 1);
                            kotlin.sequences.Sequence mapped = kotlin.sequences.SequencesKt.map(matching, mapping);
                            LabelMapper excluded = new LabelMapper(14);
                            kotlin.sequences.Sequence remaining = kotlin.sequences.SequencesKt.filterNot(mapped, excluded);
                            java.util.Iterator candidates = remaining.iterator();
                            Object next;
                            ChannelRecord candidate;
                            // Pulls candidates until one is neither already tried nor blocked by
                            // the activity; running out leaves next null. Example: A (key in
                            // tried), B (blocked), C gives C, while A and B alone give null.
                            do {
                                if (!candidates.hasNext()) {
                                    next = null;
                                    break;
                                }
                                next = candidates.next();
                                candidate = (ChannelRecord) next;
                            } while (tried.contains(candidate.favoriteKey()) || activity.isChannelBlocked(candidate));
                            ChannelRecord fallback = (ChannelRecord) next;
                            // With no usable candidate, control falls through to the watchdog,
                            // which treats the failure as a stall.
                            if (fallback != null) {
                                Account deadAccount = activity.accountById(dead.acc);
                                String deadPlaylist;
                                // A missing account, or one with no name, falls back to generic
                                // wording, so the log and toast never show null.
                                if (deadAccount == null || (deadPlaylist = deadAccount.name) == null) {
                                    deadPlaylist = "this playlist";
                                }
                                Account otherAccount = activity.accountById(fallback.acc);
                                String otherPlaylist;
                                if (otherAccount == null || (otherPlaylist = otherAccount.name) == null) {
                                    otherPlaylist = "another playlist";
                                }
                                Log.i("Playlists", deadName + " failed on " + deadPlaylist + ": trying it from " + otherPlaylist);
                                activity.showToast(4000L,
                                        Strings.build(new StringBuilder().append(deadName).append(" isn't working on ").append(deadPlaylist),
                                                " – playing it from ", otherPlaylist));
                                // failingOver is raised only while playChannel runs, and the
                                // finally clears it even if playChannel throws. The third argument
                                // tells it whether the activity is on the full screen.
                                activity.failingOver = true;
                                try {
                                    MainActivity.playChannel(activity, fallback, activity.screen == full, null, 12);
                                } finally {
                                    activity.failingOver = false;
                                }
                                // Returning here skips the watchdog, overlay status, home caption
                                // and guide label for this emission.
                                return Unit.INSTANCE;
                            }
                        }
                    }

                    // Watchdog: on failure, or after 20 s without playing, run a
                    // diagnosis of the current channel.
                    boolean playing = s instanceof Playing;
                    // Every state other than Playing and Idle counts as a stall. stallStartedAt 0
                    // means no stall is being timed, so the first such state stamps the start.
                    if (!playing && !(s instanceof Idle)) {
                        long now = System.currentTimeMillis();
                        if (activity.stallStartedAt == 0L) {
                            activity.stallStartedAt = now;
                        }
                        // The diagnosing flag allows one diagnosis per stall until a Playing or
                        // Idle state clears it. Example: a stall stamped at 10 000 ms and an
                        // emission at 31 000 ms give 21 000 > 20 000, which triggers. A
                        // ChannelFailed triggers whatever the time.
                        if (!activity.diagnosing && (failed || now - activity.stallStartedAt > 20000L)) {
                            activity.diagnosing = true;
                            activity.diagnosisNote = "Checking what's wrong…";
                            // The overlay description changes only on the full screen.
                            if (activity.screen == full) {
                                ChannelOverlay channelOverlay = activity.overlay;
                                if (channelOverlay == null) {
                                    // overlay is a late-initialised property; reading it before it
                                    // is set throws, so this path needs the overlay built first.
                                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                    throw null;
                                }
                                channelOverlay.setDescription("Checking what's wrong…");
                            }
                            LivePlayer player = activity.player;
                            if (player == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("player");
                                throw null;
                            }
                            ChannelRecord cur = player.currentChannel;
                            ChannelReport report;
                            // With no current channel, the diagnosis runs with a null report.
                            if (cur == null) {
                                report = null;
                            } else {
                                String channelName = cur.name;
                                int size = player.attemptedStreams.size();
                                // Counts attempted streams with a floor of one: an empty list
                                // reports 1, and three attempts report 3.
                                int streams = size < 1 ? 1 : size;
                                boolean transientFailed = player.transientFailed;
                                boolean networkFailed = player.networkFailed;
                                boolean allTried = player.allTried;
                                ArrayList messageLog = player.messageLog;
                                // Newest three distinct messages: a log [a, b, a, c] reverses to
                                // [c, a, b, a], dedupes to [c, a, b] and keeps all three.
                                List diag = CollectionsKt.take((Iterable) CollectionsKt.distinct(CollectionsKt.asReversed(messageLog)), 3);
                                report = new ChannelReport(channelName, streams, transientFailed, networkFailed, allTried, diag);
                            }
                            activity.runDiagnosis(report, new MainActivityHandler(activity, 16));
                        }
                    } else {
                        // Playing or Idle ends any stall: the timer and flag reset, a running
                        // diagnosis job is cancelled and the description clears. This path reads
                        // overlay on every screen, so it throws if the overlay is unset.
                        activity.stallStartedAt = 0L;
                        activity.diagnosing = false;
                        kotlinx.coroutines.Job job = activity.diagnosisJob;
                        if (job != null) {
                            job.cancel((java.util.concurrent.CancellationException) null);
                        }
                        activity.diagnosisNote = null;
                        ChannelOverlay channelOverlay = activity.overlay;
                        if (channelOverlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        channelOverlay.setDescription(null);
                    }
                    boolean idle = s instanceof Idle;
                    // Each Idle emission posts a replay task 3 s ahead when auto replay is on and
                    // a last channel is known; repeated Idle states post repeated tasks.
                    if (idle && AppSettings.current().autoReplay && activity.lastChannel != null) {
                        activity.handler.postDelayed(new MainActionTask(activity, 14), 3000L);
                    }

                    // Only the full screen shows the state itself on the overlay; the home and
                    // guide screens get the text below.
                    if (activity.screen == full) {
                        ChannelOverlay channelOverlay = activity.overlay;
                        if (channelOverlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        channelOverlay.showStatus(s);
                    }

                    if (activity.screen == Screen.HOME) {
                        HomeScreen header = activity.homeScreen;
                        if (header != null) {
                            String caption;
                            // Playing, Idle and any other unlisted state give an empty caption,
                            // which clears the banner.
                            if (s instanceof StartingState) {
                                caption = "Starting…";
                            } else if (s instanceof ReconnectingState) {
                                caption = "Reconnecting…";
                            } else if (s instanceof WaitingForNetworkState) {
                                caption = "Waiting for network…";
                            } else if (failed) {
                                caption = "Channel unavailable – OK for details";
                            } else {
                                caption = "";
                            }
                            header.bannerCaptionView.setText(caption);
                        }
                    }
                    activity.refreshPlaybackUi();

                    // Guide: explain the empty screen while nothing is playing yet.
                    GuidePanel guidePanel = activity.guideScreen;
                    if (guidePanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                        throw null;
                    }
                    // Idle reads Not playing, while Starting and Playing leave the label empty,
                    // and each remaining known state has its own text. A PlayerState of any other
                    // class throws NoWhenBranchMatchedException, so a new state class needs a
                    // branch here.
                    String label = "";
                    if (idle) {
                        label = "Not playing";
                    } else if (!(s instanceof StartingState) && !playing) {
                        if (s instanceof ReconnectingState) {
                            label = ((ReconnectingState) s).note;
                        } else if (s instanceof WaitingForNetworkState) {
                            label = "Waiting for network…";
                        } else {
                            if (!failed) {
                                throw new NoWhenBranchMatchedException();
                            }
                            label = "Channel unavailable";
                        }
                    }
                    TextView emptyLabel = guidePanel.emptyText;
                    emptyLabel.setText(label);
                    // An empty label hides the view rather than leaving blank space.
                    emptyLabel.setVisibility(label.length() == 0 ? View.GONE : View.VISIBLE);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // For kind 1, obj must be a SyncState.
                    SyncState syncState = (SyncState) obj;
                    MainActivity activity = this.activity;
                    HashMap hashMap = activity.browseViews;
                    // Fires when sync comes back to SyncIdle from another state, judged by
                    // lastSyncState before applySyncState is called below. It acts only on the
                    // home screen with nothing playing, posting a task 500 ms ahead.
                    if (syncState instanceof SyncIdle
                            && !(activity.lastSyncState instanceof SyncIdle)
                            && activity.screen == Screen.HOME) {
                        LivePlayer player = activity.player;
                        if (player == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("player");
                            throw null;
                        }
                        if (player.currentChannel == null) {
                            activity.handler.postDelayed(new MainActionTask(activity, 15), 500L);
                        }
                    }
                    // Computed once and reused for every browse view below.
                    String status = ViewUtils.describeSync(syncState);
                    activity.applySyncState(syncState);
                    GuidePanel guidePanel = activity.guideScreen;
                    if (guidePanel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("guideScreen");
                        throw null;
                    }
                    TextView groupText = guidePanel.groupText;
                    groupText.setText("");
                    // The guide's group text is cleared on every sync emission and left in the
                    // warning colour.
                    groupText.setTextColor(Palette.WARNING_AMBER);

                    // Show the sync status on each content screen that is active.
                    Collection views = hashMap.values();
                    for (HeroBrowseView view : (Collection<HeroBrowseView>) views) {
                        TextView descriptionView = view.footerView;
                        // Only views waiting for a refresh get the status. An empty status clears
                        // the footer when sync is idle and keeps the current text otherwise; a
                        // non-empty status replaces it.
                        if (view.pendingRestore) {
                            descriptionView.setText(status.length() == 0
                                    ? syncState instanceof SyncIdle ? "" : descriptionView.getText()
                                    : status);
                        }
                    }

                    // Home rows still empty while the home screen is shown: load them.
                    HomeScreen home = activity.homeScreen;
                    if (home != null) {
                        // showLoading(false) runs only when the home root is visible with no
                        // visible groups, so a filled home screen is left alone.
                        if (home.rows.getVisibleGroups().isEmpty() && home.root.getVisibility() == View.VISIBLE) {
                            home.showLoading(false);
                        }
                    }
                    if (syncState instanceof SyncFailed) {
                        // A failure shows for 8 s on the guide when no merged catalogue exists
                        // yet. On the movie or series screen it shows for 6 s, but only when the
                        // browse view found by browseMode is still waiting. Elsewhere it is
                        // silent.
                        if (activity.mergedCatalog == null && activity.screen == Screen.GUIDE) {
                            activity.showToast(8000L, ((SyncFailed) syncState).message);
                        } else {
                            Screen screen = activity.screen;
                            if (screen == Screen.MOVIES || screen == Screen.SERIES) {
                                HeroBrowseView view = (HeroBrowseView) hashMap.get(activity.browseMode);
                                if (view != null && view.pendingRestore) {
                                    activity.showToast(6000L, ((SyncFailed) syncState).message);
                                }
                            }
                        }
                    }
                    // The refresh has ended: no page waits for it any more.
                    if (syncState instanceof SyncIdle || syncState instanceof SyncFailed) {
                        // Must come after the toast check above, which reads pendingRestore on the
                        // current browse view.
                        for (HeroBrowseView view : (Collection<HeroBrowseView>) views) view.pendingRestore = false;
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    // For any other kind, obj must be a StopState; nothing happens unless the VOD
                    // screen is shown.
                    StopState s = (StopState) obj;
                    MainActivity activity = this.activity;
                    if (activity.screen == Screen.VOD) {
                        activity.refreshPlaybackUi();

                        // Overlay status and controls.
                        PlayerOverlay playerOverlay = activity.vodOverlay;
                        if (playerOverlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                            throw null;
                        }
                        Intrinsics.checkNotNullParameter(s, "s");
                        // Also decides further down whether the caption is cleared.
                        boolean loading = s instanceof LoadingState;
                        if (loading) {
                            String note = ((LoadingState) s).note;
                            playerOverlay.showStatus(note.length() == 0 ? "Loading…" : note);
                        } else if (s.equals(Stopped.instance)) {
                            playerOverlay.showStatus("Buffering…");
                        } else if (s instanceof FailedState) {
                            playerOverlay.showStatus(((FailedState) s).message + "\nPress OK to try again or Back to leave.");
                        } else if (s.equals(ActiveState.paused)) {
                            playerOverlay.showStatus(null);
                            playerOverlay.controlsVisible = true;
                            playerOverlay.showControls(0L);
                        } else if (s.equals(IdleState.instance)) {
                            playerOverlay.showStatus(null);
                            playerOverlay.controlsVisible = false;
                            playerOverlay.showControls(4000L);
                        } else {
                            playerOverlay.showStatus(null);
                        }

                        // A failure starts a diagnosis from a one-stream report holding the
                        // failure message. The report is titled by the current source, or This
                        // title when none is set.
                        if (s instanceof FailedState) {
                            PlayerOverlay playerOverlay2 = activity.vodOverlay;
                            if (playerOverlay2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            playerOverlay2.showCaption("Checking what's wrong…");
                            VodSource src = activity.currentVod;
                            String title = src != null ? src.title : "This title";
                            List diag = CollectionsKt.listOf(((FailedState) s).message);
                            activity.runDiagnosis(new ChannelReport(title, 1, false, true, false, diag), new MainActivityHandler(activity, 13));
                        } else if (s instanceof Stopped) {
                            VodPlayer vodPlayer = activity.vodPlayer;
                            if (vodPlayer != null) {
                                String caption = vodPlayer.currentBitrateText();
                                if (caption != null) {
                                    PlayerOverlay playerOverlay3 = activity.vodOverlay;
                                    if (playerOverlay3 == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                        throw null;
                                    }
                                    playerOverlay3.showCaption(caption);
                                }
                            }
                        } else if ((s instanceof IdleState || loading) && !activity.keepVodCaption) {
                            PlayerOverlay playerOverlay3 = activity.vodOverlay;
                            if (playerOverlay3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("vodOverlay");
                                throw null;
                            }
                            playerOverlay3.showCaption(null);
                        }

                        // When playback ends, the next-episode flow runs only for an episode of a
                        // series whose account is found, and only while next_episode (default
                        // true) is on. A film, with no episode, closes the player.
                        if (s.equals(ActiveState.ended)) {
                            VodItem series = activity.currentSeries;
                            Episode episode = activity.currentEpisode;
                            Account accn;
                            if (episode != null) {
                                accn = series != null ? activity.accountById(series.acc) : null;
                            } else {
                                accn = null;
                            }
                            if (series != null && episode != null && accn != null
                                    && AppSettings.settings().prefs.getBoolean("next_episode", true)) {
                                final Account nextAccount = accn;
                                // The overlay runs in a coroutine on the activity's scope, so emit
                                // returns without waiting for it.
                                kotlinx.coroutines.BuildersKt.launch(activity.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> VodNextEpisodeContinuationKt.showNextEpisodeOverlay(activity, nextAccount, series, episode, (kotlin.coroutines.Continuation) cont));
                            } else {
                                activity.closeVod();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Builds a reference to the activity method this kind stands for, bound to the activity; it
     * serves only equality and hashing here.
     */
    public final kotlin.jvm.internal.FunctionReferenceImpl toFunctionReference() {
        return switch (kind) {
            case 0 -> new kotlin.jvm.internal.FunctionReferenceImpl(1, activity, MainActivity.class, "onPlayState", "onPlayState(Lcom/jaltavio/app/player/PlayState;)V", 0);
            case 1 -> new kotlin.jvm.internal.FunctionReferenceImpl(1, activity, MainActivity.class, "onSyncState", "onSyncState(Lcom/jaltavio/app/data/SyncState;)V", 0);
            default -> new kotlin.jvm.internal.FunctionReferenceImpl(1, activity, MainActivity.class, "onVodState", "onVodState(Lcom/jaltavio/app/player/VodState;)V", 0);
        };
    }

    /**
     * Two handlers are equal when their references are, so the other handler's kind and activity
     * both count; the three branches run the same test.
     */
    @Override
    public final boolean equals(Object other) {
        return switch (kind) {
            case 0 ->
                    other instanceof kotlinx.coroutines.flow.FlowCollector && other instanceof MainStateHandler && toFunctionReference().equals(((MainStateHandler) other).toFunctionReference());
            case 1 ->
                    other instanceof kotlinx.coroutines.flow.FlowCollector && other instanceof MainStateHandler && toFunctionReference().equals(((MainStateHandler) other).toFunctionReference());
            default ->
                    other instanceof kotlinx.coroutines.flow.FlowCollector && other instanceof MainStateHandler && toFunctionReference().equals(((MainStateHandler) other).toFunctionReference());
        };
    }

    /**
     * Hashes the same reference, so equal handlers hash alike.
     */
    @Override
    public final int hashCode() {
        return switch (kind) {
            case 0 -> toFunctionReference().hashCode();
            case 1 -> toFunctionReference().hashCode();
            default -> toFunctionReference().hashCode();
        };
    }
}
