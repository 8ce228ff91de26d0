package app.player2

import java.io.File

/** Coroutine state machine for [TimeshiftBuffer.recordStream]. */
private class RecordStreamCoroutine(
    private val recorder: TimeshiftBuffer,
    private val request: StreamRequest,
    private val file: File,
    private val limit: Long
) {
    /**
     * The recorder's own flags and scope decide when this returns.
     */
    suspend fun run() {
        recorder.recordStream(request, file, limit)
    }
}
