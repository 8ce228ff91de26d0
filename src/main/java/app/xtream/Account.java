/*
 * Holds one account's settings (id, display name, server list, credentials, user agent, guide URL,
 * live format and an optional playlist URL) and builds player_api.php query URLs for it. The main
 * constructor rejects null for the five fields it checks. copy and the bit-mask constructor first
 * pick each value from either an argument or a default, then construct through the main
 * constructor. equals, hashCode and toString cover all nine fields. hasM3uUrl and hasStoredUrls
 * both depend only on m3uUrl being non-empty.
 */
package app.xtream;

import app.stream.Strings;

import kotlin.jvm.internal.Intrinsics;

import java.net.URLEncoder;
import java.util.List;

public final class Account {
    public final long id;
    public final String name;
    public final List servers;
    public final String username;
    public final String password;
    public final String userAgent;
    public final String epgUrl;
    public final String liveFormat;
    public final String m3uUrl;  // optional playlist url; empty if none

    /**
     * Only the five parameters checked below are tested for null; id, name, servers and userAgent
     * are stored as given.
     */
    public Account(
            long id, String name, List servers, String username, String password, String userAgent,
            String epgUrl, String liveFormat, String m3uUrl) {
        Intrinsics.checkNotNullParameter(username, "username");
        Intrinsics.checkNotNullParameter(password, "password");
        Intrinsics.checkNotNullParameter(epgUrl, "epgUrl");
        Intrinsics.checkNotNullParameter(liveFormat, "liveFormat");
        Intrinsics.checkNotNullParameter(m3uUrl, "m3uUrl");
        this.id = id;
        this.name = name;
        this.servers = servers;
        this.username = username;
        this.password = password;
        this.userAgent = userAgent;
        this.epgUrl = epgUrl;
        this.liveFormat = liveFormat;
        this.m3uUrl = m3uUrl;
    }

    public static String apiUrl(Account account, String base) {
        return account.buildApiUrl(base, null, "");
    }

    // Copies account; a set bit in defaults keeps the account's value for that argument.
    public static Account copy(Account account, long id, List servers, String username, String password,
            String userAgent, String epgUrl, String liveFormat, int defaults) {
        long newId = (defaults & 1) != 0 ? account.id : id;
        String newName = account.name;
        List newServers;
        if ((defaults & 4) != 0) {
            newServers = account.servers;
        } else {
            newServers = servers;
        }
        String newUsername;
        if ((defaults & 8) != 0) {
            newUsername = account.username;
        } else {
            newUsername = username;
        }
        String newPassword;
        if ((defaults & 0x10) != 0) {
            newPassword = account.password;
        } else {
            newPassword = password;
        }
        String newUserAgent;
        if ((defaults & 0x20) != 0) {
            newUserAgent = account.userAgent;
        } else {
            newUserAgent = userAgent;
        }
        String newEpgUrl;
        if ((defaults & 0x40) != 0) {
            newEpgUrl = account.epgUrl;
        } else {
            newEpgUrl = epgUrl;
        }
        String newLiveFormat;
        if ((defaults & 0x80) != 0) {
            newLiveFormat = account.liveFormat;
        } else {
            newLiveFormat = liveFormat;
        }
        // No m3uUrl parameter exists, so when bit 0x100 is clear the copy gets an empty m3uUrl and
        // hasM3uUrl becomes false.
        String newM3uUrl = (defaults & 0x100) != 0 ? account.m3uUrl : "";
        // The checks run on the chosen values. A null argument whose default bit is clear fails
        // here, and the exception carries the field name.
        Intrinsics.checkNotNullParameter(newName, "name");
        Intrinsics.checkNotNullParameter(newServers, "servers");
        Intrinsics.checkNotNullParameter(newUsername, "username");
        Intrinsics.checkNotNullParameter(newPassword, "password");
        Intrinsics.checkNotNullParameter(newUserAgent, "userAgent");
        Intrinsics.checkNotNullParameter(newEpgUrl, "epgUrl");
        Intrinsics.checkNotNullParameter(newLiveFormat, "liveFormat");
        Intrinsics.checkNotNullParameter(newM3uUrl, "m3uUrl");
        return new Account(newId, newName, newServers, newUsername, newPassword, newUserAgent, newEpgUrl,
                newLiveFormat, newM3uUrl);
    }

    public final String buildApiUrl(String base, String action, String extra) {
        try {
            Intrinsics.checkNotNullParameter(base, "base");
            Intrinsics.checkNotNullParameter(extra, "extra");
            // URL-encode the credentials so special characters don't break the query string.
            StringBuilder sb = new StringBuilder(base
                    + "/player_api.php?username=" + URLEncoder.encode(this.username, "UTF-8")
                    + "&password=" + URLEncoder.encode(this.password, "UTF-8"));
            if (action != null) {
                sb.append("&action=").append(action);
            }
            if (extra.length() > 0) {
                sb.append('&').append(extra);
            }
            String string = sb.toString();
            Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
            return string;
        } catch (Throwable thrown) {
            // URLEncoder.encode with a charset name declares UnsupportedEncodingException. rethrow
            // lets that exception, or any other, leave this method as the original throwable
            // without wrapping it.
            throw rethrow(thrown);
        }
    }

    /** Whether the streams' URLs are stored with the catalogue (an M3U playlist's are). */
    public final boolean hasStoredUrls() {
        return hasM3uUrl();
    }

    /**
     * Any non-empty string counts, including one made only of spaces.
     */
    public final boolean hasM3uUrl() {
        return this.m3uUrl.length() > 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Account)) {
            return false;
        }
        Account account = (Account) other;
        if (this.id != account.id) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, account.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.servers, account.servers)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.username, account.username)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.password, account.password)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.userAgent, account.userAgent)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.epgUrl, account.epgUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.liveFormat, account.liveFormat)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.m3uUrl, account.m3uUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int iHashCode = Long.hashCode(this.id) * 31;
        String str = this.name;
        return this.m3uUrl.hashCode()
                + Strings.mixHash(Strings.mixHash(Strings.mixHash(Strings.mixHash(Strings.mixHash((this.servers.hashCode() + Strings.mixHash(iHashCode, 31, str)) * 31, 31, this.username), 31, this.password), 31, this.userAgent), 31, this.epgUrl), 31, this.liveFormat);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("XtreamAccount(id=");
        sb.append(this.id);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", servers=");
        sb.append(this.servers);
        sb.append(", username=");
        sb.append(this.username);
        sb.append(", password=");
        sb.append(this.password);
        sb.append(", userAgent=");
        sb.append(this.userAgent);
        sb.append(", epgUrl=");
        sb.append(this.epgUrl);
        sb.append(", liveFormat=");
        sb.append(this.liveFormat);
        sb.append(", m3uUrl=");
        sb.append(this.m3uUrl);
        sb.append(")");
        return sb.toString();
    }

    // defaults: bit mask of arguments that take their default value.
    public Account(long id, String name, List servers, String username, String password, String userAgent,
            String epgUrl, String liveFormat, String m3uUrl, int defaults) {
        this(id, name, servers, username, password, userAgent, epgUrl, (defaults & 0x80) != 0 ? "ts" : liveFormat,
                (defaults & 0x100) != 0 ? "" : m3uUrl);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final boolean getHasM3uUrl() {
        return hasM3uUrl();
    }
}
