/*
 * Immutable value for one episode of a series, holding its id, season and episode numbers, title,
 * file extension, and optional plot, image and duration in seconds. The constructor rejects a null
 * title or ext. equals compares all eight fields. hashCode folds them in declaration order with
 * multiplier 31, and any null optional field contributes 0.
 */
package app.vod;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class Episode {
    public final long id;
    public final int season;
    public final int number;
    public final String title;
    public final String ext;
    public final String plot;
    public final String image;
    public final Integer durationSec;

    /**
     * Only title and ext are checked. plot, image and durationSec may be null, and equals,
     * hashCode and toString all handle them as null.
     */
    public Episode(long id, int season, int number, String title, String ext, String plot, String image, Integer durationSec) {
        // checkNotNullParameter throws when the argument is null, so no Episode exists with a null
        // title or ext.
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(ext, "ext");
        this.id = id;
        this.season = season;
        this.number = number;
        this.title = title;
        this.ext = ext;
        this.plot = plot;
        this.image = image;
        this.durationSec = durationSec;
    }

    /**
     * Equal only when every field matches; the primitive fields are compared first and the rest
     * through null-aware areEqual.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Episode)) {
            return false;
        }
        Episode episode = (Episode) obj;
        if (this.id != episode.id) {
            return false;
        }
        if (this.season != episode.season) {
            return false;
        }
        if (this.number != episode.number) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, episode.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ext, episode.ext)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.plot, episode.plot)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.image, episode.image)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.durationSec, episode.durationSec)) {
            return false;
        }
        return true;
    }

    /**
     * Consistent with equals because it uses exactly the fields equals compares; the Strings
     * mixing helpers receive the running hash and the multiplier 31.
     */
    @Override
    public final int hashCode() {
        int idHash = Long.hashCode(this.id) * 31;
        int seasonHash = Strings.mixInt(this.season, idHash, 31);
        int numberHash = Strings.mixInt(this.number, seasonHash, 31);
        int titleHash = Strings.mixString(numberHash, 31, this.title);
        int extHash = Strings.mixString(titleHash, 31, this.ext);
        String plot = this.plot;
        int plotHash = plot == null ? 0 : plot.hashCode();
        String image = this.image;
        int imageHash = image == null ? 0 : image.hashCode();
        Integer durationSec = this.durationSec;
        // A null durationSec adds 0, the same as a null plot or image above, so an absent value
        // and a hash of 0 are indistinguishable here.
        return (((extHash + plotHash) * 31 + imageHash) * 31) + (durationSec != null ? durationSec.hashCode() : 0);
    }

    /**
     * Produces text of the form Episode(id=..., season=..., ..., durationSec=...), printing null
     * fields as null.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Episode(id=");
        sb.append(this.id);
        sb.append(", season=");
        sb.append(this.season);
        sb.append(", number=");
        sb.append(this.number);
        sb.append(", title=");
        sb.append(this.title);
        Strings.appendFields(sb, ", ext=", this.ext, ", plot=", this.plot);
        sb.append(", image=");
        sb.append(this.image);
        sb.append(", durationSec=");
        sb.append(this.durationSec);
        sb.append(")");
        return sb.toString();
    }
}
