package app.player2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import androidx.media3.datasource.DataSpec;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Pause live TV plays the buffer file while the recorder still appends to it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalFileDataSourceTest {

    @Test
    public void readsTheGrowingFileUntilRecordingStops() throws Exception {
        File file = Files.createTempFile("timeshift", ".ts").toFile();
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        AtomicBoolean recording = new AtomicBoolean(true);
        LocalFileDataSource source = new LocalFileDataSource(file, () -> recording.get());
        source.open(new DataSpec(Uri.fromFile(file), 1, -1));

        byte[] buf = new byte[8];
        assertEquals(3, source.read(buf, 0, 8));
        assertArrayEquals(new byte[] {2, 3, 4}, java.util.Arrays.copyOf(buf, 3));

        // At the end of what is written, the read waits for the recorder instead of ending.
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(150);
                try (FileOutputStream out = new FileOutputStream(file, true)) {
                    out.write(new byte[] {5, 6});
                }
                Thread.sleep(150);
                recording.set(false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        assertEquals(2, source.read(buf, 0, 8));
        assertEquals(5, buf[0]);
        // Once recording stopped, the end of the file is the end of the stream.
        assertEquals(-1, source.read(buf, 0, 8));
        writer.join();
        source.close();
    }
}
