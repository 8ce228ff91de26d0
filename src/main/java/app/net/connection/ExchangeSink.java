/*
 * Wraps a body Sink for one exchange, counting written bytes against an optional expected length
 * and reporting the end of the body, clean or failed, to Exchange.bodyComplete at most once.
 * write, flush and close route delegate IOExceptions through bodyComplete before rethrowing them,
 * and close is idempotent.
 */
package app.net.connection;

import app.runtime.Intrinsics;
import v4.Sink;
import v4.TextBuffer;
import v4.Timeout;

import java.io.IOException;
import java.net.ProtocolException;

public final class ExchangeSink implements Sink {
    public boolean closed;
    public final Sink delegate;
    /**
     * -1 means the length is unknown, and then no count checks are made.
     */
    public final long expectedLength;
    public final Exchange exchange;
    public long bytesWritten;
    public boolean finished;
    public boolean reported;
    /**
     * Passed to Exchange.bodyComplete and also the initial value of finished, which the first
     * write clears.
     */
    public final boolean requestSide;

    public ExchangeSink(Exchange exchange, Sink delegate, long expectedLength, boolean requestSide) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.exchange = exchange;
        this.delegate = delegate;
        this.expectedLength = expectedLength;
        this.requestSide = requestSide;
        this.finished = requestSide;
    }

    public final void closeDelegate() {
        delegate.close();
    }

    @Override
    public final Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public final void close() {
        try {
            if (closed) {
                return;
            }
            closed = true;
            long expected = expectedLength;
            // closed is already set, so after this throws a later close returns at once; expected
            // 100 with 60 written throws "unexpected end of stream".
            if (expected != -1L && bytesWritten != expected) {
                throw new ProtocolException("unexpected end of stream");
            }
            try {
                // lets the catch below accept IOException
                if (false) {
                    throw (IOException) null;
                }
                closeDelegate();
                // The delegate is closed before completion is reported, so a close failure is
                // reported as the body's error rather than as a clean end.
                bodyComplete(null);
                return;
            } catch (IOException e) {
                IOException failure = bodyComplete(e);
                Intrinsics.checkNotNull(failure);
                throw failure;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void flush() {
        try {
            try {
                if (false) {
                    throw (IOException) null;
                }
                flushDelegate();
                return;
            } catch (IOException e) {
                IOException failure = bodyComplete(e);
                Intrinsics.checkNotNull(failure);
                throw failure;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The reported flag lets the Exchange hear about this body only once; later calls return the
     * exception they were given, so callers can still rethrow the result.
     */
    public final IOException bodyComplete(IOException ioException) {
        if (reported) {
            return ioException;
        }
        reported = true;
        boolean requestSide = this.requestSide;
        return Exchange.bodyComplete(exchange, requestSide, ioException, 4);
    }

    public final void flushDelegate() {
        delegate.flush();
    }

    @Override
    public final void write(TextBuffer source, long byteCount) {
        try {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            long expected = expectedLength;
            // The overflow check runs before anything reaches the delegate: expected 100, 90
            // written, a write of 20 throws "expected 100 bytes but received 110" and bytesWritten
            // stays 90.
            if (expected != -1L && bytesWritten + byteCount > expected) {
                throw new ProtocolException("expected " + expected + " bytes but received " + (bytesWritten + byteCount));
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                if (finished) {
                    finished = false;
                }
                delegate.write(source, byteCount);
                // Counted only after the delegate accepts the bytes, so a failed write does not
                // advance the count.
                bytesWritten += byteCount;
                return;
            } catch (IOException e) {
                IOException failure = bodyComplete(e);
                Intrinsics.checkNotNull(failure);
                throw failure;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        return ExchangeSink.class.getSimpleName() + "(" + delegate + ")";
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
