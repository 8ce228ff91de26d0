/*
 * A single Runnable whose type picks one of several repeating jobs, each casting target to the
 * object it works on. Type 0 fades a GroupItem's animator to zero. Type 4 is a once-a-second
 * watchdog for a LivePlayer: it queues its next run first, then reads the ExoPlayer state, feeds
 * frame and drop samples into the player's StallTracker, and calls onPlaybackStalled or onError
 * when limits are passed. Any other type refreshes a ChannelOverlay's stream info text each second
 * while the overlay is visible. All state carried from one tick to the next lives in the target
 * objects, which these jobs read and write on each run.
 */
package app.player;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.guide.ChannelOverlay;
import app.catalog.ChannelItem;
import app.catalog.ChannelRecord;
import app.network.AppSettings;
import app.player2.ChannelDbAction;
import app.player2.ChannelFailed;
import app.player2.ErrorKind;
import app.player2.LivePlayer;
import app.player2.PlaybackAttempt;
import app.player2.PlayerState;
import app.player2.PreferredLinkWriter;
/* Stands for SplitMode, which the watchdog reads below.
import app.player2.ReadMode;
*/
import app.player2.StallTracker;
import app.player2.StartingState;
import app.player2.StreamInfo;
import app.player2.StutterType;
import app.player2.VariantScorer;
import app.player2.VariantSelector;
import app.player2.WaitingForNetworkState;
import app.storage.StreamHealth;
import app.stream.Pool;
import app.tracks.TrackLabels;
import app.util.ViewUtils;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;
/* Library classes used only by the tasks left out of the build (see run()).
import k0.n_2;
import o.a1_2;
import o.z0_2;
import s2.g0_2;
*/
import kotlin.collections.ArrayDeque;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.ExoPlayer;
import app.player2.SplitMode;
import com.google.common.collect.ImmutableList;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * type and target are fixed at construction and run() casts target by type, so a mismatched pair
 * throws ClassCastException on the first run.
 */
public final class PlaybackRunnable implements Runnable {
    /**
     * 0 selects the GroupItem fade and 4 the LivePlayer watchdog; every other value runs the
     * ChannelOverlay refresh.
     */
    public final int type;
    /**
     * The object the selected job reads and changes; the watchdog and the overlay refresh post
     * this same runnable again, so the same target is used on every tick.
     */
    public final Object target;

