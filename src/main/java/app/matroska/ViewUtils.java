/*
 * Answers the Xtream-style requests accepted by handlesPath in one of two ways.
 * serveWithoutAccount acts as a fixed test server, and serveForAccount redirects to the account's
 * own server. Neither method reads a request body. Every branch writes exactly one response
 * through PhoneRemoteServer.writeResponse. The /live/ branch of the test server also saves what it
 * saw in the settings and shows a toast on the activity's UI thread.
 */
package app.matroska;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import app.network.AppSettings;
import app.remote.PhoneRemoteServer;
import app.xtream.Account;
import com.jaltavio.app.ui.MainActivity;
import kotlin.Pair;

/**
 * The phone remote's Xtream-style paths, served before the code check so another player on the
 * TV (server http://127.0.0.1:8765, user test, password test) can be pointed at it: without a
 * playlist it serves the "test" account whose one channel, HEADER TEST, copies how that player
 * asks for streams (captured_headers and captured_format in the settings); with a playlist it
 * sends the player on to the playlist's own server.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Matches exact paths, apart from the /live/ prefix, so the path must come without its query
     * string; "/get.php?x=1" would not match.
     */
    public static boolean handlesPath(String path) {
        return path.equals("/player_api.php") || path.equals("/get.php") || path.equals("/xmltv.php")
                || path.startsWith("/live/");
    }

    /**
     * Both username and password must equal "test"; a missing key gives null and fails the check.
     */
    private static boolean testLogin(Map query) {
        return "test".equals(query.get("username")) && "test".equals(query.get("password"));
    }

    public static void serveWithoutAccount(String method, String path, Map query, List headers, OutputStream out, MainActivity activity) throws IOException {
        String json = "application/json; charset=utf-8";
        if (path.equals("/player_api.php")) {
            // A wrong login still gets status 200, with auth 0 in user_info.
            if (!testLogin(query)) {
                PhoneRemoteServer.writeResponse(out, 200, json, "{\"user_info\":{\"auth\":0}}", "");
                return;
            }
            Object action = query.get("action");
            String body;
            // With no action this is the login call: it returns the account and server info, with
            // timestamp_now in seconds.
            if (action == null) {
                body = "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"username\":\"test\",\"password\":\"test\",\"exp_date\":null,\"max_connections\":\"1\",\"active_cons\":\"0\",\"allowed_output_formats\":[\"ts\",\"m3u8\"]},"
                        + "\"server_info\":{\"url\":\"127.0.0.1\",\"port\":\"8765\",\"server_protocol\":\"http\",\"timezone\":\"UTC\",\"timestamp_now\":" + System.currentTimeMillis() / 1000 + "}}";
            } else if (action.equals("get_live_categories")) {
                body = "[{\"category_id\":\"1\",\"category_name\":\"Test\",\"parent_id\":0}]";
            } else if (action.equals("get_live_streams")) {
                body = "[{\"num\":1,\"name\":\"HEADER TEST\",\"stream_type\":\"live\",\"stream_id\":1,\"stream_icon\":\"\",\"epg_channel_id\":\"\",\"category_id\":\"1\",\"tv_archive\":0}]";
            } else {
                body = "[]";
            }
            PhoneRemoteServer.writeResponse(out, 200, json, body, "");
        } else if (path.equals("/get.php")) {
            // Unlike player_api.php, a wrong login here is refused with 403.
            if (!testLogin(query)) {
                PhoneRemoteServer.writeResponse(out, 403, "text/plain", "Wrong login", "");
                return;
            }
            // The playlist's one entry points at /live/test/test/1.ts, so playing it brings the
            // player's next request to the last branch below.
            PhoneRemoteServer.writeResponse(out, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1 group-title=\"Test\",HEADER TEST\nhttp://127.0.0.1:8765/live/test/test/1.ts\n", "");
        } else if (path.equals("/xmltv.php")) {
            PhoneRemoteServer.writeResponse(out, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv></tv>", "");
        } else {
            // Any /live/ request: its headers are saved one per line as "name: value".
            StringBuilder sb = new StringBuilder();
            for (Object header : headers) {
                Pair pair = (Pair) header;
                sb.append(pair.getFirst()).append(": ").append(pair.getSecond()).append('\n');
            }
            // The format is the text after the last dot, but only when that dot follows the last
            // slash: "/live/test/test/1.ts" gives "ts", while "/live/test/test/1" gives "".
            int dot = path.lastIndexOf('.');
            SharedPreferences prefs = AppSettings.settings().prefs;
            prefs.edit().putString("captured_headers", sb.toString())
                    .putString("captured_format", dot > path.lastIndexOf('/') ? path.substring(dot + 1) : "").apply();
            // Posted with runOnUiThread so that the toast is shown from the UI thread.
            activity.runOnUiThread(() -> activity.showToast(4000L, "Copied how the other player asks for streams."));
            // The 404 refuses the stream itself; the body tells the user the copy is done.
            PhoneRemoteServer.writeResponse(out, 404, "text/plain", "Copied. You can stop playing HEADER TEST now.", "");
        }
    }

    public static void serveForAccount(String rawPath, String path, List headers, OutputStream out, MainActivity activity, Account account) throws IOException {
        String server = String.valueOf(account.servers.get(0));
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // The Location header is passed with its own CRLF ending, alongside an empty body.
        PhoneRemoteServer.writeResponse(out, 302, "text/plain", "", "Location: " + server + rawPath + "\r\n");
    }
}
