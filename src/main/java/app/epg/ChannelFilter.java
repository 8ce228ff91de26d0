/*
 * Decides, for each programme the XMLTV parser reports, whether the importer should store it. A
 * programme passes only when its span touches the importer's start and end bounds and its
 * lower-cased channel id is either a directly known id or one that can be reached through a
 * playlist channel's name. The name-reachable set is built lazily into the shared cache, and the
 * channel callback clears that cache each time a new channel is parsed.
 */
package app.epg;

import app.catalog.TitleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Ref;

// Keeps a programme only when it overlaps the import range and its channel is matched.
public final class ChannelFilter implements Function3 {
    /**
     * Only its startMs and endMs bounds are read here.
     */
    public final EpgImporter importer;
    /**
     * Holds each record's lower-cased epg id and any chosen source id. A hit here skips the name
     * lookup.
     */
    public final HashSet knownKeys;
    public final Ref.ObjectRef cache;
    public final ArrayList channels;
    public final HashMap aliasKeys;
    public final HashMap idByKey;

    public ChannelFilter(EpgImporter importer, HashSet knownKeys, Ref.ObjectRef cache, ArrayList channels, HashMap aliasKeys, HashMap idByKey) {
        this.importer = importer;
        this.knownKeys = knownKeys;
        this.cache = cache;
        this.channels = channels;
        this.aliasKeys = aliasKeys;
        this.idByKey = idByKey;
    }

    @Override
    public final Object invoke(Object ch, Object start, Object stop) {
        String channel = (String) ch;
        long startTime = (Long) start;
        long stopTime = (Long) stop;
        EpgImporter importer = this.importer;
        boolean keep = false;
        // Both bounds are inclusive. With startMs 1000 and endMs 2000, a programme from 900 to
        // 1000 is kept because its stop equals startMs, and one from 2001 to 2100 is dropped.
        if (stopTime >= importer.startMs && startTime <= importer.endMs) {
            String lowerCase = channel.toLowerCase(Locale.ROOT);
            if (knownKeys.contains(lowerCase)) {
                keep = true;
            } else {
                // The cache stays null until the first programme that misses knownKeys, and again
                // after each channel element resets it. So the set reflects every channel parsed
                // so far.
                Set aliased = (Set) cache.element;
                if (aliased == null) {
                    // Source ids reachable by name from channels that have no matched id yet.
                    HashSet set = new HashSet<>();
                    for (Object o : channels) {
                        ChannelRecord record = (ChannelRecord) o;
                        String epgId = record.epgId;
                        // A record whose epg id already has a source channel is matched by id, so
                        // its name is not used.
                        if (epgId != null && aliasKeys.containsKey(epgId)) {
                            continue;
                        }
                        String parsed = TitleParser.parseTitle(record.name).title;
                        // The name key drops any prefix before '|' and removes all spaces. A
                        // parsed title of "UK| BBC One" gives "n:BBCOne", which idByKey maps to
                        // the source id that first claimed that key.
                        String id = (String) idByKey.get("n:".concat(kotlin.text.StringsKt.replace(kotlin.text.StringsKt.substringAfter(parsed, '|', parsed), " ", "", false)));
                        if (id != null) {
                            set.add(id);
                        }
                    }
                    aliased = set;
                    cache.element = aliased;
                }
                keep = aliased.contains(lowerCase);
            }
        }
        return keep;
    }
}
