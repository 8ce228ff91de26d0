/*
 * Times each request down the chain. For 4xx and 5xx responses, it reads a copy of text-like
 * bodies and stores a short redacted excerpt in lastErrorPage. It then logs one summary line with
 * the account segments masked. For a 2xx answer whose final URL differs from the call's original
 * URL, it checks the last path segment against PLACEHOLDER_PATTERN; on a match it closes the
 * response and throws PlaceholderVideoException. Error responses also log the answering address,
 * protocol and both header sets. An IOException from the chain is logged and rethrown unchanged.
 */
package app.net;

import android.util.Log;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

// Network interceptor for stream requests: logs status, timing and headers with masked URLs,
// keeps the text of error pages and rejects the provider's placeholder clips.
public final class StreamLogInterceptor implements Interceptor {

    // Text of the last error page, or null when it had none.
    public static volatile String lastErrorPage;

    public static final StreamLogInterceptor INSTANCE = new StreamLogInterceptor();

    // File names of the provider's placeholder clips, matched against the last path segment of a
    // redirected request.
    public static final kotlin.text.Regex PLACEHOLDER_PATTERN = new kotlin.text.Regex("(?i)^(black|blank|offline|off[_-]?air|unavailable|not[_-]?available|no[_-]?signal|no[_-]?stream|no[_-]?video|maintenance|expired|blocked|banned|suspended|dummy|placeholder|test[_-]?pattern|error)\\.(ts|mp4|m3u8|mkv)$");

    // Joins all headers into one log line, separated by " | ".
    public static String headersToString(Headers h) {
        // Example: headers A: 1 and B: 2 give "A: 1 | B: 2", and no headers give an empty string.
        // The limit of -1 means no header is cut off.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "h");
        return CollectionsKt.joinToString(kotlin.ranges.RangesKt.until(0, h.size()), " | ", "", "", -1, "...", (kotlin.jvm.functions.Function1<Integer, String>) i -> h.name(i) + ": " + h.value(i));
    }

