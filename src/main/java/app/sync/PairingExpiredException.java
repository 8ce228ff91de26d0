package app.sync;

import java.io.IOException;

/** The pairing code is gone (the pairing relay answered 404 or 410): a new code is needed. */
public final class PairingExpiredException extends IOException {
    public PairingExpiredException(String message) {
        super(message);
    }
}
