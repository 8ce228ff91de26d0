package app.guide;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TrackOption {
    public final String id;
    public final String label;
    public final Integer index;
    public final boolean enabled;
    public final String detail;
    public final boolean visible;
    public final long delayMs;
    public final boolean primary;
    public final boolean forced;
    public final boolean external;
    public final Function0 action;

    // The category list (CategoryHandler, ActivityJob) reads the same values under these names:
    // key = id, count = index, categoryId = detail (the hide key), accountId = delayMs,
    // header = primary (an account's header row), nested = forced (a category under a header),
    // collapsed = external (a folded header), locked = visible (the row that asks for the PIN).
    public final String key;
    public final Integer count;
    public final String categoryId;
    public final long accountId;
    public final boolean header;
    public final boolean nested;
    public final boolean collapsed;
    public final boolean locked;

    /**
     * Each bit in flags overrides one argument: 8 disables, 0x10 drops detail, 0x20 hides, 0x40
     * zeroes the delay, 0x80 clears primary, 0x100 and 0x200 clear forced and external. Example:
     * flags 0x28 gives enabled=false, visible=false. Index and action are never overridden.
     */
    public TrackOption(String id, String label, Integer index, String detail, long delayMs, boolean forced, boolean external, Function0 action, int flags) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(label, "label");
        boolean enabled = (flags & 8) == 0;
        String detailValue = (flags & 0x10) != 0 ? null : detail;
        boolean visible = (flags & 0x20) == 0;
        long delayValue = (flags & 0x40) != 0 ? 0 : delayMs;
        boolean primary = (flags & 0x80) == 0;
        boolean forcedValue = (flags & 0x100) != 0 ? false : forced;
        boolean externalValue = (flags & 0x200) != 0 ? false : external;
        this.id = id;
        this.label = label;
        this.index = index;
        this.enabled = enabled;
        this.detail = detailValue;
        this.visible = visible;
        this.delayMs = delayValue;
        this.primary = primary;
        this.forced = forcedValue;
        this.external = externalValue;
        this.action = action;
        this.key = id;
        this.count = index;
        this.categoryId = detailValue;
        this.accountId = delayValue;
        this.header = primary;
        this.nested = forcedValue;
        this.collapsed = externalValue;
        this.locked = visible;
    }

    /** An account's header row (header), as the category loader (ChannelLoader2) names it. */
    public boolean getActive() {
        return header;
    }

    /** The row's account id (accountId), as the category loader (ChannelLoader2) names it. */
    public long getItemId() {
        return accountId;
    }
}
