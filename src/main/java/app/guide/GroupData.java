/*
 * Value holder bundling the groups, channels and favourites loaded for one id, together with
 * allCount and a per-playlist map. equals and hashCode use all six fields in the same order, and
 * the collections are compared by content. toString prints every field.
 */
package app.guide;

import app.stream.Strings;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups, channels and favourites loaded together, with the total count and
 * the per-playlist data.
 */
public final class GroupData {
    /**
     * Typed as Object but always set from the Map constructor argument. equals and hashCode call
     * methods on it directly, so it must not be null.
     */
    public final Object perPlaylist;

    public final ArrayList groups;

    public final List channels;

    public final LinkedHashMap favs;

    public final int allCount;

    public final long id;

    @Override // java.lang.Object
     public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GroupData)) {
            return false;
        }
        GroupData groupData = (GroupData) obj;
        if (this.id != groupData.id) {
            return false;
        }
        // Collections are compared with their own equals, so separate lists holding equal elements
        // in the same order count as equal.
        if (!this.groups.equals(groupData.groups)) {
            return false;
        }
        if (!this.channels.equals(groupData.channels)) {
            return false;
        }
        if (!this.favs.equals(groupData.favs)) {
            return false;
        }
        if (this.allCount != groupData.allCount) {
            return false;
        }
        if (this.perPlaylist.equals(groupData.perPlaylist)) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Object
     public final int hashCode() {
        int hashCode = Long.hashCode(this.id);
        // Combines id, groups, channels, favs and allCount base-31, then adds perPlaylist's hash
        // last without a further multiply. Any null collection field makes this throw.
        return this.perPlaylist.hashCode() + Strings.hashInt(this.allCount, (this.favs.hashCode() + ((this.channels.hashCode() + ((this.groups.hashCode() + (hashCode * 31)) * 31)) * 31)) * 31, 31);
    }

    @Override // java.lang.Object
     public final String toString() {
        long j = this.id;
        ArrayList arrayList = this.groups;
        List list = this.channels;
        LinkedHashMap linkedHashMap = this.favs;
        int i = this.allCount;
        Object map = this.perPlaylist;
        StringBuilder sb = new StringBuilder("GroupData(id=");
        sb.append(j);
        sb.append(", groups=");
        sb.append(arrayList);
        sb.append(", channels=");
        sb.append(list);
        sb.append(", favs=");
        sb.append(linkedHashMap);
        sb.append(", allCount=");
        sb.append(i);
        sb.append(", perPlaylist=");
        sb.append(map);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The collections are stored as they are passed, not copied. Later changes to them show
     * through this object and change its hash.
     */
    public GroupData(long id, ArrayList groups, List channels, LinkedHashMap favs, int allCount, Map perPlaylist) {
        this.id = id;
        this.groups = groups;
        this.channels = channels;
        this.favs = favs;
        this.allCount = allCount;
        this.perPlaylist = perPlaylist;
    }

}
