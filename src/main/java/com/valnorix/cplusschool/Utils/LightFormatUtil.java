/*
 * Formats a light intensity value behind a fixed display label.
 */
package com.valnorix.cplusschool.Utils;

public class LightFormatUtil {

	public static String formatLight(int light) {
		return "光线强度: " + light;
	}
}
