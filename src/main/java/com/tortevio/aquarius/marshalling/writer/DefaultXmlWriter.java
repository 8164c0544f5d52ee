/*
 * XmlWriter that keeps all output in memory; toString returns the XML written so far.
 */
package com.tortevio.aquarius.marshalling.writer;

import java.io.StringWriter;

public class DefaultXmlWriter extends XmlWriter {


    public DefaultXmlWriter() {
        super(new StringWriterTarget());
    }

    /**
     * Convenience of type StringWriterTarget.
     * @return the instance passed in the constructor
     */
    @Override
    public StringWriterTarget getTarget() {
        // The cast holds because the only constructor passes a StringWriterTarget.
        return (StringWriterTarget)super.getTarget();
    }

    @Override
    public String toString() {
        return getTarget().toString();
    }

    public static class StringWriterTarget implements WriterTarget {

        /**
         * Kept in memory only, so it needs no flush or close.
         */
        StringWriter writer = new StringWriter();

        @Override
        public void append(char c) {
            writer.append(c);
        }

        @Override
        public void append(CharSequence charSequence) {
            writer.append(charSequence);
        }

        @Override
        public String toString() {
            return writer.toString();
        }
    }
}
