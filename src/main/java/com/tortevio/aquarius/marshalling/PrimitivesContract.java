/*
 * Declares paired conversions for int, boolean, double, long and Date: a parse from text and a
 * format to text for each type.
 */
package com.tortevio.aquarius.marshalling;

import java.text.ParseException;
import java.util.Date;

public interface PrimitivesContract {

	public int intFromString(String data);
    public String intToString(int data);

	public boolean boolFromString(String data);
    public String booleanToString(boolean data);

	public double doubleFromString(String data) throws ParseException;
    public String doubleToString(double data);

	public long longFromString(String data) throws ParseException;
    public String longToString(long data);

	public String dateToString(Date data);
	public Date dateFromString(String data) throws ParseException;
}
