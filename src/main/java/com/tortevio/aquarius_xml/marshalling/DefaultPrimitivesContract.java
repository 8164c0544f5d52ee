/*
 * Converts primitive values and dates to and from text for the XML readers. Numeric and boolean
 * parsers first strip all whitespace, and writers use the standard Java toString forms. Dates use
 * one ISO 8601 style pattern whose zone suffix is normalized before parsing.
 */
package com.tortevio.aquarius_xml.marshalling;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultPrimitivesContract implements PrimitivesContract {
	/**
	 * Formats in the default time zone; the trailing Z in the pattern reads and writes offsets in
	 * the form +0200.
	 */
	private final SimpleDateFormat DATEFORMAT_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

	public DefaultPrimitivesContract() {
	}

	@Override
	public int intFromString(final String v) {
		return Integer.parseInt(this.stripSpace(v));
	}

	@Override
	public String intToString(final int v) {
		return Integer.toString(v);
	}

	@Override
	public boolean boolFromString(final String v) {
		return Boolean.parseBoolean(this.stripSpace(v));
	}

	@Override
	public String booleanToString(final boolean value) {
		return Boolean.toString(value);
	}

	@Override
	public double doubleFromString(final String v) throws ParseException {
		return Double.parseDouble(this.stripSpace(v));
	}

	@Override
	public String doubleToString(final double value) {
		return Double.toString(value);
	}

	@Override
	public long longFromString(final String v) throws ParseException {
		return Long.parseLong(this.stripSpace(v));
	}

	@Override
	public String longToString(final long value) {
		return Long.toString(value);
	}

	@Override
	public String dateToString(final Date date) {
		if (date != null) {
			return this.DATEFORMAT_ISO_8601.format(date);
		}
		return null;
	}

	@Override
	public Date dateFromString(final String v) throws ParseException {
		if (TextUtils.isEmpty(v)) {
			return null;
		}
		// A trailing Z becomes +0000 and an offset such as +02:00 becomes +0200, so both fit the
		// pattern's offset form.
		return this.DATEFORMAT_ISO_8601.parse(v.replaceAll("Z$", "+0000").replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2"));
	}

	private String stripSpace(final String v) {
		// Removes every whitespace character, not just the ends, so " 1 2 " parses as 12; null and
		// empty pass through unchanged.
		return !TextUtils.isEmpty(v) ? v.replaceAll("\\s", "") : v;
	}

}
