package app.storage;

/**
 * A store step queued on the store's executor (SupportActions): runs the SchemaMigration step of
 * that kind in one transaction, e.g. kind 7 resets the playback health counts and the format stats
 * after the decoder choice changes.
 */
public final class StoreTask implements Runnable {
    public final LocalStore store;
    public final int kind;

    public StoreTask(LocalStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public final void run() {
        store.db.runInTransaction(new SchemaMigration(store, kind));
    }
}
