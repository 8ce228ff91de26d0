package app.remote;

import app.stream.StreamTask;
import app.stream.Strings;
import app.stream.TaskRunnable;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;



import com.jaltavio.app.ui.MainActivity;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.io.CloseableKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.network.AppSettings;
import app.sync.BackupTransfer;
import app.catalog.Backup;
import app.xtream.Account;
import app.matroska.ViewUtils;
import app.player.KeyComparator;
import app.preview.GuidePreview;



public final class PhoneRemoteServer {

    public final MainActivity activity;
    public final String accessCode;
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public static final List ports = ArraysKt.asList(new Integer[]{8765, 8766, 8767, 8768, 8769});

    public ServerSocket serverSocket;
    public int port;

    public volatile String setupMessage = "";
    public volatile boolean setupOk;

    public PhoneRemoteServer(MainActivity activity) {
        this.activity = activity;
        SharedPreferences sp = activity.getSharedPreferences("remote", 0);
        String key = sp.getString("key", null);
        if (key == null) {
            // 6 chars from an alphabet without look-alike characters (no 0/o,
            // no 1/i/l), so the code is easy to type from the TV screen.
            String alphabet = "abcdefghjkmnpqrstuvwxyz23456789";
            Random random = new SecureRandom();
            IntRange range = new IntRange(1, 6);
            ArrayList chars = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator it = range.iterator();
            while (true) {
                IntIterator indexIterator = (IntIterator) it;
                if (!indexIterator.hasNext()) {
                    break;
                }
                indexIterator.nextInt();
                chars.add(Character.valueOf(alphabet.charAt(random.nextInt(alphabet.length()))));
            }
            key = CollectionsKt.joinToString(chars, "", "", "", -1, "...", null);
            sp.edit().putString("key", key).apply();
        }
        this.accessCode = key;
    }

    public static final String page = "";

    public static final Object keyCodes = MapsKt.mapOf(new Pair[]{new Pair("", 19), new Pair("down", 20), new Pair("left", 21), new Pair("right", 22), new Pair("", 23), new Pair("back", 4), new Pair("menu", 82), new Pair("playpause", 85), new Pair("ff", 90), new Pair("", 89)});

