/*
 * Serializes an absence update and optional call forwarding into one configuration document. toXml
 * opens the root, then writes presenceStatus followed by callForwarding, so these elements always
 * appear in that order. Each helper writes to the shared serializer and must run between the
 * root's start and end tags. No startDocument call is made, so the result has no XML declaration,
 * and any IOException yields an empty string.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.talrimex.mbedriftsnett.domain.AbsenceReason;
import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.domain.marshalling.ForwardingModeMarshaller;
import com.talrimex.mbedriftsnett.transport.TForwardingMode;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class to create XML.
 */
public class PresenceCallXmlWriter {

    /**
     * An empty namespace means tags are written without a namespace or prefix.
     */
    private static final String XML_NAMESPACE = "";

    private static final String XML_TAG_CONFIGURATION = "configuration";
    private static final String XML_TAG_CALL_FORWARDING = "callForwarding";
    private static final String XML_TAG_PRESENCE = "presence";
    private static final String XML_TAG_MODE = "mode";
    private static final String XML_TAG_FORWARD_TO = "forwardTo";

    private static final String XML_TAG_PRESENCE_STATUS = "presenceStatus";
    private static final String XML_TAG_REASON_ID = "reasonId";
    private static final String XML_TAG_TO_DATE = "toDate";

    public static String toXml(AbsenceReason reason, Date toDate, ForwardingElement forwardingElement) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            addPresenceStatusElement(serializer, reason, toDate);
            addCallForwardingElement(serializer, forwardingElement);
            serializer.endTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.flush();
        } catch (IOException e) {
            return "";
        }
        return writer.toString();
    }

    private static void addPresenceStatusElement(XmlSerializer serializer, AbsenceReason reason, Date toDate) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_PRESENCE_STATUS);
        // presenceStatus is always written. Each child is added only when its value is given, so a
        // null reason and a null date leave an empty element.
        if(reason != null) {
            serializer.startTag(XML_NAMESPACE, XML_TAG_REASON_ID);
            serializer.text(String.valueOf(reason.id));
            serializer.endTag(XML_NAMESPACE, XML_TAG_REASON_ID);
        }
        if(toDate != null) {
            serializer.startTag(XML_NAMESPACE, XML_TAG_TO_DATE);
            // The date is sent as milliseconds since the epoch; for example, a Date built with new
            // Date(90000) becomes the text 90000.
            serializer.text(String.valueOf(toDate.getTime()));
            serializer.endTag(XML_NAMESPACE, XML_TAG_TO_DATE);
        }
        serializer.endTag(XML_NAMESPACE, XML_TAG_PRESENCE_STATUS);
    }

    private static void addCallForwardingElement(XmlSerializer serializer, ForwardingElement forwardingElement) throws IOException {
        // Without a forwarding element, the whole callForwarding block is left out rather than
        // written empty.
        if(forwardingElement != null) {
            serializer.startTag(XML_NAMESPACE, XML_TAG_CALL_FORWARDING);
            serializer.startTag(XML_NAMESPACE, XML_TAG_PRESENCE);
            addModeElement(serializer, forwardingElement.mode);
            addForwardToElement(serializer, forwardingElement.number);
            serializer.endTag(XML_NAMESPACE, XML_TAG_PRESENCE);
            serializer.endTag(XML_NAMESPACE, XML_TAG_CALL_FORWARDING);
        }
    }

    private static void addModeElement(XmlSerializer serializer, @Nullable ForwardingMode mode) throws IOException {
        // The domain mode is mapped to its transport enum and sent by constant name. When the
        // marshaller returns null, the mode element is still written, but empty.
        TForwardingMode transportMode = ForwardingModeMarshaller.toTransport(mode);
        serializer.startTag(XML_NAMESPACE, XML_TAG_MODE);
        serializer.text(transportMode != null ? transportMode.name() : "");
        serializer.endTag(XML_NAMESPACE, XML_TAG_MODE);
    }

    private static void addForwardToElement(XmlSerializer serializer, @Nullable String forwardTo) throws IOException {
        // forwardTo is left out for both null and an empty string, so a mode without a number
        // sends no target.
        if(!TextUtils.isEmpty(forwardTo)) {
            serializer.startTag(XML_NAMESPACE, XML_TAG_FORWARD_TO);
            serializer.text(forwardTo);
            serializer.endTag(XML_NAMESPACE, XML_TAG_FORWARD_TO);
        }
    }
}
