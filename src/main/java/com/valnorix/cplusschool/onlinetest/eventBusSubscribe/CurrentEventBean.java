/*
 * Event payload naming a target page and a sub-question index within it; the answer card fills
 * both from its table of positions when a number is tapped.
 */
package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

/**
 * 跳转到第 onePosition 页的第 twoPosition 题
 */
public class CurrentEventBean {
	private int onePosition;
	private int twoPosition;

	public int getOnePosition() {
		return onePosition;
	}

	public void setOnePosition(int onePosition) {
		this.onePosition = onePosition;
	}

	public int getTwoPosition() {
		return twoPosition;
	}

	public void setTwoPosition(int twoPosition) {
		this.twoPosition = twoPosition;
	}
}