    public PlaybackRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                GroupItem groupItem = (GroupItem) this.target;
                ValueAnimator valueAnimator = groupItem.animator;
                int phase = groupItem.phase;
                // Phase 1 cancels the animator before the fade and phase 2 goes straight to it;
                // every other phase, including 3, returns and leaves the animator alone.
                if (phase != 1) {
                    if (phase != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                // Setting phase 3 means a later run of this job returns early instead of
                // restarting the fade.
                groupItem.phase = 3;
                // The fade starts from the current animated value, so a half-finished animation
                // fades from where it stopped instead of jumping. The cast needs the animator to
                // hold Float values.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            /* Library tasks inlined here by the build tools (RecyclerView's span gap check, OkHttp's task runner loop,
               an unknown Media3 task): no code of the app posts them, and the stand-ins have none of the internals
               they reach, so they stay out of the build in this comment.
            case 1:
                ((StaggeredGridLayoutManager) this.target).A0();
                return;
            case 2: {
                // Runs ready tasks on this thread until none is left.
                i4.d_2 runner = (i4.d_2) this.target;
                i4.a_2 task;
                // g is incremented and the first task taken under one lock hold. A null task
                // returns before the thread name is touched.
                synchronized (runner) {
                    runner.g++;
                    task = runner.b();
                }
                if (task == null) {
                    return;
                }
                // Each task's a becomes the thread name while it runs. The saved name is restored
                // on every exit, normal or thrown.
                Thread currentThread = Thread.currentThread();
                String name = currentThread.getName();
                while (true) {
                    i4.a_2 current = task;
                    try {
                        currentThread.setName(current.a);
                        Logger logger = ((i4.d_2) this.target).b;
                        i4.c_2 taskQueue = current.c;
                        boolean loggable = logger.isLoggable(Level.FINE);
                        // -1 marks logging off. It is read only when loggable is true, so it never
                        // reaches formatNanos.
                        long startNanos;
                        if (loggable) {
                            startNanos = System.nanoTime();
                            ViewUtils.log(logger, current, taskQueue, "starting");
                        } else {
                            startNanos = -1L;
                        }
                        long delay;
                        try {
                            // A throw from the task is logged here and rethrown. The outer catch
                            // then reports the task with -1 and false instead of a delay.
                            delay = current.a();
                        } catch (Throwable th) {
                            if (loggable) {
                                ViewUtils.log(logger, current, taskQueue, "failed a run in " + ViewUtils.formatNanos(System.nanoTime() - startNanos));
                            }
                            throw th;
                        }
                        if (loggable) {
                            ViewUtils.log(logger, current, taskQueue, "finished run in " + ViewUtils.formatNanos(System.nanoTime() - startNanos));
                        }
                        i4.d_2 runner2 = (i4.d_2) this.target;
                        synchronized (runner2) {
                            // Reporting the finished task and taking the next one share one lock
                            // hold.
                            i4.d_2.a(runner2, current, delay, true);
                            task = runner2.b();
                        }
                    } catch (Throwable th) {
                        try {
                            i4.d_2 runner3 = (i4.d_2) this.target;
                            synchronized (runner3) {
                                i4.d_2.a(runner3, current, -1L, false);
                            }
                            // Only InterruptedException is swallowed. The interrupt flag is set
                            // again for the caller and the loop ends. Any other throwable
                            // propagates after the name is restored.
                            if (!(th instanceof InterruptedException)) {
                                throw th;
                            }
                            Thread.currentThread().interrupt();
                        } catch (Throwable th2) {
                            currentThread.setName(name);
                            throw th2;
                        }
                        currentThread.setName(name);
                        return;
                    }
                    if (task == null) {
                        currentThread.setName(name);
                        return;
                    }
                }
            }
            case 3:
                ((n_2) this.target).d();
                return;
            */
            case 4: {
                // Once-a-second health check of the running live stream.
                ((LivePlayer) this.target).handler.postDelayed(this, 1000L);
                // The next tick was queued before any check, so the early returns below never stop
                // the watchdog from running again a second later.
                LivePlayer livePlayer = (LivePlayer) this.target;
                ExoPlayer exoPlayer = livePlayer.player;
                // Checks need a player, a channel, a variant list and playWhenReady; if any is
                // missing, the tick does nothing except keep the schedule.
                if (exoPlayer != null && livePlayer.currentChannel != null && livePlayer.sourceList != null && exoPlayer.getPlayWhenReady()) {
                    // A failed channel or a wait for the network is being shown already, so no new
                    // error or stall is raised while either is the state.
                    PlayerState state = (PlayerState) ((LivePlayer) this.target).uiEvents.getValue();
                    if (state instanceof ChannelFailed) {
                        return;
                    }
                    if (state instanceof WaitingForNetworkState) {
                        return;
                    }
                    // elapsedRealtime is monotonic and counts deep sleep, so wall-clock changes do
                    // not affect the millisecond gaps measured below.
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int playbackState = exoPlayer.getPlaybackState();
                    // Media3 playback states: 1 idle, 2 buffering, 3 ready. Ended (4) matches no
                    // branch and does nothing.
                    if (playbackState != 1) {
                        if (playbackState == 2) {
                            LivePlayer livePlayer2 = (LivePlayer) this.target;
                            // Buffering clears stalledSince, so the 20 s clock used in the ready
                            // branch starts over on the next ready state.
                            livePlayer2.stalledSince = 0L;
                            // lastPlayTime marks when the current buffering spell began, and 0
                            // means no spell is running. It is set only on the first buffering
                            // tick, and the ready branch clears it.
                            if (livePlayer2.lastPlayTime == 0) {
                                livePlayer2.lastPlayTime = elapsedRealtime;
                            }
                            long timeoutMs;
                            // Buffering timeout: 12 s when loadingNewSource is false. When it is
                            // true, the timeout comes from the buffer_mode preference: fast gives
                            // 6 s, stable 12 s, and balanced or any other value 8 s.
                            if (!livePlayer2.loadingNewSource) {
                                timeoutMs = 12000;
                            } else {
                                SharedPreferences sharedPreferences = AppSettings.getInstance().prefs;
                                timeoutMs = 12000;
                                String string = sharedPreferences.getString("buffer_mode", "balanced");
                                // A null preference value is treated as balanced, which gives the
                                // 8 s timeout.
                                if (string == null) {
                                    string = "balanced";
                                }
                                if (string.equals("fast")) {
                                    timeoutMs = 6000;
                                } else if (!string.equals("stable")) {
                                    timeoutMs = 8000;
                                }
                            }
                            LivePlayer livePlayer3 = (LivePlayer) this.target;
                            // When loadingNewSource is false, a buffering player that is more than
                            // 5 s past startedAt, has counted more than 1,500,000 bytes since
                            // baseCount and has a known video format is treated as data arriving
                            // with no picture. Example: at 7 s with 2,000,000 bytes counted,
                            // NO_PICTURE is raised at once instead of after the 12 s timeout.
                            if (!livePlayer3.loadingNewSource && elapsedRealtime - livePlayer3.startedAt > 5000 && (livePlayer3.byteCounter.get() - livePlayer3.baseCount) > 1500000) {
                                if (exoPlayer.getVideoFormat() != null && !((LivePlayer) this.target).freezeGaveUp) {
                                    // Clearing lastPlayTime makes the next buffering tick start
                                    // the timeout from scratch.
                                    livePlayer3.lastPlayTime = 0L;
                                    LivePlayer.onPlaybackStalled((LivePlayer) this.target, StutterType.NO_PICTURE);
                                    return;
                                }
                            }
                            LivePlayer livePlayer4 = (LivePlayer) this.target;
                            // Example with buffer_mode fast and loadingNewSource true: buffering
                            // that began at 100,000 ms raises a TRANSIENT "stalled" error on the
                            // first tick after 106,000 ms. With loadingNewSource false, the limit
                            // is 12 s and the kind is SERVER.
                            if (elapsedRealtime - livePlayer4.lastPlayTime > timeoutMs) {
                                livePlayer4.lastPlayTime = 0L;
                                boolean loadingNew = livePlayer4.loadingNewSource;
                                ErrorKind errorKind = loadingNew ? ErrorKind.TRANSIENT : ErrorKind.SERVER;
                                livePlayer4.onError(errorKind, loadingNew ? "stalled" : "no video after 12s");
                            }
                        } else if (playbackState == 3) {
                            LivePlayer livePlayer5 = (LivePlayer) this.target;
                            // Ready ends any buffering spell, so the buffering timeout starts
                            // fresh next time.
                            livePlayer5.lastPlayTime = 0L;
                            if (livePlayer5.stalledSince == 0) {
                                livePlayer5.stalledSince = elapsedRealtime;
                            }
                            // Once the player has stayed in ready for more than 20 s since
                            // stalledSince, the error window count is cleared. This happens again
                            // on every tick while ready holds.
                            if (elapsedRealtime - ((LivePlayer) this.target).stalledSince > 20000) {
                                ((LivePlayer) this.target).errorWindow.count = 0;
                            }
                            // Frame sampling needs active playback, a visible surface and the
                            // clock at or past lastEventTime. If any of these fails, bufferStats
                            // is reset so sampling starts over later.
                            if (exoPlayer.isPlaying() && ((LivePlayer) this.target).surface.isShown() && elapsedRealtime >= ((LivePlayer) this.target).lastEventTime) {
                                StallTracker stallTracker = ((LivePlayer) this.target).bufferStats;
                                long position = exoPlayer.getCurrentPosition();
                                // The value of sessionSeq is used as the frame count, which the
                                // tracker compares from tick to tick.
                                long frameCount = ((LivePlayer) this.target).sessionSeq.get();
                                LivePlayer livePlayer6 = (LivePlayer) this.target;
                                ExoPlayer exoPlayer2 = livePlayer6.player;
                                long droppedFrames;
                                // The dropped count is the sum of three decoder counters. Without
                                // a player or its counters, it falls back to stallCount.
                                if (exoPlayer2 != null) {
                                    DecoderCounters counters = exoPlayer2.getVideoDecoderCounters();
                                    if (counters != null) {
                                        // Waits for pending counter updates before reading them.
                                        synchronized (counters) {
                                        }
                                        droppedFrames = counters.droppedBufferCount + counters.skippedOutputBufferCount + counters.droppedInputBufferCount;
                                    } else {
                                        droppedFrames = livePlayer6.stallCount;
                                    }
                                } else {
                                    droppedFrames = livePlayer6.stallCount;
                                }
                                LivePlayer livePlayer7 = (LivePlayer) this.target;
                                boolean loadingNew = livePlayer7.loadingNewSource;
                                ExoPlayer exoPlayer3 = livePlayer7.player;
                                // hasVideo becomes true as soon as any current track group has
                                // type 2 (video). Without a video group, the tracker gives no
                                // stutter verdict this tick.
                                boolean hasVideo = false;
                                if (exoPlayer3 != null) {
                                    Tracks tracks = exoPlayer3.getCurrentTracks();
                                    if (tracks != null) {
                                        ImmutableList groups = tracks.getGroups();
                                        if (groups != null && !groups.isEmpty()) {
                                            Iterator it = groups.iterator();
                                            while (true) {
                                                if (it.hasNext()) {
                                                    if (((Tracks.Group) it.next()).getType() == 2) {
                                                        hasVideo = true;
                                                        break;
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // sensitive comes from the current playMode and loosens the
                                // six-tick window test below.
                                boolean sensitive = ((LivePlayer) this.target).playMode.sensitive;
                                StutterType stutterType = null;
                                // StallTracker keeps the previous sample: startMs holds the last
                                // frame count, endMs the last dropped count and lastMs the last
                                // position. Deltas are used only when startMs is 0 or more.
                                ArrayDeque history = stallTracker.events;
                                long lastFrames = stallTracker.startMs;
                                boolean hasPrevious = lastFrames >= 0;
                                // advanced means the position moved by at least 300 ms since the
                                // last tick. Example: 10,000 then 10,900 ms counts; 10,000 then
                                // 10,200 ms does not.
                                boolean advanced = hasPrevious && position - stallTracker.lastMs >= 300;
                                long frameDelta = hasPrevious ? frameCount - lastFrames : 0L;
                                long dropDelta = 0L;
                                if (hasPrevious) {
                                    // A dropped count lower than last time gives a delta of 0
                                    // rather than a negative one.
                                    dropDelta = droppedFrames - stallTracker.endMs;
                                    if (dropDelta < 0) {
                                        dropDelta = 0;
                                    }
                                }
                                // The new sample is stored before any verdict, so each tick is
                                // compared with the tick just before it, even after a stutter is
                                // raised.
                                stallTracker.lastMs = position;
                                stallTracker.startMs = frameCount;
                                stallTracker.endMs = droppedFrames;
                                if (hasPrevious && hasVideo) {
                                    // With loadingNewSource false, streakCount counts consecutive
                                    // ticks whose position advanced, and any tick that did not
                                    // advance clears it. The sixth advancing tick in a row gives
                                    // NO_PICTURE.
                                    if (!loadingNew) {
                                        stallTracker.streakCount = advanced ? stallTracker.streakCount + 1 : 0;
                                        if (stallTracker.streakCount >= 6) {
                                            stutterType = StutterType.NO_PICTURE;
                                        }
                                    } else {
                                        // With loadingNewSource true, any new rendered frame
                                        // (frameDelta > 0) clears the stall tally. A tick that
                                        // advanced with no new frame adds one stall and that
                                        // tick's dropped frames.
                                        stallTracker.streakCount = 0;
                                        if (frameDelta > 0) {
                                            stallTracker.stallCount = 0;
                                            stallTracker.stallTotalMs = 0L;
                                        } else if (advanced) {
                                            stallTracker.stallCount++;
                                            stallTracker.stallTotalMs += dropDelta;
                                        }
                                        // Three such stalls decide the verdict: 5 or more drops
                                        // across them mean LATE_FRAMES, fewer mean
                                        // FROZEN_WITH_SOUND. Example: drops of 2, 2 and 1 sum to 5
                                        // and give LATE_FRAMES; 1, 1 and 0 give FROZEN_WITH_SOUND.
                                        // The tally is cleared either way.
                                        if (stallTracker.stallCount >= 3) {
                                            boolean late = stallTracker.stallTotalMs >= 5;
                                            stallTracker.stallCount = 0;
                                            stallTracker.stallTotalMs = 0L;
                                            if (late) {
                                                stutterType = StutterType.LATE_FRAMES;
                                            } else {
                                                stutterType = StutterType.FROZEN_WITH_SOUND;
                                            }
                                        } else {
                                            // Otherwise keeps a sliding window of {frameDelta,
                                            // dropDelta} pairs. The oldest pair is dropped once
                                            // history.size() passes 6, and the sums are judged only
                                            // when it is exactly 6.
                                            history.addLast(new long[]{frameDelta, dropDelta});
                                            if (history.size() > 6) {
                                                history.removeFirst();
                                            }
                                            if (history.size() == 6) {
                                                Iterator it2 = history.iterator();
                                                long frameSum = 0;
                                                while (true) {
                                                    if (!it2.hasNext()) {
                                                        break;
                                                    }
                                                    frameSum += ((long[]) it2.next())[0];
                                                }
                                                Iterator it3 = history.iterator();
                                                long dropSum = 0;
                                                while (true) {
                                                    if (!it3.hasNext()) {
                                                        break;
                                                    }
                                                    dropSum += ((long[]) it3.next())[1];
                                                }
                                                // Across the six ticks, fewer than 24 frames
                                                // together with at least 30 drops, and drops above
                                                // twice the frames, mean LATE_FRAMES. Example: 20
                                                // frames and 45 drops (45 > 40). In sensitive mode
                                                // any window under 48 frames also counts, such as 40
                                                // frames. Clearing history means the next verdict
                                                // waits for six fresh ticks.
                                                if (frameSum < 24 && dropSum >= 30 && dropSum > frameSum * 2) {
                                                    history.clear();
                                                    stutterType = StutterType.LATE_FRAMES;
                                                } else if (sensitive && frameSum < 48) {
                                                    history.clear();
                                                    stutterType = StutterType.LATE_FRAMES;
                                                }
                                            }
                                        }
                                    }
                                }
                                // A verdict is passed on unless freezeGaveUp is set. The return
                                // skips the preference, database and frozen-position checks for
                                // this tick.
                                if (stutterType != null && !((LivePlayer) this.target).freezeGaveUp) {
                                    LivePlayer.onPlaybackStalled((LivePlayer) this.target, stutterType);
                                    return;
                                }
                            } else {
                                ((LivePlayer) this.target).bufferStats.reset();
                            }
                            LivePlayer livePlayer8 = (LivePlayer) this.target;
                            // firstFrameShown limits this step to one run until the flag is
                            // cleared. It records the current variant as preferred once
                            // loadingNewSource play has lasted over 20 s. The flag is set before
                            // the null checks, so a missing account, channel, selector or
                            // selection skips the record and it is not tried again.
                            if (livePlayer8.loadingNewSource && !livePlayer8.firstFrameShown && !livePlayer8.freezeGaveUp) {
                                long playedMs = livePlayer8.playedMs;
                                // Example: with playedMs at 50,000, this fires on the first tick
                                // after 70,000 ms. A playedMs of 0 never fires it.
                                if (playedMs > 0 && elapsedRealtime - playedMs > 20000) {
                                    HashMap hashMap = livePlayer8.formatByStream;
                                    livePlayer8.firstFrameShown = true;
                                    Account account = livePlayer8.currentAccount;
                                    if (account != null) {
                                        ChannelRecord channelRecord = livePlayer8.currentChannel;
                                        if (channelRecord != null) {
                                            VariantSelector variantSelector = livePlayer8.sourceList;
                                            if (variantSelector != null) {
                                                PlaybackAttempt currentSelection = variantSelector.currentSelection();
                                                if (currentSelection != null) {
                                                    ChannelItem channelItem = currentSelection.variant;
                                                    int stableMs = (int) livePlayer8.lastBytes;
                                                    SplitMode readMode = livePlayer8.playMode;
                                                    long channelId = channelItem.id;
                                                    // The codec comes from formatByStream for the
                                                    // variant id, or else from the saved StreamHealth in
                                                    // variantInfo. It can stay null, and traitsOf and
                                                    // scoredTags both receive it unchanged.
                                                    String codec = (String) hashMap.get(channelId);
                                                    if (codec == null) {
                                                        Map variantInfo = livePlayer8.variantInfo;
                                                        StreamHealth streamHealth = (StreamHealth) variantInfo.get(channelId);
                                                        codec = streamHealth == null ? null : streamHealth.codec;
                                                    }
                                                    List traits = Pool.traitsOf(channelItem, codec);
                                                    ArrayList scores = ViewUtils.scoredTags(channelItem, codec);
                                                    ArrayList arrayList = new ArrayList();
                                                    // Only tags scoring 1.0 or more are kept, and only
                                                    // their names go to PreferredLinkWriter. Example:
                                                    // scores (a, 1.0) and (b, 0.4) pass just [a].
                                                    for (Object score : scores) {
                                                        if (((Number) ((Pair) score).getSecond()).doubleValue() >= 1.0d) {
                                                            arrayList.add(score);
                                                        }
                                                    }
                                                    ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                                                    Iterator it4 = arrayList.iterator();
                                                    while (it4.hasNext()) {
                                                        arrayList2.add((String) ((Pair) it4.next()).getFirst());
                                                    }
                                                    CoroutineScope scope = livePlayer8.scope;
                                                    // The write runs on the IO dispatcher in the
                                                    // player's scope, so this tick does not wait for it
                                                    // to finish.
                                                    BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, new PreferredLinkWriter(account, currentSelection, stableMs, arrayList2, readMode, traits, variantSelector, channelRecord, null));
                                                    Log.i("LivePlayer", channelRecord.name + ": " + livePlayer8.describeVariant(channelItem) + " playing well (read: " + readMode + ") – preferred for this channel");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            LivePlayer livePlayer9 = (LivePlayer) this.target;
                            // After more than 10 s of loadingNewSource play since playedMs, a
                            // ChannelDbAction is launched, guarded by rebuffering. As above, the
                            // flag is set even when the account or channel is null.
                            if (livePlayer9.loadingNewSource && !livePlayer9.rebuffering) {
                                long playedMs2 = livePlayer9.playedMs;
                                if (playedMs2 > 0 && elapsedRealtime - playedMs2 > 10000) {
                                    livePlayer9.rebuffering = true;
                                    Account account2 = livePlayer9.currentAccount;
                                    ChannelRecord channelRecord2 = livePlayer9.currentChannel;
                                    if (account2 != null && channelRecord2 != null) {
                                        CoroutineScope scope2 = livePlayer9.scope;
                                        BuildersKt.launch(scope2, Dispatchers.getIO(), CoroutineStart.DEFAULT, new ChannelDbAction(account2, channelRecord2, null, 0));
                                    }
                                }
                            }
                            if (((LivePlayer) this.target).loadingNewSource) {
                                // Frozen-picture check, made while loadingNewSource is true and a
                                // video format is known. It runs in the ready state whether or not
                                // the player is playing.
                                if (exoPlayer.getVideoFormat() != null) {
                                    long currentPosition = exoPlayer.getCurrentPosition();
                                    LivePlayer livePlayer10 = (LivePlayer) this.target;
                                    // seekCount counts consecutive ticks with an unchanged
                                    // position. Example: reading 30,000 ms on seven ticks in a row
                                    // takes it from 0 to 6 and raises a TRANSIENT "picture froze"
                                    // error.
                                    if (currentPosition == livePlayer10.lastPositionMs) {
                                        livePlayer10.seekCount++;
                                    } else {
                                        livePlayer10.seekCount = 0;
                                    }
                                    livePlayer10.lastPositionMs = currentPosition;
                                    if (livePlayer10.seekCount >= 6) {
                                        // Clearing the count means a further error needs six more
                                        // unchanged ticks.
                                        livePlayer10.seekCount = 0;
                                        livePlayer10.onError(ErrorKind.TRANSIENT, "picture froze");
                                    }
                                }
                            }
                        }
                    } else {
                        LivePlayer livePlayer11 = (LivePlayer) this.target;
                        // Idle case: when loadingNewSource is false, more than 12 s have passed
                        // since startedAt and the UI still shows StartingState, the player reports
                        // a SERVER error.
                        if (!livePlayer11.loadingNewSource && elapsedRealtime - livePlayer11.startedAt > 12000 && (state instanceof StartingState)) {
                            livePlayer11.onError(ErrorKind.SERVER, "no response after 12s");
                        }
                    }
                }
                return;
            }
            default: {
                // Refreshes the stream info overlay once a second while it is shown.
                ChannelOverlay channelOverlay = (ChannelOverlay) this.target;
                // The refresh posts itself again only while infoVisible is true. Once it turns
                // false, the next run ends the loop without posting.
                if (channelOverlay.infoVisible) {
                    TextView view = channelOverlay.timeView;
                    MainActivity activity = channelOverlay.activity;
                    // A null stream info shows "No stream" in place of all the lines below.
                    StreamInfo info = activity.player.currentStreamInfo();
                    String text;
                    if (info == null) {
                        text = "No stream";
                    } else {
                        StringBuilder builder = new StringBuilder();
                        builder.append("Version  " + info.version + "  (" + info.versionCount + " available)");
                        builder.append('\n');
                        // serverIndex is shown counting from 1: index 0 of 3 prints (1/3).
                        builder.append("Server   " + info.server + "  (" + (info.serverIndex + 1) + "/" + info.serverCount + ")");
                        builder.append('\n');
                        builder.append("Video    " + info.video);
                        builder.append('\n');
                        builder.append("Audio    " + info.audio);
                        builder.append('\n');
                        // %,d groups digits using the default locale; for example, 12345 prints as
                        // 12,345 in English locales.
                        builder.append("Speed    " + String.format("%,d", info.speedKbps) + " kbps");
                        builder.append('\n');
                        // bufferMs is shown in seconds with one decimal: 1500 prints 1.5 s.
                        // startupMs below is formatted the same way.
                        builder.append("Buffer   " + String.format("%.1f", info.bufferMs / 1000.0f) + " s");
                        builder.append('\n');
                        builder.append("Dropped  " + info.droppedFrames + " frames");
                        builder.append('\n');
                        builder.append("Started  in " + String.format("%.1f", info.startupMs / 1000.0f) + " s");
                        builder.append('\n');
                        String decoder = info.decoder;
                        // An empty decoder name prints an en dash.
                        builder.append("Decoder  " + (decoder.length() == 0 ? "\u2013" : decoder));
                        builder.append('\n');
                        builder.append("Frames   ".concat(info.frames));
                        ExoPlayer exoPlayer = activity.player.player;
                        // Audio (track type 1) and subtitle (track type 3) lines are added only
                        // when a player exists, each on its own line after Frames.
                        for (String line : exoPlayer != null
                                ? ArraysKt.asList(new String[]{TrackLabels.describe(exoPlayer, 1, "Audio", "none"),
                                TrackLabels.describe(exoPlayer, 3, "Subtitles", "none in this stream")}) : CollectionsKt.<String>emptyList()) {
                            builder.append("\n");
                            builder.append(line);
                        }
                        text = builder.toString();
                    }
                    view.setText(text);
                    // The next refresh is posted 1 s after this one finishes.
                    channelOverlay.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
