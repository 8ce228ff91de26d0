package app.common

/** Thrown when a result is of none of the kinds the code handles. */
typealias LoadException = kotlin.NoWhenBranchMatchedException
