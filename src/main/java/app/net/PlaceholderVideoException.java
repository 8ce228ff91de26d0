package app.net;

import java.io.IOException;

// The provider answered the stream URL with one of its static placeholder clips instead of the
// stream itself.
public final class PlaceholderVideoException extends IOException {

    /**
     * Last path segment of the landed URL, or empty when it has no segments.
     */
    public final String placeholderName;

    public PlaceholderVideoException(String placeholderName) {
        super("the provider sent its placeholder video (" + placeholderName + ") instead of the channel");
        this.placeholderName = placeholderName;
    }

}
