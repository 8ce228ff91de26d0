/*
 * Declares six fixed error kinds; declaration order sets their ordinals.
 */
package app.player2;

public enum ErrorKind {
    SERVER,
    STREAM,
    REFUSED,
    NETWORK,
    BEHIND_LIVE,
    TRANSIENT;
}
