/*
 * Value type for a source's connection details, with equality, hashing and text built from all
 * eight fields. The defaults mask is applied once, in the constructor, and is not stored.
 */
package app.sync;

/**
 * Details of a source. Bits 4 to 0x80 of the last constructor argument leave the
 * matching string, from server to guide, empty.
 */
public final class StreamDetails {
    public final boolean m3u;
    public final String name;
    public final String server;
    public final String backups;
    public final String user;
    public final String pass;
    public final String link;
    public final String guide;
    /**
     * Bits 4, 8, 0x10, 0x20, 0x40 and 0x80 blank server, backups, user, pass, link and guide in
     * that order. Other bits are ignored, and name and m3u are always kept. Example: defaults 0x24
     * keeps everything except server and pass, which become empty.
     */
    public StreamDetails(final boolean m3u, final String name, final String server, final String backups, final String user, final String pass, final String link, final String guide, final int defaults) { this.m3u = m3u; this.name = name; this.server = (defaults & 4) != 0 ? "" : server; this.backups = (defaults & 8) != 0 ? "" : backups; this.user = (defaults & 0x10) != 0 ? "" : user; this.pass = (defaults & 0x20) != 0 ? "" : pass; this.link = (defaults & 0x40) != 0 ? "" : link; this.guide = (defaults & 0x80) != 0 ? "" : guide; }
    /**
     * Strings are compared by calling equals on this object's fields, so each of them must be
     * non-null here.
     */
    @Override public boolean equals(final Object other) { return this == other || (other instanceof StreamDetails) && m3u == ((StreamDetails) other).m3u && name.equals(((StreamDetails) other).name) && server.equals(((StreamDetails) other).server) && backups.equals(((StreamDetails) other).backups) && user.equals(((StreamDetails) other).user) && pass.equals(((StreamDetails) other).pass) && link.equals(((StreamDetails) other).link) && guide.equals(((StreamDetails) other).guide); }
    @Override public int hashCode() { return ((((((Boolean.hashCode(m3u) * 31 + name.hashCode()) * 31 + server.hashCode()) * 31 + backups.hashCode()) * 31 + user.hashCode()) * 31 + pass.hashCode()) * 31 + link.hashCode()) * 31 + guide.hashCode(); }
    @Override public String toString() { return "Details(m3u=" + m3u + ", name=" + name + ", server=" + server + ", backups=" + backups + ", user=" + user + ", pass=" + pass + ", link=" + link + ", guide=" + guide + ")"; }
}
