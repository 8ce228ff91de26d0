/*
 * An immutable channel row tied to an account acc. The constructor copies acc, name and favKey
 * into the aliases accountId, title and key. favoriteKey prefixes favKey with the account, and
 * key() and getFavoriteKey return the same string, so one favKey under two accounts gives two
 * distinct keys. equals, hashCode and toString use the eleven constructor fields and skip the
 * aliases, which always mirror them.
 */
package app.catalog;

import app.stream.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelRecord {
    public final long id;
    public final String favKey;
    public final int num;
    public final String name;
    public final String icon;
    public final String epgId;
    public final int archiveDays;
    public final int quality;
    public final int variants;
    public final String search;
    public final long acc;

    /** The account id (acc), the name (name) and the channel's own key (favKey) under the names the loaders read. */
    public final long accountId;
    public final String title;
    public final String key;

    /**
     * Values are stored unchecked, so icon, epgId and the other strings may arrive null.
     */
    public ChannelRecord(long id, String favKey, int num, String name, String icon, String epgId, int archiveDays, int quality, int variants, String search, long acc) {
        this.id = id;
        this.favKey = favKey;
        this.num = num;
        this.name = name;
        this.icon = icon;
        this.epgId = epgId;
        this.archiveDays = archiveDays;
        this.quality = quality;
        this.variants = variants;
        this.search = search;
        this.acc = acc;
        this.accountId = acc;
        this.title = name;
        this.key = favKey;
    }

    /**
     * Account 7 with favKey 'abc' gives '7/abc'.
     */
    public final String favoriteKey() {
        return this.acc + "/" + this.favKey;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Compares all eleven constructor fields, with the nullable strings compared null-safely.
        // The aliases need no check because they copy acc, name and favKey.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChannelRecord)) {
            return false;
        }
        ChannelRecord channel = (ChannelRecord) obj;
        if (this.id != channel.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.favKey, channel.favKey)) {
            return false;
        }
        if (this.num != channel.num) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, channel.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, channel.icon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgId, channel.epgId)) {
            return false;
        }
        if (this.archiveDays != channel.archiveDays) {
            return false;
        }
        if (this.quality != channel.quality) {
            return false;
        }
        if (this.variants != channel.variants) {
            return false;
        }
        if (!Intrinsics.areEqual(this.search, channel.search)) {
            return false;
        }
        return this.acc == channel.acc;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; a null icon or epgId adds 0
        // instead of throwing, and acc's hash is added last.
        int c = Strings.hashString(Strings.hashInt(this.num, Strings.hashString(Long.hashCode(this.id) * 31, 31, this.favKey), 31), 31, this.name);
        String str = this.icon;
        int iHashCode = (c + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.epgId;
        return Long.hashCode(this.acc) + Strings.hashString(Strings.hashInt(this.variants, Strings.hashInt(this.quality, Strings.hashInt(this.archiveDays, (iHashCode + (str2 != null ? str2.hashCode() : 0)) * 31, 31), 31), 31), 31, this.search);
    }

    @Override // java.lang.Object
    public final String toString() {
        // Printed under the label Channel, with the constructor fields but not the aliases.
        StringBuilder sb = new StringBuilder("Channel(id=");
        sb.append(this.id);
        sb.append(", favKey=");
        sb.append(this.favKey);
        sb.append(", num=");
        sb.append(this.num);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", icon=");
        sb.append(this.icon);
        sb.append(", epgId=");
        sb.append(this.epgId);
        sb.append(", archiveDays=");
        sb.append(this.archiveDays);
        sb.append(", quality=");
        sb.append(this.quality);
        sb.append(", variants=");
        sb.append(this.variants);
        sb.append(", search=");
        sb.append(this.search);
        sb.append(", acc=");
        sb.append(this.acc);
        sb.append(")");
        return sb.toString();
    }

    /** The channel's key across accounts (favoriteKey). */
    public final String key() {
        return favoriteKey();
    }

    /**
     * Returns icon as stored, which may be null.
     */
    public final String getLogo() {
        return this.icon;
    }

    public final String getFavoriteKey() {
        return favoriteKey();
    }
}
