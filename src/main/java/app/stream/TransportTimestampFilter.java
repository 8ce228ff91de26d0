/*
 * Rewrites each object passed to m before the superclass sees it. Its t is replaced by
 * fallbackInfo when that is set, then by the infoMap entry keyed on that value's j, if present.
 * The first d1.m_2 entry in its m array whose b is the transport stream timestamp key is dropped.
 * A new object is built only when either field changed.
 */
package app.stream;

import g0.g1_2;
import g0.k0_2;

import java.util.Map;

import o.f0;
import o.g0_2;

// Applies DRM init data overrides and removes the transport stream timestamp entry from upstream format metadata.
public final class TransportTimestampFilter extends g1_2 {
    /**
     * When non-null, used in place of the source's own t.
     */
    public o.m_2 fallbackInfo;
    public final Map infoMap;

    public TransportTimestampFilter(b0.t_2 pool, z.h tracker, k0_2 observer, Map map) {
        super(pool, tracker, observer);
        this.infoMap = map;
    }

    @Override
    public final o.q_2 m(o.q_2 source) {
        o.m_2 info = this.fallbackInfo;
        if (info == null) {
            info = source.t;
        }
        if (info != null) {
            o.m_2 override = (o.m_2) this.infoMap.get(info.j);
            if (override != null) {
                info = override;
            }
        }
        g0_2 descriptors = source.m;
        g0_2 stripped = null;
        if (descriptors != null) {
            f0[] entries = descriptors.a;
            int length = entries.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    index = -1;
                    break;
                }
                f0 entry = entries[index];
                if (entry instanceof d1.m_2 && "com.apple.streaming.transportStreamTimestamp".equals(((d1.m_2) entry).b)) {
                    break;
                }
                index++;
            }
            if (index != -1) {
                // A lone matching entry leaves stripped null, so m becomes null; with length 3 and
                // index 1, entries 0 and 2 fill slots 0 and 1.
                if (length != 1) {
                    f0[] remaining = new f0[length - 1];
                    for (int i = 0; i < length; i++) {
                        if (i != index) {
                            remaining[i < index ? i : i - 1] = entries[i];
                        }
                    }
                    stripped = new g0_2(remaining);
                }
                descriptors = stripped;
            }
        } else {
            descriptors = stripped;
        }
        // Reference comparison, so an unchanged source is passed on as it came.
        if (info != source.t || descriptors != source.m) {
            o.p_2 sourceBuilder = source.a();
            sourceBuilder.s = info;
            sourceBuilder.l = descriptors;
            source = new o.q_2(sourceBuilder);
        }
        return super.m(source);
    }
}
