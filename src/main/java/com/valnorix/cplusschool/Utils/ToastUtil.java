/*
 * Singleton that shows short toasts. The one-argument methods depend on setContext having been
 * called earlier.
 */
package com.valnorix.cplusschool.Utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具，使用 ImmersiveBaseActivity 交给它的 application context
 */
public class ToastUtil {
	private static final ToastUtil instance = new ToastUtil();
	private Context context;

	public static ToastUtil getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void show(String message) {
		showMessage(context, message);
	}

	public void showMessage(String message) {
		showMessage(context, message);
	}

	/**
	 * The two-argument form lets a caller pass its own context instead of the stored one.
	 */
	public void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
