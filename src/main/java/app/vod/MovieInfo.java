/*
 * Immutable movie-details record whose eleven fields may all be null, including the numeric
 * durationSec and rating. The no-argument constructor builds an all-null instance. equals compares
 * every field with null-aware areEqual. hashCode chains the fields with multiplier 31 in
 * constructor-parameter order rather than declaration order, and treats each null as 0. toString
 * prints them in that same order.
 */
package app.vod;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class MovieInfo {
    public final String backdrop;
    public final String cast;
    public final String director;
    public final Integer durationSec;
    public final String ext;
    public final String genre;
    public final String plot;
    public final String poster;
    /**
     * Boxed so that a missing rating stays null instead of defaulting to 0.0.
     */
    public final Double rating;
    public final String trailer;
    /**
     * Held as text, unlike VodItem.year, which is an Integer.
     */
    public final String year;

    /**
     * Delegates with eleven nulls, so every field of the result is null and its hashCode is 0.
     */
    public MovieInfo() {
        this(null, null, null, null, null, null, null, null, null, null, null);
    }

    /**
     * Two instances are equal only when all eleven fields match, where null equals null.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MovieInfo)) {
            return false;
        }
        MovieInfo movieInfo = (MovieInfo) other;
        if (!Intrinsics.areEqual(this.plot, movieInfo.plot)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.genre, movieInfo.genre)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cast, movieInfo.cast)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.director, movieInfo.director)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.year, movieInfo.year)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.durationSec, movieInfo.durationSec)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backdrop, movieInfo.backdrop)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.poster, movieInfo.poster)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rating, movieInfo.rating)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ext, movieInfo.ext)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.trailer, movieInfo.trailer)) {
            return false;
        }
        return true;
    }

    /**
     * Each step computes (previous + fieldHash) * 31 with null counted as 0, and the trailer hash
     * is added last without the multiplier. If only trailer is set, the result is just
     * trailer.hashCode(), because every earlier step stays 0.
     */
    @Override
    public final int hashCode() {
        // Holds the trailer's contribution and stays 0 when trailer is null.
        int h = 0;
        String plot = this.plot;
        int h1 = (plot == null ? 0 : plot.hashCode()) * 31;
        String genre = this.genre;
        int h2 = (h1 + (genre == null ? 0 : genre.hashCode())) * 31;
        String cast = this.cast;
        int h3 = (h2 + (cast == null ? 0 : cast.hashCode())) * 31;
        String director = this.director;
        int h4 = (h3 + (director == null ? 0 : director.hashCode())) * 31;
        String year = this.year;
        int h5 = (h4 + (year == null ? 0 : year.hashCode())) * 31;
        Integer durationSec = this.durationSec;
        int h6 = (h5 + (durationSec == null ? 0 : durationSec.hashCode())) * 31;
        String backdrop = this.backdrop;
        int h7 = (h6 + (backdrop == null ? 0 : backdrop.hashCode())) * 31;
        String poster = this.poster;
        int h8 = (h7 + (poster == null ? 0 : poster.hashCode())) * 31;
        Double rating = this.rating;
        int h9 = (h8 + (rating == null ? 0 : rating.hashCode())) * 31;
        String ext = this.ext;
        int h10 = (h9 + (ext == null ? 0 : ext.hashCode())) * 31;
        String trailer = this.trailer;
        if (trailer != null) {
            h = trailer.hashCode();
        }
        return h10 + h;
    }

    /**
     * Fields are printed in the same order as the constructor parameters, and null fields appear
     * as null.
     */
    @Override
    public final String toString() {
        StringBuilder sb = Strings.beginToString("MovieInfo(plot=", this.plot, ", genre=", this.genre, ", cast=");
        sb.append(this.cast);
        Strings.appendFields(sb, ", director=", this.director, ", year=", this.year);
        sb.append(", durationSec=");
        sb.append(this.durationSec);
        sb.append(", backdrop=");
        Strings.appendFields(sb, this.backdrop, ", poster=", this.poster, ", rating=");
        sb.append(this.rating);
        sb.append(", ext=");
        sb.append(this.ext);
        sb.append(", trailer=");
        sb.append(this.trailer);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Assigns the arguments as given, with no null checks, so callers may leave any detail unset.
     */
    public MovieInfo(String plot, String genre, String cast, String director, String year, Integer durationSec,
                     String backdrop, String poster, Double rating, String ext, String trailer) {
        this.plot = plot;
        this.genre = genre;
        this.cast = cast;
        this.director = director;
        this.year = year;
        this.durationSec = durationSec;
        this.backdrop = backdrop;
        this.poster = poster;
        this.rating = rating;
        this.ext = ext;
        this.trailer = trailer;
    }
}
