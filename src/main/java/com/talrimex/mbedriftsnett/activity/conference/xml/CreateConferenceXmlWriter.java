/*
 * Serializes a create-conference request into a flat XML string. The root element holds five child
 * elements in a fixed order: code, start time, end time, subject and content. Any null field still
 * produces its element, but empty, so the layout never changes. No XML declaration is written,
 * because the document is never started. An IOException yields an empty string in place of partial
 * output.
 */
package com.talrimex.mbedriftsnett.activity.conference.xml;

import android.util.Xml;

import com.talrimex.mbedriftsnett.transport.TCreateConferenceRequest;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CreateConferenceXmlWriter {
    private static final String XML_NAMESPACE = "";

    private static final String XML_ROOT_TAG_CREATE_CONFERENCE = "CreateConferenceRequest";
    private static final String XML_TAG_CODE = "Code";
    private static final String XML_TAG_START_TIME = "StartTime";
    private static final String XML_TAG_END_TIME = "EndTime";
    private static final String XML_TAG_SUBJECT = "Subject";
    private static final String XML_TAG_CONTENT = "Content";

    public static String toXml(TCreateConferenceRequest request) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_ROOT_TAG_CREATE_CONFERENCE);

            serializer.startTag(XML_NAMESPACE, XML_TAG_CODE);
            serializer.text((request.Code != null) ? request.Code : "");
            serializer.endTag(XML_NAMESPACE, XML_TAG_CODE);

            serializer.startTag(XML_NAMESPACE, XML_TAG_START_TIME);
            // The start and end times are written with String.valueOf, which gives their plain
            // textual form.
            serializer.text((request.StartTime != null) ? String.valueOf(request.StartTime) : "");
            serializer.endTag(XML_NAMESPACE, XML_TAG_START_TIME);

            serializer.startTag(XML_NAMESPACE, XML_TAG_END_TIME);
            serializer.text((request.EndTime != null) ? String.valueOf(request.EndTime) : "");
            serializer.endTag(XML_NAMESPACE, XML_TAG_END_TIME);

            serializer.startTag(XML_NAMESPACE, XML_TAG_SUBJECT);
            serializer.text((request.Subject != null) ? request.Subject : "");
            serializer.endTag(XML_NAMESPACE, XML_TAG_SUBJECT);

            serializer.startTag(XML_NAMESPACE, XML_TAG_CONTENT);
            serializer.text((request.Content != null) ? request.Content : "");
            serializer.endTag(XML_NAMESPACE, XML_TAG_CONTENT);

            serializer.endTag(XML_NAMESPACE, XML_ROOT_TAG_CREATE_CONFERENCE);

            // Flushing pushes any output the serializer has buffered into the StringWriter.
            // Without it, the returned string could be incomplete.
            serializer.flush();
        } catch (IOException e) {
            return "";
        }

        return writer.toString();
    }
}
