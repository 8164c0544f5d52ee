/*
 * Stand-in for the library no.giantleap.codemonkey.xmlparser (no registry serves it), written
 * from its callers: the transport/T*Parser classes and CodeMonkeyMarshaller of this app.
 *
 * Base of every generated parser. Subclasses handle the names they know and pass the rest to
 * super, where leaves and objects of unknown names are ignored and unknown tags are skipped.
 */
package no.giantleap.codemonkey.xmlparser;

public abstract class BaseParser implements TagParser {

    @Override
    public abstract Object createInstance();

    /** Ignores a leaf the subclass does not handle. */
    @Override
    public void setField(Object target, String name, String value) {
    }

    /** Ignores a nested object the subclass does not handle. */
    @Override
    public void setObjectField(Object target, String name, Object value) {
    }

    /** A tag the subclass does not know: null, so the engine skips it. */
    @Override
    public TagParser getParser(String tagName) {
        return null;
    }

    /** Whether {@code value} is one of {@code array} (exact, case-sensitive match). */
    protected static boolean arrayContains(String[] array, String value) {
        if (array == null || value == null) {
            return false;
        }
        for (String element : array) {
            if (value.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
