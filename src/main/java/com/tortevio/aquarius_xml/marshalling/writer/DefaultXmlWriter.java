/*
 * XmlWriter whose output is collected in memory: the target is a StringWriterTarget wrapping a
 * StringWriter, and toString returns all XML written so far.
 */
package com.tortevio.aquarius_xml.marshalling.writer;

import java.io.StringWriter;

/**
 * Default {@link XmlWriter}
 */
public class DefaultXmlWriter extends XmlWriter {

    /**
     * Constructor
     */
    public DefaultXmlWriter() {
        // Each instance gets its own fresh StringWriterTarget, so separate writers do not share
        // output.
        super(new StringWriterTarget());
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public StringWriterTarget getTarget() {
        // The cast holds because the only constructor passes a StringWriterTarget to the
        // superclass.
        return (StringWriterTarget) super.getTarget();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Can be called at any time and returns the text accumulated up to that point. The writer
        // keeps accepting output afterwards.
        return getTarget().toString();
    }


    ///////////////////////////////////////////////////////////////////////////
    //  Inner classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Writer target - writes into {@link StringWriter}
     */
    public static class StringWriterTarget implements WriterTarget {

        /**
         * Every append on this target lands in this one in-memory buffer, which grows as more XML
         * is written.
         */
        StringWriter writer = new StringWriter();

        /**
         * {@inheritDoc}
         */
        @Override
        public void append(char str) {
            writer.append(str);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void append(CharSequence str) {
            writer.append(str);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return writer.toString();
        }
    }
}
