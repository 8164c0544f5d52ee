/*
 * Builds the request that sets one hunt group's queue state, as a huntGroup element holding number
 * and then state. The two helpers are package-private so the batch writer can emit the same
 * children inside its own elements.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.util.Xml;

import com.talrimex.mbedriftsnett.domain.QueueState;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class to create XML.
 */
public class QueueStateCallXmlWriter {

    /**
     * Package-private rather than private, so the subclass in this package shares the same empty
     * namespace.
     */
    static final String XML_NAMESPACE = "";

    private static final String XML_TAG_HUNT_GROUP = "huntGroup";
    private static final String XML_TAG_NUMBER = "number";
    private static final String XML_TAG_STATE = "state";

    public static String toXml(String number, QueueState queueState) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP);
            addNumberElement(serializer, number);
            addStateElement(serializer, queueState);
            serializer.endTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP);
            serializer.flush();
        } catch (IOException e) {
            return "";
        }
        return writer.toString();
    }

    static void addNumberElement(XmlSerializer serializer, String number) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_NUMBER);
        // A null number is written as an empty element, so the tag is never dropped.
        serializer.text(number == null ? "" : number);
        serializer.endTag(XML_NAMESPACE, XML_TAG_NUMBER);
    }

    static void addStateElement(XmlSerializer serializer, QueueState queueState) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_STATE);
        // The enum constant name is sent unchanged; a null state gives an empty state element.
        serializer.text(queueState != null ? queueState.name() : "");
        serializer.endTag(XML_NAMESPACE, XML_TAG_STATE);
    }
}
