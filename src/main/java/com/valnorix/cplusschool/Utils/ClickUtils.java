/*
 * Blocks repeat taps by disabling a view and posting a re-enable after 1000 ms; onClick is an
 * alias of handleClick.
 */
package com.valnorix.cplusschool.Utils;

import android.view.View;

/**
 * 防止重复点击：点击后一秒内该控件不再响应
 */
public class ClickUtils {

	public static void handleClick(final View view) {
		view.setEnabled(false);
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setEnabled(true);
			}
		}, 1000);
	}

	public static void onClick(View view) {
		handleClick(view);
	}
}
