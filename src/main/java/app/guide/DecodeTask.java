package app.guide;

import kotlin.jvm.functions.Function0;

/**
 * One piece of disk work for LogoCache's priority executor (a decode or the cache sweep). Higher
 * priority runs first; among equal priorities the newest request runs first, as with downloads,
 * so the logos just scrolled into view come before older ones.
 */
public final class DecodeTask implements Runnable, Comparable<DecodeTask> {
    public final int priority;
    public final long order;
    public final Function0 action;

    public DecodeTask(LogoCache cache, int priority, Function0 action) {
        this.priority = priority;
        this.order = cache.getRequestCounter().incrementAndGet();
        this.action = action;
    }

    @Override
    public void run() {
        action.invoke();
    }

    @Override
    public int compareTo(DecodeTask other) {
        if (priority != other.priority) {
            return Integer.compare(other.priority, priority);
        }
        return Long.compare(other.order, order);
    }
}
