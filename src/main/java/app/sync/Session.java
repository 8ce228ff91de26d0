/*
 * Value type for a session; equals compares all four fields, and the strings are compared
 * null-safely.
 */
package app.sync;

/**
 * A session: code, token, url and the time it expires.
 */
public final class Session {
    public final String code;
    public final String token;
    public final String url;
    public final long expiresAt;
    /**
     * The constructor takes expiresAt first, unlike the field order, so callers must pass the time
     * before the three strings.
     */
    public Session(final long expiresAt, final String code, final String token, final String url) { this.code = code; this.token = token; this.url = url; this.expiresAt = expiresAt; }

    @Override
    public boolean equals(final Object other) { return this == other || (other instanceof Session) && kotlin.jvm.internal.Intrinsics.areEqual(code, ((Session) other).code) && kotlin.jvm.internal.Intrinsics.areEqual(token, ((Session) other).token) && kotlin.jvm.internal.Intrinsics.areEqual(url, ((Session) other).url) && expiresAt == ((Session) other).expiresAt; }

    /**
     * The hash mixes the three strings and the expiry, in field order, with multiplier 31.
     */
    @Override public int hashCode() { return ((((code.hashCode() * 31 + token.hashCode()) * 31 + url.hashCode()) * 31 + Long.hashCode(expiresAt))); }

    @Override public String toString() { return "Session(code=" + code + ", token=" + token + ", url=" + url + ", expiresAt=" + expiresAt + ")"; }
}
