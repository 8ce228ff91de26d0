/*
 * One Function0 class that runs one of five deferred actions chosen by kind, using three captured
 * objects whose types depend on kind. Kind 0 cleans a TLS peer certificate chain for the address
 * host and returns the cleaned list; the others drive playback, retrying a live channel,
 * reauthenticating, resuming a VOD item or starting an episode, and return Unit. Objects of the
 * wrong types for a kind fail with ClassCastException when invoked.
 */
package app.net.connection;

import app.catalog.ChannelRecord;
import app.guide.DetailPanel;
import app.player2.LivePlayer;
import app.player2.PlaybackAttempt;
import app.player2.StartingState;
import app.player2.VariantSelector;
import app.storage.PlaybackProgress;
import app.vod.Episode;
import app.vod.VodItem;
import com.jaltavio.app.ui.MainActivity;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Address;
import okhttp3.CertificatePinner;
import okhttp3.Handshake;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class TaskRunnable implements Function0 {
    public final int kind;
    /**
     * Argument order per kind: 0 pinner, handshake, address; 1 selector, player, channel; 2
     * player, attempt, channel; 3 panel, item, progress; any other kind activity, item, episode.
     */
    public final Object first, second, third;

    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                try {
                CertificatePinner certificatePinner = (CertificatePinner) first;
                Handshake handshake = (Handshake) second;
                Address address = (Address) third;
                CertificateChainCleaner chainCleaner = certificatePinner.getCertificateChainCleaner$okhttp();
                // Intrinsics.checkNotNull fails when the pinner has no chain cleaner, so this kind
                // needs one configured.
                Intrinsics.checkNotNull(chainCleaner);
                List list = handshake.peerCertificates();
                return chainCleaner.clean(list, address.url().host());
                } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
                    // The cleaner rejects a chain it cannot verify; Function0 cannot throw it as is.
                    throw new IllegalStateException(e);
                }
            case 1:
                VariantSelector variantSelector = (VariantSelector) first;
                LivePlayer livePlayer = (LivePlayer) second;
                ChannelRecord channelRecord = (ChannelRecord) third;
                // Resets the selector and the player's variant index, reconnect count and message
                // log first, so the retry starts from variant 0 with a fresh count.
                variantSelector.reset();
                livePlayer.variantIndex = 0;
                livePlayer.reconnectCount = 0;
                livePlayer.messageLog.clear();
                PlaybackAttempt currentSelection = variantSelector.currentSelection();
                // Without a current selection nothing is posted or started, and the reset state
                // stays.
                if (currentSelection != null) {
                    livePlayer.uiEvents.setValue(new StartingState(channelRecord, "Retrying…"));
                    livePlayer.startPlayback(currentSelection);
                }
                return unit;
            case 2:
                LivePlayer livePlayer2 = (LivePlayer) first;
                PlaybackAttempt playbackAttempt = (PlaybackAttempt) second;
                ChannelRecord channelRecord2 = (ChannelRecord) third;
                Object companion = LivePlayer.Companion;
                livePlayer2.reauthenticate(playbackAttempt, channelRecord2, true);
                return unit;
            case 3:
                DetailPanel detailPanel = (DetailPanel) first;
                VodItem vodItem = (VodItem) second;
                PlaybackProgress playbackProgress = (PlaybackProgress) third;
                // Resumes at the position saved in progress; the default kind below starts at 0.
                detailPanel.activity.playVod(vodItem, detailPanel.movie, playbackProgress.position);
                return unit;
            default:
                MainActivity mainActivity = (MainActivity) first;
                VodItem vodItem2 = (VodItem) second;
                Episode episode = (Episode) third;
                Set set = MainActivity.sharedKeys;
                mainActivity.playEpisode(vodItem2, episode, 0L);
                return unit;
        }
    }
}
