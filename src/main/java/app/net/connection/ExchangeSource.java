/*
 * Wraps a body Source for one exchange, counting bytes read against an optional expected length
 * and telling Exchange.bodyComplete once when the body ends by exhaustion, by the codec reporting
 * the response complete, by close or by an error. A zero expected length reports completion in the
 * constructor. Delegate IOExceptions and length overruns go through bodyComplete before being
 * rethrown.
 */
package app.net.connection;

import app.net.http.ExchangeCodec;
import app.runtime.Intrinsics;
import v4.Source;
import v4.TextBuffer;
import v4.Timeout;

import java.io.IOException;
import java.net.ProtocolException;

public final class ExchangeSource implements Source {
    public final Source delegate;
    public boolean hasPendingRead;
    public long bytesRead;
    public boolean reported;
    public boolean closed;
    public final Exchange exchange;
    public final long expectedLength;
    public final boolean responseSide;

    public ExchangeSource(Exchange exchange, Source delegate, long expectedLength, boolean responseSide) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");
        this.exchange = exchange;
        this.delegate = delegate;
        this.expectedLength = expectedLength;
        this.responseSide = responseSide;
        // hasPendingRead stays true until the first read returns or the body completes cleanly.
        this.hasPendingRead = true;
        // An empty body has nothing to read, so it is marked complete at once.
        if (expectedLength == 0L) {
            bodyComplete(null);
        }
    }

    public final void closeDelegate() {
        try {
            delegate.close();
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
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
            try {
                // lets the catch below accept IOException
                if (false) {
                    throw (IOException) null;
                }
                closeDelegate();
                // As in the sink, the delegate is closed first so a close failure becomes the
                // reported error.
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

    /**
     * Guarded by reported so Exchange.bodyComplete runs once per body; repeated calls return the
     * given exception untouched.
     */
    public final IOException bodyComplete(IOException ioException) {
        if (reported) {
            return ioException;
        }
        reported = true;
        if (ioException == null && hasPendingRead) {
            hasPendingRead = false;
        }
        boolean responseSide = this.responseSide;
        return Exchange.bodyComplete(exchange, responseSide, ioException, 8);
    }

    @Override
    public final long read(TextBuffer sink, long byteCount) {
        try {
            Exchange exchange = this.exchange;
            Intrinsics.checkNotNullParameter(sink, "sink");
            if (closed) {
                throw new IllegalStateException("closed");
            }
            long read;
            IOException error;
            long previous;
            try {
                if (false) {
                    throw (IOException) null;
                }
                read = delegate.read(sink, byteCount);
                if (this.hasPendingRead) {
                    this.hasPendingRead = false;
                }
                // -1 means the delegate is exhausted: completion is reported without error and -1
                // is passed on.
                if (read == -1L) {
                    bodyComplete(null);
                    return -1L;
                }
                previous = this.bytesRead;
            } catch (IOException e) {
                error = e;
                IOException failure = bodyComplete(error);
                Intrinsics.checkNotNull(failure);
                throw failure;
            }
            long total = previous + read;
            long expected = this.expectedLength;
            try {
                // Checked after the bytes are already in sink: expected 100, 80 read, a read of 30
                // throws "expected 100 bytes but received 110" and bytesRead stays 80.
                if (expected != -1L && total > expected) {
                    throw new ProtocolException("expected " + expected + " bytes but received " + total);
                }
                this.bytesRead = total;
                // The codec can declare the response finished before the delegate returns -1;
                // completion is reported then, so the exchange learns of it without another read.
                if (((ExchangeCodec) exchange.codec).isResponseComplete()) {
                    bodyComplete(null);
                }
                return read;
            } catch (IOException e) {
                error = e;
            }
            // Reached only when the length check fails; that ProtocolException is reported and
            // rethrown.
            IOException failure = bodyComplete(error);
            Intrinsics.checkNotNull(failure);
            throw failure;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        return ExchangeSource.class.getSimpleName() + "(" + delegate + ")";
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
