/*
 * Holds the counts from one XMLTV import, plus whether the import stopped early but kept its rows.
 * equals and hashCode cover all four fields, and toString prints them under the name
 * EpgImportResult.
 */
package app.epg;

public final class ImportResult {
    /**
     * channels is the number of distinct source channel ids. matchedChannels is the number of
     * playlist channels that received an alias.
     */
    public final int channels;
    public final int programmes;
    public final int matchedChannels;
    /**
     * partial is true when parsing failed after at least 500 programmes had been stored.
     */
    public final boolean partial;

    public ImportResult(int channels, int programmes, int matchedChannels, boolean partial) {
        this.channels = channels;
        this.programmes = programmes;
        this.matchedChannels = matchedChannels;
        this.partial = partial;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImportResult)) {
            return false;
        }
        ImportResult other = (ImportResult) o;
        if (channels != other.channels) {
            return false;
        }
        if (programmes != other.programmes) {
            return false;
        }
        if (matchedChannels != other.matchedChannels) {
            return false;
        }
        return partial == other.partial;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in with a factor of 31, and partial is added last without a final
        // multiply.
        int result = Integer.hashCode(channels) * 31;
        result = (result + Integer.hashCode(programmes)) * 31;
        result = (result + Integer.hashCode(matchedChannels)) * 31;
        return Boolean.hashCode(partial) + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("EpgImportResult(channels=").append(channels).append(", programmes=")
                .append(programmes).append(", matchedChannels=").append(matchedChannels)
                .append(", partial=").append(partial).append(")").toString();
    }
}
