package app.net;

import android.util.Log;
import app.util.Callback;
import f4.e0_2;
import f4.h0_2;
import f4.s_2;
import f4.u_2;
import f4.v_2;
import r3.m_2;
import v3.q_2;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Network interceptor for stream requests: logs status, timing and headers with masked URLs,
// keeps the text of error pages and rejects the provider's placeholder clips.
public final class StreamLogInterceptor implements v_2 {

    // Text of the last error page, or null when it had none.
    public static volatile String lastErrorPage;

    /**
     * Only lastErrorPage is shared state; the interceptor itself holds none.
     */
    public static final StreamLogInterceptor INSTANCE = new StreamLogInterceptor();

    // File names of the provider's placeholder clips, matched against the last path segment of a
    // redirected request.
    public static final m_2 PLACEHOLDER_PATTERN = new m_2("(?i)^(black|blank|offline|off[_-]?air|unavailable|not[_-]?available|no[_-]?signal|no[_-]?stream|no[_-]?video|maintenance|expired|blocked|banned|suspended|dummy|placeholder|test[_-]?pattern|error)\\.(ts|mp4|m3u8|mkv)$");

    // Joins all headers into one log line, separated by " | ".
    public static String headersToString(s_2 h) {
        r3.h.e(h, "h");
        // One entry per header index from 0 to size()-1, in order, joined by " | ".
        return f3.k_2.t0(r2.a_2.Q(0, h.size()), " | ", new Callback(5, h), 30);
    }

    // Pulls human-readable text out of an error page (provider returned HTML/JSON instead of the
    // expected content), with the credentials visible in the URL redacted.
    public static String extractErrorText(u_2 url, String body) {
        r3.h.e(body, "body");
        r3.h.e(url, "url");
        // Script and style blocks go with their content before plain tags are stripped. (?s) lets
        // them span lines, and \1 requires the same closing tag.
        Pattern scriptPattern = Pattern.compile("(?is)<(script|style)[^>]*>.*?</\\1>");
        r3.h.d(scriptPattern, "compile(...)");
        String text = scriptPattern.matcher(body).replaceAll(" ");
        r3.h.d(text, "replaceAll(...)");
        Pattern tagPattern = Pattern.compile("<[^>]+>");
        r3.h.d(tagPattern, "compile(...)");
        String decoded = tagPattern.matcher(text).replaceAll(" ");
        r3.h.d(decoded, "replaceAll(...)");
        // Entities are decoded after tag removal, so escaped markup such as "&lt;b&gt;" stays as
        // the text "<b>".
        decoded = q_2.Y(decoded, "&nbsp;", " ");
        decoded = q_2.Y(decoded, "&amp;", "&");
        decoded = q_2.Y(decoded, "&lt;", "<");
        decoded = q_2.Y(decoded, "&gt;", ">");
        decoded = q_2.Y(decoded, "&quot;", "\"");
        Pattern whitespacePattern = Pattern.compile("\\s+");
        r3.h.d(whitespacePattern, "compile(...)");
        String replaceAll = whitespacePattern.matcher(decoded).replaceAll(" ");
        r3.h.d(replaceAll, "replaceAll(...)");
        String result = v3.j_2.A0(replaceAll).toString();
        ArrayList segments = url.f;
        List secrets;
        // "/live/u/p/1.ts" masks "u" and "p", while a path such as "/u/p/1" masks its first two
        // segments.
        if (segments.size() >= 4 && p.h.T(new String[]{"live", "movie", "series", "timeshift"}).contains(segments.get(0))) {
            secrets = f3.j_2.g0(new String[]{(String) segments.get(1), (String) segments.get(2)});
        } else if (segments.size() >= 3) {
            secrets = f3.j_2.g0(new String[]{(String) segments.get(0), (String) segments.get(1)});
        } else {
            secrets = f3.s_2.h_2;
        }
        for (Object element : secrets) {
            String secret = (String) element;
            // Values under 3 characters are not masked, so a one- or two-character value does not
            // blank every match in ordinary text.
            if (secret.length() < 3) continue;
            result = q_2.Y(result, secret, "***");
        }
        return v3.j_2.y0(160, result);
    }

    // Describes a URL for the log with the account path segments masked; scheme, host and port
    // stay readable and a query is only hinted at.
    public static String describeUrl(u_2 url) {
        if (url == null) {
            return "?";
        }
        ArrayList segments = url.f;
        String maskedPath;
        // The kind stays readable and the next two segments print as "***".
        if (segments.size() >= 4 && p.h.T(new String[]{"live", "movie", "series", "timeshift"}).contains(segments.get(0))) {
            Object kind = segments.get(0);
            String rest = f3.k_2.t0((Iterable) f3.k_2.o0(segments, 3), "/", null, 62);
            maskedPath = "/" + kind + "/***/***/" + rest;
        } else if (segments.size() == 3) {
            maskedPath = "/***/***/" + f3.k_2.u0(segments);
        } else {
            maskedPath = "/" + f3.k_2.t0(segments, "/", null, 62);
        }
        List list = url.g;
        // Names and values alternate, so size/2 is the parameter count. Any query shows only as
        // "?…".
        boolean queryExists = (list != null ? list.size() / 2 : 0) > 0;
        // The port is always printed, even when it is the scheme's default.
        return new StringBuilder().append(url.a).append("://").append(url.d).append(":").append(url.e)
                .append(maskedPath).append(queryExists ? "?\u2026" : "").toString();
    }

