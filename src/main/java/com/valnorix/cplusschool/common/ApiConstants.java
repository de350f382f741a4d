/*
 * Server URLs derived from the cplusschool.server system property. The value must end with a
 * slash, because face/ and api are appended directly.
 */
package com.valnorix.cplusschool.common;

/**
 * 服务器地址，由系统属性 cplusschool.server 指定
 */
public class ApiConstants {
	public static final String SERVER = System.getProperty("cplusschool.server", "http://localhost:8080/");
	public static final String BASE_URL = SERVER + "face/";
	public static final String API_URL = SERVER + "api";
}
