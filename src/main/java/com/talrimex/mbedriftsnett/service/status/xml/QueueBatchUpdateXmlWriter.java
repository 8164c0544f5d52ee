/*
 * Builds a batch request that sets the state of several hunt groups at once. It reuses the
 * parent's namespace and its number and state helpers, so each entry has the same child layout as
 * the single-group request.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.util.Xml;

import com.talrimex.mbedriftsnett.domain.HuntGroup;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class to create XML.
 */
public class QueueBatchUpdateXmlWriter extends QueueStateCallXmlWriter {

    private static final String XML_TAG_HUNT_GROUP_BATCH = "updateHuntGroupBatchRequest";
    private static final String XML_TAG_HUNT_GROUP = "huntGroups";

    public static String toXml(List<HuntGroup> huntGroups) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP_BATCH);
            addHuntGroups(serializer, huntGroups);
            serializer.endTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP_BATCH);
            serializer.flush();
        } catch (IOException e) {
            return "";
        }
        return writer.toString();
    }

    private static void addHuntGroups(XmlSerializer serializer, List<HuntGroup> huntGroups) throws IOException {
        // One huntGroups element is written for each list entry, as siblings under the root. An
        // empty list yields an empty root. A null list throws NullPointerException from the loop,
        // which the IOException handler does not catch.
        for(HuntGroup huntGroup : huntGroups) {
            serializer.startTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP);
            addNumberElement(serializer, huntGroup.number);
            addStateElement(serializer, huntGroup.state);
            serializer.endTag(XML_NAMESPACE, XML_TAG_HUNT_GROUP);
        }
    }
}
