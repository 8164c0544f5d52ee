/*
 * Stand-in for the telephony backend, used by tests: XML helpers. Writing: a compact writer with no
 * whitespace between tags (the app's parsers feed leaf text straight into Enum.valueOf) whose output
 * is sent as ISO-8859-1 bytes; characters outside Latin-1 become numeric references. Reading: the
 * JDK DOM parser for POST bodies and the data file.
 * Start: java -cp <classes> standin.StandInServer [port]   (see StandInServer)
 */
package standin;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

final class Xml {
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");

    Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    /** A leaf element; left out when the value is null or empty. */
    Xml leaf(String name, Object value) {
        if (value == null || String.valueOf(value).isEmpty()) return this;
        return leafKeepEmpty(name, value);
    }

    /** A leaf element; left out only when the value is null ("" gives an empty element). */
    Xml leafKeepEmpty(String name, Object value) {
        if (value == null) return this;
        open(name);
        escape(String.valueOf(value));
        return close(name);
    }

    private void escape(String s) {
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            i += Character.charCount(c);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') continue; // not allowed in XML 1.0
            else if (c > 0xFF) sb.append("&#").append(c).append(';');
            else sb.append((char) c);
        }
    }

    byte[] bytes() { return sb.toString().getBytes(LATIN1); }

    @Override public String toString() { return sb.toString(); }

    // ---------------------------------------------------------------- reading

    static Element parse(String text) throws Exception {
        return builder().parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    static Element parse(InputStream in) throws Exception {
        return builder().parse(in).getDocumentElement();
    }

    private static DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        f.setExpandEntityReferences(false);
        try {
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // not supported by this parser
        }
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new ErrorHandler() { // throw, without printing "[Fatal Error]" to stderr
            @Override public void warning(SAXParseException e) { }
            @Override public void error(SAXParseException e) throws SAXParseException { throw e; }
            @Override public void fatalError(SAXParseException e) throws SAXParseException { throw e; }
        });
        return b;
    }

    /** First direct child element with that name, or null. */
    static Element child(Element e, String name) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) return (Element) n;
        }
        return null;
    }

    /** Direct child elements with that name (all when name is null); empty for a null parent. */
    static List<Element> children(Element e, String name) {
        List<Element> r = new ArrayList<Element>();
        if (e == null) return r;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || n.getNodeName().equals(name))) r.add((Element) n);
        }
        return r;
    }

    /** Text of the named child (entities resolved, not trimmed), or null when there is no such child. */
    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent();
    }

    /** An attribute, or null when absent or empty. */
    static String attr(Element e, String name) {
        String v = e.getAttribute(name);
        return v == null || v.isEmpty() ? null : v;
    }
}
