/*
 * Immutable value for one parsed movie, carried from the catalog parser to ItemWriter. Only name
 * and ext are null-checked. equals compares all eight fields, using Double.compare for rating, and
 * hashCode folds the same fields with multiplier 31, so equal entries hash equally.
 */
package app.vod;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class MovieEntry {
    public final long itemId;
    public final String name;
    public final String icon;
    public final double rating;
    public final long added;
    public final String ext;
    public final List categoryIds;
    public final Integer year;

    /**
     * icon and year may be null. categoryIds is kept as the same list object that was passed in.
     */
    public MovieEntry(long itemId, String name, String icon, double rating, long added, String ext, List categoryIds, Integer year) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(ext, "ext");
        this.itemId = itemId;
        this.name = name;
        this.icon = icon;
        this.rating = rating;
        this.added = added;
        this.ext = ext;
        this.categoryIds = categoryIds;
        this.year = year;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MovieEntry)) {
            return false;
        }
        MovieEntry movieEntry = (MovieEntry) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
        if (this.itemId == movieEntry.itemId && Intrinsics.areEqual(this.name, movieEntry.name) && Intrinsics.areEqual(this.icon, movieEntry.icon) && Double.compare(this.rating, movieEntry.rating) == 0 && this.added == movieEntry.added && Intrinsics.areEqual(this.ext, movieEntry.ext) && Intrinsics.areEqual(this.categoryIds, movieEntry.categoryIds) && Intrinsics.areEqual(this.year, movieEntry.year)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        int combine = Strings.combine(Long.hashCode(this.itemId) * 31, 31, this.name);
        String iconValue = this.icon;
        int withIcon = (combine + (iconValue == null ? 0 : iconValue.hashCode())) * 31;
        int combine2 = Strings.combine(Strings.combineLong((Double.hashCode(this.rating) + withIcon) * 31, 31, this.added), 31, this.ext);
        int withCategories = (this.categoryIds.hashCode() + combine2) * 31;
        int yearHash = 0;
        Integer yearValue = this.year;
        // A null year contributes 0 to the hash, as a null icon does.
        if (yearValue != null) {
            yearHash = yearValue.hashCode();
        }
        return withCategories + yearHash;
    }

    public final String toString() {
        return "XMovie(id=" + this.itemId + ", name=" + this.name + ", icon=" + this.icon + ", rating=" + this.rating + ", added=" + this.added + ", ext=" + this.ext + ", categoryIds=" + this.categoryIds + ", year=" + this.year + ")";
    }
}
