/*
 * Stand-in for the library no.giantleap.codemonkey.xmlparser (no registry serves it), written
 * from its callers: the transport/T*Parser classes and CodeMonkeyMarshaller of this app.
 *
 * The engine: reads a document with an XmlPullParser and builds objects through TagParsers.
 * - The root element's name picks the parser from the map; an empty document or a root with no
 *   parser throws.
 * - For each child tag t of an element handled by parser p (target object o), q = p.getParser(t):
 *   q == p: t is a leaf; its text (entities resolved, CDATA included, not trimmed, "" when empty;
 *           markup nested inside a leaf is skipped) goes to p.setField(o, t, text) at t's end;
 *   q == null: t and everything inside it is skipped;
 *   otherwise: t is a nested object: q.createInstance(), t's children are parsed with q, and at
 *           t's end p.setObjectField(o, t, child) is called.
 *   Repeated tags simply repeat these calls (the parsers append).
 * - Text directly inside an object element (e.g. indentation) is ignored.
 * - The document is read to its end: malformed XML anywhere, or a second element or text after
 *   the root, throws.
 * - Bytes are decoded with InputSource.getEncoding() when it is set (it then wins over the XML
 *   declaration), else as the declaration / byte order mark says.
 */
package no.giantleap.codemonkey.xmlparser;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public final class ParseUtils {

    private ParseUtils() {
    }

    /** Parses the document in {@code input} and returns the root element's object. */
    public static Object parseXmlStream(InputSource input, Map<String, TagParser> rootParsers) throws Exception {
        if (input == null) {
            throw new IllegalArgumentException("No input");
        }
        XmlPullParser xpp = newPullParser();
        InputStream opened = null;
        try {
            if (input.getCharacterStream() != null) {
                xpp.setInput(input.getCharacterStream());
            } else if (input.getByteStream() != null) {
                xpp.setInput(input.getByteStream(), input.getEncoding());
            } else if (input.getSystemId() != null) {
                opened = new URL(input.getSystemId()).openStream();
                xpp.setInput(opened, input.getEncoding());
            } else {
                throw new IllegalArgumentException("InputSource has neither a stream nor a system id");
            }
            return parseDocument(xpp, rootParsers);
        } finally {
            if (opened != null) {
                opened.close();
            }
        }
    }

    /** Set once android.util.Xml turned out unusable (a plain JVM without an Android runtime). */
    private static volatile boolean androidXmlUnavailable;

    private static XmlPullParser newPullParser() throws XmlPullParserException {
        if (!androidXmlUnavailable) {
            try {
                return android.util.Xml.newPullParser();
            } catch (RuntimeException | LinkageError e) {
                androidXmlUnavailable = true;
            }
        }
        // Outside an Android runtime: any XmlPullParser implementation on the class path.
        return XmlPullParserFactory.newInstance().newPullParser();
    }

    private static Object parseDocument(XmlPullParser xpp, Map<String, TagParser> rootParsers)
            throws XmlPullParserException, IOException {
        int event = xpp.getEventType();
        while (event != XmlPullParser.START_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Empty document: no root element");
            }
            event = xpp.next();
        }
        String rootName = xpp.getName();
        TagParser rootParser = rootParsers == null ? null : rootParsers.get(rootName);
        if (rootParser == null) {
            throw new XmlPullParserException("No parser for root element <" + rootName + ">", xpp, null);
        }
        Object root = rootParser.createInstance();
        parseChildren(xpp, rootParser, root);
        // Read to the end: only whitespace, comments and processing instructions may follow the
        // root, and anything malformed there still fails.
        for (event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
            if (event == XmlPullParser.START_TAG
                    || (event == XmlPullParser.TEXT && !xpp.isWhitespace())) {
                throw new XmlPullParserException("Content after the root element", xpp, null);
            }
        }
        return root;
    }

    /** Called with the parser on the element's START_TAG; returns on its END_TAG. */
    private static void parseChildren(XmlPullParser xpp, TagParser parser, Object target)
            throws XmlPullParserException, IOException {
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.END_TAG) {
                return;
            }
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", xpp, null);
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = xpp.getName();
            TagParser childParser = parser.getParser(tag);
            if (childParser == null) {
                skipElement(xpp);
            } else if (childParser == parser) {
                parser.setField(target, tag, readLeafText(xpp));
            } else {
                Object child = childParser.createInstance();
                parseChildren(xpp, childParser, child);
                parser.setObjectField(target, tag, child);
            }
        }
    }

    /** Called on a leaf's START_TAG; returns its text when positioned on its END_TAG. */
    private static String readLeafText(XmlPullParser xpp) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = xpp.next();
            if (event == XmlPullParser.TEXT) {
                text.append(xpp.getText());
            } else if (event == XmlPullParser.START_TAG) {
                skipElement(xpp);
            } else if (event == XmlPullParser.END_TAG) {
                return text.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", xpp, null);
            }
        }
    }

    /** Called on a START_TAG; returns when positioned on the matching END_TAG. */
    private static void skipElement(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth > 0) {
            int event = xpp.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", xpp, null);
            }
        }
    }
}
