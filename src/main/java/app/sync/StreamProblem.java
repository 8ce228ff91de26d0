/*
 * Outcomes a stream diagnosis can report, from no network to picture trouble, plus ALL_OK and
 * UNKNOWN.
 */
package app.sync;

public enum StreamProblem {
    NO_NETWORK,
    NO_INTERNET,
    PROVIDER_DOWN,
    PROVIDER_BLOCKS_YOU,
    LOGIN_REJECTED,
    EXPIRED,
    ACCOUNT_DISABLED,
    CONNECTIONS_FULL,
    STREAMS_REFUSED,
    CHANNEL_DOWN,
    PICTURE,
    ALL_OK,
    UNKNOWN,
}
