package app.sync;

/** How an import from the old app ended: NoneResult or FailureReason. */
public abstract class ImportResult {
}
