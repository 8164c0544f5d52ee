/*
 * Builds indented XML text and pushes every character to a WriterTarget, which decides where the
 * text ends up. The level field counts open elements: start writes the opening tag and raises it,
 * and end lowers it and writes the closing tag. Each tag is preceded by two spaces per level. Leaf
 * values are written on a single line between a start and an end tag; strings are HTML-encoded,
 * while numbers, booleans and dates are formatted by the shared PrimitivesContract. A null value
 * or a null array writes nothing.
 */
package com.tortevio.aquarius_xml.marshalling.writer;

import android.text.TextUtils;

import com.tortevio.aquarius_xml.marshalling.DefaultPrimitivesContract;
import com.tortevio.aquarius_xml.marshalling.PrimitivesContract;

import java.util.Date;

public abstract class XmlWriter implements Writer {
    /**
     * Written once per nesting level in front of each tag, so level 2 gives four spaces.
     */
    private static final String INDENT = "  ";

    private static final String COMMENT_START = "<!--";
    private static final String COMMENT_END = "-->";

    private static final char START = '<';
    private static final char END = '>';
    private static final char NEW_LINE = '\n';

    private final WriterTarget target;
    /**
     * Number of currently open elements. Each writer instance keeps its own count.
     */
    private int level = 0;

    /**
     * One static instance is shared by all writers, so its formats apply to every XmlWriter.
     */
    public static final PrimitivesContract contract = new DefaultPrimitivesContract();

    ///////////////////////////////////////////////////////////////////////////
    //  Constructors
    ///////////////////////////////////////////////////////////////////////////

    public XmlWriter(WriterTarget target) {
        this.target = target;
    }


    /**
     * Returns target
     *
     * @return target
     */
    public WriterTarget getTarget() {
        return target;
    }


    ///////////////////////////////////////////////////////////////////////////
    //  Writer implementation
    ///////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(String elementName) {
        // The indent is written at the parent's level before level is raised, so the opening tag
        // lines up with its siblings. For example, start("a") at level 0 writes "<a>" and a
        // newline and sets level to 1. appendElement("b", "x&y") then writes two spaces,
        // "<b>x&amp;y</b>" and a newline. end("a") returns level to 0 and writes "</a>" and a
        // newline.
        startTag(elementName);
        level++;
        target.append(NEW_LINE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void end(String elementName) {
        // Level is lowered before indenting so the closing tag lines up with its opening tag
        // rather than with the children.
        level--;
        appendIndent();
        endTag(elementName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendComment(String comment) {
        // The comment is written at column zero, with its text as given, without encoding or
        // indentation.
        target.append(COMMENT_START);
        target.append(comment);
        target.append(COMMENT_END);
        target.append(NEW_LINE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, String text) {
        // A null text skips the element entirely, so no empty tag appears. An empty string still
        // gives an empty element.
        if (text != null) {
            startTag(dataName);
            target.append(encode(text));
            endTag(dataName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, String[] text) {
        // Writes one element per entry under the same name. Null entries are skipped by the
        // single-value overload.
        if (text != null) {
            for (String t : text) {
                appendElement(dataName, t);
            }
        }
    }

    /**
     * Encodes string for xml format
     *
     * @param text text
     * @return encoded text
     */
    private CharSequence encode(String text) {
        // TextUtils.htmlEncode replaces &, <, >, quotes and apostrophes with entities, so they are
        // not read as markup.
        return TextUtils.htmlEncode(text);
    }

    /**
     * Appends start tag.
     *
     * @param dataName tag name
     */
    private void startTag(String dataName) {
        appendIndent();
        target.append(START);
        target.append(dataName);
        target.append(END);
    }

    /**
     * Protected so subclasses can write indentation of their own at the current level. At level 0
     * or below it writes nothing.
     */
    protected void appendIndent() {
        for (int i = 0; i < level; i++) {
            target.append(INDENT);
        }
    }

    /**
     * Appends end tag
     *
     * @param dataName tag name
     */
    private void endTag(String dataName) {
        // No indent is written here. For leaf elements the closing tag follows the value on the
        // same line, and end writes the indent itself before calling this.
        target.append(START);
        target.append('/');
        target.append(dataName);
        target.append(END);
        target.append(NEW_LINE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Double value) {
        if (value != null) {
            startTag(dataName);
            // The contract decides how the number is written; the same instance formats every
            // Double, Integer, Boolean, Long and Date value.
            target.append(contract.doubleToString(value));
            endTag(dataName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Double[] values) {
        if (values != null) {
            for (Double value : values) {
                appendElement(dataName, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Integer value) {
        if (value != null) {
            startTag(dataName);
            target.append(contract.intToString(value));
            endTag(dataName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Integer[] values) {
        if (values != null) {
            for (Integer value : values) {
                appendElement(dataName, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Boolean value) {
        if (value != null) {
            startTag(dataName);
            target.append(contract.booleanToString(value));
            endTag(dataName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Boolean[] values) {
        if (values != null) {
            for (Boolean value : values) {
                appendElement(dataName, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Long id) {
        if (id != null) {
            startTag(dataName);
            target.append(contract.longToString(id));
            endTag(dataName);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Long[] values) {
        if (values != null) {
            for (Long value : values) {
                appendElement(dataName, value);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void appendElement(String dataName, Date date) {
        // Dates follow the same pattern as the other values: skipped when null, otherwise
        // formatted by contract.dateToString.
        if (date != null) {
            startTag(dataName);
            target.append(contract.dateToString(date));
            endTag(dataName);
        }
    }


    /**
     * Writer target - writes output into some location. Used by {@link XmlWriter}.
     */
    public interface WriterTarget {

        /**
         * Append character
         */
        public void append(char str);

        /**
         * Append sequence of characters
         *
         * @param str sequence of characters
         */
        public void append(CharSequence str);
    }
}
