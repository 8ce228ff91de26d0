/*
 * Collects values from a flow and routes them by mode. Mode 0 takes NetworkState updates for a
 * LivePlayer and decides whether to restart the current channel. Any other mode passes
 * LicenceState changes on to MainActivity.onLicenceChanged. For a reconnect, the player must be
 * connected and must have a current source selection and channel. It then publishes a
 * ReconnectingState, clears retry bookkeeping and schedules the restart 400 ms later.
 */
package app.player2;

import android.util.Log;

import app.catalog.ChannelRecord;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.net.NetworkState;
import app.net.connection.TaskRunnable;
import app.sync.LicenceState;
import app.xtream.XtreamClient;
import com.jaltavio.app.ui.MainActivity;

import java.util.Arrays;

public final class NetworkChangeHandler implements FlowCollector {
    /**
     * Decides both how value is cast and what owner must be: a LivePlayer for 0, a MainActivity
     * otherwise. A wrong pairing fails with a ClassCastException.
     */
    public final int mode;
    public final Object owner;

    public NetworkChangeHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object value, Continuation scopeContext) {
        VariantSelector attemptList;
        PlaybackAttempt selection;
        ChannelRecord channelRecord;
        int mode = this.mode;
        Object owner = this.owner;
        switch (mode) {
            case 0:
                NetworkState networkState = (NetworkState) value;
                LivePlayer livePlayer = (LivePlayer) owner;
                final int generation = networkState.generation;
                int lastSeq = livePlayer.lastSeq;
                MutableStateFlow stateFlow = livePlayer.uiEvents;
                // a new generation after a known one means the network itself changed
                final boolean changed = lastSeq != -1 && generation != lastSeq;
                // Stored on every emission, even when nothing else happens. Example: lastSeq -1
                // and generation 5 gives changed false and stores 5. A later generation 6 gives
                // changed true.
                livePlayer.lastSeq = generation;
                // Without a connection, a selected attempt or a current channel there is nothing
                // to restart, so the emission only records the generation.
                if (networkState.connected && (attemptList = livePlayer.sourceList) != null && (selection = attemptList.currentSelection()) != null && (channelRecord = livePlayer.currentChannel) != null) {
                    PlayerState otherwise = (PlayerState) stateFlow.getValue();
                    // A reconnect happens after an outage, after a generation change, or while
                    // already reconnecting. An unchanged network that is up and playing is left
                    // alone.
                    if (livePlayer.networkDown || changed || (otherwise instanceof ReconnectingState)) {
                        livePlayer.networkDown = false;
                        // Drops any callbacks posted with handlerToken, so earlier retries do not
                        // race the new attempt.
                        livePlayer.handler.removeCallbacksAndMessages(LivePlayer.handlerToken);
                        Log.i("LivePlayer", "network back/changed (gen " + generation + "): signing in and reconnecting");
                        stateFlow.setValue(new ReconnectingState(channelRecord, changed ? "Network changed – reconnecting…" : "Reconnecting…"));
                        livePlayer.errorWindow.reset();
                        XtreamClient xtreamClient = livePlayer.playlistSource;
                        if (xtreamClient != null) {
                            long[] lastLoaded = xtreamClient.lastLoaded;
                            // Every lastLoaded timestamp of the playlist client is zeroed,
                            // covering the whole array.
                            Arrays.fill(lastLoaded, 0, lastLoaded.length, 0L);
                        }
                        // The restart runs after 400 ms and is tagged with the player's current
                        // requestGeneration.
                        livePlayer.scheduleAt(400L, livePlayer.requestGeneration, new TaskRunnable(livePlayer, selection, channelRecord, 2));
                    }
                }
                return Unit.INSTANCE;
            default:
                LicenceState licenceState = (LicenceState) value;
                ((MainActivity) owner).onLicenceChanged();
                return Unit.INSTANCE;
        }
    }
}
