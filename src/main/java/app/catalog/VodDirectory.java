package app.catalog;

import java.io.File;
import java.util.HashMap;

import app.storage.Database;
import app.stream.Pool;
import app.util.Files;
import app.vod.VodKind;
import app.vod.VodRepository;

/**
 * The VOD files of one kind (films or series), one per account: vod_<kind>_<account>.db, built as
 * a staged file beside it and then put in its place. Open files are cached per account.
 */
public final class VodDirectory {
    public final File dir;
    public final VodKind kind;
    public final HashMap open;

    public VodDirectory(File dir, Pool pool, VodKind kind) {
        this.dir = dir;
        this.kind = kind;
        this.open = new HashMap();
    }

    private String name(long accountId) {
        return "vod_" + (kind == VodKind.MOVIE ? "movie" : "series") + "_" + accountId;
    }

    public final File file(long accountId) {
        return new File(dir, name(accountId) + ".db");
    }

    /** The file a sync fills before commit puts it in place. */
    public final File stageFile(long accountId) {
        return new File(dir, name(accountId) + ".stage.db");
    }

    public final VodRepository findItem(long accountId) {
        return open(accountId);
    }

    /** The account's VOD catalogue, or null when it has none (never synced, or another schema). */
    public final synchronized VodRepository open(long accountId) {
        VodRepository repository = (VodRepository) open.get(accountId);
        if (repository != null) {
            return repository;
        }
        File file = file(accountId);
        if (!file.exists()) {
            return null;
        }
        Database db = Database.openWithSchema(file, "1");
        if (db == null) {
            Files.delete(file);
            return null;
        }
        repository = new VodRepository(db, kind, accountId);
        open.put(accountId, repository);
        return repository;
    }

    /** Puts a finished staged file in place of the account's catalogue. */
    /** The other names callers open an account's repository under. */
    public final VodRepository repositoryFor(long accountId) { return open(accountId); }

    public final VodRepository forAccount(long accountId) { return open(accountId); }

    public final synchronized void commit(long accountId, Database stage) {
        stage.close();
        VodRepository old = (VodRepository) open.remove(accountId);
        if (old != null) {
            Files.closeQuietly(old.db);
        }
        File file = file(accountId);
        Files.delete(file);
        if (!stageFile(accountId).renameTo(file)) {
            throw new IllegalStateException("cannot replace " + file);
        }
    }

    /** Drops a staged file a failed or cancelled sync left; the previous catalogue stays. */
    public final synchronized void discard(long accountId, Database stage) {
        Files.closeQuietly(stage);
        Files.delete(stageFile(accountId));
    }
}
