/*
 * Turns an XML response stream into parsed objects for the HTTP layer by passing it to
 * ParseUtils.parseXmlStream together with a fixed table of TagParser instances, one per named
 * response kind such as search results, registration, call log, configuration, conference and
 * error replies. The table is built once in the static initializer and is shared read-only by
 * every call to read. The input is decoded as ISO-8859-1, and any failure while parsing reaches
 * the caller as a ResponseStreamConverterException.
 */
package com.talrimex.mbedriftsnett;

import com.tortevio.aquarius_http.response.ResponseStreamConverter;
import com.tortevio.aquarius_http.response.ResponseStreamConverterException;
import com.talrimex.mbedriftsnett.transport.TActiveCallParser;
import com.talrimex.mbedriftsnett.transport.TCallLogResponseParser;
import com.talrimex.mbedriftsnett.transport.TClickToCallResponseParser;
import com.talrimex.mbedriftsnett.transport.TConferenceCodeResponseParser;
import com.talrimex.mbedriftsnett.transport.TConfigurationParser;
import com.talrimex.mbedriftsnett.transport.TContactPresencesParser;
import com.talrimex.mbedriftsnett.transport.TCreateConferenceResponseParser;
import com.talrimex.mbedriftsnett.transport.TErrorResponseParser;
import com.talrimex.mbedriftsnett.transport.TRegistrationResponseParser;
import com.talrimex.mbedriftsnett.transport.TSearchResponseParser;
import com.talrimex.mbedriftsnett.transport.TTokenRegistrationResponseParser;
import com.talrimex.mbedriftsnett.transport.TTransferResultParser;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import no.giantleap.codemonkey.xmlparser.ParseUtils;
import no.giantleap.codemonkey.xmlparser.TagParser;

import org.xml.sax.InputSource;

public class CodeMonkeyMarshaller implements ResponseStreamConverter {

    /**
     * Charset name given to the SAX InputSource so the parser decodes the response bytes as
     * ISO-8859-1.
     */
    private static final String ISO_LATIN_1 = "ISO-8859-1";

    /**
     * Shared by all instances and all calls to read; it is filled once when the class is
     * initialised and cannot be changed afterwards.
     */
    private final static Map<String, TagParser> ROOT_PARSERS;

    static {
        // Each key is the name under which ParseUtils picks a parser. Adding a new response kind
        // means adding its name and TagParser here, and a second put with an existing key would
        // replace the earlier parser.
        Map<String, TagParser> parserMap = new HashMap<>();
        parserMap.put("SearchResponse", new TSearchResponseParser());
        parserMap.put("RegistrationResponse", new TRegistrationResponseParser());
        parserMap.put("error", new TErrorResponseParser());
        parserMap.put("callLog", new TCallLogResponseParser());
        parserMap.put("ContactPresences", new TContactPresencesParser());
        parserMap.put("configuration", new TConfigurationParser());
        parserMap.put("activeCall", new TActiveCallParser());
        parserMap.put("transferResult", new TTransferResultParser());
        parserMap.put("TokenRegistrationResponse", new TTokenRegistrationResponseParser());
        parserMap.put("ConferenceCodeResponse", new TConferenceCodeResponseParser());
        parserMap.put("CreateConferenceResponse", new TCreateConferenceResponseParser());
        parserMap.put("callResult", new TClickToCallResponseParser());

        // The unmodifiable view keeps the shared table fixed after initialisation, since put on it
        // throws UnsupportedOperationException.
        ROOT_PARSERS = Collections.unmodifiableMap(parserMap);
    }

    @Override
    public Object read(InputStream in, Type type) throws ResponseStreamConverterException {
        try {
            InputSource input = new InputSource(in);
            // Set before parseXmlStream runs so the parser uses ISO-8859-1 for the bytes read from
            // in.
            input.setEncoding(ISO_LATIN_1);
            return ParseUtils.parseXmlStream(input, ROOT_PARSERS);
        } catch (Exception e) {
            // Every exception, checked or runtime, is converted here. Only its message text is
            // carried into the new exception, and that text may be null if the original had none.
            throw new ResponseStreamConverterException(e.getMessage());
        }
    }

}
