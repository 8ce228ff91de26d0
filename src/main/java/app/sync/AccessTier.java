/*
 * Three access levels, declared in order FREE, TRIAL, PREMIUM.
 */
package app.sync;

public enum AccessTier {
    FREE,
    TRIAL,
    PREMIUM;

    AccessTier() {}
}
