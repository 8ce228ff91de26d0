package app.guide;

import java.util.ArrayList;

/**
 * Coroutine body that builds the hero rows for the given items.
 */
public final class ChannelFlowCollector extends k3.i_2 implements q3.p_2 {
    public final int kind;
    public final HeroBrowseView owner;
    public final ArrayList items;

    @Override
    public final Object g(Object obj, Object obj2) {
        // Both kinds do the same work; kind only carries over into the copy that a() makes.
        switch (this.kind) {
            case 0:
                return ((ChannelFlowCollector) a((i3.c_2) obj2, (x3.u_2) obj)).j(e3.g_2.a);
            default:
                return ((ChannelFlowCollector) a((i3.c_2) obj2, (x3.u_2) obj)).j(e3.g_2.a);
        }
    }

    @Override
    public final Object j(Object obj) {
        switch (this.kind) {
            case 0:
                p.h.W(obj);
                return HeroBrowseView.buildRows(this.owner, this.items);
            default:
                p.h.W(obj);
                return HeroBrowseView.buildRows(this.owner, this.items);
        }
    }

    /**
     * Returns a new instance bound to the given continuation, carrying over owner, the same items
     * list and this instance's kind.
     */
    @Override
    public final i3.c_2 a(i3.c_2 continuation, Object obj) {
        switch (this.kind) {
            case 0:
                ArrayList arrayList = this.items;
                return new ChannelFlowCollector(this.owner, arrayList, continuation, 0);
            default:
                ArrayList arrayList2 = this.items;
                return new ChannelFlowCollector(this.owner, arrayList2, continuation, 1);
        }
    }

    public ChannelFlowCollector(HeroBrowseView heroBrowseView, ArrayList arrayList, i3.c_2 continuation, int i) {
        super(continuation);
        this.kind = i;
        this.owner = heroBrowseView;
        this.items = arrayList;
    }
}
