package app.sync;

import app.net.Services;
import app.network.AppSettings;
import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.MediaType;

/**
 * Where phone setup pairs: the pairing relay hands out a code and token (POST /new), a phone posts
 * its playlist details for the code, and the TV polls for them (GET /poll?token=). The
 * "pairing_url" setting points it elsewhere.
 */
public final class PairingConfig {
    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    public static final String DEFAULT_BASE_URL = "https://pair.example";

    public final String baseUrl;
    /** Sent as X-Key when a code is asked for. */
    public final String pairCode;
    public final Lazy client;

    public PairingConfig() {
        String url = AppSettings.settings() == null ? DEFAULT_BASE_URL
                : AppSettings.settings().prefs.getString("pairing_url", DEFAULT_BASE_URL);
        this.baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        this.pairCode = "tv";
        this.client = LazyKt.lazy(Services::primaryValue);
    }
}
