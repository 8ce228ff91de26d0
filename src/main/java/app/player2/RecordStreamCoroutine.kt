package app.player2

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine state machine for [TimeshiftBuffer.recordStream]. */
class RecordStreamCoroutine(
    private val recorder: TimeshiftBuffer,
    private val request: StreamRequest,
    private val file: File,
    private val limit: Long
) : suspend (CoroutineScope) -> Unit {
    /** The form UiActionHandler calls: a coroutine body's completion comes last; launch supplies its own. */
    constructor(recorder: TimeshiftBuffer, request: StreamRequest, file: File, limit: Long, completion: Continuation<*>?) : this(recorder, request, file, limit)

    /** Launched as a coroutine body (UiActionHandler): records until [run] returns. */
    override suspend fun invoke(scope: CoroutineScope) = run()

    /**
     * The recorder's own flags and scope decide when this returns.
     */
    suspend fun run() {
        recorder.recordStream(request, file, limit)
    }
}
