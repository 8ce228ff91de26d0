/*
 * Stateless idle sync state, shared through INSTANCE.
 */
package app.sync;

/** Nothing running. */
public final class SyncIdle extends SyncState {
    public static final SyncIdle INSTANCE = new SyncIdle();
}
