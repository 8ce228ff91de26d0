package app.player2;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Behaviour depends on kind: 0 runs a LivePlayer action, 1 notifies a listener set, and any other
 * value calls into the target notifier.
 * Kinds 1 and up are Media3's own tasks, kept below in a comment: only kind 0 is built.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object extra;

    /**
     * Always kind 0. value holds the player generation at the time of scheduling.
     */
    public ActionRunnable(int value, LivePlayer livePlayer, kotlin.jvm.functions.Function0 action) {
        this.kind = 0;
        this.value = value;
        this.target = livePlayer;
        this.extra = action;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                LivePlayer player = (LivePlayer) this.target;
                kotlin.jvm.functions.Function0 action = (kotlin.jvm.functions.Function0) this.extra;
                int generation = player.requestGeneration;
                // Only run if no newer playback session started in the meantime.
                if (this.value == generation) {
                    action.invoke();
                }
                return;
            }
            /* Media3's own tasks (a ListenerSet event, a notifier call), inlined here by the build tools: no code of the
               app posts them, and the Media3 stand-in has none of the internals they reach, so they stay out of the build
               in this comment.
            case 1: {
                CopyOnWriteArraySet listeners = (CopyOnWriteArraySet) this.target;
                r.k_2 event = (r.k_2) this.extra;
                for (r.m_2 holder : (CopyOnWriteArraySet<r.m_2>) listeners) {
                    if (!holder.d) {
                        int eventFlag = this.value;
                        // A value of -1 passes no flag to the holder before the event is
                        // delivered.
                        if (eventFlag != -1) {
                            holder.b.a(eventFlag);
                        }
                        holder.c = true;
                        event.a(holder.a);
                    }
                }
                return;
            }
            default: {
                z1.a_2 notifier = (z1.a_2) this.target;
                Object payload = this.extra;
                notifier.b.b(this.value, payload);
                return;
            }
            */
            default:
                return;
        }
    }

    /**
     * General constructor. kind selects the branch taken in run().
     */
    public ActionRunnable(Object target, int value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }
}
