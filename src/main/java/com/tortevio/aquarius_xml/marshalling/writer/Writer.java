/*
 * Declares the operations used to emit XML text. start and end open and close an enclosing
 * element, and each appendElement writes one leaf element holding a value; the array overloads
 * write one element per entry. appendComment writes a comment, and XmlWriter provides the
 * implementation.
 */
package com.tortevio.aquarius_xml.marshalling.writer;

import java.util.Date;

/**
 * Interface for simple XML writing.
 */
public interface Writer {

    void appendComment(String comment);

    void appendElement(String dataName, Boolean value);

    void appendElement(String dataName, Double value);

    void appendElement(String dataName, Integer value);

    void appendElement(String dataName, Long id);

    void appendElement(String dataName, String text);

    void appendElement(String dataName, Date date);

    void appendElement(String dataName, Boolean[] values);

    void appendElement(String dataName, Double[] values);

    void appendElement(String dataName, Integer[] values);

    void appendElement(String dataName, Long[] values);

    void appendElement(String dataName, String[] values);

    /**
     * Each end must follow a start with the same name; in XmlWriter neither the pairing nor the
     * name is checked.
     */
    void end(String elementName);

    void start(String elementName);
}
