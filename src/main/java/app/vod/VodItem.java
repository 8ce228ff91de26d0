/*
 * Immutable catalog entry for a movie or series as read by VodRepository, tagged with the owning
 * account. key() builds a kind-prefixed id, and scopedKey() prefixes that with the account, so the
 * same id under two accounts yields distinct scoped keys. equals and hashCode cover every
 * constructor argument. The kind hash is an enum identity hash, so hash values can differ between
 * process runs.
 */
package app.vod;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class VodItem {
    /**
     * The owning account id, which scopedKey() writes before the slash.
     */
    public final long acc;
    /**
     * Read from the last result column; VodRepository.listRecentExcluding sorts by this column,
     * newest first.
     */
    public final long added;
    public final String backdrop;
    public final String ext;
    public final String genre;
    public final long id;
    public final String image;
    public final VodKind kind;
    public final String name;
    public final String plot;
    /**
     * A primitive, so an unparsable or missing rating appears as 0.0 rather than null.
     */
    public final double rating;
    public final Integer year;
    /** The account, as search results read it (the same as acc). */
    public final long accountId;

    public VodItem(VodKind kind, long id, String name, String image, double rating, Integer year,
                   String ext, String plot, String genre, String backdrop, long added, long acc) {
        this.kind = kind;
        this.id = id;
        this.name = name;
        this.image = image;
        this.rating = rating;
        this.year = year;
        this.ext = ext;
        this.plot = plot;
        this.genre = genre;
        this.backdrop = backdrop;
        this.added = added;
        this.acc = acc;
        // Always set from acc, so the two fields never differ; equals and hashCode use only acc.
        this.accountId = acc;
    }

    /**
     * Prefixes the id with m: for MOVIE and s: for every other kind, so a movie and a series
     * sharing id 42 get the distinct keys m:42 and s:42.
     */
    public final String key() {
        VodKind vodKind = this.kind;
        StringBuilder sb = new StringBuilder();
        if (vodKind == VodKind.MOVIE) {
            sb.append("m:");
        } else {
            sb.append("s:");
        }
        sb.append(this.id);
        return sb.toString();
    }

    /** The key a watchlist (My List) entry stores for this item: key(). */
    public final String listKey() {
        return key();
    }

    /**
     * Example: acc 7 and a movie with id 42 give 7/m:42, so items from different accounts do not
     * collide.
     */
    public final String scopedKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.acc);
        sb.append("/");
        sb.append(key());
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VodItem)) {
            return false;
        }
        VodItem vodItem = (VodItem) obj;
        if (this.kind != vodItem.kind) {
            return false;
        }
        if (this.id != vodItem.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, vodItem.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.image, vodItem.image)) {
            return false;
        }
        // Double.compare treats two NaN ratings as equal and 0.0 as different from -0.0, matching
        // Double.hashCode below.
        if (Double.compare(this.rating, vodItem.rating) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.year, vodItem.year)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ext, vodItem.ext)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.plot, vodItem.plot)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.genre, vodItem.genre)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backdrop, vodItem.backdrop)) {
            return false;
        }
        if (this.added != vodItem.added) {
            return false;
        }
        if (this.acc != vodItem.acc) {
            return false;
        }
        return true;
    }

    /**
     * Folds kind, id and name through the Strings helpers, then each further field with multiplier
     * 31 in constructor order; null image, year, plot, genre and backdrop count as 0, and acc is
     * added last.
     */
    @Override
    public final int hashCode() {
        int nameHash = Strings.mixString(Strings.mixLong(this.kind.hashCode() * 31, 31, this.id), 31, this.name);
        String image = this.image;
        int imageHash = (nameHash + (image == null ? 0 : image.hashCode())) * 31;
        int ratingHash = (Double.hashCode(this.rating) + imageHash) * 31;
        Integer year = this.year;
        int extHash = Strings.mixString((ratingHash + (year == null ? 0 : year.hashCode())) * 31, 31, this.ext);
        String plot = this.plot;
        int plotHash = (extHash + (plot == null ? 0 : plot.hashCode())) * 31;
        String genre = this.genre;
        int genreHash = (plotHash + (genre == null ? 0 : genre.hashCode())) * 31;
        String backdrop = this.backdrop;
        int addedHash = Strings.mixLong((genreHash + (backdrop != null ? backdrop.hashCode() : 0)) * 31, 31, this.added);
        return Long.hashCode(this.acc) + addedHash;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VodItem(kind=");
        sb.append(this.kind);
        sb.append(", id=");
        sb.append(this.id);
        Strings.appendFields(sb, ", name=", this.name, ", image=", this.image);
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", year=");
        sb.append(this.year);
        sb.append(", ext=");
        sb.append(this.ext);
        Strings.appendFields(sb, ", plot=", this.plot, ", genre=", this.genre);
        sb.append(", backdrop=");
        sb.append(this.backdrop);
        sb.append(", added=");
        sb.append(this.added);
        sb.append(", acc=");
        sb.append(this.acc);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Returns name unchanged.
     */
    public final String getTitle() {
        return this.name;
    }
}
