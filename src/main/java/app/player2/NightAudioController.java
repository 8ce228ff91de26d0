/*
 * Manages one DynamicsProcessing audio effect, built from a fixed preset chain: a four-band
 * pre-EQ, a single-band multiband compressor and a limiter, all applied to every channel. apply
 * creates the effect only when enabled is set and strength is positive, and it keeps an existing
 * instance. release tears it down. setStrength rebuilds the effect when the value changes, or when
 * it is enabled but no effect exists yet.
 */
package app.player2;

import android.media.audiofx.DynamicsProcessing;
import android.util.Log;
import app.sync.DynamicsPresets;

public final class NightAudioController {
    public DynamicsProcessing processing;
    public int strength;
    public boolean enabled;

    /**
     * strength goes straight to DynamicsPresets.newProcessing together with the finished config.
     * The effect is enabled before it is returned.
     */
    public static DynamicsProcessing createProcessing(int strength) {
        DynamicsPresets.doNothing();
        DynamicsProcessing.Config config = DynamicsPresets.newConfigBuilder().build();
        DynamicsProcessing.Eq eq = DynamicsPresets.newEq();
        DynamicsPresets.applyFirstBand(eq, DynamicsPresets.bassBand());
        DynamicsPresets.applySecondBand(eq, DynamicsPresets.midBand());
        DynamicsPresets.applyPresenceBand(eq, DynamicsPresets.presenceBand());
        DynamicsPresets.applyAirBand(eq, DynamicsPresets.airBand());
        config.setPreEqAllChannelsTo(eq);
        DynamicsProcessing.Mbc mbc = DynamicsPresets.newMbc();
        DynamicsPresets.doNothingElse();
        DynamicsPresets.applyMbcBand(mbc, DynamicsPresets.newMbcBand());
        config.setMbcAllChannelsTo(mbc);
        config.setLimiterAllChannelsTo(DynamicsPresets.newLimiter());
        DynamicsProcessing processing = DynamicsPresets.newProcessing(strength, config);
        DynamicsPresets.enableProcessing(processing);
        return processing;
    }

    public final void apply() {
        // A strength of zero or below counts as off, just like enabled being false, and releases
        // any running effect.
        if (!this.enabled || this.strength <= 0) {
            release();
            return;
        } else if (this.processing != null) {
            return;
        }
        DynamicsProcessing created = null;
        try {
            created = createProcessing(this.strength);
        } catch (Throwable error) {
            Log.w("NightAudio", "couldn't start night mode: " + error.getMessage());
        }
        this.processing = created;
    }

    public final void release() {
        try {
            DynamicsProcessing dynamicsProcessing = this.processing;
            if (dynamicsProcessing != null) {
                dynamicsProcessing.release();
            }
        } catch (Throwable ignored) {
        }
        // Cleared even if release() threw, so apply() is never blocked by a dead instance.
        this.processing = null;
    }

    public final void setStrength(int strength) {
        // Example: with strength 3 and a running effect, setStrength(3) does nothing. With
        // strength 3, enabled set and processing null, setStrength(3) retries creation.
        if (strength != this.strength || (this.processing == null && this.enabled)) {
            release();
            this.strength = strength;
            apply();
        }
    }
}