    // Pulls human-readable text out of an error page (provider returned HTML/JSON instead of the
    // expected content), with the credentials visible in the URL redacted.
    public static String extractErrorText(HttpUrl url, String body) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(body, "body");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        // Script and style blocks are removed with their contents first, so code inside them does
        // not survive as text once tags are stripped. The backreference makes the closing tag
        // match the opening tag's name.
        Pattern scriptPattern = Pattern.compile("(?is)<(script|style)[^>]*>.*?</\\1>");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(scriptPattern, "compile(...)");
        String text = scriptPattern.matcher(body).replaceAll(" ");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(text, "replaceAll(...)");
        // Each remaining tag becomes a space, so words in adjacent elements stay separated.
        Pattern tagPattern = Pattern.compile("<[^>]+>");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tagPattern, "compile(...)");
        String decoded = tagPattern.matcher(text).replaceAll(" ");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(decoded, "replaceAll(...)");
        // Entities are decoded after tag removal, so escaped markup such as "&lt;b&gt;" stays as
        // the text "<b>".
        decoded = StringsKt.replace(decoded, "&nbsp;", " ", false);
        decoded = StringsKt.replace(decoded, "&amp;", "&", false);
        decoded = StringsKt.replace(decoded, "&lt;", "<", false);
        decoded = StringsKt.replace(decoded, "&gt;", ">", false);
        decoded = StringsKt.replace(decoded, "&quot;", "\"", false);
        // Runs of whitespace, including those left by removed tags, collapse to single spaces
        // before trimming.
        Pattern whitespacePattern = Pattern.compile("\\s+");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(whitespacePattern, "compile(...)");
        String replaceAll = whitespacePattern.matcher(decoded).replaceAll(" ");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        String result = StringsKt.trim((CharSequence) replaceAll).toString();
        List segments = url.pathSegments();
        List secrets;
        // Example: /live/user/pass/42.ts yields the secrets user and pass from segments 1 and 2.
        // An unprefixed /user/pass/42.ts yields the same from segments 0 and 1. Paths with fewer
        // than three segments redact nothing.
        if (segments.size() >= 4 && kotlin.collections.SetsKt.setOf(new String[]{"live", "movie", "series", "timeshift"}).contains(segments.get(0))) {
            secrets = CollectionsKt.listOf(new String[]{(String) segments.get(1), (String) segments.get(2)});
        } else if (segments.size() >= 3) {
            secrets = CollectionsKt.listOf(new String[]{(String) segments.get(0), (String) segments.get(1)});
        } else {
            secrets = kotlin.collections.EmptyList.INSTANCE;
        }
        for (Object element : secrets) {
            String secret = (String) element;
            // Segments under three characters are not replaced, so a one- or two-character value
            // does not blank out every occurrence of it in the text.
            if (secret.length() < 3) continue;
            result = StringsKt.replace(result, secret, "***", false);
        }
        // The cut to 160 characters comes after redaction, so a secret can never be split at the
        // boundary and escape replacement.
        return StringsKt.take(result, 160);
    }

    // Describes a URL for the log with the account path segments masked; scheme, host and port
    // stay readable and a query is only hinted at.
    public static String describeUrl(HttpUrl url) {
        // A null URL, such as a Location header that could not be parsed, is logged as "?".
        if (url == null) {
            return "?";
        }
        List segments = url.pathSegments();
        String maskedPath;
        if (segments.size() >= 4 && kotlin.collections.SetsKt.setOf(new String[]{"live", "movie", "series", "timeshift"}).contains(segments.get(0))) {
            Object kind = segments.get(0);
            String rest = CollectionsKt.joinToString((Iterable) CollectionsKt.drop(segments, 3), "/", "", "", -1, "...", null);
            maskedPath = "/" + kind + "/***/***/" + rest;
        } else if (segments.size() == 3) {
            // Exactly three segments, as in /user/pass/42.ts, keep only the last. Four or more
            // segments without a known kind are shown unmasked.
            maskedPath = "/***/***/" + CollectionsKt.last(segments);
        } else {
            maskedPath = "/" + CollectionsKt.joinToString(segments, "/", "", "", -1, "...", null);
        }
        List list = ApiLogInterceptor.queryNamesAndValues(url);
        // The list holds names and values alternately, so halving its size gives the number of
        // parameters. Any count above zero prints an ellipsis in place of the query, which hides
        // its values.
        boolean queryExists = (list != null ? list.size() / 2 : 0) > 0;
        return new StringBuilder().append(url.scheme()).append("://").append(url.host()).append(":").append(url.port())
                .append(maskedPath).append(queryExists ? "?\u2026" : "").toString();
    }

    public StreamLogInterceptor() {
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) {
        okhttp3.Request request = chain.request();
        long timeStart = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            long elapsedMs = (System.nanoTime() - timeStart) / 1000000;
            if (response.code() >= 400) {
                String pageText = "";
                String contentType = response.headers().get("Content-Type");
                if (contentType == null) {
                    contentType = "";
                }
                // Bodies are read only when the content type is text, contains json, or is
                // missing, which keeps binary error bodies out of memory.
                if (StringsKt.startsWith(contentType, "text", false) || StringsKt.contains(contentType, "json", false) || contentType.length() == 0) {
                    try {
                        // peekBody copies the body without consuming it, so the caller still
                        // receives the full response. Long.MAX_VALUE puts no cap on the copy.
                        String bodyStr = response.peekBody(Long.MAX_VALUE).string();
                        pageText = extractErrorText((HttpUrl) request.url(), bodyStr);
                    } catch (Exception exception) {
                        // An unreadable error page is logged as having no text.
                    }
                }
                // Each error response overwrites lastErrorPage, clearing it when no text was
                // found. Successful responses leave it as it was.
                lastErrorPage = pageText.length() == 0 ? null : pageText;
                Log.i("StreamHttp", "error page: " + String.valueOf(pageText.length() == 0 ? "(no text)" : pageText));
            }
            int code = response.code();
            String maskedUrl = describeUrl((HttpUrl) request.url());
            // Missing headers are logged as the text "null".
            String type = response.headers().get("Content-Type");
            String length = response.headers().get("Content-Length");
            String location = response.headers().get("Location");
            String redirect;
            if (location != null) {
                HttpUrl locationUrl;
                try {
                    // HttpUrl.get throws on relative or malformed Location values, and those are
                    // logged as "?".
                    locationUrl = HttpUrl.get(location);
                } catch (IllegalArgumentException e) {
                    locationUrl = null;
                }
                redirect = " -> " + describeUrl(locationUrl);
            } else {
                redirect = "";
            }
            Log.i("StreamHttp", code + " " + maskedUrl + " in " + elapsedMs + "ms type=" + type + " len=" + length + redirect + " ua=" + ((Headers) request.headers()).get("User-Agent"));
            // call().request() is the request the call started with, while chain.request() is the
            // request currently being sent, so the two differ after a redirect.
            HttpUrl requested = (HttpUrl) chain.call().request().url();
            int status = response.code();
            if (200 <= status && status < 300) {
                HttpUrl landed = (HttpUrl) request.url();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(requested, "requested");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(landed, "landed");
                // Without a redirect the placeholder check is skipped, so a file requested
                // directly under a placeholder-like name is passed through.
                if (!requested.equals(landed)) {
                    List landedSegments = landed.pathSegments();
                    String lastSegment = (String) (landedSegments.isEmpty() ? null : landedSegments.get(landedSegments.size() - 1));
                    if (PLACEHOLDER_PATTERN.matches(lastSegment == null ? "" : lastSegment)) {
                        // The response is closed before throwing so its connection is released.
                        response.close();
                        List requestSegments = ((HttpUrl) request.url()).pathSegments();
                        String placeholderName = (String) (requestSegments.isEmpty() ? null : requestSegments.get(requestSegments.size() - 1));
                        if (placeholderName == null) {
                            placeholderName = "";
                        }
                        Log.w("StreamHttp", "placeholder: the provider sent " + placeholderName + " instead of the channel (off air)");
                        throw new PlaceholderVideoException(placeholderName);
                    }
                }
            }
            if (response.code() >= 400) {
                Connection connection = chain.connection();
                Route route = connection != null ? connection.route() : null;
                InetSocketAddress socketAddress = route != null ? route.socketAddress() : null;
                InetAddress address = socketAddress != null ? socketAddress.getAddress() : null;
                String hostAddress = address != null ? address.getHostAddress() : null;
                if (hostAddress == null) {
                    hostAddress = "?";
                }
                // A missing address prints as "?" and counts as IPv4, because only an Inet6Address
                // gives "IPv6".
                Log.i("StreamHttp", "  via " + hostAddress + " (" + (address instanceof Inet6Address ? "IPv6" : "IPv4") + ") " + response.protocol());
                Log.i("StreamHttp", "  sent: " + headersToString((Headers) request.headers()));
                Log.i("StreamHttp", "  got:  " + headersToString(response.headers()));
            }
            return response;
        } catch (IOException e) {
            String maskedUrl = describeUrl((HttpUrl) request.url());
            String simpleName
 = e.getClass().getSimpleName();
            String message = e.getMessage();
            Log.w("StreamHttp", "FAILED " + maskedUrl + ": " + simpleName + " " + message);
            // The same IOException object reaches the caller even though intercept declares no
            // checked exceptions. The throw keyword only satisfies the compiler, since sneakyThrow
            // never returns.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception from a method that declares none.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time and checks nothing, so the original exception
        // propagates as it is.
        throw (T) thrown;
    }

}
