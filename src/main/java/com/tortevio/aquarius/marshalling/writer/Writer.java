/*
 * Output contract for marshalling: start and end bracket a nested element, appendElement writes
 * one leaf element, and each array overload writes one repeated element per entry. Every start
 * must be paired with an end for the same tag.
 */
package com.tortevio.aquarius.marshalling.writer;

import java.util.Date;

public interface Writer {

    void appendComment(String comment);

	void start(String tag);

	void end(String tag);

    void appendElement(String tag, String value);
	void appendElement(String tag, String[] value);

    void appendElement(String tag, Boolean value);
    void appendElement(String tag, Boolean[] value);

	void appendElement(String tag, Integer value);
	void appendElement(String tag, Integer[] value);

	void appendElement(String tag, Long value);
	void appendElement(String tag, Long[] value);

	void appendElement(String tag, Date value);

    void appendElement(String tag, Double value);
	void appendElement(String tag, Double[] value);



}
