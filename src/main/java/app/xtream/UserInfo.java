/*
 * Immutable record of the account part of a sign-in answer: the auth flag, status text, expiry,
 * connection limit and active count, message, the echoed credentials and the allowed formats. Only
 * allowedFormats is required to be non-null; the other object fields may be null. getOk combines
 * auth and status into a single verdict. equals and hashCode cover all nine fields.
 */
package app.xtream;

import app.stream.Strings;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UserInfo {
    public final boolean auth;
    public final String status;
    public final Long expDate;
    /**
     * Boxed, so a missing limit stays null instead of reading as 0.
     */
    public final Integer maxConnections;
    public final Integer activeCons;
    public final String message;
    public final String username;
    public final String password;
    public final List allowedFormats;

    public UserInfo(
            boolean auth,
            String status,
            Long expDate,
            Integer maxConnections,
            Integer activeCons,
            String message,
            String username,
            String password,
            List allowedFormats) {
        Intrinsics.checkNotNullParameter(allowedFormats, "allowedFormats");
        this.auth = auth;
        this.status = status;
        this.expDate = expDate;
        this.maxConnections = maxConnections;
        this.activeCons = activeCons;
        this.message = message;
        this.username = username;
        this.password = password;
        this.allowedFormats = allowedFormats;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UserInfo)) {
            return false;
        }
        UserInfo userInfo = (UserInfo) other;
        if (this.auth != userInfo.auth) {
            return false;
        }
        if (!Intrinsics.areEqual(this.status, userInfo.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.expDate, userInfo.expDate)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.maxConnections, userInfo.maxConnections)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activeCons, userInfo.activeCons)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, userInfo.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, userInfo.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, userInfo.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.allowedFormats, userInfo.allowedFormats)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = Boolean.hashCode(this.auth) * 31;
        String str = this.status;
        int iHashCode2 = (iHashCode + (str == null ? 0 : str.hashCode())) * 31;
        Long l = this.expDate;
        int iHashCode3 = (iHashCode2 + (l == null ? 0 : l.hashCode())) * 31;
        Integer num = this.maxConnections;
        int iHashCode4 = (iHashCode3 + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.activeCons;
        int iHashCode5 = (iHashCode4 + (num2 == null ? 0 : num2.hashCode())) * 31;
        String str2 = this.message;
        int iHashCode6 = (iHashCode5 + (str2 == null ? 0 : str2.hashCode())) * 31;
        String str3 = this.username;
        int iHashCode7 = (iHashCode6 + (str3 == null ? 0 : str3.hashCode())) * 31;
        String str4 = this.password;
        return this.allowedFormats.hashCode() + ((iHashCode7 + (str4 != null ? str4.hashCode() : 0)) * 31);
    }

    /** Whether the provider accepted the sign-in and the account is active (no status counts as active). */
    public boolean getOk() {
        // Examples: auth true with status "Active" gives true, since case is ignored. auth true
        // with no status also gives true. auth true with status "Expired" gives false. auth false
        // gives false whatever the status.
        return auth && (status == null || status.equalsIgnoreCase("active"));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("XUserInfo(auth=");
        sb.append(this.auth);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", expDate=");
        sb.append(this.expDate);
        sb.append(", maxConnections=");
        sb.append(this.maxConnections);
        sb.append(", activeCons=");
        sb.append(this.activeCons);
        sb.append(", message=");
        sb.append(this.message);
        sb.append(", username=");
        Strings.appendAll(sb, this.username, ", password=", this.password, ", allowedFormats=");
        sb.append(this.allowedFormats);
        sb.append(")");
        return sb.toString();
    }
}
