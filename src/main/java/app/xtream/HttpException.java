package app.xtream;

import java.io.IOException;

/** Carries an HTTP status code; the message is "HTTP " followed by the code. */
public final class HttpException extends IOException {
    public final int statusCode;

    public HttpException(int statusCode) {
        // The message is built from the code, e.g. 404 gives "HTTP 404".
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
