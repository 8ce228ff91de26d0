/*
 * Routes one callback argument to one of three unrelated handlers chosen by the constructor's last
 * argument, and casts the four stored objects differently in each mode. In mode 0 they are the
 * activity, the audio and subtitle track lists and the VodPlayer; in mode 1, the activity, a
 * channel record, an EPG store and an account; otherwise, a collection of (account id, key) pairs,
 * a map of per-account key sets, the settings screen and the local store. A caller must pass the
 * types its mode expects, or the casts throw ClassCastException. Every branch returns Unit.
 */
package app.guide;

import app.catalog.ChannelRecord;
import app.epg.EpgStore;
import app.player2.AudioTrackOption;
import app.player2.VodPlayer;
import app.player2.VodSource;
import app.storage.LocalStore;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

// Mode 0 handles the player option menu, mode 1 a search query, any other mode a bulk key update.
public final class TrackMenuHandler implements Function1 {
    /**
     * Selects the branch in invoke(). The field names below fit mode 0 only, because the other
     * modes store different kinds of objects in them.
     */
    public final int mode;
    public final Object activity;
    public final Object audioTracks;
    public final Object subtitleTracks;
    public final Object playbackState;

    public TrackMenuHandler(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.mode = i;
        this.activity = obj;
        this.audioTracks = obj2;
        this.subtitleTracks = obj3;
        this.playbackState = obj4;
    }

