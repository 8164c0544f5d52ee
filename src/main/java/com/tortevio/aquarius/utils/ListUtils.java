package com.tortevio.aquarius.utils;

import java.util.List;

/**
 * This class consists exclusively of static methods that supply common functionality for lists.
 */
public final class ListUtils {
	
    private ListUtils() { }
    
	/**
	 * Checks if given a list is empty (<code>null</code> or length 0).
	 *
	 * @param list
	 *        The list  to be checked for being empty.
	 * @return <code>true</code> if the given list is empty, <code>false</code> if it is not
	 */
	public static boolean isNullOrEmpty( List<? extends Object> list )
	{
	    return list == null || list.isEmpty();
	}
	
	/**
	 * Return true if the given list is not null or empty
	 * 
	 * @param list
	 *        The list  to be checked for being empty
	 * @return <code>true</code> if the given list is not <code>null</code> and not empty
	 * @see #isNullOrEmpty
	 */
	public static boolean notNullOrEmpty(List<? extends Object> list) {
		return !isNullOrEmpty(list);
	}
}
