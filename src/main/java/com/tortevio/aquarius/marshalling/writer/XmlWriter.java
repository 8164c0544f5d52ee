/*
 * Formats XML as indented text onto a pluggable WriterTarget. A level counter, raised by start and
 * lowered by end, sets how many two-space indents come before each tag, so start and end calls
 * have to pair up for the indentation to stay right. Each leaf element goes on one line with its
 * value: strings are HTML-escaped, while numbers, booleans and dates are formatted by a shared
 * DefaultPrimitivesContract. Null values and null arrays write nothing.
 */
package com.tortevio.aquarius.marshalling.writer;

import android.text.TextUtils;

import com.tortevio.aquarius.marshalling.DefaultPrimitivesContract;
import com.tortevio.aquarius.marshalling.PrimitivesContract;

import java.util.Date;

public abstract class XmlWriter implements Writer{

	private static final String COMMENT_START = "<!--";
    private static final String COMMENT_END = "-->";
    private static final char START = '<';
	private static final char END = '>';
	private static final char NEW_LINE = '\n';
	private static final String INDENT = "  ";
	/**
	 * Count of open start calls; a negative value writes no indent.
	 */
	private int level = 0;

	private final WriterTarget target;
    /**
     * Static, so one instance serves every writer.
     */
    public static final PrimitivesContract contract = new DefaultPrimitivesContract();

    public interface WriterTarget {
        void append(char c);
        void append(CharSequence charSequence);
    }
	
	public XmlWriter(WriterTarget target) {
		this.target = target;
	}

    public WriterTarget getTarget() {
        return target;
    }

    @Override
	public void start(String tag) {
		// The opening tag is indented at the parent's level, then the level rises so children sit
		// one step deeper. For example, start("a") at level 0, appendElement("b", "x"), end("a")
		// writes <a>, a line break, two spaces then <b>x</b>, a line break, then </a> and a line
		// break.
		startTag(tag);
		level++;
		target.append(NEW_LINE);
	}

	@Override
	public void end(String tag) {
		// Decrementing before indenting lines the closing tag up with its opening tag.
		level--;
		appendIndent();
		endTag(tag);
	}

    @Override
    public void appendComment(String comment) {
        // The comment text is written as given, without escaping or indentation.
        target.append(COMMENT_START);
        target.append(comment);
        target.append(COMMENT_END);
        target.append(NEW_LINE);

    }

    @Override
    public void appendElement(String tag, String value) {
        if(value != null) {
                startTag(tag);
                // htmlEncode escapes characters such as <, > and &, so the value cannot be read as
                // markup.
                target.append(encode(value));
                endTag(tag);
        }
    }

    @Override
    public void appendElement(String tag, String[] values){
        if(values!= null){
            for (String value : values) {
                // The single-value overload skips null entries, so an array of three holding one
                // null writes two elements.
                appendElement(tag, value);
            }
        }
    }

    private CharSequence encode(String value) {
        return TextUtils.htmlEncode(value);
    }

    private void startTag(String tag) {
        // Only opening tags are indented; a leaf's closing tag follows its value on the same line,
        // and end indents its own closing tag.
        appendIndent();
		target.append(START);
		target.append(tag);
		target.append(END);
    }

    protected void appendIndent() {
        for (int i = 0; i < level; i++) {
                target.append(INDENT);
            }
    }

    private void endTag(String tag) {
		target.append(START);
		target.append('/');
		target.append(tag);
		target.append(END);
		// Every closing tag ends the line, so each leaf element takes exactly one line.
		target.append(NEW_LINE);
    }

    @Override
    public void appendElement(String tag, Double value) {
        if(value != null) {
                startTag(tag);
                // The value is unboxed and written in Double.toString form, so 1e10 appears as
                // 1.0E10.
                target.append(contract.doubleToString(value));
                endTag(tag);
        }
    }

    @Override
    public void appendElement(String tag, Double[] values){
        if(values!= null){
            for (Double value : values) {
                appendElement(tag, value);
            }
        }
    }

    @Override
    public void appendElement(String tag, Integer value) {
        if(value != null) {
                startTag(tag);
                target.append(contract.intToString(value));
                endTag(tag);
        }
    }

    @Override
    public void appendElement(String tag, Integer[] values){
        if(values!= null){
            for (Integer value : values) {
                appendElement(tag, value);
            }
        }
    }

    @Override
    public void appendElement(String tag, Boolean value) {
        if(value != null) {
                startTag(tag);
                target.append(contract.booleanToString(value));
                endTag(tag);
        }
    }

    @Override
    public void appendElement(String tag, Boolean[] values){
        if(values!= null){
            for (Boolean value : values) {
                appendElement(tag, value);
            }
        }
    }

    @Override
    public void appendElement(String tag, Long value) {
        if(value != null) {
                startTag(tag);
                target.append(contract.longToString(value));
                endTag(tag);
        }
    }
    @Override
    public void appendElement(String tag, Long[] values){
        if(values!= null){
            for (Long value : values) {
                appendElement(tag, value);
            }
        }
    }

    @Override
    public void appendElement(String tag, Date value) {
        if(value != null) {
                startTag(tag);
                // Written with the contract's ISO 8601 pattern and a +hhmm offset, a form that
                // dateFromString reads back.
                target.append(contract.dateToString(value));
                endTag(tag);
        }
    }
}
