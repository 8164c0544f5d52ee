package com.tortevio.aquarius.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Random;

public final class StringUtils 
{
	public static String convertStreamToString(InputStream is) throws IOException
    {
		String result = "";
		if (is != null)
		{
			Writer writer = new StringWriter();

			char[] buffer = new char[8192];
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			result = writer.toString();
		}
		
		return result;
    }
	
	/**
	 * Checks if a given string is <code>null</code> or empty (length 0)
	 */
	public static boolean isEmpty( String string )
	{
	    return string == null || string.length() == 0;
	}
	
	public static boolean notEmpty( String string )
	{
		return !isEmpty(string);
	}
	
	/**
	 * <p>
	 * Returns the string without leading and trailing white spaces.
	 * </p>
	 * 
	 * <dl>
	 * <dt>
	 * <b>Example:</b>
	 * <dd>
	 * <code>&nbsp; &nbsp; trimToNull( " &nbsp; ABC &nbsp; &nbsp; " ) == ABC<br>
	 *       trimToNull( " &nbsp; &nbsp; &nbsp; " ) == null</code>
	 * </dl>
	 * 
	 * @return string without leading and trailing white spaces or <code>null</code>,
	 *         if either the string is <code>null</code> or <code>""</code> after invoking <code>trim()</code>
	 * 
	 * @param s
	 *           String to trim
	 */
	public static String trimToNull( String s )
	{
			String ret = null;

			if ( s != null )
			{
					ret = s.trim();
					if ( ret.length() == 0 )
							ret = null;
			}

			return ret;
	}
	
	public static boolean areEqual(String first, String second) {
	    if (first == null && second == null) {
	        return true;
	    }
	    if (first == null || second == null) {
	        return false;
	    } 
	    return first.equals(second);
	}
	
	public static boolean notEqual(String first, String second) {
		return !StringUtils.areEqual(first, second);
	}
	
	public static String randomNumberString(Random random, int maxLength) {
		return randomStringWithCharacterInInclusiveRange(random, maxLength, '0', '9');
	}
	
	public static String randomString(Random random, int maxLength) {
		return randomStringWithCharacterInInclusiveRange(random, maxLength, 'A', 'Z');
	}
	
	protected static String randomStringWithCharacterInInclusiveRange(Random random, int maxLength, char minCharacter, char maxCharacter) {
		StringBuffer resultStrBuf = new StringBuffer(maxLength);
		int charRangeLength = maxCharacter - minCharacter + 1;
		for (int i = 0; i < maxLength; i ++) {
			resultStrBuf.append((char)(minCharacter + random.nextInt(charRangeLength)));
		}
		return resultStrBuf.toString();
	}

    /**
     * Check if the source String equals one of the String[] elements
     *
     * @param str Really the source string
     * @param elements Strings that str can equal to
     * @return True if it equals at least one of the element Strings
     */
    public static boolean equalsOneOf(String str, String... elements) {
        if (str == null) {
            throw new IllegalArgumentException("Source may not be null");
        }
        for (String e : elements) {
            if (str.equals(e)) {
                return true;
            }
        }
        return false;
    }

}
