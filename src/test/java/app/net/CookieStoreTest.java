/*
 * Checks which saved cookies the shared CookieStore singleton gives back for different request
 * URLs. The test saves five cookies from one response, then compares the sorted names that
 * loadForRequest returns for URLs that differ in path, scheme and host.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-memory cookie jar: exact host, expiry, domain, path and secure rules. */
@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {

    /**
     * Each element is cast to an OkHttp Cookie; any other element type would throw
     * ClassCastException.
     */
    private static List<String> names(List<?> cookies) {
        List<String> out = new ArrayList<>();
        for (Object c : cookies) out.add(((Cookie) c).name());
        return out;
    }

    @Test
    public void cookiesGoBackOnlyWhereTheyMatch() {
        HttpUrl from = HttpUrl.get("http://panel.example.test/player_api.php");
        // "old" has Max-Age=0 and so has already expired; it never comes back in any of the checks
        // below.
        CookieStore.INSTANCE.saveFromResponse(from, Arrays.asList(
                Cookie.parse(from, "plain=1"),
                Cookie.parse(from, "api=1; Path=/api"),
                Cookie.parse(from, "safe=1; Secure"),
                Cookie.parse(from, "old=1; Max-Age=0"),
                Cookie.parse(from, "wide=1; Domain=example.test")));

        // Over plain http to /get.php, "api" fails its /api path and "safe" needs https.
        assertEquals(Arrays.asList("plain", "wide"),
                sorted(names(CookieStore.INSTANCE.loadForRequest(HttpUrl.get("http://panel.example.test/get.php")))));
        assertEquals(Arrays.asList("api", "plain", "wide"),
                sorted(names(CookieStore.INSTANCE.loadForRequest(HttpUrl.get("http://panel.example.test/api/x")))));
        // "/apix" only starts with the characters "/api"; a path match needs a "/" boundary after
        // the cookie's path, so "api" stays out.
        assertEquals(Arrays.asList("plain", "wide"),
                sorted(names(CookieStore.INSTANCE.loadForRequest(HttpUrl.get("http://panel.example.test/apix")))));
        // Over https the Secure cookie "safe" is sent as well.
        assertEquals(Arrays.asList("plain", "safe", "wide"),
                sorted(names(CookieStore.INSTANCE.loadForRequest(HttpUrl.get("https://panel.example.test/")))));
        // Kept by exact host: another host of the same domain gets none.
        assertEquals(Arrays.asList(),
                names(CookieStore.INSTANCE.loadForRequest(HttpUrl.get("http://other.example.test/"))));
    }

    /**
     * Sorts the list in place and returns that same list, so the order of loadForRequest's results
     * does not affect the comparisons.
     */
    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }
}
