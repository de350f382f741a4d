/*
 * Carries one sub-question index; only the answer page the user currently sees acts on it.
 */
package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

/**
 * 当前页内跳转到第 twoPosition 题
 */
public class CurrentTwoEventBean {
	private int twoPosition;

	public int getTwoPosition() {
		return twoPosition;
	}

	public void setTwoPosition(int twoPosition) {
		this.twoPosition = twoPosition;
	}
}
