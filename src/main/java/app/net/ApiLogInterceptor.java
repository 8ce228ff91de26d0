package app.net;

import android.util.Log;
import okhttp3.Connection;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

// Network interceptor on the HTTP client: logs every player_api.php call with its action, the
// response headers and the resolved address that answered it.
public final class ApiLogInterceptor implements Interceptor {

    public static final ApiLogInterceptor INSTANCE = new ApiLogInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        // The request always proceeds first. Only the logging depends on the path, and the
        // response is returned unchanged.
        Response response = chain.proceed(request);
        HttpUrl url = (HttpUrl) request.url();
        if (kotlin.text.StringsKt.endsWith(url.encodedPath(), "player_api.php", false)) {
            // Any link from connection to address may be null. Then the address prints as "null" and
            // the family falls back to "IPv4".
            Connection connection = chain.connection();
            Route route = connection != null ? connection.route() : null;
            InetSocketAddress socketAddress = route != null ? route.socketAddress() : null;
            InetAddress address = socketAddress != null ? socketAddress.getAddress() : null;
            int code = response.code();
            String scheme = url.scheme();
            String host = url.host();
            String path = url.encodedPath();
            // Query names and values alternate in this list.
            String action = null;
            List queryNamesAndValues = queryNamesAndValues(url);
            if (queryNamesAndValues != null) {
                // Steps by two over name/value pairs: "?action=get_series&id=3" gives [action,
                // get_series, id, 3]. The first "action" wins, and a missing one logs as an empty
                // action.
                for (int index = 0; index < queryNamesAndValues.size(); index += 2) {
                    if ("action".equals(queryNamesAndValues.get(index))) {
                        action = (String) queryNamesAndValues.get(index + 1);
                        break;
                    }
                }
            }
            String addressText = address != null ? address.getHostAddress() : null;
            String family = address instanceof Inet6Address ? "IPv6" : "IPv4";
            String responseHeaders = StreamLogInterceptor.headersToString(response.headers());

            StringBuilder message = new StringBuilder();
            message.append(code);
            message.append(" ");
            message.append(scheme);
            message.append("://");
            message.append(host);
            message.append(path);
            message.append("?action=");
            message.append(action != null ? action : "");
            message.append(" via ");
            message.append(addressText);
            message.append(" (");
            message.append(family);
            message.append(") :: ");
            message.append(responseHeaders);
            String fullMessage = message.toString();
            Log.i("ApiHttp", fullMessage);
        }
        return response;
    }

    /** The query as alternating names and values, or null when the URL has no query. */
    static List queryNamesAndValues(HttpUrl url) {
        if (url == null || url.query() == null) {
            return null;
        }
        java.util.ArrayList list = new java.util.ArrayList();
        for (int i = 0; i < url.querySize(); i++) {
            list.add(url.queryParameterName(i));
            list.add(url.queryParameterValue(i));
        }
        return list;
    }

}

