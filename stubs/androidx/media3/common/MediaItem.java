// Stand-in for Media3 (androidx.media3.common.MediaItem): what to play, by URI.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public static final String DEFAULT_MEDIA_ID = "";

    public final String mediaId;
    public final LocalConfiguration localConfiguration;

    private MediaItem(String mediaId, LocalConfiguration localConfiguration) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public Builder buildUpon() {
        Builder b = new Builder().setMediaId(mediaId);
        if (localConfiguration != null) {
            b.setUri(localConfiguration.uri).setMimeType(localConfiguration.mimeType);
        }
        return b;
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final String mimeType;

        LocalConfiguration(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    public static final class Builder {
        private String mediaId = DEFAULT_MEDIA_ID;
        private Uri uri;
        private String mimeType;

        public Builder setMediaId(String mediaId) { this.mediaId = mediaId; return this; }
        public Builder setUri(String uri) { this.uri = uri == null ? null : Uri.parse(uri); return this; }
        public Builder setUri(Uri uri) { this.uri = uri; return this; }
        public Builder setMimeType(String mimeType) { this.mimeType = mimeType; return this; }

        public MediaItem build() {
            return new MediaItem(mediaId, uri == null ? null : new LocalConfiguration(uri, mimeType));
        }
    }
}