    @Override
    public final Object invoke(Object arg) {
        int mode = this.mode;
        Integer noEpisode = null;
        Unit unit = Unit.INSTANCE;
        Object playbackRef = this.playbackState;
        Object subtitleRef = this.subtitleTracks;
        Object audioRef = this.audioTracks;
        Object activityRef = this.activity;
        switch (mode) {
            case 0:
                {
                    MainActivity activity = (MainActivity) activityRef;
                    VodPlayer player = (VodPlayer) playbackRef;
                    MenuOption action = (MenuOption) arg;
                    Set set = MainActivity.sharedSet;
                    Intrinsics.checkNotNullParameter(action, "o");
                    // Option ids that match no case fall through and return Unit without doing
                    // anything.
                    switch (action.optionId) {
                        case "picture":
                            {
                                AspectRatioFrame view = activity.video;
                                if (view == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("video");
                                    throw null;
                                }
                                // Cycles the frame mode through 0, 1 and 2: from 2, (2 + 1) % 3
                                // wraps back to 0. applyTheme runs after the mode has changed.
                                view.setMode((view.getMode() + 1) % 3);
                                activity.applyTheme();
                                break;
                            }
                        case "subs":
                            {
                                // When subtitle tracks exist, the panel lists a fixed Off entry
                                // followed by one entry per track, with a dot marking the selected
                                // track; when there are none, the option panel is simply
                                // dismissed.
                                if (!((Collection) subtitleRef).isEmpty()) {
                                    ChannelOverlay overlay = activity.overlay;
                                    if (overlay == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                        throw null;
                                    }
                                    Collection collection = (Collection) CollectionsKt.listOf(new MenuOption("off", "Off", null, null, null,
                                            28));
                                    Iterable iterable = (Iterable) subtitleRef;
                                    ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                                    for (AudioTrackOption track : (Iterable<AudioTrackOption>) iterable) {
                                        list.add(new MenuOption("s", track.label, track.selected ? "●" : "", track, null, 16));
                                    }
                                    // The same handler type is built with 1 here and with 0 for
                                    // the audio panel; that number is the only difference between
                                    // the two constructions.
                                    overlay.showOptions("Subtitles", CollectionsKt.plus(collection, list), null, new TrackSelectionHandler(activity, player, 1));
                                    break;
                                }
                                ChannelOverlay overlay = activity.overlay;
                                if (overlay == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                    throw null;
                                }
                                overlay.dismissOptionPanel();
                                break;
                            }
                        case "sync":
                            activity.showSyncPanel();
                            break;
                        case "audio":
                            {
                                ChannelOverlay overlay = activity.overlay;
                                if (overlay == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                    throw null;
                                }
                                // Unlike the subtitle panel, the audio panel has no Off entry and
                                // is shown even when the track list is empty.
                                Iterable iterable = (Iterable) audioRef;
                                ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                                for (AudioTrackOption track : (Iterable<AudioTrackOption>) iterable) {
                                    list.add(new MenuOption("a", track.label, track.selected ? "●" : "", track, null, 16));
                                }
                                overlay.showOptions("Audio", list, null, new TrackSelectionHandler(activity, player, 0));
                                break;
                            }
                        case "sleep":
                            {
                                // The remaining time is duration minus position. For example, a
                                // duration of 3,600,000 ms at position 3,000,000 ms leaves 600,000
                                // ms, so the end time is now + 600,000 + 30,000 ms; with 60,000 ms
                                // or less remaining, the end time is null.
                                long remainingMs = player.getDurationMs() - player.getPositionMs();
                                Long endTime = remainingMs > 60000L ? Long.valueOf(System.currentTimeMillis() + remainingMs + 30000) : null;
                                VodSource source = activity.currentVod;
                                // The label says episode when the current VOD has a non-null
                                // episode, and film otherwise, including when no VOD is loaded.
                                activity.setSleepTimer(endTime,
                                        "At the end of this "
                                        .concat((source != null ? source.episode : noEpisode) != null ? "episode" : "film"));
                                break;
                            }
                        case "restart":
                            {
                                ChannelOverlay overlay = activity.overlay;
                                if (overlay == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                                    throw null;
                                }
                                overlay.dismissOptionPanel();
                                player.seekTo(0L);
                                break;
                            }
                    }
                    return unit;
                }
            case 1:
                {
                    MainActivity activity = (MainActivity) activityRef;
                    ChannelRecord channel = (ChannelRecord) audioRef;
                    EpgStore epg = (EpgStore) subtitleRef;
                    Account account = (Account) playbackRef;
                    String query = (String) arg;
                    Set set = MainActivity.sharedSet;
                    Intrinsics.checkNotNullParameter(query, "q");
                    // Here the query is only checked for null. The search itself runs in
                    // OpenPlaylistCoroutine on the activity's scope with no extra context, so it
                    // uses that scope's dispatcher, and this call returns before the search
                    // completes.
                    BuildersKt.launch(activity.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OpenPlaylistCoroutine(activity, query, channel, epg, account, null));
                    return unit;
                }
            default:
                {
                    Collection entries = (Collection) activityRef;
                    LinkedHashMap setsById = (LinkedHashMap) audioRef;
                    SettingsScreen screen = (SettingsScreen) subtitleRef;
                    LocalStore store = (LocalStore) playbackRef;
                    boolean remove = (Boolean) arg;
                    Iterable iterable = (Iterable) entries;
                    // Group the keys by account id, then update and persist each account's set.
                    LinkedHashMap grouped = new LinkedHashMap<>();
                    // The first element of each Pair is read as a Number and boxed to Long, so
                    // pairs with the same account id share one list, and the LinkedHashMap keeps
                    // accounts in first-seen order. For example, (5,"a"), (7,"b"), (5,"c") group
                    // to 5→[a, c] and 7→[b].
                    for (Pair fav : (Iterable<Pair>) iterable) {
                        Object key = Long.valueOf(((Number) fav.getFirst()).longValue());
                        Object values = grouped.get(key);
                        if (values == null) {
                            values = new ArrayList<>();
                            grouped.put(key, values);
                        }
                        ((List) values).add((String) fav.getSecond());
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) grouped.entrySet()) {
                        long longValue = ((Number) entry.getKey()).longValue();
                        List value = (List) entry.getValue();
                        // Accounts with no entry in setsById are skipped entirely: their set is
                        // not changed and no SubtitleSyncJob is launched for them.
                        Set set = (Set) setsById.get(longValue);
                        if (set == null) {
                            continue;
                        }
                        if (remove) {
                            // Removal first converts the batch to a set, while adding appends the
                            // list directly; duplicates disappear either way because the target is
                            // a Set.
                            set.removeAll(CollectionsKt.toSet((Iterable) value));
                        } else {
                            set.addAll((Collection) value);
                        }
                        CoroutineScope scope = screen.scope;
                        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                        // Each account gets its own IO job, which carries only that account's keys
                        // and the same remove flag; the in-memory set is already updated before
                        // the job starts.
                        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new SubtitleSyncJob(store, longValue, value, remove, null));
                    }
                    // The flag is set once after all accounts are handled, even when none matched,
                    // and nothing here waits for the launched jobs.
                    screen.reloadPending = true;
                    return unit;
                }
        }
    }
}
