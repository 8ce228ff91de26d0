package app.sync;

/** The playlists, favourites and history another app sent were imported. */
public final class ImportDone extends ImportResult {
    public final int accounts;

    public ImportDone(int accounts) {
        this.accounts = accounts;
    }
}
