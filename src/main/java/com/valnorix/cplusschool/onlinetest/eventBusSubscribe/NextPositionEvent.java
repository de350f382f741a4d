package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

/**
 * 下一题
 */
public class NextPositionEvent {
}
