/*
 * Keeps the locals of TimeshiftBuffer.recordStream (streams, buffer, request, bytes, offset and
 * count) between suspensions, and re-enters that method when resumed.
 */
package app.player2;

import java.io.Closeable;
import java.io.FileOutputStream;

/**
 * Continuation holding the state of {@link TimeshiftBuffer#recordStream} across suspension points.
 */
public final class StreamWriteContinuation extends k3.c_2 {
    public int label;
    public Closeable closeable;
    public FileOutputStream fileStream;
    public r3.k_2 buffer;
    public StreamRequest output;
    public byte[] bytes;
    public long offset;
    public int count;
    public Object result;

    public final TimeshiftBuffer source;

    public StreamWriteContinuation(TimeshiftBuffer owner, k3.c_2 delegate) {
        super(delegate);
        this.source = owner;
    }

    @Override
    public final Object j(Object outcome) {
        this.result = outcome;
        // Stores the result and sets the sign bit of label before passing this object back to
        // recordStream with null and zero arguments.
        this.label |= Integer.MIN_VALUE;
        return TimeshiftBuffer.recordStream(this.source, null, null, 0L, this);
    }
}
