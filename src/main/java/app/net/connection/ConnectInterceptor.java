/*
 * Interceptor step that picks a wire codec for the call's current connection and opens an exchange
 * on it. Under the call's lock it checks that the call still accepts exchanges and has no body,
 * sink or source open, then builds an Http2Codec or Http1Codec, records the Exchange on the call,
 * marks both bodies open and passes the request down a chain copy carrying the exchange. Checked
 * exceptions escape through sneakyThrow.
 */
package app.net.connection;

import app.net.HttpClient;
import app.net.Interceptor;
import app.net.StreamEvent;
import app.net.http.ExchangeCodec;
import app.net.http.InterceptorChain;
import app.net.http1.Http1Codec;
import app.net.http2.Http2Codec;
import app.net.http2.Http2Connection;
import app.runtime.Intrinsics;
import app.util.StreamPair;
import v4.BufferedSink;
import v4.BufferedSource;
import v4.Timeout;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class ConnectInterceptor implements Interceptor {
    public static final ConnectInterceptor INSTANCE = new ConnectInterceptor();

    @Override
    public final StreamEvent intercept(InterceptorChain chain) {
        try {
            RealCall call = chain.call;
            synchronized (call) {
                // A released call throws "released"; an open body or stream throws "Check
                // failed.", so a new exchange cannot start while an earlier one is still open.
                if (call.acceptingExchanges) {
                    if (call.responseBodyOpen || call.requestBodyOpen || call.sinkOpen || call.sourceOpen) {
                        throw new IllegalStateException("Check failed.");
                    }
                } else {
                    throw new IllegalStateException("released");
                }
            }
            ConnectionHolder holder = call.connectionHolder;
            Intrinsics.checkNotNull(holder);
            RealConnection realConnection = holder.connection();
            HttpClient httpClient = call.client;
            int readTimeout = chain.readTimeoutMillis;
            StreamPair streams = realConnection.streams;
            Http2Connection http2Connection = realConnection.http2Connection;
            ExchangeCodec codec;
            // A connection with an Http2Connection gets the HTTP/2 codec and no timeouts are set
            // here; otherwise the socket, source and sink get the chain's read and write timeouts
            // in milliseconds before the HTTP/1 codec is built.
            if (http2Connection != null) {
                codec = new Http2Codec(httpClient, realConnection, chain, http2Connection);
            } else {
                realConnection.socket.setSoTimeout(readTimeout);
                Timeout timeout = ((BufferedSource) streams.source).source.timeout();
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                timeout.setTimeoutMillis(readTimeout);
                ((BufferedSink) streams.sink).sink.timeout().setTimeoutMillis(chain.writeTimeoutMillis);
                codec = new Http1Codec(httpClient, realConnection, streams);
            }
            Exchange exchange = new Exchange(call, holder, codec);
            call.interceptorExchange = exchange;
            call.exchange = exchange;
            // Set under the same lock as the check above, so another exchange attempt on this call
            // fails that check until these flags are cleared.
            synchronized (call) {
                call.requestBodyOpen = true;
                call.responseBodyOpen = true;
            }
            // Cancellation is checked only after the exchange is recorded and the flags are set,
            // and surfaces as an IOException.
            if (call.canceled) {
                throw new IOException("Canceled");
            }
            return InterceptorChain.copy(chain, 0, exchange, null, 61).proceed(chain.request);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