    public StreamLogInterceptor() {
    }

    @Override
    public final e0_2 a(k4.i_2 chain) {
        d0.m_2 request = chain.e;
        // nanoTime is monotonic, so changes to the wall clock cannot skew the timing.
        long timeStart = System.nanoTime();
        try {
            e0_2 response = chain.b(request);
            // Integer division truncates: 1,999,999 ns logs as 1 ms.
            long elapsedMs = (System.nanoTime() - timeStart) / 1000000;
            if (response.k >= 400) {
                String pageText = "";
                String contentType = response.m.a("Content-Type");
                if (contentType == null) {
                    contentType = "";
                }
                // Bodies are read only for text, JSON or unlabeled content types.
                if (q_2.a0(contentType, "text", false) || v3.j_2.e0(contentType, "json", false) || contentType.length() == 0) {
                    try {
                        String bodyStr = response.g().n();
                        pageText = extractErrorText((u_2) request.b, bodyStr);
                    } catch (Exception exception) {
                        // An unreadable error page is logged as having no text.
                    }
                }
                // Every error response overwrites the last page, with null when no text came out.
                // Successful responses leave it as it was.
                lastErrorPage = pageText.length() == 0 ? null : pageText;
                Log.i("StreamHttp", "error page: " + String.valueOf(pageText.length() == 0 ? "(no text)" : pageText));
            }
            int code = response.k;
            String maskedUrl = describeUrl((u_2) request.b);
            String type = response.m.a("Content-Type");
            String length = response.m.a("Content-Length");
            String location = response.m.a("Location");
            String redirect;
            if (location != null) {
                u_2 locationUrl;
                try {
                    f4.t_2 builder = new f4.t_2();
                    // A Location that does not parse logs as "?".
                    builder.c(null, location);
                    locationUrl = builder.a();
                } catch (IllegalArgumentException e) {
                    locationUrl = null;
                }
                redirect = " -> " + describeUrl(locationUrl);
            } else {
                redirect = "";
            }
            Log.i("StreamHttp", code + " " + maskedUrl + " in " + elapsedMs + "ms type=" + type + " len=" + length + redirect + " ua=" + ((s_2) request.d).a("User-Agent"));
            u_2 requested = (u_2) chain.a.i.b;
            int status = response.k;
            // The placeholder check applies only to 2xx responses whose URL differs from the
            // requested one, that is, after a redirect.
            if (200 <= status && status < 300) {
                u_2 landed = (u_2) request.b;
                r3.h.e(requested, "requested");
                r3.h.e(landed, "landed");
                if (!requested.equals(landed)) {
                    ArrayList landedSegments = landed.f;
                    String lastSegment = (String) (landedSegments.isEmpty() ? null : landedSegments.get(landedSegments.size() - 1));
                    if (PLACEHOLDER_PATTERN.d(lastSegment == null ? "" : lastSegment)) {
                        // Closed before throwing, since the caller receives only the exception.
                        response.close();
                        ArrayList requestSegments = ((u_2) request.b).f;
                        String placeholderName = (String) (requestSegments.isEmpty() ? null : requestSegments.get(requestSegments.size() - 1));
                        if (placeholderName == null) {
                            placeholderName = "";
                        }
                        Log.w("StreamHttp", "placeholder: the provider sent " + placeholderName + " instead of the channel (off air)");
                        throw new PlaceholderVideoException(placeholderName);
                    }
                }
            }
            // Route and header details are logged only for error responses.
            if (response.k >= 400) {
                j4.h exchange = chain.d;
                j4.q_2 connection = exchange != null ? exchange.b() : null;
                h0_2 route = connection != null ? connection.c : null;
                InetSocketAddress socketAddress = route != null ? route.c : null;
                InetAddress address = socketAddress != null ? socketAddress.getAddress() : null;
                String hostAddress = address != null ? address.getHostAddress() : null;
                if (hostAddress == null) {
                    hostAddress = "?";
                }
                Log.i("StreamHttp", "  via " + hostAddress + " (" + (address instanceof Inet6Address ? "IPv6" : "IPv4") + ") " + response.i);
                Log.i("StreamHttp", "  sent: " + headersToString((s_2) request.d));
                Log.i("StreamHttp", "  got:  " + headersToString(response.m));
            }
            return response;
        } catch (IOException e) {
            String maskedUrl = describeUrl((u_2) request.b);
            String simpleName = e.getClass().getSimpleName();
            String message = e.getMessage();
            Log.w("StreamHttp", "FAILED " + maskedUrl + ": " + simpleName + " " + message);
            // sneakyThrow itself throws; this throw only tells the compiler the branch ends. The
            // original exception propagates unchanged.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception from a method that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the checked exception leaves as itself, without
        // wrapping.
        throw (T) thrown;
    }

}
