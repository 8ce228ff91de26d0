/*
 * The two catalog kinds; VodItem.key() gives MOVIE ids the prefix m: and SERIES ids the prefix s:.
 */
package app.vod;

public enum VodKind {
    MOVIE,
    SERIES;

    private VodKind() {
    }
}
