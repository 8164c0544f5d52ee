/*
 * Stand-in for the library no.giantleap.codemonkey.xmlparser (no registry serves it), written
 * from its callers: the transport/T*Parser classes and CodeMonkeyMarshaller of this app.
 *
 * Converts the text of a leaf element to a field value. Primitive forms give 0 / false for a
 * missing or blank text, boxed forms give null. Numbers and booleans are trimmed first; text that
 * is not a number throws NumberFormatException, which fails the whole parse. A boolean is true
 * only for "true" (any case).
 */
package no.giantleap.codemonkey.xmlparser;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class FieldParserUtils {

    private FieldParserUtils() {
    }

    /** The text unchanged (an empty element gives ""). */
    public static String parse_String(String value) {
        return value;
    }

    public static int parse_int(String value) {
        return isBlank(value) ? 0 : Integer.parseInt(value.trim());
    }

    public static Integer parse_Integer(String value) {
        return isBlank(value) ? null : Integer.valueOf(value.trim());
    }

    public static long parse_long(String value) {
        return isBlank(value) ? 0L : Long.parseLong(value.trim());
    }

    public static Long parse_Long(String value) {
        return isBlank(value) ? null : Long.valueOf(value.trim());
    }

    public static Double parse_Double(String value) {
        return isBlank(value) ? null : Double.valueOf(value.trim());
    }

    public static boolean parse_boolean(String value) {
        return !isBlank(value) && "true".equalsIgnoreCase(value.trim());
    }

    public static Boolean parse_Boolean(String value) {
        return isBlank(value) ? null : Boolean.valueOf("true".equalsIgnoreCase(value.trim()));
    }

    /**
     * A new array holding the elements of {@code array} (null counts as empty) followed by
     * {@code value}. A new array takes its component type from the existing array, or else from
     * the value's class, so the result can be stored in a field typed as e.g. THuntGroup[].
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] append(T[] array, T value) {
        if (array == null) {
            Class<?> componentType = value != null ? value.getClass() : Object.class;
            T[] result = (T[]) Array.newInstance(componentType, 1);
            result[0] = value;
            return result;
        }
        T[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = value;
        return result;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
