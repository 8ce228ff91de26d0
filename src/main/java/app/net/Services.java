package app.net;

import app.network.NetworkClientFactory;
import f4.y_2;

// Shared HTTP clients, each created lazily, and the shared DNS cache.
public abstract class Services {

    /**
     * One DNS cache per process. NetworkChangeTask expires its entries when the network changes.
     */
    public static final DnsResolver dnsResolver = new DnsResolver();

    public static final e3.d_2 primaryLazy;

    public static final e3.d_2 secondaryLazy;

    public static final e3.d_2 tertiaryLazy;

    public static final e3.d_2 quaternaryLazy;

    public static final e3.d_2 quinaryLazy;

    static {
        // No client is built during class initialization; each factory runs when its holder is
        // first read.
        NetworkClientFactory primaryInitializer = new NetworkClientFactory(5);
        primaryLazy = new e3.d_2(primaryInitializer);
        NetworkClientFactory secondaryInitializer = new NetworkClientFactory(6);
        secondaryLazy = new e3.d_2(secondaryInitializer);
        NetworkClientFactory tertiaryInitializer = new NetworkClientFactory(7);
        tertiaryLazy = new e3.d_2(tertiaryInitializer);
        NetworkClientFactory quaternaryInitializer = new NetworkClientFactory(8);
        quaternaryLazy = new e3.d_2(quaternaryInitializer);
        NetworkClientFactory quinaryInitializer = new NetworkClientFactory(9);
        quinaryLazy = new e3.d_2(quinaryInitializer);
    }

    /**
     * NetworkChangeTask cleans the connection pool of this client.
     */
    public static y_2 primaryValue() {
        return (y_2) primaryLazy.a();
    }

}
