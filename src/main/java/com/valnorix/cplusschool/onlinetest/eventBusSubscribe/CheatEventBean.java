/*
 * Event payload with a count (cheatConut) and two long timestamps marking when one absence from
 * answering began and ended; it only stores the values and checks nothing.
 */
package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

/**
 * 作弊事件：次数和离开答题的起止时间
 */
public class CheatEventBean {
	private int cheatConut;
	private long startTime;
	private long endTime;

	public int getCheatConut() {
		return cheatConut;
	}

	public void setCheatConut(int cheatConut) {
		this.cheatConut = cheatConut;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
