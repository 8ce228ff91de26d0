/*
 * Keeps one open ChannelDao per account for the file catalog_<id>.db in dir; the DAO is opened on
 * first request and cached in openCatalogs. A new catalog is written to a separate build file.
 * publishBuild swaps that build in over the live file and reopens it, while discardBuild deletes
 * it. The opening, publishing and discarding methods are synchronized on the store, so a swap and
 * an open never interleave.
 */
package app.catalog;

import app.stream.Pool;
import app.util.Files;
import app.storage.Database;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class CatalogStore {
    /**
     * A shared scheduler whose thread comes from NamedThreadFactory kind 0, a daemon thread named
     * db-closer.
     */
    public static final ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(0));
    public final File dir;
    public final HashMap openCatalogs;

    public CatalogStore(File dir, Pool pool) {
        this.dir = dir;
        this.openCatalogs = new HashMap();
    }

    public final ChannelDao load(long accountId) {
        return openCatalog(accountId);
    }

    /** The account's downloaded channel list, or null while it has none (openCatalog). */
    public final ChannelDao find(app.xtream.Account account) {
        return openCatalog(account.id);
    }

    /**
     * Returns the cached DAO, or null when no file exists. A file whose meta schema is missing,
     * not a number or not 3 is deleted, as is any file that fails while being opened or read.
     */
    public final synchronized ChannelDao openCatalog(long accountId) {
        ChannelDao dao = (ChannelDao) this.openCatalogs.get(Long.valueOf(accountId));
        if (dao != null) {
            return dao;
        }
        File catalogFile = catalogFile(accountId);
        if (!catalogFile.exists()) {
            return null;
        }
        Database opened = null;
        try {
            String path = catalogFile.getPath();
            Database database = Pool.open(path, false);
            opened = database;
            String schema = database.queryString("SELECT v FROM meta WHERE k='schema'");
            Integer version = schema != null ? kotlin.text.StringsKt.toIntOrNull(schema) : null;
            // Catalogs written with another schema are thrown away
            if (version == null || version.intValue() != 3) {
                database.close();
                Files.delete(catalogFile);
                return null;
            }
            // A failure to create this index does not reject a catalog that is otherwise valid.
            try {
                database.execute("CREATE INDEX IF NOT EXISTS mcat_channel_ch ON mcat_channel(channel_id, mcat_id)");
            } catch (Exception unused) {
            }
            ChannelDao dao2 = new ChannelDao(accountId, database);
            this.openCatalogs.put(Long.valueOf(accountId), dao2);
            return dao2;
        } catch (Exception unused2) {
            if (opened != null) {
                Files.closeQuietly(opened);
            }
            Files.delete(catalogFile);
            return null;
        }
    }

    public final File catalogFile(long accountId) {
        // Account 42 maps to catalog_42.db; buildFile maps it to catalog_42.build.db.
        return new File(this.dir, "catalog_" + accountId + ".db");
    }

    public final File buildFile(long accountId) {
        return new File(this.dir, "catalog_" + accountId + ".build.db");
    }

    public final synchronized void discardBuild(long accountId, Database built) {
        if (built != null) {
            try {
                built.close();
            } catch (Exception unused) {
            }
        }
        Files.delete(buildFile(accountId));
    }

    /**
     * Closes the build and the cached database before deleting the old file and renaming the
     * build, then reopens the file to refill the cache. If the rename fails, no catalog stays
     * cached for the account.
     */
    public final synchronized void publishBuild(long accountId, Database built) {
        built.close();
        ChannelDao channelDao = (ChannelDao) this.openCatalogs.remove(Long.valueOf(accountId));
        if (channelDao != null) {
            Files.closeQuietly(channelDao.database);
        }
        File catalogFile = catalogFile(accountId);
        Files.delete(catalogFile);
        if (buildFile(accountId).renameTo(catalogFile)) {
            openCatalog(accountId);
        }
    }
}
