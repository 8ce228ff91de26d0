package app.guide;

/**
 * A search result that is only a line of text (such as "nothing found"): the detail area shows
 * the message and a blank status line. It has no art, and its key is "msg:" and the message.
 */
public final class MessageResult extends MediaItem {
    public final String message;

    public MessageResult(String message) {
        this.message = message;
    }

    @Override
    public final String getTitle() {
        return message;
    }

    @Override
    public final String getSubtitle() {
        return "msg:" + message;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }
}
