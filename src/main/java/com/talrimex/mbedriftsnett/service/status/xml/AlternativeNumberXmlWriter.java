/*
 * Builds the request body that selects an alternative number: a configuration element wrapping a
 * single selectedANumber element. It is returned as a string with no XML declaration, because
 * startDocument is never called.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Create XML from a String.
 */
public class AlternativeNumberXmlWriter {

    private static final String XML_NAMESPACE = "";

    private static final String XML_TAG_CONFIGURATION = "configuration";
    private static final String XML_TAG_SELECTED_ALTERNATIVE_NUMBER = "selectedANumber";

    public static String toXml(String selectedAlternativeNumber) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.startTag(XML_NAMESPACE, XML_TAG_SELECTED_ALTERNATIVE_NUMBER);
            // A null number becomes an empty element rather than being left out, so the tag is
            // always present.
            serializer.text(selectedAlternativeNumber == null ? "" : selectedAlternativeNumber);
            serializer.endTag(XML_NAMESPACE, XML_TAG_SELECTED_ALTERNATIVE_NUMBER);
            serializer.endTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.flush();
        } catch (IOException e) {
            // If the serializer fails, the caller gets an empty string instead of an exception.
            return "";
        }
        return writer.toString();
    }
}
