/*
 * Stand-in for the library no.giantleap.codemonkey.xmlparser (no registry serves it), written
 * from its callers: the transport/T*Parser classes and CodeMonkeyMarshaller of this app.
 *
 * How one XML element is turned into an object. ParseUtils drives it: the parser of an element
 * creates the element's object, says for each child tag how to treat it (getParser), and receives
 * the child's value when the child ends (setField for a text leaf, setObjectField for a nested
 * object).
 */
package no.giantleap.codemonkey.xmlparser;

public interface TagParser {

    /** A new, empty object for the element this parser handles. */
    Object createInstance();

    /** A leaf child element {@code name} of {@code target} has ended; {@code value} is its text. */
    void setField(Object target, String name, String value);

    /** A nested child element {@code name} of {@code target} has ended; {@code value} is its object. */
    void setObjectField(Object target, String name, Object value);

    /**
     * How to treat the child tag {@code tagName}: this parser itself means a text leaf of this
     * element, another parser means a nested object built by that parser, null means the tag
     * (with everything inside it) is skipped.
     */
    TagParser getParser(String tagName);
}
