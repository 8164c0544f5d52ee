/*
 * Converts between text and int, boolean, double, long and Date values for the XML readers and
 * writers. Every numeric and boolean parse first strips all whitespace, so values padded by
 * indentation still parse. Both date methods share one ISO 8601 pattern held in an instance field.
 */
package com.tortevio.aquarius.marshalling;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultPrimitivesContract implements PrimitivesContract{

    /**
     * The Z letter writes and reads the zone as a four-digit offset such as +0100, with no colon.
     */
    private final SimpleDateFormat DATEFORMAT_ISO_8601 = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ");

	@Override
	public int intFromString(String data) {
		return Integer.parseInt(stripSpace(data));
	}

    @Override
    public String intToString(int data) {
        return Integer.toString(data);
    }

	@Override
	public boolean boolFromString(String data) {
		// Boolean.parseBoolean gives true only for "true" in any case; any other text gives false.
		return Boolean.parseBoolean(stripSpace(data));
	}

    @Override
    public String booleanToString(boolean data) {
        return Boolean.toString(data);
    }

    @Override
	public double doubleFromString(String data) throws ParseException {
		return Double.parseDouble(stripSpace(data));
	}

    @Override
    public String doubleToString(double data) {
        return Double.toString(data);
    }

    @Override
	public long longFromString(String data) throws ParseException {
		return Long.parseLong(stripSpace(data));
	}

    @Override
    public String longToString(long data) {
        return Long.toString(data);
    }

    @Override
	public String dateToString(Date data) {
        return data != null? DATEFORMAT_ISO_8601.format(data): null;
	}

    @Override
	public Date dateFromString(String data) throws ParseException {
		// Null or empty input yields null; otherwise a trailing Z becomes +0000 and an offset like
		// +01:00 loses its colon, so both forms match the pattern.
		return TextUtils.isEmpty(data)? null: DATEFORMAT_ISO_8601.parse(
                data.replaceAll("Z$", "+0000").replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2"));
	}

    private String stripSpace(String data) {
        // Null or empty input is returned as is; otherwise every whitespace character, inner ones
        // included, is removed, so "1 000" parses as 1000.
        return !TextUtils.isEmpty(data)? data.replaceAll("\\s", ""): data;
    }
}
