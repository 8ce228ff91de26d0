/*
 * Walks an XMLTV pull parser from its current event to the end of the document, reading every
 * channel and programme start tag at any depth. Each reader consumes its element up to its own end
 * tag through next(p, depth), so the outer loop resumes just after that element and never
 * re-enters its nested content. Parse and I/O errors leave run() as they were thrown, not wrapped.
 */
package app.xmltv;

import app.epg.XmltvChannel;
import app.epg.XmltvProgramme;
import app.epg.XmltvTimeParser;

import java.io.IOException;
import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XMLTV pull loop: hands each {@code <channel>} to onChannel and each {@code <programme>}
 * that keep accepts (by channel id, start and stop in epoch seconds) to onProgramme. Programmes
 * without a channel or a readable start and stop are skipped, as are elements it does not know.
 */
public final class XmltvParseTask implements Runnable {
    public final XmlPullParser parser;
    public final Function1 onChannel;
    public final Function3 keep;
    public final Function1 onProgramme;
    public final int kind;

    public XmltvParseTask(XmlPullParser parser, Function1 onChannel, Function3 keep, Function1 onProgramme, int kind) {
        this.parser = parser;
        this.onChannel = onChannel;
        this.keep = keep;
        this.onProgramme = onProgramme;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            parse();
        } catch (IOException | XmlPullParserException e) {
            // Runnable.run cannot declare checked exceptions, so the IOException or
            // XmlPullParserException is rethrown through sneakyThrow as the same object rather
            // than wrapped in another exception.
            throw sneakyThrow(e);
        }
    }

    private void parse() throws IOException, XmlPullParserException {
        XmlPullParser p = this.parser;
        // Begins with getEventType() rather than next(), so a parser that already sits on a start
        // tag does not lose it.
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = p.getName();
            if ("channel".equals(tag)) {
                readChannel(p);
            } else if ("programme".equals(tag)) {
                readProgramme(p);
            }
        }
    }

    private void readChannel(XmlPullParser p) throws IOException, XmlPullParserException {
        String id = p.getAttributeValue(null, "id");
        ArrayList names = new ArrayList();
        String icon = null;
        // On an END_TAG getDepth() equals the depth of its start tag, so next(p, depth) stops at
        // this channel's own end tag and carries on past deeper ones such as display-name.
        int depth = p.getDepth();
        while (next(p, depth)) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("display-name".equals(p.getName())) {
                String name = p.nextText().trim();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            } else if ("icon".equals(p.getName()) && icon == null) {
                icon = p.getAttributeValue(null, "src");
            }
        }
        // A channel with no id or a blank one is still read through but never reported; the
        // reported id is trimmed.
        if (id != null && !id.trim().isEmpty()) {
            onChannel.invoke(new XmltvChannel(id.trim(), names, icon));
        }
    }

    private void readProgramme(XmlPullParser p) throws IOException, XmlPullParserException {
        String channel = p.getAttributeValue(null, "channel");
        Long start = XmltvTimeParser.parse(p.getAttributeValue(null, "start"));
        Long stop = XmltvTimeParser.parse(p.getAttributeValue(null, "stop"));
        int depth = p.getDepth();
        // keep is only called once channel, start and stop are all non-null, and its result is
        // cast to Boolean.
        if (channel == null || start == null || stop == null
                || !((Boolean) keep.invoke(channel, start, stop)).booleanValue()) {
            // A skipped programme is still read up to its own end tag so that the outer loop
            // carries on after it.
            while (next(p, depth)) {
                // skip the element
            }
            return;
        }
        // Only a missing title is replaced, by an empty string; subtitle, desc, category and
        // episode stay null when absent.
        String title = null, subtitle = null, desc = null, category = null, episode = null;
        while (next(p, depth)) {
            if (p.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (p.getName()) {
                case "title":
                    title = first(title, p.nextText());
                    break;
                case "sub-title":
                    subtitle = first(subtitle, p.nextText());
                    break;
                case "desc":
                    desc = first(desc, p.nextText());
                    break;
                case "category":
                    category = first(category, p.nextText());
                    break;
                case "episode-num":
                    episode = first(episode, p.nextText());
                    break;
                default:
                    break;
            }
        }
        onProgramme.invoke(new XmltvProgramme(channel, start, stop, title == null ? "" : title, subtitle, desc, category, episode));
    }

    /** The first non-blank text of an element that may repeat. */
    private static String first(String current, String text) {
        // For titles "  ", "News" and "Radio" in turn this gives null, then "News", then "News"
        // again, since a value once set is never replaced.
        if (current != null || text == null) {
            return current;
        }
        String trimmed = text.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Moves on; false once the end tag of the element opened at depth is reached. */
    private static boolean next(XmlPullParser p, int depth) throws IOException, XmlPullParserException {
        int event = p.next();
        return event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && p.getDepth() == depth);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
