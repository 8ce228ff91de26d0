package app.catalog;

import app.xtream.Account;
import app.stream.Strings;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over (account, {@link ChannelDao}) pairs. A category id carries its account id
 * in the upper 32 bits; {@link #resolveCategory(long)} finds the matching dao.
 */
public final class CatalogIndex {

    /**
     * Pairs of Account (first) and ChannelDao (second), searched in list order.
     */
    public final ArrayList<Pair> categories;

    /** The same pairs under the name the channel loader reads (categories). */
    public final ArrayList<Pair> entries;

    public CatalogIndex(final ArrayList<Pair> categories) {
        this.categories = categories;
        this.entries = categories;
    }

    /** The dao of the account with the given id, or null. */
    public ChannelDao daoFor(final long accountId) {
        return findCategory(accountId);
    }

    public ArrayList<CategorySummary> categories() {
        return loadCategories();
    }

    public ChannelDao findCategory(final long accountId) {
        // The first pair with a matching account id wins.
        for (var e : this.categories) {
            if (((Account) e.getFirst()).id == accountId) {
                return (ChannelDao) e.getSecond();
            }
        }
        return null;
    }

    /**
     * Runs the same query on every account's database and concatenates the results in account
     * order. LEFT JOIN with COUNT(mc.channel_id) reports 0 for a category with no channels.
     */
    public ArrayList<CategorySummary> loadCategories() {
        ArrayList<CategorySummary> out = new ArrayList<>();
        for (var e : this.categories) {
            ChannelDao cat = (ChannelDao) e.getSecond();
            final RowMapper mapper0 = new RowMapper(cat, 0);
            out.addAll(cat.database.queryList(
                "SELECT m.id, m.hkey, m.name, COUNT(mc.channel_id) FROM mcat m\n" +
            "           LEFT JOIN mcat_channel mc ON mc.mcat_id = m.id\n" +
            "           GROUP BY m.id ORDER BY m.sort", new Object[0], mapper0));
        }
        return out;
    }

    public ChannelRecord getChannel(final long accountId, final String key) {
        ChannelDao cat = findCategory(accountId);
        if (cat != null) {
            return cat.findChannelByFavKey(key);
        }
        return null;
    }

    /** The account's channel with this name (case-insensitive, the lowest sort first), or null. */
    public ChannelRecord lookupInAccount(final long accountId, final String name) {
        ChannelDao cat = findCategory(accountId);
        if (cat == null) {
            return null;
        }
        return (ChannelRecord) CollectionsKt.firstOrNull(cat.database.queryList("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM channel c WHERE c.name = ? COLLATE NOCASE ORDER BY c.sort LIMIT 1", new Object[]{name},
                new RowFunction(1, cat, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 3)));
    }

    public List getCategoryChannels(final long catId) {
        ChannelDao cat = resolveCategory(catId);
        // The lower 32 bits are the category id inside the account's database. For account 3 and
        // mcat 7, catId is 12884901895 and the query uses 7. A negative id is passed on unchanged.
        List rows = cat != null
                ? cat.database.queryList("SELECT c.id, c.fav_key, c.num, c.name, c.icon, c.epg_id, c.archive_days, c.quality, c.variants, c.search FROM mcat_channel mc JOIN channel c ON c.id = mc.channel_id WHERE mc.mcat_id = ? ORDER BY mc.sort", new Object[]{Long.valueOf(catId >= 0 ? (catId & 4294967295L) : catId)},
                        new RowFunction(1, cat, ChannelDao.class, "row", "row(Lcom/jaltavio/app/data/db/SqlRow;)Lcom/jaltavio/app/data/catalog/Channel;", 0, 0, 5))
                : null;
        // An unresolved category yields an empty list, never null.
        return rows == null ? CollectionsKt.emptyList() : rows;
    }

    /** Looks up {@code accountId/key}; a uid without a numeric account part is tried on every account. */
    public ChannelRecord getChannelByUid(final String uid) {
        Long parsedId = null;
        int separator = Strings.indexOf(uid, '/', 0, 6);
        // Only a numeric part before the first '/' at position 1 or later counts as an account id.
        // "12/abc" looks up key "abc" on account 12 only, and returns null if that account is
        // absent.
        if (separator > 0) {
            var startIndex = 0;
            String substring = uid.substring(startIndex, separator);
            parsedId = StringsKt.toLongOrNull(substring);
        }
        Long catId = parsedId;
        if (catId != null) {
            long idVal = catId.longValue();
            var startIndex2 = separator + 1;
            String substring2 = uid.substring(startIndex2);
            return getChannel(idVal, substring2);
        }
        // Otherwise the whole uid is used as the key on each account, and the first hit wins.
        for (var e : this.categories) {
            ChannelRecord channel = ((ChannelDao) e.getSecond()).findChannelByFavKey(uid);
            if (channel != null) {
                return channel;
            }
        }
        return null;
    }

    /** Each account's dao lookup of the keys {@code map} gives for its account id, concatenated. */
    public ArrayList collectChannels(final Function1 map) {
        ArrayList out = new ArrayList<>();
        for (var e : this.categories) {
            Account account = (Account) e.getFirst();
            ChannelDao cat = (ChannelDao) e.getSecond();
            // map is called once per account, with that account's id.
            out.addAll(cat.getChannelsByFavKeys((List) map.invoke(account.id)));
        }
        return out;
    }

    public boolean hasSeveralAccounts() { return hasMultipleCategories(); }

    public ChannelRecord lookup(final String uid) { return getChannelByUid(uid); }

    /** Whether the index merges several playlists (hasMultipleCategories). */
    public boolean isMerged() { return hasMultipleCategories(); }

    /** The catalogue of the account with the given id, or null (findCategory). */
    public ChannelDao entryFor(final long accountId) { return findCategory(accountId); }

    /** The account's channel with this key, or null (getChannel), under the name the channel loader reads. */
    public ChannelRecord find(final long accountId, final String key) { return getChannel(accountId, key); }

    public boolean hasMultipleCategories() {
        return this.categories.size() > 1;
    }

    public ChannelDao resolveCategory(final long catId) {
        // A negative id is looked up as account 0. When no account matches and there is exactly
        // one, that one is used.
        ChannelDao cat = findCategory(catId >= 0 ? (catId >>> 32) : 0L);
        return cat == null ? this.categories.size() == 1 ? (ChannelDao) categories.get(0).getSecond() : null : cat;
    }
}
