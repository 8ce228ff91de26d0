package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.Format;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

// Auto frame rate: the display switches to the video's rate, advertised or measured.
public class FrameRateDetectorTest {

    @Test
    public void measuresTheFrameIntervalsAndSnapsToABroadcastRate() {
        List<Object> rates = new ArrayList<>();
        FrameRateDetector detector = new FrameRateDetector(rate -> { rates.add(rate); return kotlin.Unit.INSTANCE; });
        Format unknownRate = new Format.Builder().build();
        long t = 0;
        // 25 fps with jitter and one dropped frame (an 80 ms gap, outside the kept range).
        for (int i = 0; i <= 41; i++) {
            t += (i == 10) ? 80_000 : (i % 2 == 0 ? 39_900 : 40_100);
            detector.onVideoFrameAboutToBeRendered(t, 0, unknownRate, null);
        }
        assertEquals(1, rates.size());
        assertEquals(25.0f, (Float) rates.get(0), 0.001f);
        // Once detected, later frames change nothing.
        detector.onVideoFrameAboutToBeRendered(t + 16_000, 0, unknownRate, null);
        assertEquals(1, rates.size());
    }

    @Test
    public void anAdvertisedRateWinsAtOnce() {
        List<Object> rates = new ArrayList<>();
        FrameRateDetector detector = new FrameRateDetector(rate -> { rates.add(rate); return kotlin.Unit.INSTANCE; });
        detector.onVideoFrameAboutToBeRendered(0, 0, new Format.Builder().setFrameRate(59.94f).build(), null);
        assertEquals(59.94f, (Float) rates.get(0), 0.001f);
        assertTrue(detector.detected);
    }
}
