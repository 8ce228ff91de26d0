/*
 * Turns a cursor row into a progress entry: invoke casts its argument to CursorReader and hands
 * it, with the stored id, to LocalStore.readProgressEntry, and every kind value takes that same
 * call.
 */
package app.storage;

public final class ChannelMapper implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final long id;

    public ChannelMapper(LocalStore localStore, long j, int i) {
        this.kind = i;
        this.id = j;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        CursorReader cursorReader = (CursorReader) obj;
        switch (i) {
            case 0:
                return LocalStore.readProgressEntry(cursorReader, this.id);
            case 1:
                return LocalStore.readProgressEntry(cursorReader, this.id);
            default:
                return LocalStore.readProgressEntry(cursorReader, this.id);
        }
    }
}
