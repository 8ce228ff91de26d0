/*
 * Saves response cookies into a two-level concurrent map under the response host. For each
 * request, it returns the cookies from that host's jar that have not expired and that match the
 * request's domain, path and scheme. The two methods share state only through cookiesByHost.
 * Neither method removes entries, so expired cookies stay stored and are only filtered out when
 * loading.
 */
package app.net;

import android.util.Log;
import app.storage.MappingFunction;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

// In-memory cookie jar shared by all requests, keyed by host.
public final class CookieStore implements okhttp3.CookieJar {

    public static final CookieStore INSTANCE = new CookieStore();

    /**
     * The outer key is the exact host and the inner key is the cookie's name, so a later cookie with the
     * same key replaces the earlier one.
     */
    public static final ConcurrentHashMap cookiesByHost = new ConcurrentHashMap();

    @Override
    public final void saveFromResponse(HttpUrl url, List cookies) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        String host = url.host();
        // Returning before any jar is created means an empty response never leaves an empty map
        // for the host.
        if (cookies.isEmpty()) {
            return;
        }
        ConcurrentHashMap concurrentHashMap = cookiesByHost;
        Object obj = concurrentHashMap.get(host);
        if (obj == null) {
            obj = new ConcurrentHashMap();
            // putIfAbsent makes concurrent first saves for one host share a single jar: a thread
            // that loses the race adopts the winner's map rather than replacing it, so no cookies
            // are lost.
            Object existing = concurrentHashMap.putIfAbsent(host, obj);
            if (existing != null) {
                obj = existing;
            }
        }
        Map jar = (Map) obj;
        Iterable cookieList = (Iterable) cookies;
        for (Cookie cookie : (Iterable<Cookie>) cookieList) {
            jar.put(cookie.name(), cookie);
        }
        // The log lists only the cookies of this response, not the whole jar.
        String message = "cookies from " + host + ": " + kotlin.collections.CollectionsKt.joinToString(cookieList, ", ", "", "", -1, "...", new MappingFunction(9));
        Log.i("ApiHttp", message);
    }

    @Override
    public final List loadForRequest(HttpUrl url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        // The time is read once, so every cookie in this call is checked against the same instant.
        // A cookie whose expiresAt equals that instant counts as expired.
        long time = System.currentTimeMillis();
        String host = url.host();
        // The lookup uses the exact request host. A domain cookie saved from a.example.com
        // therefore sits only in that host's jar and is never offered to b.example.com, even
        // though its domain would match.
        Map map = (Map) cookiesByHost.get(host);
        if (map != null) {
            Collection collection = map.values();
            if (collection != null) {
                ArrayList matching = new ArrayList();
                for (Object element : (Iterable) collection) {
                    Cookie cookie = (Cookie) element;
                    boolean matches = false;
                    if (cookie.expiresAt() > time) {
                        boolean domainMatches;
                        // A host-only cookie needs exact equality with the request host, and no
                        // subdomain qualifies.
                        if (cookie.hostOnly()) {
                            domainMatches = kotlin.jvm.internal.Intrinsics.areEqual(host, cookie.domain());
                        } else {
                            // Cookie.domainMatch: the domain itself or a subdomain, never an IP address.
                            domainMatches = host.equals(cookie.domain()) || host.endsWith("." + cookie.domain()) && !okhttp3.internal._HostnamesCommonKt.canParseAsIpAddress(host);
                        }
                        if (domainMatches) {
                            String cookiePath = cookie.path();
                            String path = url.encodedPath();
                            // Example: a cookie path of /api matches /api and /api/x but not
                            // /apix, because the character after the prefix must be '/'. A cookie
                            // path of /api/ matches /api/x through its trailing slash.
                            boolean isPathMatch = path.equals(cookiePath)
                                    || kotlin.text.StringsKt.startsWith(path, cookiePath, false) && (kotlin.text.StringsKt.endsWith(cookiePath, "/", false) || path.charAt(cookiePath.length()) == '/');
                            // When the cookie is secure, only https requests receive it.
                            matches = isPathMatch && (!cookie.secure() || kotlin.jvm.internal.Intrinsics.areEqual(url.scheme(), "https"));
                        }
                    }
                    if (matches) {
                        matching.add(element);
                    }
                }
                // A fresh list is returned, and it may be empty when no stored cookie matches.
                return matching;
            }
        }
        // A host that never saved cookies gets the shared immutable empty list.
        return kotlin.collections.EmptyList.INSTANCE;

    }

}