    public final void start() {
        if (this.serverSocket != null) {
            return;
        }
        Iterator it = ports.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            int candidate = ((Number) it.next()).intValue();
            try {
                ServerSocket candidateSocket = new ServerSocket();
                candidateSocket.setReuseAddress(true);
                candidateSocket.bind(new InetSocketAddress(candidate));
                this.serverSocket = candidateSocket;
                this.port = candidate;
                break;
            } catch (Exception e) {
                Log.w("PhoneRemote", "port " + candidate + " busy");
            }
        }
        final ServerSocket server = this.serverSocket;
        if (server == null) {
            return;
        }
        Thread thread = new Thread(new StreamTask(server, this, 10), "phone-remote");
        thread.setDaemon(true);
        thread.start();
        Log.i("PhoneRemote", "phone remote on port " + this.port);
    }

    /** Address of the remote on the local network, or null when the server is not running or no LAN address is found. */
    public final String getServerUrl() {
        if (this.serverSocket != null) {
            String hostAddress;
            try {
                Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                Intrinsics.checkNotNullExpressionValue(networkInterfaces, "getNetworkInterfaces(...)");
                ArrayList interfaces = Collections.list(networkInterfaces);
                Intrinsics.checkNotNullExpressionValue(interfaces, "list(...)");
                ArrayList candidates = new ArrayList<>();
                for (Object element : interfaces) {
                    NetworkInterface networkInterface = (NetworkInterface) element;
                    if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                        String name = networkInterface.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        if (!StringsKt.startsWith(name, "", false)) {
                            String name2 = networkInterface.getName();
                            Intrinsics.checkNotNullExpressionValue(name2, "getName(...)");
                            if (!StringsKt.startsWith(name2, "ppp", false) && !networkInterface.isVirtual()) {
                                candidates.add(element);
                            }
                        }
                    }
                }
                Iterable sortedInterfaces = (Iterable) CollectionsKt.sortedWith(candidates, new KeyComparator(2));
                ArrayList allAddresses = new ArrayList<>();
                for (NetworkInterface networkInterface : (Iterable<NetworkInterface>) sortedInterfaces) {
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    Intrinsics.checkNotNullExpressionValue(inetAddresses, "getInetAddresses(...)");
                    ArrayList addresses = Collections.list(inetAddresses);
                    Intrinsics.checkNotNullExpressionValue(addresses, "list(...)");
                    CollectionsKt.addAll(allAddresses, addresses);
                }
                InetAddress lanAddress = null;
                for (Object element : allAddresses) {
                    InetAddress address = (InetAddress) element;
                    if ((address instanceof Inet4Address) && address.isSiteLocalAddress()) {
                        lanAddress = address;
                        break;
                    }
                }
                if (lanAddress != null) {
                    hostAddress = lanAddress.getHostAddress();
                } else {
                    hostAddress = null;
                }
            } catch (Exception e) {
                hostAddress = null;
            }
            if (hostAddress != null) {
                return "http://" + hostAddress + ":" + this.port + "" + this.accessCode;
            }
        }
        return null;
    }

    /** Serves one HTTP request from the phone and closes the socket. */
    public final void handleClient(Socket socket) {
        try {
            try {
                socket.setSoTimeout(8000);
                BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                String requestLine = readLine(in);
                if (requestLine != null) {
                    List parts = StringsKt.split(requestLine, new char[]{}, false, 0);
                    if (parts.size() >= 2) {
                        String method = (String) parts.get(0);
                        String path = (String) parts.get(1);
                        ArrayList headers = new ArrayList<>();
                        int contentLength = 0;
                        while (true) {
                            String header = readLine(in);
                            if (header != null && header.length() != 0) {
                                int colon = StringsKt.indexOf(header, ':', 0, false);
                                if (colon > 0) {
                                    String headerName = header.substring(0, colon);
                                    Intrinsics.checkNotNullExpressionValue(headerName, "substring(...)");
                                    String trimmedName = StringsKt.trim((CharSequence) headerName).toString();
                                    String headerValue = header.substring(colon + 1);
                                    Intrinsics.checkNotNullExpressionValue(headerValue, "substring(...)");
                                    headers.add(TuplesKt.to(trimmedName, StringsKt.trim((CharSequence) headerValue).toString()));
                                }
                                if (colon > 0) {
                                    String strSubstring = header.substring(0, colon);
                                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                                    if (StringsKt.equals(strSubstring, "content-length", true)) {
                                        String strSubstring2 = header.substring(colon + 1);
                                        Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
                                        Integer parsedLength = StringsKt.toIntOrNull(StringsKt.trim((CharSequence) strSubstring2).toString());
                                        contentLength = parsedLength != null ? parsedLength.intValue() : 0;
                                    }
                                }
                                continue;
                            }
                            String targetPath = StringsKt.substringBefore(path, '?', path);
                            Map query = parseQuery(StringsKt.substringAfter(path, '?', ""));
                            if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/m3u-file")) {
                                OutputStream outputStream = socket.getOutputStream();
                                String key = (String) query.get("");
                                String providedKey;
                                if (key != null) {
                                    providedKey = key.toLowerCase(Locale.ROOT);
                                    Intrinsics.checkNotNullExpressionValue(providedKey, "toLowerCase(...)");
                                } else {
                                    providedKey = null;
                                }
                                if (!Intrinsics.areEqual(providedKey, this.accessCode)) {
                                    Intrinsics.checkNotNull(outputStream);
                                    sendResponse(this, outputStream, 403, "text/html", "<html><head><meta name='viewport' content='width=device-width,initial-scale=1'></head><body style='font-family:sans-serif;background:#0e1116;color:#e8ecf1;padding:24px;max-width:520px'><h2>Enter the code from your TV</h2><p>It's the 6-character code shown under the QR code (Settings › Account &amp; updates › Playlists › Add another playlist), or next to Phone remote in Settings › Phone &amp; network.</p><form onsubmit=\"var c=document.getElementById('c').value.trim().toLowerCase();if(c){location.href='/?k='+encodeURIComponent(c);}return false;\"><input id='c' autocapitalize='characters' autocomplete='off' maxlength='12' placeholder='e.g. K7Q2MD' style='font-size:24px;letter-spacing:4px;padding:12px;border-radius:10px;border:1px solid #2a3140;background:#161b24;color:#e8ecf1;width:12ch'> <button style='font-size:18px;padding:12px 18px;border-radius:10px;border:0;background:#3d7bfd;color:#fff'>Open</button></form><p style='color:#8b93a1'>Or scan the QR code on the TV with your phone's camera.</p></body></html>");
                                } else if (1 <= contentLength && contentLength < 83886081) {
                                    File dir = new File(this.activity.getFilesDir(), "playlists");
                                    dir.mkdirs();
                                    File dest = new File(dir, "playlist-" + System.currentTimeMillis() + "");
                                    socket.setSoTimeout(30000);
                                    FileOutputStream fileOutputStream = new FileOutputStream(dest);
                                    int remaining = contentLength;
                                    try {
                                        byte[] buf = new byte[65536];
                                        while (remaining > 0) {
                                            int read = in.read(buf, 0, Math.min(65536, remaining));
                                            if (read < 0) {
                                                break;
                                            }
                                            fileOutputStream.write(buf, 0, read);
                                            remaining -= read;
                                        }
                                    } catch (Throwable th) {
                                        CloseableKt.closeFinally(fileOutputStream, th);
                                        throw th;
                                    }
                                    CloseableKt.closeFinally(fileOutputStream, null);
                                    Log.i("PhoneRemote", "playlist file received: " + dest.length() + " bytes");
                                    this.setupMessage = "Opening the playlist on the TV…";
                                    this.setupOk = false;
                                    String str = (String) query.get("name");
                                    if (str == null) {
                                        str = "";
                                    }
                                    String str2 = (String) query.get("guide");
                                    if (str2 == null) {
                                        str2 = "";
                                    }
                                    this.activity.runOnUiThread(new GuidePreview(this, str, dest, str2, 2));
                                    Intrinsics.checkNotNull(outputStream);
                                    sendResponse(this, outputStream, 200, "application/json", "{\"ok\":true}");
                                } else {
                                    Intrinsics.checkNotNull(outputStream);
                                    sendResponse(this, outputStream, 200, "application/json", "{\"ok\":false,\"message\":\"That file is empty or too big.\"}");
                                }
                            } else {
                                byte[] bodyBytes = null;
                                int maxBytes = StringsKt.startsWith(path, "/api/restore", false) ? 4000000 : 16384;
                                if (1 <= contentLength && contentLength <= maxBytes) {
                                    bodyBytes = readBytes(in, contentLength);
                                }
                                byte[] raw = bodyBytes;
                                Map form = parseQuery(raw != null ? new String(raw, Charsets.UTF_8) : "");
                                OutputStream body = socket.getOutputStream();
                                Map params = query;
                                if (ViewUtils.handlesPath(targetPath)) {
                                    Account activeAccount = this.activity.currentAccount;
                                    if (activeAccount == null || ((Collection) activeAccount.servers).isEmpty()) {
                                        Intrinsics.checkNotNull(body);
                                        ViewUtils.serveWithoutAccount(method, targetPath, params, headers, body, this.activity);
                                    } else {
                                        Intrinsics.checkNotNull(body);
                                        ViewUtils.serveForAccount(path, targetPath, headers, body, this.activity, activeAccount);
                                    }
                                } else {
                                    String providedKey = (String) params.get("");
                                    if (providedKey == null) {
                                        providedKey = (String) form.get("");
                                    }
                                    String k = providedKey;
                                    String normalizedKey = null;
                                    String provided = k != null ? StringsKt.trim((CharSequence) k).toString() : null;
                                    if (provided != null) {
                                        String lowerCase = provided.toLowerCase(Locale.ROOT);
                                        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                        normalizedKey = lowerCase;
                                    }
                                    if (!Intrinsics.areEqual(normalizedKey, this.accessCode)) {
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 403, "text/html", "<html><head><meta name='viewport' content='width=device-width,initial-scale=1'></head><body style='font-family:sans-serif;background:#0e1116;color:#e8ecf1;padding:24px;max-width:520px'><h2>Enter the code from your TV</h2><p>It's the 6-character code shown under the QR code (Settings › Account &amp; updates › Playlists › Add another playlist), or next to Phone remote in Settings › Phone &amp; network.</p><form onsubmit=\"var c=document.getElementById('c').value.trim().toLowerCase();if(c){location.href='/?k='+encodeURIComponent(c);}return false;\"><input id='c' autocapitalize='characters' autocomplete='off' maxlength='12' placeholder='e.g. K7Q2MD' style='font-size:24px;letter-spacing:4px;padding:12px;border-radius:10px;border:1px solid #2a3140;background:#161b24;color:#e8ecf1;width:12ch'> <button style='font-size:18px;padding:12px 18px;border-radius:10px;border:0;background:#3d7bfd;color:#fff'>Open</button></form><p style='color:#8b93a1'>Or scan the QR code on the TV with your phone's camera.</p></body></html>");
                                    } else if (Intrinsics.areEqual(method, "GET") && Intrinsics.areEqual(targetPath, "/")) {
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "text/html; charset=utf-8", StringsKt.replace(PhoneRemoteServer.page, "@@KEY@@", this.accessCode, false));
                                    } else if (Intrinsics.areEqual(method, "GET") && Intrinsics.areEqual(targetPath, "/api/state")) {
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", this.stateJson());
                                    } else if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/text")) {
                                        String str3 = (String) form.get("text");
                                        if (str3 == null) {
                                            str3 = "";
                                        }
                                        String text = str3;
                                        boolean submit = Intrinsics.areEqual(form.get("submit"), "1");
                                        this.activity.runOnUiThread(new TextTask(this, text, submit));
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", "{\"ok\":true}");
                                    } else if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/key")) {
                                        Integer code = (Integer) ((Map) PhoneRemoteServer.keyCodes).get(form.get("key"));
                                        if (code != null) {
                                            this.activity.runOnUiThread(new StreamTask(this, code, 12));
                                        }
                                        boolean known = code != null;
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", "" + known + "}");
                                    } else if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/setup")) {
                                        this.setupMessage = "Checking your login on the TV…";
                                        this.setupOk = false;
                                        this.activity.runOnUiThread(new SetupTask(this, form, 0));
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", "{\"ok\":true}");
                                    } else if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/setup-m3u")) {
                                        this.setupMessage = "Opening the playlist on the TV…";
                                        this.setupOk = false;
                                        this.activity.runOnUiThread(new SetupTask(this, form, 1));
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", "{\"ok\":true}");
                                    } else if (Intrinsics.areEqual(method, "GET") && Intrinsics.areEqual(targetPath, "/api/backup")) {
                                        final String json = BackupTransfer.toJson(AppSettings.primaryStore(), AppSettings.secondaryStore());
                                        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date());
                                        Intrinsics.checkNotNull(body);
                                        writeResponse(body, 200, "application/json; charset=utf-8", json, "Content-Disposition: attachment; filename=\"nimbus-backup-" + today + ".json\"\r\n");
                                    } else if (Intrinsics.areEqual(method, "POST") && Intrinsics.areEqual(targetPath, "/api/restore")) {
                                        String json2;
                                        try {
                                            String str4 = (String) form.get("data");
                                            if (str4 == null) {
                                                str4 = "";
                                            }
                                            Backup backup = BackupTransfer.parse(str4);
                                            BackupTransfer.restore(backup, AppSettings.primaryStore(), AppSettings.secondaryStore());
                                            this.activity.runOnUiThread(new TaskRunnable(12, this));
                                            List list = (List) ((HashMap) backup.data).get("account");
                                            json2 = "{\"ok\":true,\"message\":" + quoteJson("Restored " + (list != null ? list.size() : 0) + " account(s), " + backup.countOf("favourite") + " favourite channels, " + backup.countOf("watchlist") + " in My List and " + backup.countOf("progress") + " watch positions. The TV is updating now.") + "}";
                                        } catch (IllegalArgumentException e2) {
                                            String message = e2.getMessage();
                                            json2 = "{\"ok\":false,\"message\":" + quoteJson(message == null ? "Couldn't read that file." : message) + "}";
                                        }
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 200, "application/json", json2);
                                    } else {
                                        Intrinsics.checkNotNull(body);
                                        sendResponse(this, body, 404, "text/plain", "Not found");
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (Exception e3) {
                Log.w("PhoneRemote", "request failed: " + e3.getMessage());
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(socket, th);
            }
        }
        CloseableKt.closeFinally(socket, null);
    }

    public static void sendResponse(PhoneRemoteServer server, OutputStream out, int code, String contentType, String body) throws IOException {
        writeResponse(out, code, contentType, body, "");
    }

    public final String stateJson() {
        String screen = this.activity.screen.name().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(screen, "toLowerCase(...)");
        String quotedMessage = quoteJson(this.setupMessage);
        boolean ok = this.setupOk;
        Account account = this.activity.currentAccount;
        String accountName;
        if (account == null || (accountName = account.name) == null) {
            accountName = "";
        }
        String quotedAccount = quoteJson(accountName);
        return Strings.builderOf("{\"screen\":\"", screen, "\",\"setupMessage\":", quotedMessage, ",\"setupOk\":").append(ok).append(",\"account\":").append(quotedAccount).append("}").toString();
    }

    public static Map parseQuery(String qs) {
        List parts = StringsKt.split(qs, new char[]{}, false, 0);
        ArrayList pairs = new ArrayList<>();
        for (Object element : parts) {
            String p = (String) element;
            int eq = StringsKt.indexOf(p, '=', 0, false);
            Pair pair = null;
            if (eq > 0) {
                try {
                    String strSubstring = p.substring(0, eq);
                    Intrinsics.checkNotNullExpressionValue(strSubstring, "substring(...)");
                    String key = URLDecoder.decode(strSubstring, "UTF-8");
                    String strSubstring2 = p.substring(eq + 1);
                    Intrinsics.checkNotNullExpressionValue(strSubstring2, "substring(...)");
                    String value = URLDecoder.decode(strSubstring2, "UTF-8");
                    pair = new Pair(key, value);
                } catch (Exception e) {
                }
            }
            if (pair != null) {
                pairs.add(pair);
            }
        }
        return MapsKt.toMap(pairs);
    }

    /** Renders text as a black-on-white QR code at least size pixels wide and high, with a one-module margin. */
    public static Bitmap createQrBitmap(int size, String text) {
        try {
            Intrinsics.checkNotNullParameter(text, "text");
            EncodeHintType marginHint = EncodeHintType.MARGIN;
            Map hints = MapsKt.mapOf(new Pair(marginHint, 1));
            if (text.isEmpty()) {
                throw new IllegalArgumentException("Found empty contents");
            }
            if (size < 0 || size < 0) {
                throw new IllegalArgumentException("Requested dimensions are too small: " + size + "" + size);
            }
            EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
            int ecLevel;
            if (hints.containsKey(errorCorrectionHint)) {
                String levelName = hints.get(errorCorrectionHint).toString();
                if (levelName == null) {
                    throw new NullPointerException("Name is null");
                }
                if (levelName.equals("")) {
                    ecLevel = 1;
                } else if (levelName.equals("")) {
                    ecLevel = 2;
                } else if (levelName.equals("")) {
                    ecLevel = 3;
                } else {
                    if (!levelName.equals("")) {
                        throw new IllegalArgumentException("No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel."
                                .concat(levelName));
                    }
                    ecLevel = 4;
                }
            } else {
                ecLevel = 1;
            }
            int margin;
            if (hints.containsKey(marginHint)) {
                margin = Integer.parseInt(hints.get(marginHint).toString());
            } else {
                margin = 4;
            }
            /* ZXing's encoder as the build tools had inlined it here: it calls ZXing's package-private
               classes (MinimalEncoder, MatrixUtil, GenericGFPoly, BlockPair), so it can't be compiled
               outside ZXing. Encoder.encode below is the same code, from the library. Kept out of the build,
               like the library copies listed in excluded-sources.txt.
            Charset defaultCharset = c3.c_2.b;
            y2.a_2 gs1Hint = y2.a_2.GS1_FORMAT;
            boolean gs1Format = hints.containsKey(gs1Hint) && Boolean.parseBoolean(hints.get(gs1Hint).toString());
            y2.a_2 compactHint = y2.a_2.QR_COMPACT;
            boolean compact = hints.containsKey(compactHint) && Boolean.parseBoolean(hints.get(compactHint).toString());
            y2.a_2 charsetHint = y2.a_2.CHARACTER_SET;
            boolean hasCharset = hints.containsKey(charsetHint);
            Charset charset;
            if (hasCharset) {
                try {
                    charset = Charset.forName(hints.get(charsetHint).toString());
                } catch (UnsupportedCharsetException e) {
                    charset = defaultCharset;
                }
            } else {
                charset = defaultCharset;
            }
            z2.a_2 bits;
            b3.c_2 version;
            if (compact) {
                // Pick the smallest of the three version groups that fits the minimal encoding.
                Charset priorityCharset = charset.equals(defaultCharset) ? null : charset;
                b0.t_2[] results = new b0.t_2[3];
                g_2 encoder = new g_2(text, priorityCharset, gs1Format, ecLevel);
                b3.c_2[] versions = {g_2.e(1), g_2.e(2), g_2.e(3)};
                results[0] = encoder.d(versions[0]);
                results[1] = encoder.d(versions[1]);
                results[2] = encoder.d(versions[2]);
                int smallestSize = Integer.MAX_VALUE;
                int smallestIndex = -1;
                for (int v = 0; v < 3; v++) {
                    b0.t_2 result = results[v];
                    int resultSize = result.h((b3.c_2) result.j);
                    if (c3.c_2.c(resultSize, versions[v], encoder.d) && resultSize < smallestSize) {
                        smallestSize = resultSize;
                        smallestIndex = v;
                    }
                }
                if (smallestIndex < 0) {
                    throw new y.t_2("Data too big for any version");
                }
                b0.t_2 best = results[smallestIndex];
                bits = new z2.a_2();
                ArrayList nodes = (ArrayList) best.i;
                int nodeCount = nodes.size();
                int nodeIndex = 0;
                while (nodeIndex < nodeCount) {
                    Object o = nodes.get(nodeIndex);
                    nodeIndex++;
                    f_2 node = (f_2) o;
                    int charsetIndex = node.c;
                    b0.t_2 owner = node.e;
                    g_2 nodeEncoder = (g_2) owner.k;
                    b3.a_2 nodeMode = node.a;
                    bits.b(nodeMode.i, 4);
                    int nodeLength = node.d;
                    if (nodeLength > 0) {
                        bits.b(node.a(), nodeMode.a((b3.c_2) owner.j));
                    }
                    if (nodeMode == b3.a_2.ECI) {
                        Charset eciCharset = nodeEncoder.c.a[charsetIndex].charset();
                        bits.b(((z2.b_2) z2.b_2.k.get(eciCharset.name())).h[0], 8);
                        continue;
                    }
                    if (nodeLength > 0) {
                        String source = nodeEncoder.a;
                        int from = node.b;
                        c3.c_2.a(source.substring(from, nodeLength + from), nodeMode, bits, nodeEncoder.c.a[charsetIndex].charset());
                    }
                }
                version = (b3.c_2) best.j;
            } else {
                Charset shiftJis = d_2.b;
                b3.a_2 byteMode = b3.a_2.BYTE;
                b3.a_2 mode;
                if (shiftJis == null || !shiftJis.equals(charset) || !c3.c_2.b(text)) {
                    boolean hasAlphanumeric = false;
                    boolean hasNumeric = false;
                    boolean onlyEncodable = true;
                    for (int index = 0; index < text.length(); index++) {
                        char ch = text.charAt(index);
                        if (ch >= '0' && ch <= '9') {
                            hasNumeric = true;
                            continue;
                        }
                        int[] alphanumericTable = c3.c_2.a;
                        if ((ch < '`' ? alphanumericTable[ch] : -1) != -1) {
                            hasAlphanumeric = true;
                            continue;
                        }
                        onlyEncodable = false;
                        break;
                    }
                    if (!onlyEncodable) {
                        mode = byteMode;
                    } else if (hasAlphanumeric) {
                        mode = b3.a_2.ALPHANUMERIC;
                    } else if (hasNumeric) {
                        mode = b3.a_2.NUMERIC;
                    } else {
                        mode = byteMode;
                    }
                } else {
                    mode = b3.a_2.KANJI;
                }
                z2.a_2 headerBits = new z2.a_2();
                if (mode == byteMode && hasCharset) {
                    z2.b_2 eci = (z2.b_2) z2.b_2.k.get(charset.name());
                    if (eci != null) {
                        headerBits.b(7, 4);
                        headerBits.b(eci.h[0], 8);
                    }
                }
                if (gs1Format) {
                    headerBits.b(5, 4);
                }
                headerBits.b(mode.i, 4);
                z2.a_2 dataBits = new z2.a_2();
                c3.c_2.a(text, mode, dataBits, charset);
                y2.a_2 versionHint = y2.a_2.QR_VERSION;
                if (!hints.containsKey(versionHint)) {
                    b3.c_2 provisionalVersion = b3.c_2.a(1);
                    int provisionalHeaderSize = headerBits.i;
                    int provisionalBits = mode.a(provisionalVersion) + provisionalHeaderSize + dataBits.i;
                    int candidate = 1;
                    search: while (true) {
                        if (candidate > 40) {
                            throw new y.t_2("Data too big");
                        }
                        b3.c_2 candidateVersion = b3.c_2.a(candidate);
                        if (c3.c_2.c(provisionalBits, candidateVersion, ecLevel)) {
                            int candidateHeaderSize = headerBits.i;
                            int totalBits = mode.a(candidateVersion) + candidateHeaderSize + dataBits.i;
                            for (int v = 1; v <= 40; v++) {
                                version = b3.c_2.a(v);
                                if (c3.c_2.c(totalBits, version, ecLevel)) {
                                    break search;
                                }
                            }
                            throw new y.t_2("Data too big");
                        }
                        candidate++;
                    }
                } else {
                    version = b3.c_2.a(Integer.parseInt(hints.get(versionHint).toString()));
                    int requestedHeaderSize = headerBits.i;
                    if (!c3.c_2.c(mode.a(version) + requestedHeaderSize + dataBits.i, version, ecLevel)) {
                        throw new y.t_2("Data too big for requested version");
                    }
                }
                bits = new z2.a_2();
                int headerLength = headerBits.i;
                bits.c(headerLength);
                for (int bit = 0; bit < headerLength; bit++) {
                    bits.a(headerBits.d(bit));
                }
                int numLetters;
                if (mode == byteMode) {
                    numLetters = dataBits.e();
                } else {
                    numLetters = text.length();
                }
                int countBits = mode.a(version);
                int countLimit = 1 << countBits;
                if (numLetters >= countLimit) {
                    throw new y.t_2(numLetters + " is bigger than " + (countLimit - 1));
                }
                bits.b(numLetters, countBits);
                int dataLength = dataBits.i;
                bits.c(bits.i + dataLength);
                for (int bit = 0; bit < dataLength; bit++) {
                    bits.a(dataBits.d(bit));
                }
            }
            b3.b_2 ecBlocks = version.b[Indexes.ordinal(ecLevel)];
            int totalCodewords = version.c;
            int ecCodewordsPerBlock = ecBlocks.b;
            l0_2[] blockGroups = (l0_2[]) ecBlocks.c;
            int blockCount = 0;
            for (l0_2 group : blockGroups) {
                blockCount += group.a;
            }
            int numDataBytes = totalCodewords - blockCount * ecCodewordsPerBlock;
            int capacityBits = numDataBytes * 8;
            if (bits.i > capacityBits) {
                throw new y.t_2("data bits cannot fit in the QR Code" + bits.i + "" + capacityBits);
            }
            // Terminator, byte alignment and pad bytes.
            for (int t = 0; t < 4 && bits.i < capacityBits; t++) {
                bits.a(false);
            }
            int partialBits = bits.i & 7;
            if (partialBits > 0) {
                for (; partialBits < 8; partialBits++) {
                    bits.a(false);
                }
            }
            int padBytes = numDataBytes - bits.e();
            for (int pad = 0; pad < padBytes; pad++) {
                bits.b((pad & 1) == 0 ? 236 : 17, 8);
            }
            if (bits.i != capacityBits) {
                throw new y.t_2("Bits size does not equal capacity");
            }
            int numRsBlocks = 0;
            for (l0_2 group : blockGroups) {
                numRsBlocks += group.a;
            }
            if (bits.e() != numDataBytes) {
                throw new y.t_2("Number of bits and data bytes does not match");
            }
            // Split the data into blocks and compute the Reed-Solomon error correction bytes of each.
            ArrayList blocks = new ArrayList<>(numRsBlocks);
            int blockId = 0;
            int dataOffset = 0;
            int maxDataBytes = 0;
            int maxEcBytes = 0;
            while (blockId < numRsBlocks) {
                int[] dataBytesInBlock = new int[1];
                int[] ecBytesInBlock = new int[1];
                if (blockId >= numRsBlocks) {
                    throw new y.t_2("Block ID too large");
                }
                int blocksInGroup2 = totalCodewords % numRsBlocks;
                int blocksInGroup1 = numRsBlocks - blocksInGroup2;
                int totalBytesInGroup1 = totalCodewords / numRsBlocks;
                int dataBytesInGroup1 = numDataBytes / numRsBlocks;
                int dataBytesInGroup2 = dataBytesInGroup1 + 1;
                int ecBytesInGroup1 = totalBytesInGroup1 - dataBytesInGroup1;
                int ecBytesInGroup2 = totalBytesInGroup1 + 1 - dataBytesInGroup2;
                if (ecBytesInGroup1 != ecBytesInGroup2) {
                    throw new y.t_2("EC bytes mismatch");
                }
                if (numRsBlocks != blocksInGroup1 + blocksInGroup2) {
                    throw new y.t_2("RS blocks mismatch");
                }
                if (totalCodewords != (dataBytesInGroup2 + ecBytesInGroup2) * blocksInGroup2 + (dataBytesInGroup1 + ecBytesInGroup1) * blocksInGroup1) {
                    throw new y.t_2("Total bytes mismatch");
                }
                if (blockId < blocksInGroup1) {
                    dataBytesInBlock[0] = dataBytesInGroup1;
                    ecBytesInBlock[0] = ecBytesInGroup1;
                } else {
                    dataBytesInBlock[0] = dataBytesInGroup2;
                    ecBytesInBlock[0] = ecBytesInGroup2;
                }
                int dataCount = dataBytesInBlock[0];
                byte[] dataBlock = new byte[dataCount];
                int bitOffset = dataOffset * 8;
                for (int byteIndex = 0; byteIndex < dataCount; byteIndex++) {
                    int value = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        if (bits.d(bitOffset)) {
                            value = 1 << 7 - bit | value;
                        }
                        bitOffset++;
                    }
                    dataBlock[byteIndex] = (byte) value;
                }
                int ecCount = ecBytesInBlock[0];
                int totalCount = dataCount + ecCount;
                int[] message = new int[totalCount];
                for (int index = 0; index < dataCount; index++) {
                    message[index] = dataBlock[index] & 0xff;
                }
                a3.a_2 field = a3.a_2.g;
                ArrayList generators = new ArrayList<>();
                generators.add(new a3.b_2(field, new int[]{1}));
                if (ecCount == 0) {
                    throw new IllegalArgumentException("No error correction bytes");
                }
                int messageLength = totalCount - ecCount;
                if (messageLength <= 0) {
                    throw new IllegalArgumentException("No data bytes provided");
                }
                if (ecCount >= generators.size()) {
                    a3.b_2 lastGenerator = (a3.b_2) generators.get(generators.size() - 1);
                    for (int degree = generators.size(); degree <= ecCount; degree++) {
                        int[] factor = new int[2];
                        factor[0] = 1;
                        int exponent = degree - 1 + field.f;
                        factor[1] = field.a[exponent];
                        if (factor[0] == 0) {
                            int firstNonZero;
                            for (firstNonZero = 1; firstNonZero < 2 && factor[firstNonZero] == 0; firstNonZero++) {}
                            if (firstNonZero == 2) {
                                factor = new int[]{0};
                            } else {
                                int trimmedLength = 2 - firstNonZero;
                                int[] trimmed = new int[trimmedLength];
                                System.arraycopy(factor, firstNonZero, trimmed, 0, trimmedLength);
                                factor = trimmed;
                            }
                        }
                        a3.a_2 lastField = lastGenerator.a;
                        if (!lastField.equals(field)) {
                            throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                        }
                        if (!lastGenerator.c() && factor[0] != 0) {
                            int[] coefficients = lastGenerator.b;
                            int length = coefficients.length;
                            int factorLength = factor.length;
                            int[] product = new int[length + factorLength - 1];
                            for (int first = 0; first < length; first++) {
                                int coefficient = coefficients[first];
                                for (int second = 0; second < factorLength; second++) {
                                    product[first + second] ^= lastField.a(coefficient, factor[second]);
                                }
                            }
                            lastGenerator = new a3.b_2(lastField, product);
                        } else {
                            lastGenerator = lastField.c;
                        }
                        generators.add(lastGenerator);
                    }
                }
                a3.b_2 generator = (a3.b_2) generators.get(ecCount);
                int[] infoCoefficients = new int[messageLength];
                System.arraycopy(message, 0, infoCoefficients, 0, messageLength);
                if (messageLength == 0) {
                    throw new IllegalArgumentException();
                }
                if (messageLength > 1 && infoCoefficients[0] == 0) {
                    int firstNonZero;
                    for (firstNonZero = 1; firstNonZero < messageLength && infoCoefficients[firstNonZero] == 0; firstNonZero++) {}
                    if (firstNonZero == messageLength) {
                        infoCoefficients = new int[]{0};
                    } else {
                        int trimmedLength = messageLength - firstNonZero;
                        int[] trimmed = new int[trimmedLength];
                        System.arraycopy(infoCoefficients, firstNonZero, trimmed, 0, trimmedLength);
                        infoCoefficients = trimmed;
                    }
                }
                if (ecCount < 0) {
                    throw new IllegalArgumentException();
                }
                int infoLength = infoCoefficients.length;
                int[] shifted = new int[infoLength + ecCount];
                for (int index = 0; index < infoLength; index++) {
                    shifted[index] = field.a(infoCoefficients[index], 1);
                }
                a3.b_2 remainder = new a3.b_2(field, shifted);
                a3.a_2 generatorField = generator.a;
                int[] generatorCoefficients = generator.b;
                boolean sameField = field.equals(generatorField);
                a3.b_2 zero = field.c;
                if (!sameField) {
                    throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
                }
                if (generator.c()) {
                    throw new IllegalArgumentException("Divide by 0");
                }
                int generatorDegree = generator.b();
                int leadingCoefficient = generatorCoefficients[generatorCoefficients.length - 1 - generatorDegree];
                if (leadingCoefficient == 0) {
                    throw new ArithmeticException();
                }
                int inverseLeading = field.a[field.d - field.b[leadingCoefficient] - 1];
                a3.b_2 quotient = zero;
                a3.b_2 term;
                for (; remainder.b() >= generator.b() && !remainder.c(); remainder = remainder.a(term)) {
                    int degreeDifference = remainder.b() - generator.b();
                    int remainderDegree = remainder.b();
                    int[] remainderCoefficients = remainder.b;
                    int scale = field.a(remainderCoefficients[remainderCoefficients.length - 1 - remainderDegree], inverseLeading);
                    a3.a_2 termField = generator.a;
                    if (degreeDifference < 0) {
                        throw new IllegalArgumentException();
                    }
                    if (scale == 0) {
                        term = termField.c;
                    } else {
                        int generatorLength = generatorCoefficients.length;
                        int[] product = new int[generatorLength + degreeDifference];
                        for (int index = 0; index < generatorLength; index++) {
                            product[index] = termField.a(generatorCoefficients[index], scale);
                        }
                        term = new a3.b_2(termField, product);
                    }
                    if (degreeDifference < 0) {
                        throw new IllegalArgumentException();
                    }
                    a3.b_2 monomial;
                    if (scale == 0) {
                        monomial = zero;
                    } else {
                        int[] monomialCoefficients = new int[degreeDifference + 1];
                        monomialCoefficients[0] = scale;
                        monomial = new a3.b_2(field, monomialCoefficients);
                    }
                    quotient = quotient.a(monomial);
                }
                int[] ecCoefficients = (new a3.b_2[]{quotient, remainder})[1].b;
                int leadingZeros = ecCount - ecCoefficients.length;
                for (int index = 0; index < leadingZeros; index++) {
                    message[messageLength + index] = 0;
                }
                System.arraycopy(ecCoefficients, 0, message, messageLength + leadingZeros, ecCoefficients.length);
                byte[] ecBlock = new byte[ecCount];
                for (int index = 0; index < ecCount; index++) {
                    ecBlock[index] = (byte) message[dataCount + index];
                }
                blocks.add(new c3.a_2(dataBlock, ecBlock));
                maxDataBytes = Math.max(maxDataBytes, dataCount);
                maxEcBytes = Math.max(maxEcBytes, ecCount);
                dataOffset += dataBytesInBlock[0];
                blockId++;
            }
            if (numDataBytes != dataOffset) {
                throw new y.t_2("Data bytes does not match offset");
            }
            // Interleave the data bytes, then the error correction bytes, of all blocks.
            z2.a_2 interleaved = new z2.a_2();
            for (int index = 0; index < maxDataBytes; index++) {
                int blockTotal = blocks.size();
                int blockIndex = 0;
                while (blockIndex < blockTotal) {
                    Object o = blocks.get(blockIndex);
                    blockIndex++;
                    byte[] data = ((c3.a_2) o).a;
                    if (index < data.length) {
                        interleaved.b(data[index], 8);
                    }
                }
            }
            for (int index = 0; index < maxEcBytes; index++) {
                int blockTotal = blocks.size();
                int blockIndex = 0;
                while (blockIndex < blockTotal) {
                    Object o = blocks.get(blockIndex);
                    blockIndex++;
                    byte[] ec = ((c3.a_2) o).b;
                    if (index < ec.length) {
                        interleaved.b(ec[index], 8);
                    }
                }
            }
            if (totalCodewords != interleaved.e()) {
                throw new y.t_2(Strings.numberBuilder(totalCodewords, "Interleaving error: ", " and ").append(interleaved.e()).append(" differ.").toString());
            }
            int dimension = version.a * 4 + 17;
            c3.b_2 matrix = new c3.b_2(dimension, dimension, 0);
            y2.a_2 maskHint = y2.a_2.QR_MASK_PATTERN;
            int maskPattern;
            if (hints.containsKey(maskHint)) {
                maskPattern = Integer.parseInt(hints.get(maskHint).toString());
                if (!(maskPattern >= 0 && maskPattern < 8)) {
                    maskPattern = -1;
                }
            } else {
                maskPattern = -1;
            }
            int height = matrix.j;
            int width = matrix.i;
            if (maskPattern == -1) {
                // Try every mask and keep the one with the lowest penalty score.
                maskPattern = -1;
                int minPenalty = Integer.MAX_VALUE;
                for (int candidateMask = 0; candidateMask < 8; candidateMask++) {
                    c3.d_2.b(interleaved, ecLevel, version, candidateMask, matrix);
                    int horizontalRuns = c3.d_2.a(matrix, true);
                    int penalty = c3.d_2.a(matrix, false) + horizontalRuns;
                    byte[][] cells = (byte[][]) matrix.k;
                    int squareBlocks = 0;
                    for (int row = 0; row < height - 1; row++) {
                        byte[] cellRow = cells[row];
                        int nextCol;
                        for (int col = 0; col < width - 1; col = nextCol) {
                            byte value = cellRow[col];
                            nextCol = col + 1;
                            if (value == cellRow[nextCol]) {
                                byte[] rowBelow = cells[row + 1];
                                if (value == rowBelow[col] && value == rowBelow[nextCol]) {
                                    squareBlocks++;
                                }
                            }
                        }
                    }
                    int penaltyWithBlocks = squareBlocks * 3 + penalty;
                    int finderPatterns = 0;
                    for (int row = 0; row < height; row++) {
                        for (int col = 0; col < width; col++) {
                            byte[] cellRow = cells[row];
                            int endCol = col + 6;
                            if (endCol < width && (cellRow[col] == 1 && cellRow[col + 1] == 0 && cellRow[col + 2] == 1 && cellRow[col + 3] == 1
                                    && cellRow[col + 4] == 1 && cellRow[col + 5] == 0 && cellRow[endCol] == 1)) {
                                boolean whiteBefore = false;
                                int beforeFrom = col - 4;
                                if (beforeFrom >= 0 && cellRow.length >= col) {
                                    whiteBefore = true;
                                    for (int p = beforeFrom; p < col; p++) {
                                        if (cellRow[p] == 1) {
                                            whiteBefore = false;
                                            break;
                                        }
                                    }
                                }
                                if (whiteBefore) {
                                    finderPatterns++;
                                } else {
                                    boolean whiteAfter = false;
                                    int afterFrom = col + 7;
                                    int afterTo = col + 11;
                                    if (afterFrom >= 0 && cellRow.length >= afterTo) {
                                        whiteAfter = true;
                                        for (int p = afterFrom; p < afterTo; p++) {
                                            if (cellRow[p] == 1) {
                                                whiteAfter = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (whiteAfter) {
                                        finderPatterns++;
                                    }
                                }
                            }
                            int endRow = row + 6;
                            if (endRow < height && cells[row][col] == 1 && cells[row + 1][col] == 0 && cells[row + 2][col] == 1
                                    && cells[row + 3][col] == 1 && cells[row + 4][col] == 1 && cells[row + 5][col] == 0
                                    && cells[endRow][col] == 1) {
                                boolean whiteAbove = false;
                                int aboveFrom = row - 4;
                                if (aboveFrom >= 0 && cells.length >= row) {
                                    whiteAbove = true;
                                    for (int p = aboveFrom; p < row; p++) {
                                        if (cells[p][col] == 1) {
                                            whiteAbove = false;
                                            break;
                                        }
                                    }
                                }
                                if (whiteAbove) {
                                    finderPatterns++;
                                } else {
                                    boolean whiteBelow = false;
                                    int belowFrom = row + 7;
                                    int belowTo = row + 11;
                                    if (belowFrom >= 0 && cells.length >= belowTo) {
                                        whiteBelow = true;
                                        for (int p = belowFrom; p < belowTo; p++) {
                                            if (cells[p][col] == 1) {
                                                whiteBelow = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (whiteBelow) {
                                        finderPatterns++;
                                    }
                                }
                            }
                        }
                    }
                    int penaltyWithFinders = finderPatterns * 40 + penaltyWithBlocks;
                    int darkCells = 0;
                    for (int row = 0; row < height; row++) {
                        byte[] cellRow = cells[row];
                        for (int col = 0; col < width; col++) {
                            if (cellRow[col] == 1) {
                                darkCells++;
                            }
                        }
                    }
                    int cellCount = height * width;
                    int totalPenalty = Math.abs(darkCells * 2 - cellCount) * 10 / cellCount * 10 + penaltyWithFinders;
                    if (totalPenalty < minPenalty) {
                        minPenalty = totalPenalty;
                        maskPattern = candidateMask;
                    }
                }
            }
            c3.d_2.b(interleaved, ecLevel, version, maskPattern, matrix);
            */
            // The encoding is ZXing's own (com.google.zxing.qrcode.encoder.Encoder), with the hints above.
            ByteMatrix matrix = Encoder.encode(text, ErrorCorrectionLevel.values()[ecLevel - 1], hints).getMatrix();
            int height = matrix.getHeight();
            int width = matrix.getWidth();
            // Scale the matrix to the requested size and centre it.
            int quietZone = margin * 2;
            int paddedWidth = width + quietZone;
            int paddedHeight = quietZone + height;
            int outputWidth = Math.max(size, paddedWidth);
            int outputHeight = Math.max(size, paddedHeight);
            int multiple = Math.min(outputWidth / paddedWidth, outputHeight / paddedHeight);
            int leftPadding = (outputWidth - width * multiple) / 2;
            int topPadding = (outputHeight - height * multiple) / 2;
            if (outputWidth < 1 || outputHeight < 1) {
                throw new IllegalArgumentException("Both dimensions must be greater than 0");
            }
            int rowSize = (outputWidth + 31) / 32;
            int[] words = new int[rowSize * outputHeight];
            int inputY = 0;
            int outputY = topPadding;
            while (inputY < height) {
                int outputX = leftPadding;
                int inputX = 0;
                while (inputX < width) {
                    if (matrix.get(inputX, inputY) == 1) {
                        if (outputY < 0 || outputX < 0) {
                            throw new IllegalArgumentException("Left and top must be nonnegative");
                        }
                        if (multiple < 1 || multiple < 1) {
                            throw new IllegalArgumentException("Height and width must be at least 1");
                        }
                        int right = outputX + multiple;
                        int bottom = outputY + multiple;
                        if (bottom > outputHeight || right > outputWidth) {
                            throw new IllegalArgumentException("The region must fit inside the matrix");
                        }
                        for (int pixelY = outputY; pixelY < bottom; pixelY++) {
                            int offset = pixelY * rowSize;
                            for (int pixelX = outputX; pixelX < right; pixelX++) {
                                words[pixelX / 32 + offset] |= 1 << (pixelX & 0x1f);
                            }
                        }
                    }
                    inputX++;
                    outputX += multiple;
                }
                inputY++;
                outputY += multiple;
            }
            int[] pixels = new int[outputWidth * outputHeight];
            for (int pixelY = 0; pixelY < outputHeight; pixelY++) {
                for (int pixelX = 0; pixelX < outputWidth; pixelX++) {
                    pixels[pixelY * outputWidth + pixelX] = (words[pixelX / 32 + pixelY * rowSize] >>> (pixelX & 0x1f) & 1) != 0
                            ? -16777216 : -1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, outputWidth, outputHeight, Bitmap.Config.RGB_565);
            Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
            return bitmap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String readLine(BufferedInputStream stream) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int r = stream.read();
            if (r < 0) {
                if (sb.length() != 0) {
                    return sb.toString();
                }
                return null;
            }
            if (r == 10) {
                String string = sb.toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return StringsKt.trimEnd(string, new char[]{'\r'});
            }
            if (sb.length() > 8192) {
                return null;
            }
            sb.append((char) r);
        }
    }

    public static byte[] readBytes(BufferedInputStream stream, int length) throws IOException {
        byte[] buf = new byte[length];
        int got = 0;
        while (got < length) {
            int read = stream.read(buf, got, length - got);
            if (read < 0) {
                break;
            }
            got += read;
        }
        byte[] byteArrayCopyOf = Arrays.copyOf(buf, got);
        Intrinsics.checkNotNullExpressionValue(byteArrayCopyOf, "copyOf(...)");
        return byteArrayCopyOf;
    }

    public static void writeResponse(OutputStream out, int code, String contentType, String body, String extraHeaders) throws IOException {
        Charset charset = Charsets.UTF_8;
        byte[] bytes = body.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        String reason = code != 200 ? code != 403 ? "Not Found" : "Forbidden" : "";
        String header = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + contentType + "\r\nContent-Length: " + bytes.length + "\r\n" + extraHeaders + "Cache-Control: no-store\r\nConnection: close\r\n\r\n";
        byte[] headerBytes = header.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(headerBytes, "getBytes(...)");
        out.write(headerBytes);
        out.write(bytes);
        out.flush();
    }

    public static String quoteJson(String value) {
        String escaped = StringsKt.replace(StringsKt.replace(StringsKt.replace(value, "\\", "\\\\", false), "\"", "\\\"", false), "\n", "", false);
        return Strings.concat("\"", escaped, "\"");
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
