package app.sync;

import android.media.audiofx.DynamicsProcessing;

/**
 * Static builders for the DynamicsProcessing chain: config, EQ and MBC bands, limiter.
 */
public abstract class DynamicsPresets {
    /* Configurazione base:
     *  - variant         = 0     -> VARIANT_FAVOR_FREQUENCY_RESOLUTION
     *  - channels        = 2     -> stereo
     *  - preEq           = true  -> 4 bande
     *  - mbc             = true  -> 1 banda
     *  - postEq          = false -> nessuna banda
     *  - limiter         = true
     */
    public static DynamicsProcessing.Config.Builder newConfigBuilder() {
        // Band counts fix the valid indexes: the pre-EQ has 4 bands, so only indexes 0 to 3 may be
        // set, and the MBC has 1, so only index 0. Post-EQ is off and has no bands.
        return new DynamicsProcessing.Config.Builder(
                /* variant */ 0,
                /* channels */ 2,
                /* preEq */    true,
                /* preEqBandCount */ 4,
                /* mbc */      true,
                /* mbcBandCount */ 1,
                /* postEq */   false,
                /* postEqBandCount */ 0,
                /* limiter */  true
        );
    }

    // Banda bassa: 120 Hz, -5 dB.
    public static DynamicsProcessing.EqBand bassBand() {
        return new DynamicsProcessing.EqBand(
                /* enabled    */ true,
                /* cutoffHz   */ 120f,
                /* gainDb     */ -5f
        );
    }

    // Imposta la banda 0 dell'EQ.
    public static void applyFirstBand(DynamicsProcessing.Eq eq,
                                      DynamicsProcessing.EqBand band) {
        eq.setBand(0, band);
    }

    // Banda media: 1 kHz, 0 dB.
    public static DynamicsProcessing.EqBand midBand() {
        return new DynamicsProcessing.EqBand(
                /* enabled    */ true,
                /* cutoffHz   */ 1000f,
                /* gainDb     */ 0f
        );
    }

    // Imposta la banda 1 dell'EQ.
    public static void applySecondBand(DynamicsProcessing.Eq eq,
                                       DynamicsProcessing.EqBand band) {
        eq.setBand(1, band);
    }

    // Banda MBC unica fino a 20 kHz:
    //  - attack 4 ms, release 250 ms
    //  - ratio 4:1, threshold -32 dB, knee 8 dB
    //  - noise gate -90 dB, expander 1:1
    //  - preGain 0 dB, postGain 10 dB
    public static DynamicsProcessing.MbcBand newMbcBand() {
        // Worked example above the threshold: an input at -12 dB is 20 dB over -32. At 4:1 that
        // leaves 5 dB over, giving -27 dB, and postGain then lifts it to -17 dB.
        return new DynamicsProcessing.MbcBand(
                /* inUse */ true,
                /* cutoffHz */ 20000f,
                /* attackTime ms */ 4f,
                /* releaseTime ms */ 250f,
                /* ratio */ 4f,
                /* thresholdDb */ -32f,
                /* kneeDb */ 8f,
                /* noiseGateDb */ -90f,
                /* expanderRatio */ 1.0f,
                /* preGain dB */ 0f,
                /* postGain dB */ 10.0f
        );
    }

    /* Imposta la banda 0 del MBC. */
    public static void applyMbcBand(DynamicsProcessing.Mbc mbc,
                                    DynamicsProcessing.MbcBand band) {
        mbc.setBand(0, band);
    }

    // Presenza: 4,5 kHz, +4 dB.
    public static DynamicsProcessing.EqBand presenceBand() {
        return new DynamicsProcessing.EqBand(
                /* enabled    */ true,
                /* cutoffHz   */ 4500f,
                /* gainDb     */ 4f
        );
    }

    /* Applica la presenza sulla banda 2 dell'EQ. */
    public static void applyPresenceBand(DynamicsProcessing.Eq eq,
                                         DynamicsProcessing.EqBand band) {
        eq.setBand(2, band);
    }

    // Aria: 20 kHz, +1 dB.
    public static DynamicsProcessing.EqBand airBand() {
        return new DynamicsProcessing.EqBand(
                /* enabled    */ true,
                /* cutoffHz   */ 20000f,
                /* gainDb     */ 1f
        );
    }

    /* Applica l'aria sulla banda 3 dell'EQ. */
    public static void applyAirBand(DynamicsProcessing.Eq eq,
                                    DynamicsProcessing.EqBand band) {
        eq.setBand(3, band);
    }

    // Limiter:
    // - threshold -2 dB
    // - attack 1 ms
    // - release 60 ms
    // - ratio 10:1
    // - postGain 0 dB
    public static DynamicsProcessing.Limiter newLimiter() {
        // The limiter holds down what the MBC band's 10 dB postGain pushes past -2 dB. At 10:1, a
        // peak 10 dB over the threshold comes out 1 dB over.
        return new DynamicsProcessing.Limiter(
                /* inUse      */ true,
                /* enabled    */ true,
                /* linkGroup  */ 0,
                /* attackMs   */ 1f,
                /* releaseMs  */ 60f,
                /* ratio      */ 10f,
                /* dbThr      */ -2f,
                /* postGainDb */ 0f
        );
    }

    /* Crea il processore con priorità 0 sulla sessione audio indicata. */
    public static DynamicsProcessing newProcessing(final int audioSessionId, DynamicsProcessing.Config config) {
        return new DynamicsProcessing(0, audioSessionId, config);
    }

    public static void enableProcessing(final DynamicsProcessing processing) {
        // newProcessing does not call setEnabled; this method is the step that does.
        processing.setEnabled(true);
    }

    public static void doNothing() {
        // left blank
    }

    @SuppressWarnings("EmptyMethod")
    public static void doNothingElse() {
        // left blank
    }

    public static DynamicsProcessing.Eq newEq() {
        // Four bands, matching preEqBandCount in newConfigBuilder; applyFirstBand,
        // applySecondBand, applyPresenceBand and applyAirBand fill indexes 0 to 3.
        return new DynamicsProcessing.Eq(true, true, 4);
    }

    public static DynamicsProcessing.Mbc newMbc() {
        // One band, matching mbcBandCount; applyMbcBand fills index 0, the only one there is.
        return new DynamicsProcessing.Mbc(true, true, 1);
    }
}
