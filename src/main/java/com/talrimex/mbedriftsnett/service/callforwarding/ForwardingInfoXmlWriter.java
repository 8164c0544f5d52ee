/*
 * Turns a ForwardingInfo into the XML string that CallForwardingService posts, using Android's
 * XmlPull serializer writing into a StringWriter. The root configuration element holds one
 * callForwarding element, whose children are switchBoardNumber, noreply, busy and presence, in
 * that fixed order. Each of the last three wraps a mode, then delay, forwardTo and forwardToName
 * when those are present. No XML declaration is written because startDocument is never called.
 */
package com.talrimex.mbedriftsnett.service.callforwarding;

import android.util.Xml;

import com.talrimex.mbedriftsnett.domain.ForwardingElement;
import com.talrimex.mbedriftsnett.domain.ForwardingInfo;
import com.talrimex.mbedriftsnett.domain.ForwardingMode;
import com.talrimex.mbedriftsnett.domain.marshalling.ForwardingModeMarshaller;
import com.talrimex.mbedriftsnett.transport.TForwardingMode;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ForwardingInfoXmlWriter {
    /**
     * An empty namespace writes tags without a namespace.
     */
    private static final String XML_NAMESPACE = "";

    public static final String XML_TAG_CONFIGURATION = "configuration";
    public static final String XML_TAG_CALL_FORWARDING = "callForwarding";
    private static final String XML_TAG_SWITCHBOARD_NUMBER = "switchBoardNumber";
    private static final String XML_TAG_BUSY = "busy";
    private static final String XML_TAG_NO_REPLY = "noreply";
    public static final String XML_TAG_PRESENCE = "presence";
    public static final String XML_TAG_FORWARD_TO = "forwardTo";
    private static final String XML_TAG_DELAY = "delay";
    private static final String XML_TAG_FORWARD_TO_NAME = "forwardToName";
    public static final String XML_TAG_MODE = "mode";

    public static String toXml(ForwardingInfo params) {
        XmlSerializer s = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            s.setOutput(writer);
            s.startTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            s.startTag(XML_NAMESPACE, XML_TAG_CALL_FORWARDING);
            // A null ForwardingInfo still produces the two wrapper elements, with nothing inside
            // callForwarding.
            if (params != null) {
                addSwitchBoardElement(s, params.switchBoardNumber);
                addNoReplyElement(s, params);
                addBusyElement(s, params);
                addPresenceElement(s, params);
            }
            s.endTag(XML_NAMESPACE, XML_TAG_CALL_FORWARDING);
            s.endTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            // Pushes any buffered output into the StringWriter before toString reads it; without
            // it the closing tags could be missing.
            s.flush();
        } catch (IOException e) {
            // A write failure discards partial output and returns an empty string instead of
            // throwing, so callers can detect it only by that empty result.
            return "";
        }

        return writer.toString();
    }

    private static void addSwitchBoardElement(XmlSerializer s, String switchBoardNumber) throws IOException {
        s.startTag(XML_NAMESPACE, XML_TAG_SWITCHBOARD_NUMBER);
        // A null switchboard number still writes an empty switchBoardNumber element.
        s.text(switchBoardNumber == null ? "" : switchBoardNumber);
        s.endTag(XML_NAMESPACE, XML_TAG_SWITCHBOARD_NUMBER);
    }

    private static void addNoReplyElement(XmlSerializer s, ForwardingInfo params) throws IOException {
        s.startTag(XML_NAMESPACE, XML_TAG_NO_REPLY);
        // noreply, busy and presence are always written; a null element leaves its tag empty.
        addForwardingElement(s, params.noreply);
        s.endTag(XML_NAMESPACE, XML_TAG_NO_REPLY);
    }

    private static void addBusyElement(XmlSerializer s, ForwardingInfo params) throws IOException {
        s.startTag(XML_NAMESPACE, XML_TAG_BUSY);
        addForwardingElement(s, params.busy);
        s.endTag(XML_NAMESPACE, XML_TAG_BUSY);
    }

    private static void addPresenceElement(XmlSerializer s, ForwardingInfo params) throws IOException {
        s.startTag(XML_NAMESPACE, XML_TAG_PRESENCE);
        addForwardingElement(s, params.presence);
        s.endTag(XML_NAMESPACE, XML_TAG_PRESENCE);
    }

    private static void addForwardingElement(XmlSerializer s, ForwardingElement element) throws IOException {
        // For example, delay "20", number "4712345678" and a null name produce mode, delay and
        // forwardTo elements, with no forwardToName element.
        if (element != null) {
            addModeElement(s, element.mode);
            addStringElement(s, XML_TAG_DELAY, element.delay);
            addStringElement(s, XML_TAG_FORWARD_TO, element.number);
            addStringElement(s, XML_TAG_FORWARD_TO_NAME, element.name);
        }
    }

    private static void addModeElement(XmlSerializer s, ForwardingMode mode) throws IOException {
        // The domain mode is mapped to its transport enum and written as the enum constant's name;
        // a null mapping writes an empty mode element.
        TForwardingMode tMode = ForwardingModeMarshaller.toTransport(mode);
        s.startTag(XML_NAMESPACE, XML_TAG_MODE);
        s.text(tMode != null ? tMode.name() : "");
        s.endTag(XML_NAMESPACE, XML_TAG_MODE);
    }

    private static void addStringElement(XmlSerializer s, String tag, String value) throws IOException {
        // A null value skips the element entirely, while an empty string still writes an empty
        // tag.
        if (value != null) {
            s.startTag(XML_NAMESPACE, tag);
            s.text(value);
            s.endTag(XML_NAMESPACE, tag);
        }
    }

}
