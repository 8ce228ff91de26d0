/*
 * Value holder for an update offer: version code and name, package URL, SHA-256 digest and notes,
 * with equality, hashing and the string form covering all five fields.
 */
package app.sync;

import app.stream.Strings;

public final class UpdateInfo {
    public final String apkUrl;
    public final String notes;
    public final String sha256;
    public final int versionCode;
    public final String versionName;

    /**
     * Only versionName is passed to checkNotNullParameter; the other strings are stored as given.
     */
    public UpdateInfo(int versionCode, String versionName, String apkUrl, String sha256, String notes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(versionName, "versionName");
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apkUrl = apkUrl;
        this.sha256 = sha256;
        this.notes = notes;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpdateInfo)) {
            return false;
        }
        // The int version code is compared first; each string then goes through areEqual, which
        // treats two nulls as equal.
        if (this.versionCode != ((UpdateInfo) other).versionCode) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.versionName, ((UpdateInfo) other).versionName)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.apkUrl, ((UpdateInfo) other).apkUrl)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sha256, ((UpdateInfo) other).sha256)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.notes, ((UpdateInfo) other).notes)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes versionCode, versionName and apkUrl through the Strings helpers with multiplier 31
        // before sha256 and notes are folded in.
        int hash = Strings.mixHash(Strings.mixHash(Integer.hashCode(this.versionCode) * 31, 31, this.versionName), 31, this.apkUrl);
        String sha256 = this.sha256;
        // A null sha256 counts as 0 in the hash, matching equals, which treats two null digests as
        // equal.
        return this.notes.hashCode() + ((hash + (sha256 == null ? 0 : sha256.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("UpdateInfo(versionCode=");
        sb.append(this.versionCode);
        sb.append(", versionName=");
        sb.append(this.versionName);
        sb.append(", apkUrl=");
        // The Strings helpers append the URL, digest and notes with their labels, and finish
        // closes the text with a parenthesis.
        Strings.append(sb, this.apkUrl, ", sha256=", this.sha256, ", notes=");
        return Strings.finish(sb, this.notes, ")");
    }
}
