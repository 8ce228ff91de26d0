package app.guide;

/**
 * The screens the activity can be on; PeriodicUpdater's VOD refresh stops once the current screen
 * is no longer VOD.
 */
public enum Screen {
    SETUP,
    HOME,
    GUIDE,
    FULL,
    SETTINGS,
    SEARCH,
    MOVIES,
    SERIES,
    MYLIST,
    DETAIL,
    VOD
}
