/*
 * Immutable reminder tied to a channel, holding the channel's key and name, a start value and a
 * title. equals, hashCode and toString use those four fields.
 */
package app.storage;

import app.stream.Strings;

public final class Reminder {

    public final String channelKey;

    public final String channelName;

    public final long start;

    public final String title;

    /** The channel's key (channelKey), under the name the channel loader reads. */
    public final String key;

    public Reminder(long start, String channelKey, String channelName, String title) {
        this.channelKey = channelKey;
        // Both key fields get the same value, so equals and hashCode can leave out key without
        // losing anything.
        this.key = channelKey;
        this.channelName = channelName;
        this.start = start;
        this.title = title;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Reminder)) {
            return false;
        }
        Reminder reminder = (Reminder) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.channelKey, reminder.channelKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.channelName, reminder.channelName) && this.start == reminder.start && kotlin.jvm.internal.Intrinsics.areEqual(this.title, reminder.title);
    }

    public final int hashCode() {
        // Folds channelKey, channelName and start through the Strings helpers, then adds the
        // title's hash; channelKey and title are dereferenced directly here.
        return this.title.hashCode() + Strings.mixLong(Strings.mixString(this.channelKey.hashCode() * 31, 31, this.channelName), 31, this.start);
    }

    public final String toString() {
        String channelKey = this.channelKey;
        String channelName = this.channelName;
        long start = this.start;
        String title = this.title;
        // Starts the builder with the two string fields and their labels, then appends the rest in
        // field order.
        StringBuilder sb = Strings.startBuilder("Reminder(channelKey=", channelKey, ", channelName=", channelName, ", start=");
        sb.append(start);
        sb.append(", title=");
        sb.append(title);
        sb.append(")");
        return sb.toString();
    }
}
