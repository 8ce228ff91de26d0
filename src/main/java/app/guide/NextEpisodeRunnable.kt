package app.guide

/**
 * The next-episode countdown step that VodNextEpisodeContinuation posts: the same class as
 * ActivityRefreshTask (activity, series, next episode), which shows the seconds left on the card
 * once a second and plays the episode when they run out.
 */
typealias NextEpisodeRunnable = ActivityRefreshTask
