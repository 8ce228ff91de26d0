/*
 * Names the icon shapes drawn by IconDrawable. TileView uses STAR_FILLED for the list badge.
 */
package app.guide;

public enum IconType {
    HOME,
    SEARCH,
    LIVE,
    MOVIES,
    SERIES,
    SETTINGS,
    STAR,
    STAR_FILLED,
    PLAY,
    RESTART,
    CLOCK,
    BELL,
    LIST,
    CHECK,
    BACK10,
    FWD10,
    PREV,
    MOON,
    SPEAKER,
    GRID,
    DOTS,
    LINK,
    PAUSE,
    NEXT,
    SUBS,
    TRAILER,
    LOCK,
    REMOVE,
    SWAP
}
