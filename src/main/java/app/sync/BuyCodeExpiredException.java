package app.sync;

import java.io.IOException;

/** The checkout's buy code is gone (the licence server answered 404 or 410): a new checkout is needed. */
public final class BuyCodeExpiredException extends IOException {
    public BuyCodeExpiredException(String message) {
        super(message);
    }
}
