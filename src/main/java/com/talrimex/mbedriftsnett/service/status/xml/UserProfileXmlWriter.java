/*
 * Builds the user profile update request: a configuration/userProfile document carrying a
 * delete-image flag, the about-me text and, when supplied, an already Base64-encoded picture.
 * toXml writes the children in the fixed order deleteImage, aboutMe, profilePictureData, through
 * helpers that each emit one element on the shared serializer. A serializer failure produces an
 * empty string rather than an exception.
 */
package com.talrimex.mbedriftsnett.service.status.xml;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Xml;

import com.talrimex.mbedriftsnett.domain.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * Helper class to create XML.
 */
public class UserProfileXmlWriter {

    private static final String XML_NAMESPACE = "";

    private static final String XML_TAG_CONFIGURATION = "configuration";
    private static final String XML_TAG_USER_PROFILE = "userProfile";
    private static final String XML_TAG_ABOUT_ME = "aboutMe";
    private static final String XML_TAG_PROFILE_PICTURE_DATA = "profilePictureData";
    private static final String XML_TAG_SHOULD_DELETE = "deleteImage";

    public static String toXml(UserProfile userProfile, String base64Image, boolean shouldDeleteImage) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.startTag(XML_NAMESPACE, XML_TAG_USER_PROFILE);
            addShouldDeleteElement(serializer, shouldDeleteImage);
            // userProfile must be non-null, since its field is read here without a check. A null
            // about-me text becomes an empty element.
            addAboutMeElement(serializer, userProfile.aboutMeText);
            // A null image leaves profilePictureData out entirely, while an empty string still
            // writes the element.
            if(base64Image != null) {
                addImageElement(serializer, base64Image);
            }
            serializer.endTag(XML_NAMESPACE, XML_TAG_USER_PROFILE);
            serializer.endTag(XML_NAMESPACE, XML_TAG_CONFIGURATION);
            serializer.flush();
        } catch (IOException e) {
            return "";
        }
        return writer.toString();
    }

    private static void addShouldDeleteElement(XmlSerializer serializer, boolean shouldDelete) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_SHOULD_DELETE);
        // The flag is written as the literal text true or false.
        serializer.text(String.valueOf(shouldDelete));
        serializer.endTag(XML_NAMESPACE, XML_TAG_SHOULD_DELETE);
    }

    private static void addImageElement(XmlSerializer serializer, String base64Image) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_PROFILE_PICTURE_DATA);
        serializer.text(base64Image);
        serializer.endTag(XML_NAMESPACE, XML_TAG_PROFILE_PICTURE_DATA);
    }

    /**
     * Encodes the bitmap as a JPEG and returns it as a Base64 string without line wraps.
     */
    private static String toBase64String(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the top of the JPEG 0 to 100 scale, favouring fidelity over size. The
        // whole compressed image is held in memory before encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    private static void addAboutMeElement(XmlSerializer serializer, String aboutMeText) throws IOException {
        serializer.startTag(XML_NAMESPACE, XML_TAG_ABOUT_ME);
        serializer.text(aboutMeText == null ? "" : aboutMeText);
        serializer.endTag(XML_NAMESPACE, XML_TAG_ABOUT_ME);
    }
}
