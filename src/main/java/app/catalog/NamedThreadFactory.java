/*
 * Makes threads for an executor. Kind 0 gives the daemon thread db-closer used by
 * CatalogStore.closer; any other kind gives a non-daemon thread under a fixed second name.
 */
package app.catalog;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        if (this.kind == 0) {
            Thread thread = new Thread(runnable, "db-closer");
            thread.setDaemon(true);
            return thread;
        }
        return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
    }
}
