/*
 * Writes one account's downloaded listing into a build database. The constructor first creates
 * every table from DatabaseSchema.tables and then compiles the insert statements. addChannel
 * stores categories and addStream stores streams with their category links, each numbered in the
 * order of the calls. Those numbers become the sort values that CatalogMergeTask later orders by.
 * close releases the statements but leaves db open.
 */
package app.catalog;

import app.storage.Database;
import app.storage.Statement;
import app.xtream.Category;
import app.xtream.LiveStream;

import java.util.Iterator;

public final class CatalogWriter implements AutoCloseable {
    /**
     * The next sort value for categories and for streams, each counting from 0; streamCount counts
     * the streams written.
     */
    public int mcatSeq;
    public int streamSeq;
    public int streamCount;
    public final Database db;
    public final Statement categoryStmt;
    public final Statement streamStmt;
    public final Statement streamCategoryStmt;
    public final Statement streamUrlStmt;

    public CatalogWriter(Database db) {
        this.db = db;
        Iterator it = DatabaseSchema.tables.iterator();
        while (it.hasNext()) {
            db.execute((String) it.next());
        }
        this.categoryStmt = this.db.compileStatement2("INSERT OR IGNORE INTO category(id, name, sort) VALUES (?,?,?)");
        this.streamStmt = this.db.compileStatement2("INSERT OR REPLACE INTO stream(stream_id, num, name, display, search, icon, epg_id, archive_days, quality, backup, group_key, sort) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
        this.streamCategoryStmt = this.db.compileStatement2("INSERT OR IGNORE INTO stream_category(category_id, stream_id, sort) VALUES (?,?,?)");
        this.streamUrlStmt = this.db.compileStatement2("INSERT OR REPLACE INTO stream_url(stream_id, url) VALUES (?,?)");
    }

    /**
     * Stores a category, not a channel, with the next category sort. A repeated category id keeps
     * its first row but still uses up a sort value.
     */
    public final void addChannel(Category category) {
        int i = this.mcatSeq;
        this.mcatSeq = i + 1;
        this.categoryStmt.bindAll(category.id, category.name, Integer.valueOf(i));
        this.categoryStmt.execute();
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        this.categoryStmt.close();
        this.streamStmt.close();
        this.streamCategoryStmt.close();
        this.streamUrlStmt.close();
    }

    public final void addStream(LiveStream stream) {
        long streamId = stream.streamId;
        Object parser = TitleParser.INSTANCE;
        String name = stream.name;
        // A name that is blank, or that has no letter or digit, is dropped without writing
        // anything.
        String trimmed = kotlin.text.StringsKt.trim((CharSequence) name).toString();
        if (trimmed.length() != 0) {
            int length = trimmed.length();
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                if (Character.isLetterOrDigit(trimmed.charAt(i))) {
                    // Skip separator entries made of decoration characters
                    if (TitleParser.decorationPattern.containsMatchIn(trimmed)) {
                        // Counts '#', '=', '*', '-' and three more characters given by code. When
                        // decorationPattern matches and the count reaches 4, the stream is
                        // skipped; '==== NEWS ====' counts 8.
                        int markCount = 0;
                        for (int i3 = 0; i3 < trimmed.length(); i3++) {
                            char charAt = trimmed.charAt(i3);
                            if (charAt == '#' || charAt == '=' || charAt == '*' || charAt == '-' || charAt == 9473 || charAt == 9644 || charAt == 9472) {
                                markCount++;
                            }
                        }
                        if (markCount >= 4) {
                            return;
                        }
                    }
                    Object[] values = new Object[12];
                    ParsedTitle parsed = TitleParser.parseTitle(name);
                    // The stream row and all of its stream_category rows share one sort value.
                    // group_key holds the parsed title, which CatalogMergeTask orders by when
                    // merging.
                    int sort = this.streamSeq;
                    this.streamSeq = sort + 1;
                    values[0] = Long.valueOf(streamId);
                    values[1] = stream.num;
                    values[2] = stream.name;
                    values[3] = parsed.display;
                    values[4] = parsed.search;
                    values[5] = stream.icon;
                    values[6] = stream.epgId;
                    values[7] = stream.archiveDays;
                    values[8] = parsed.quality;
                    values[9] = parsed.backup;
                    values[10] = parsed.title;
                    values[11] = Integer.valueOf(sort);
                    // A repeated stream id overwrites the earlier row. Its earlier category links
                    // remain, and streamCount still grows.
                    this.streamStmt.bindAll(values);
                    this.streamStmt.execute();
                    Iterator it = stream.categoryIds.iterator();
                    while (it.hasNext()) {
                        this.streamCategoryStmt.bindAll((String) it.next(), Long.valueOf(streamId), Integer.valueOf(sort));
                        this.streamCategoryStmt.execute();
                    }
                    this.streamCount++;
                    return;
                } else {
                    i++;
                }
            }
        }
    }
}
