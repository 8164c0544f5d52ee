/*
 * XmlWriter that sends its output straight to an OutputStream instead of keeping it in memory.
 * Instances come only from createUTF8Writer, since the constructor is private, and the
 * StreamWriter target encodes characters through an OutputStreamWriter. Because WriterTarget
 * methods declare no checked exceptions, write failures are rethrown as RuntimeException. The
 * caller must call close once writing is finished; this flushes buffered characters and closes the
 * underlying stream.
 */
package com.tortevio.aquarius_xml.marshalling.writer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Writer for printing data directly to output stream.
 *
 */
public class StreamXmlWriter extends XmlWriter {

    /**
     * Constructor
     *
     * @param stream      output stream
     * @param charsetName charset
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    private StreamXmlWriter(OutputStream stream, String charsetName) throws UnsupportedEncodingException {
        // OutputStreamWriter looks up the charset name here, and this is where an unknown name
        // raises UnsupportedEncodingException.
        super(new StreamWriter(stream, charsetName));
    }

    /**
     * Returns a writer that encodes as UTF-8. It returns null only if that writer cannot be
     * created.
     */
    public static StreamXmlWriter createUTF8Writer(OutputStream stream) {
        try {
            return new StreamXmlWriter(stream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // will not happen
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The cast holds because the only constructor passes a StreamWriter. Closing also closes the
     * stream handed to createUTF8Writer, so nothing more can be written to it afterwards.
     */
    public void close() throws IOException {
        ((StreamWriter) getTarget()).close();
    }


    ///////////////////////////////////////////////////////////////////////////
    //  Inner classes
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Writer target - writes into {@link OutputStreamWriter}.
     */
    public static class StreamWriter implements WriterTarget {

        /**
         * OutputStreamWriter keeps characters in an internal buffer, so output may not reach the
         * stream until close is called.
         */
        private OutputStreamWriter streamWriter;


        /**
         * Constructor
         *
         * @param stream      output stream
         * @param charsetName charset
         */
        public StreamWriter(OutputStream stream, String charsetName) throws UnsupportedEncodingException {
            // May throw UnsupportedEncodingException when charsetName is unknown; the factory
            // above passes only UTF-8.
            this.streamWriter = new OutputStreamWriter(stream, charsetName);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void append(char str) {
            try {
                streamWriter.append(str);
            } catch (IOException e) {
                // The IOException is kept as the cause, so callers can still see the original
                // stream error.
                throw new RuntimeException(e);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void append(CharSequence str) {
            try {
                streamWriter.append(str);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }


        /**
         * Flushes the encoder's buffered characters before closing the wrapped stream.
         */
        public void close() throws IOException {
            streamWriter.close();
        }
    }

    public class StreamXmlWriterException extends Exception {
        public StreamXmlWriterException(Throwable throwable) {
            super(throwable);
        }
    }

}
