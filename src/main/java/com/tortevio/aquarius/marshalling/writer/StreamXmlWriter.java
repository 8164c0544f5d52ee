/*
 * XmlWriter that encodes its output onto an OutputStream through an OutputStreamWriter. Instances
 * come only from createUTF8Writer, and the caller finishes by calling close, which also closes the
 * underlying stream; output can stay buffered in the OutputStreamWriter until then.
 */
package com.tortevio.aquarius.marshalling.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class StreamXmlWriter extends XmlWriter {

    public static class StreamWriter implements WriterTarget{

        private OutputStreamWriter os;

        public StreamWriter(OutputStream os, String encoding) throws UnsupportedEncodingException {
            this.os = new OutputStreamWriter(os, encoding);
        }

        @Override
        public void append(char c) {
            try {
              os.append(c);
            } catch (IOException e) {
                // WriterTarget.append declares no checked exceptions, so the IOException is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void append(CharSequence charSequence) {
            try {
                os.append(charSequence);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void close() throws IOException {
            os.close();
        }
    }

    public class StreamXmlWriterException extends Exception{
        public StreamXmlWriterException(Throwable caught){
            super(caught);
        }
    }

    private StreamXmlWriter(OutputStream os, String encoding) throws UnsupportedEncodingException {
        super(new StreamWriter(os, encoding));
    }

    /**
     * Returns null, after printing the stack trace, if the encoding is unsupported; every Java
     * platform is required to support UTF-8.
     */
    public static StreamXmlWriter createUTF8Writer(OutputStream os){
        StreamXmlWriter instance;
        try {
            instance = new StreamXmlWriter(os, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            instance = null;
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * The cast holds because the private constructor always installs a StreamWriter.
     */
    public void close() throws IOException {
        ((StreamWriter)getTarget()).close();
    }
}
