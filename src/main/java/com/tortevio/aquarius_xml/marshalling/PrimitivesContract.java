package com.tortevio.aquarius_xml.marshalling;

import java.text.ParseException;
import java.util.Date;

public interface PrimitivesContract {

	/**
	 * Reads an integer value from the given string. Some kind of digest error
	 * handling should be implemented.
	 * 
	 * @param intText
	 *            Text to read an int from
	 * @return The read value
	 */
	public int intFromString(String intText);

	/**
	 * Returns the string representation of the given int value
	 * 
	 * @param value
	 *            Int value
	 * @return string representation
	 */
	public String intToString(int value);

	/**
	 * Reads a boolean value from the given string. Some kind of digest error
	 * handling should be implemented.
	 * 
	 * @param boolText
	 *            Text to read a boolean from
	 * @return The read value
	 */
	public boolean boolFromString(String boolText);

	/**
	 * Returns the string representation of the given boolean value
	 * 
	 * @param value
	 *            Boolean value
	 * @return string representation
	 */
	public String booleanToString(boolean value);

	/**
	 * Reads a double value from the given string. Some kind of digest error
	 * handling should be implemented.
	 * 
	 * @param doubleText
	 *            Text to read a double from
	 * @return The read value
	 */
	public double doubleFromString(String doubleText) throws ParseException;

	/**
	 * Returns the string representation of the given double value
	 * 
	 * @param value
	 *            Double value
	 * @return string representation
	 */
	public String doubleToString(double value);

	/**
	 * Reads a long value from the given string. Some kind of digest error
	 * handling should be implemented.
	 * 
	 * @param longText
	 *            Text to read a long from
	 * @return The read value
	 */
	public long longFromString(String longText) throws ParseException;

	/**
	 * Returns the string representation of the given long value
	 * 
	 * @param value
	 *            Long value
	 * @return string representation
	 */
	public String longToString(long value);

	/**
	 * Converts the given date to a string representation
	 * 
	 * @param date
	 *            Date to convert
	 * @return String representation
	 */
	public String dateToString(Date date);

	/**
	 * Convert date string to a date object.
	 * 
	 * @param dateString
	 *            Format of string is implementation specific
	 * @return Date or null
	 * @throws ParseException
	 */
	public Date dateFromString(String dateString) throws ParseException;

}
