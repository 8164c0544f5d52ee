/*
 * Test that JsonFileDao.getFiltered applies to each item; true keeps the item.
 */
package com.tortevio.aquarius.storage;

public interface JsonFileDaoFilter<T> {
    boolean isMatch(T item);
}
