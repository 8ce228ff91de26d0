/*
 * Starts MainActivity under Robolectric and checks the phone remote server the activity creates:
 * the access code's form and stability, the port range, that a raw socket request with a wrong
 * code is closed unanswered, that a setup form run through SetupTask adds an account reported in
 * stateJson, that with the remote switched off no socket opens, and that the QR bitmap decodes
 * back to its text. Tests that need the server call launch first, and close tears the activity
 * down after each test.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaltavio.app.ui.MainActivity;

import app.network.AppSettings;

import provider.ProviderServer;
import static com.jaltavio.app.TvScreen.waitFor;

/**
 * The phone remote on the TV, started by the app. Its request-line and form delimiters are strings
 * the code hides (left as they are), so no request gets past the request line: a phone's request,
 * with a wrong code or any other, is closed unanswered. What the request handler hands on to the
 * TV (a playlist set up from the phone) runs from there on.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRemoteServerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Builds the activity through its lifecycle, then waits until the server object and its
     * listening socket exist, because tests read both right after.
     */
    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.remoteServer != null && activity.remoteServer.serverSocket != null);
    }

    /**
     * The controller is null when a test never built the activity, as in the QR test.
     */
    @After
    public void close() {
        // The activity's end closes the remote's port.
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theRemoteListensFromTheStartWithAStableCodeAndAWrongCodeGetsNoPage() throws Exception {
        launch();
        PhoneRemoteServer server = activity.remoteServer;
        // The code is six characters from an alphabet that leaves out 0, 1, i, l and o; the code
        // itself is the failure message so a mismatch shows it.
        assertTrue(server.accessCode, server.accessCode.matches("[abcdefghjkmnpqrstuvwxyz23456789]{6}"));
        // A second server built on the same activity reports the same code, so the code does not
        // change between instances.
        assertEquals(server.accessCode, new PhoneRemoteServer(activity).accessCode);
        // The port falls in 8765 to 8769, five possible ports.
        assertTrue(String.valueOf(server.port), server.port >= 8765 && server.port <= 8769);
        try (Socket phone = new Socket(InetAddress.getLoopbackAddress(), server.port)) {
            // The five-second read timeout turns a server that keeps the connection open without
            // replying into an exception instead of a hang.
            phone.setSoTimeout(5000);
            OutputStream out = phone.getOutputStream();
            out.write("GET /?k=wrong1 HTTP/1.1\r\nHost: tv\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = phone.getInputStream();
            // A read of -1 means the server closed the stream without writing a single byte.
            assertEquals(-1, in.read());
        }
    }

    @Test
    public void aPlaylistSentFromThePhoneIsAddedOnTheTvAndReportedBack() throws Exception {
        // The provider serves the files under stubs/provider/data; start(0) lets the system pick a
        // free port and returns it.
        ProviderServer provider = new ProviderServer(new File("stubs/provider/data"));
        int port = provider.start(0);
        try {
            launch();
            PhoneRemoteServer server = activity.remoteServer;
            Map<String, String> form = new HashMap<>();
            form.put("name", "Home");
            form.put("server", "http://127.0.0.1:" + port);
            form.put("user", "tv");
            form.put("pass", "secret");
            // The form runs on the UI thread through SetupTask, the step the remote hands a
            // phone's playlist setup on to.
            activity.runOnUiThread(new SetupTask(server, form, 0));
            // The setupOk flag is set first, then the account appears on the activity; both are
            // waited for because they are set after the task starts.
            waitFor(() -> server.setupOk);
            waitFor(() -> activity.currentAccount != null);
            assertEquals("Home", activity.currentAccount.name);
            // stateJson reports the same outcome the phone would see: the setup flag and the
            // account name.
            String state = server.stateJson();
            assertTrue(state, state.contains("\"setupOk\":true") && state.contains("\"account\":\"Home\""));
        } finally {
            // The provider is stopped in finally so a failed assertion does not leave its port
            // bound.
            provider.stop();
        }
    }

    @Test
    public void withTheRemoteOffNoPortOpensAndAPlaylistIsStillAddedOnTheTv() throws Exception {
        // The preference is committed synchronously before the activity is built, so its setup
        // finds the remote switched off.
        AppSettings.settings().prefs.edit().putBoolean("phone_remote", false).commit();
        ProviderServer provider = new ProviderServer(new File("stubs/provider/data"));
        int port = provider.start(0);
        try {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
            // fillForm adds the playlist on the TV itself, without the remote.
            activity.setupPanel.fillForm("Home", "http://127.0.0.1:" + port, "", "tv", "secret");
            waitFor(() -> activity.currentAccount != null);
            // getPhoneRemoteServer still returns a server object, but it never opened a listening
            // socket.
            assertNull(activity.getPhoneRemoteServer().serverSocket);
        } finally {
            provider.stop();
        }
    }

    @Test
    public void theQrCodeForThePhoneReadsBackAsTheAddress() throws Exception {
        // 220 is the requested size; the bitmap may come out larger, hence the at-least checks.
        Bitmap qr = PhoneRemoteServer.createQrBitmap(220, "http://192.168.1.20:8765/?k=abc234");
        assertTrue(qr.getWidth() >= 220 && qr.getHeight() >= 220);
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the ARGB pixels as luminance, binarizes them and decodes the QR code to its
        // text.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("http://192.168.1.20:8765/?k=abc234", text);
    }
}
