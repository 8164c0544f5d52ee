/*
 * Builds the request that updates the user's free-text status, nesting a freeTextStatus element
 * inside userProfile inside configuration. The serializer escapes the text for XML. No declaration
 * is written, and an IOException returns an empty string.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Create XML from a String.
 */
public class StatusTextXmlWriter {

    private static final String XML_NAMESPACE = "";

    private static final String XML_TAG_CONFIGURATION = "configuration";
    private static final String XML_TAG_USER_PROFILE = "userProfile";
    private static final String XML_TAG_STATUS_TEXT = "freeTextStatus";

    public static String toXml(String text) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);

            serializer.startTag(XML_NAMESPACE, XML_TAG_USER_PROFILE);
            addStatusTextElement(text, serializer);
            serializer.endTag(XML_NAMESPACE, XML_TAG_USER_PROFILE);

            serializer.endTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.flush();
        } catch (IOException e) {
            return "";
        }
        return writer.toString();
    }

    /**
     * The text comes before the serializer here, the reverse of the other helpers' argument order.
     * This must be called while userProfile is open so the element lands inside it.
     */
    private static void addStatusTextElement(String text, XmlSerializer serializer) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_STATUS_TEXT);
        serializer.text(text);
        serializer.endTag(XML_NAMESPACE, XML_TAG_STATUS_TEXT);
    }
}
