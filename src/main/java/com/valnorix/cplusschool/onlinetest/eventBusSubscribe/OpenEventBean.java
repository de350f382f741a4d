package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

/**
 * 打开本次考试的数据库
 */
public class OpenEventBean {
}
