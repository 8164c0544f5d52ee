/*
 * Unit tests for CodeMonkeyMarshaller, the parser that turns server XML into the app's transport
 * objects. The first test checks that the root element chooses the result type and that unknown or
 * nested foreign elements are ignored. The second test requires an exception for an empty enum
 * value, an unknown root and a document that is not closed.
 */
package com.talrimex.mbedriftsnett.network;

import com.talrimex.mbedriftsnett.CodeMonkeyMarshaller;
import com.talrimex.mbedriftsnett.transport.TErrorResponse;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponse;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponseCode;
import com.talrimex.mbedriftsnett.transport.TSearchResponse;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The XML parser stand-in driving the app's own transport parsers, as the server's answers reach them. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    private final CodeMonkeyMarshaller marshaller = new CodeMonkeyMarshaller();

    /**
     * The XML is encoded as ISO-8859-1, so characters such as "ø" reach the parser as single
     * bytes; the second argument is passed as null.
     */
    private Object read(String xml) throws ResponseStreamConverterException {
        return marshaller.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), null);
    }

    @Test
    public void rootElementPicksTheParserAndUnknownTagsAreSkipped() throws Exception {
        // The Status nested inside the unknown Extra element is skipped, so the outer OK stands;
        // the Message element is absent, so its field stays null.
        TRegistrationResponse registration = (TRegistrationResponse) read(
                "<RegistrationResponse><Status>OK</Status><Extra><Status>UNKNOWN</Status></Extra>"
                        + "<SecurityToken>t-1</SecurityToken></RegistrationResponse>");
        assertEquals(TRegistrationResponseCode.OK, registration.Status);
        assertEquals("t-1", registration.SecurityToken);
        assertNull(registration.Message);

        // A lowercase error root gives a TErrorResponse, and "Bø" comes through with its non-ASCII
        // character intact.
        TErrorResponse error = (TErrorResponse) read("<error><code>ACTIVATION_REQUIRED</code><message>Bø</message></error>");
        assertEquals("ACTIVATION_REQUIRED", error.code);
        assertEquals("Bø", error.message);

        // Two NumberEntry elements give an array of two. The tag first-name fills the field
        // first_name, while a literal first_name tag is treated as unknown and skipped, so "Ola"
        // is not overwritten.
        TSearchResponse search = (TSearchResponse) read("<SearchResponse><Status>OK</Status>"
                + "<NumberEntry><first-name>Kari</first-name><number>91234567</number></NumberEntry>"
                + "<NumberEntry><first-name>Ola</first-name><first_name>skipped</first_name></NumberEntry></SearchResponse>");
        assertEquals(2, search.NumberEntry.length);
        assertEquals("91234567", search.NumberEntry[0].number);
        assertEquals("Ola", search.NumberEntry[1].first_name);
    }

    @Test
    public void emptyEnumUnknownRootAndBrokenXmlFail() {
        // Each document must throw ResponseStreamConverterException: an empty Status enum value,
        // an unknown root element, and an unclosed RegistrationResponse.
        for (String xml : new String[]{
                "<RegistrationResponse><Status></Status></RegistrationResponse>",
                "<Unknown><Status>OK</Status></Unknown>",
                "<RegistrationResponse><Status>OK</Status>"}) {
            try {
                read(xml);
                fail("parsed: " + xml);
            } catch (ResponseStreamConverterException expected) {
                assertTrue(true);
            }
        }
    }
}
