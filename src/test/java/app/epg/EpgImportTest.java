/*
 * Imports an XMLTV document into account 1's guide and checks the lookups on it. catalog writes
 * and merges three channels and wraps them in a ChannelDao. EpgImporter reads the parsed XML into
 * a guide file from EpgStore. finishGuide turns that file into the EpgStore that answers channel
 * ids, now and next, a programme's details and a time range, and openGuide reopens it with a time
 * shift. Every programme time is an offset from T.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import app.catalog.CatalogMergeTask;
import app.catalog.CatalogWriter;
import app.catalog.ChannelDao;
import app.catalog.ChannelInfo;
import app.storage.Database;
import app.stream.Pool;
import app.xtream.Category;
import app.xtream.LiveStream;

/** XMLTV import into an account's guide file and the guide lookups on it. */
@RunWith(RobolectricTestRunner.class)
public class EpgImportTest {
    private static final long T = 1735732800L; // 2025-01-01 12:00 UTC

    /**
     * Builds one programme element whose start and stop go through XmltvTime. extra goes after the
     * title, inside the element, and carries desc or category.
     */
    private static String prog(String ch, long start, long stop, String title, String extra) {
        return "<programme channel=\"" + ch + "\" start=\"" + XmltvTime.of(start) + "\" stop=\"" + XmltvTime.of(stop) + "\"><title>" + title + "</title>" + extra + "</programme>";
    }

    /** Formats epoch seconds as an XMLTV time in UTC. */
    static final class XmltvTime {
        static String of(long seconds) {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT);
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            // Date takes milliseconds, hence the multiplication by 1000. With the formatter set to
            // UTC, the digits match the fixed +0000 offset whatever the machine's time zone.
            return f.format(new java.util.Date(seconds * 1000)) + " +0000";
        }
    }

    private ChannelDao catalog(File dir) {
        Database db = Pool.open(new File(dir, "catalog_1.db").getPath(), false);
        CatalogWriter writer = new CatalogWriter(db);
        writer.addChannel(new Category("1", "UK"));
        // BBC One's epg id BBC1.uk differs in case from the guide's bbc1.uk; Sky Sports has only
        // its name; No Guide matches nothing. These are the three cases the test checks.
        writer.addStream(new LiveStream(1, 1, "UK: BBC One HD", null, "BBC1.uk", Arrays.asList("1"), 0));
        writer.addStream(new LiveStream(2, 2, "UK: Sky Sports", null, null, Arrays.asList("1"), 0));
        writer.addStream(new LiveStream(3, 3, "UK: No Guide", null, null, Arrays.asList("1"), 0));
        writer.close();
        db.runInTransaction(new CatalogMergeTask(db, true, new ChannelInfo(false)));
        return new ChannelDao(1, db);
    }

    @Test
    public void importMatchesChannelsByIdAndNameAndAnswersGuideLookups() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "db");
        ChannelDao dao = catalog(dir);
        String xml = "<?xml version=\"1.0\"?><tv>"
                + "<channel id=\"bbc1.uk\"><display-name>BBC One</display-name></channel>"
                + "<channel id=\"sky.sports\"><display-name>UK: Sky Sports</display-name></channel>"
                + "<channel id=\"other\"><display-name>Other</display-name></channel>"
                + prog("bbc1.uk", T - 1800, T + 1800, "News", "<desc>Headlines</desc><category>News</category>")
                + prog("bbc1.uk", T + 1800, T + 3600, "Film", "")
                + prog("bbc1.uk", T + 3600, T + 7200, "Late", "")
                + prog("sky.sports", T - 600, T + 600, "Match", "")
                + prog("other", T, T + 600, "Unwanted", "")
                + prog("bbc1.uk", T - 86400 * 10, T - 86400 * 10 + 600, "Too old", "")
                + "</tv>";
        XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        EpgStore guides = new EpgStore(dir, new Pool(9));
        Database built = Pool.open(guides.databaseFile(1).getPath(), true);
        // The window runs from one day before T to one day after, so the programme ten days back
        // falls outside it. The expected counts trace as follows: three guide channels; six
        // programmes minus Unwanted and Too old leaves 4; BBC One and Sky Sports are the 2
        // matched.
        ImportResult result = new EpgImporter(built, dao, T - 86400, T + 86400, false, Collections.emptyMap()).importXml(parser);
        // Every source channel gets a row; the unwanted channel's programme and the old one are
        // filtered out; "No Guide" has no match.
        assertEquals(new ImportResult(3, 4, 2, false), result);

        // With a shift of 0, the finished guide reports times as imported. Compare the 3600 passed
        // to openGuide below.
        EpgStore guide = guides.finishGuide(1, built, 0);
        Integer bbc = guide.findChannelId("BBC1.uk", "UK: BBC One HD");
        // With no epg id, the lookup falls back to the channel name alone.
        Integer sky = guide.findChannelId(null, "UK: Sky Sports");
        assertNull(guide.findChannelId(null, "UK: No Guide"));

        // Now and next.
        List upcoming = guide.findUpcoming(bbc, T);
        assertEquals("News Film", ((Programme) upcoming.get(0)).title + " " + ((Programme) upcoming.get(1)).title);
        // The programme at a time, with its details.
        ProgrammeDetails details = guide.findProgramme(bbc, T - 1800);
        assertEquals("Headlines News", details.desc + " " + details.category);
        // A range over several channels.
        Map range = guide.getProgrammesInRange(new java.util.HashSet(Arrays.asList(bbc, sky)), T + 1000, T + 4000);
        assertEquals(3, ((List) range.get(bbc)).size());
        assertNull(range.get(sky));

        // A time shift moves every time read from the guide.
        EpgStore shifted = guides.openGuide(1, 3600);
        assertEquals(T - 600 + 3600, ((Programme) shifted.findUpcoming(sky, T + 3600).get(0)).start);
    }
}
