/*
 * Serialises a CallTransfer into the body of a transfer request: a transferCall element that holds
 * callFrom and transferTo text elements, with an empty namespace and no XML declaration. The
 * public toXml puts in the fixed value "00000000" when StringUtils.isEmpty reports the caller
 * number empty, and addStringElement writes a null value as empty text. If the serializer throws
 * IOException, the method returns an empty string instead of passing the error on.
 */
package com.talrimex.mbedriftsnett.service.calltransfer;

import android.util.Xml;

import com.tortevio.aquarius.utils.StringUtils;
import com.talrimex.mbedriftsnett.domain.CallTransfer;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

class CallTransferXmlWriter {

    private static final String XML_NAMESPACE = "";
    private static final String XML_TAG_TRANSFER_CALL = "transferCall";
    private static final String XML_TAG_CALL_FROM = "callFrom";
    private static final String XML_TAG_TRANSFER_TO = "transferTo";

    public static String toXml(CallTransfer callTransfer) {
        return toXml(StringUtils.isEmpty(callTransfer.getCallFrom()) ? "00000000" : callTransfer.getCallFrom(), callTransfer.getTransferTo());
    }

    /**
     * Elements are always written with callFrom before transferTo; flush runs before the writer is
     * read so that no buffered output is left out of the returned string.
     */
    private static String toXml(String callFrom, String transferTo) {
        final XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_TRANSFER_CALL);
            addCallFromElement(serializer, callFrom);
            addTransferToElement(serializer, transferTo);
            serializer.endTag(XML_NAMESPACE, XML_TAG_TRANSFER_CALL);
            serializer.flush();
            return writer.toString();
        } catch (IOException e) {
        }
        return "";
    }

    private static void addCallFromElement(XmlSerializer serializer, String callFrom) throws IOException {
        addStringElement(serializer, XML_TAG_CALL_FROM, callFrom);
    }

    private static void addTransferToElement(XmlSerializer serializer, String transferTo) throws IOException {
        addStringElement(serializer, XML_TAG_TRANSFER_TO, transferTo);
    }

    private static void addStringElement(XmlSerializer serializer, String xmlTagTransferCall, String string) throws IOException {
        serializer.startTag(XML_NAMESPACE, xmlTagTransferCall);
        serializer.text(string != null ? string : "");
        serializer.endTag(XML_NAMESPACE, xmlTagTransferCall);
    }


}
