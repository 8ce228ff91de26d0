/*
 * Immutable record of one live channel: numeric stream id, optional position number, name,
 * optional icon and guide id, category ids and archive days. Only name is checked for null. equals
 * compares all seven fields. hashCode counts a null num, icon or epgId as 0, but calls
 * categoryIds.hashCode() directly.
 */
package app.xtream;

import app.stream.Strings;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class LiveStream {
    public final long streamId;
    /**
     * Boxed so that an absent number stays null instead of becoming 0. equals treats two nulls as
     * equal.
     */
    public final Integer num;
    public final String name;
    public final String icon;
    public final String epgId;
    public final List categoryIds;
    /**
     * A plain int, so an absent value cannot be told apart from 0.
     */
    public final int archiveDays;

    public LiveStream(long streamId, Integer num, String name, String icon, String epgId, List categoryIds, int archiveDays) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.streamId = streamId;
        this.num = num;
        this.name = name;
        this.icon = icon;
        this.epgId = epgId;
        this.categoryIds = categoryIds;
        this.archiveDays = archiveDays;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LiveStream)) {
            return false;
        }
        LiveStream liveStream = (LiveStream) other;
        if (this.streamId != liveStream.streamId) {
            return false;
        }
        if (!Intrinsics.areEqual(this.num, liveStream.num)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, liveStream.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.icon, liveStream.icon)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgId, liveStream.epgId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.categoryIds, liveStream.categoryIds)) {
            return false;
        }
        if (this.archiveDays != liveStream.archiveDays) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = Long.hashCode(this.streamId) * 31;
        Integer num = this.num;
        int iC = Strings.mixHash((iHashCode + (num == null ? 0 : num.hashCode())) * 31, 31, this.name);
        String str = this.icon;
        int iHashCode2 = (iC + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.epgId;
        return Integer.hashCode(this.archiveDays) + ((this.categoryIds.hashCode() + ((iHashCode2 + (str2 != null ? str2.hashCode() : 0)) * 31)) * 31);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("XLiveStream(streamId=");
        sb.append(this.streamId);
        sb.append(", num=");
        sb.append(this.num);
        sb.append(", name=");
        Strings.appendAll(sb, this.name, ", icon=", this.icon, ", epgId=");
        sb.append(this.epgId);
        sb.append(", categoryIds=");
        sb.append(this.categoryIds);
        sb.append(", archiveDays=");
        sb.append(this.archiveDays);
        sb.append(")");
        return sb.toString();
    }
}
