package app.net;

import app.network.NetworkClientFactory;
import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

// Shared HTTP clients, each created lazily, and the shared DNS cache.
public abstract class Services {

    /**
     * One DNS cache per process. NetworkChangeTask expires its entries when the network changes.
     */
    public static final DnsResolver dnsResolver = new DnsResolver();

    public static final Lazy<OkHttpClient> primaryLazy;

    /** Bulk downloads (catalogues, guides): the primary client with a longer read timeout. */
    public static final Lazy<OkHttpClient> secondaryLazy;

    /** The player's client: StreamLogInterceptor sits on it. */
    public static final Lazy<OkHttpClient> tertiaryLazy;

    public static final Lazy<OkHttpClient> quaternaryLazy;

    public static final Lazy<OkHttpClient> quinaryLazy;

    static {
        // No client is built during class initialization; each factory runs when its holder is
        // first read.
        NetworkClientFactory primaryInitializer = new NetworkClientFactory(5);
        primaryLazy = (Lazy) LazyKt.lazy(primaryInitializer);
        NetworkClientFactory secondaryInitializer = new NetworkClientFactory(6);
        secondaryLazy = (Lazy) LazyKt.lazy(secondaryInitializer);
        NetworkClientFactory tertiaryInitializer = new NetworkClientFactory(7);
        tertiaryLazy = (Lazy) LazyKt.lazy(tertiaryInitializer);
        NetworkClientFactory quaternaryInitializer = new NetworkClientFactory(8);
        quaternaryLazy = (Lazy) LazyKt.lazy(quaternaryInitializer);
        NetworkClientFactory quinaryInitializer = new NetworkClientFactory(9);
        quinaryLazy = (Lazy) LazyKt.lazy(quinaryInitializer);
    }

    /**
     * NetworkChangeTask cleans the connection pool of this client.
     */
    public static OkHttpClient primaryValue() {
        return (OkHttpClient) primaryLazy.getValue();

    }

    /** The channel catalogs of the playlists (AppSettings.catalogs), as the channel loader reads them. */
    public static app.catalog.CatalogStore playlists() { return app.network.AppSettings.catalogs; }

    /** The features the licence grants (AppSettings.licence), as the channel loader asks for them. */
    public static app.sync.LicenceManager settings() { return app.network.AppSettings.licence(); }

    /** The local store (AppSettings.database). */
    public static app.storage.LocalStore database() { return app.network.AppSettings.database(); }

}
