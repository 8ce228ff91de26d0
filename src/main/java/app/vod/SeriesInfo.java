/*
 * Immutable series-details record with optional text fields, an optional rating, and the episodes
 * grouped by season number in a LinkedHashMap. The map keeps the order in which seasons were
 * inserted, so toString lists them in that order. equals, however, uses Map equality, so two infos
 * with the same seasons inserted in a different order are still equal. Unlike the other fields,
 * seasons is dereferenced directly in equals and hashCode, so it must not be null.
 */
package app.vod;

import app.stream.Strings;
import java.util.LinkedHashMap;
import kotlin.jvm.internal.Intrinsics;

public final class SeriesInfo {
    public final String backdrop;
    public final String cast;
    public final String cover;
    public final String genre;
    public final String name;
    public final String plot;
    public final Double rating;
    /**
     * Maps a season number to that season's episodes, in insertion order.
     */
    public final LinkedHashMap<Integer, java.util.List<Episode>> seasons;
    public final String trailer;
    public final String year;

    /**
     * The raw LinkedHashMap parameter is stored as-is, so its entries must be Integer keys with
     * List of Episode values for the field's declared type to hold.
     */
    public SeriesInfo(String name, String plot, String genre, String cast, String year, String cover, String backdrop, Double rating, LinkedHashMap seasons, String trailer) {
        this.name = name;
        this.plot = plot;
        this.genre = genre;
        this.cast = cast;
        this.year = year;
        this.cover = cover;
        this.backdrop = backdrop;
        this.rating = rating;
        this.seasons = seasons;
        this.trailer = trailer;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesInfo)) {
            return false;
        }
        SeriesInfo seriesInfo = (SeriesInfo) obj;
        // Every field must match; seasons is compared with LinkedHashMap.equals, which checks the
        // key-to-list pairs and ignores their order.
        if (Intrinsics.areEqual(this.name, seriesInfo.name) && Intrinsics.areEqual(this.plot, seriesInfo.plot) && Intrinsics.areEqual(this.genre, seriesInfo.genre) && Intrinsics.areEqual(this.cast, seriesInfo.cast) && Intrinsics.areEqual(this.year, seriesInfo.year) && Intrinsics.areEqual(this.cover, seriesInfo.cover) && Intrinsics.areEqual(this.backdrop, seriesInfo.backdrop) && Intrinsics.areEqual(this.rating, seriesInfo.rating) && this.seasons.equals(seriesInfo.seasons) && Intrinsics.areEqual(this.trailer, seriesInfo.trailer)) {
            return true;
        }
        return false;
    }

    /**
     * Chains the fields with multiplier 31 in constructor order, counting each null as 0; the
     * trailer hash is added last without the multiplier.
     */
    @Override
    public final int hashCode() {
        int hashCode;
        int i = 0;
        String name = this.name;
        int hashCode2 = (name == null ? 0 : name.hashCode()) * 31;
        String plot = this.plot;
        int hashCode3 = (hashCode2 + (plot == null ? 0 : plot.hashCode())) * 31;
        String genre = this.genre;
        int hashCode4 = (hashCode3 + (genre == null ? 0 : genre.hashCode())) * 31;
        String cast = this.cast;
        int hashCode5 = (hashCode4 + (cast == null ? 0 : cast.hashCode())) * 31;
        String year = this.year;
        int hashCode6 = (hashCode5 + (year == null ? 0 : year.hashCode())) * 31;
        String cover = this.cover;
        int hashCode7 = (hashCode6 + (cover == null ? 0 : cover.hashCode())) * 31;
        String backdrop = this.backdrop;
        int hashCode8 = (hashCode7 + (backdrop == null ? 0 : backdrop.hashCode())) * 31;
        Double rating = this.rating;
        if (rating == null) {
            hashCode = 0;
        } else {
            hashCode = rating.hashCode();
        }
        // Adds the rating hash, then the seasons map hash, which is the sum of its entry hashes
        // and so also ignores insertion order.
        int hashCode9 = (((hashCode8 + hashCode) * 31) + this.seasons.hashCode()) * 31;
        String trailer = this.trailer;
        if (trailer != null) {
            i = trailer.hashCode();
        }
        return hashCode9 + i;
    }

    /**
     * The seasons map is printed through its own toString, in insertion order.
     */
    @Override
    public final String toString() {
        StringBuilder sb = Strings.beginToString("SeriesInfo(name=", this.name, ", plot=", this.plot, ", genre=");
        Strings.appendFields(sb, this.genre, ", cast=", this.cast, ", year=");
        Strings.appendFields(sb, this.year, ", cover=", this.cover, ", backdrop=");
        sb.append(this.backdrop);
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", seasons=");
        sb.append(this.seasons);
        sb.append(", trailer=");
        sb.append(this.trailer);
        sb.append(")");
        return sb.toString();
    }
}
