package app.net;

import android.util.Log;
import d0.m_2;
import f4.e0_2;
import f4.h0_2;
import f4.u_2;
import f4.v_2;
import v3.q_2;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

// Network interceptor on the HTTP client: logs every player_api.php call with its action, the
// response headers and the resolved address that answered it.
public final class ApiLogInterceptor implements v_2 {

    public static final ApiLogInterceptor INSTANCE = new ApiLogInterceptor();

    @Override
    public final e0_2 a(k4.i_2 chain) {
        m_2 request = chain.e;
        // The request always proceeds first. Only the logging depends on the path, and the
        // response is returned unchanged.
        e0_2 response = chain.b(request);
        u_2 url = (u_2) request.b;
        if (q_2.U(url.b(), "player_api.php", false)) {
            // Any link from exchange to address may be null. Then the address prints as "null" and
            // the family falls back to "IPv4".
            j4.h exchange = chain.d;
            j4.q_2 connection = exchange != null ? exchange.b() : null;
            h0_2 route = connection != null ? connection.c : null;
            InetSocketAddress socketAddress = route != null ? route.c : null;
            InetAddress address = socketAddress != null ? socketAddress.getAddress() : null;
            int code = response.k;
            String scheme = url.a;
            String host = url.d;
            String path = url.b();
            // Query names and values alternate in this list.
            String action = null;
            List queryNamesAndValues = url.g;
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
            String responseHeaders = StreamLogInterceptor.headersToString(response.m);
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

}
