/*
 * Times a task from the moment it is built. lap records named timestamps, and stop sends the
 * total, plus each lap's offset from the start and from the previous lap, to the logger's d
 * method, then returns the total.
 */
package com.tortevio.aquarius.utils.log;

import java.util.LinkedList;

public class StopWatch {
	private final LinkedList<Lap> laps = new LinkedList<Lap>();
	private final String msg;
	private final LogBase logger;
	private final long start;

	public StopWatch(LogBase logger, String msg) {
		this.msg = msg;
		this.logger = logger;
		this.start = System.currentTimeMillis();
	}
	
	public void lap(String msg) {
		laps.add(new Lap(msg));
	}
	
	/** @return the time in milliseconds */
	public long stop() {
		final long now = System.currentTimeMillis();
		long prev = start;
		// Example: start at 1000, laps "a" at 1200 and "b" at 1500, stop at 1600 gives "in 600ms",
		// then "a @ 200 (Δ200)ms" and "b @ 500 (Δ300)ms".
		StringBuilder sb = new StringBuilder(String.format("StopWatch: %s in %dms", msg, now-start));
		for (Lap lap : laps) {
			sb.append(String.format("%n - %s @ %d (\u0394%d)ms", lap.msg, lap.time-start, lap.time-prev));
			prev = lap.time;
		}
		logger.d(sb.toString());
		// Laps are never cleared, so a later stop lists them again, measured from the same start.
		return now-start;
	}
	
	private class Lap {
		private final long time = System.currentTimeMillis();;
		private final String msg;
		private Lap(String msg) {
			this.msg = msg;
		}
	}
}
