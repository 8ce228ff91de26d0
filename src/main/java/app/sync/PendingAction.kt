package app.sync

/** A deferred step of the pairing (DispatchTask kind 15: add the phone's playlist; kind 10: run it after the premium offer). */
typealias PendingAction = DispatchTask
