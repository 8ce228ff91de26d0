package app.net;

import android.util.Log;
import app.storage.MappingFunction;
import f4.u_2;
import v3.q_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

// In-memory cookie jar shared by all requests, keyed by host.
public final class CookieStore implements f4.k_2 {

    public static final CookieStore INSTANCE = new CookieStore();

    /**
     * The outer key is the exact host and the inner key is cookie.a, so a later cookie with the
     * same key replaces the earlier one.
     */
    public static final ConcurrentHashMap cookiesByHost = new ConcurrentHashMap();

    @Override
    public final void a(u_2 url, List cookies) {
        r3.h.e(url, "url");
        String host = url.d;
        // An empty list creates no host entry and logs nothing.
        if (cookies.isEmpty()) {
            return;
        }
        ConcurrentHashMap concurrentHashMap = cookiesByHost;
        Object obj = concurrentHashMap.get(host);
        if (obj == null) {
            obj = new ConcurrentHashMap();
            // putIfAbsent makes concurrent first saves for one host share a single map.
            Object existing = concurrentHashMap.putIfAbsent(host, obj);
            if (existing != null) {
                obj = existing;
            }
        }
        Map jar = (Map) obj;
        Iterable cookieList = (Iterable) cookies;
        for (f4.j_2 cookie : (Iterable<f4.j_2>) cookieList) {
            jar.put(cookie.a, cookie);
        }
        String message = "cookies from " + host + ": " + f3.k_2.t0(cookieList, null, new MappingFunction(9), 31);
        Log.i("ApiHttp", message);
    }

    @Override
    public final List c(u_2 url) {
        r3.h.e(url, "url");
        long time = System.currentTimeMillis();
        String host = url.d;
        // Lookup is by exact host, so cookies saved for one host are never sent to another.
        Map map = (Map) cookiesByHost.get(host);
        if (map != null) {
            Collection collection = map.values();
            if (collection != null) {
                ArrayList matching = new ArrayList();
                for (Object element : (Iterable) collection) {
                    f4.j_2 cookie = (f4.j_2) element;
                    boolean matches = false;
                    // Expired cookies are skipped here; nothing in this class removes them.
                    if (cookie.c > time) {
                        boolean domainMatches;
                        if (cookie.i) {
                            domainMatches = r3.h.a(host, cookie.d);
                        } else {
                            Pattern pattern = f4.j_2.k;
                            domainMatches = q4.g_2.o(host, cookie.d);
                        }
                        if (domainMatches) {
                            String cookiePath = cookie.e;
                            String path = url.b();
                            // Cookie path "/api" matches "/api" and "/api/x" but not "/apix", and
                            // "/api/" matches "/api/x". charAt stays in range because a matching
                            // prefix that is not equal is shorter than the path.
                            boolean isPathMatch = path.equals(cookiePath)
                                    || q_2.a0(path, cookiePath, false) && (q_2.U(cookiePath, "/", false) || path.charAt(cookiePath.length()) == '/');
                            // When cookie.f is set, only https requests receive the cookie.
                            matches = isPathMatch && (!cookie.f || r3.h.a(url.a, "https"));
                        }
                    }
                    if (matches) {
                        matching.add(element);
                    }
                }
                return matching;
            }
        }
        return f3.s_2.h_2;
    }

}
