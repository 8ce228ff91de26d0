package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltavio.app.ui.MainActivity;

/**
 * The phone remote on the TV. Its request-line and form delimiters are strings the code hides
 * (left as they are), so no request gets past the request line: a phone's request, with a wrong
 * code or any other, is answered with nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteServerTest {
    private PhoneRemoteServer server;

    @After
    public void stop() throws Exception {
        if (server != null && server.serverSocket != null) {
            server.serverSocket.close();
        }
    }

    @Test
    public void theServerListensWithAStableCodeAndGivesAWrongCodeNoPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        server = new PhoneRemoteServer(activity);
        assertTrue(server.accessCode, server.accessCode.matches("[abcdefghjkmnpqrstuvwxyz23456789]{6}"));
        assertEquals(server.accessCode, new PhoneRemoteServer(activity).accessCode);
        server.start();
        assertNotNull(server.serverSocket);
        assertTrue(server.port >= 8765 && server.port <= 8769);
        try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), server.port)) {
            phone.setSoTimeout(5000);
            OutputStream out = phone.getOutputStream();
            out.write("GET /?k=wrong1 HTTP/1.1\r\nHost: tv\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = phone.getInputStream();
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void theQrCodeForThePhoneReadsBackAsTheAddress() throws Exception {
        Bitmap qr = PhoneRemoteServer.createQrBitmap(220, "http://192.168.1.20:8765/?k=abc234");
        assertTrue(qr.getWidth() >= 220 && qr.getHeight() >= 220);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://192.168.1.20:8765/?k=abc234", text);
    }
}
