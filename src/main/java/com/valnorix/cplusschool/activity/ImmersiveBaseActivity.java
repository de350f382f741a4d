/*
 * Base for the app's screens. onCreate makes the status bar translucent and hands ToastUtil the
 * application context. init and setListener are empty hooks that subclasses call from their own
 * onCreate, after setContentView and in that order.
 */
package com.valnorix.cplusschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ab.global.a_2;
import com.valnorix.cplusschool.Utils.ToastUtil;

/**
 * 沉浸式状态栏的基类 Activity
 */
public class ImmersiveBaseActivity extends FragmentActivity {
	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets subclasses and inner classes refer to the activity as context.
		context = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Passing the application context means ToastUtil does not hold this activity.
		ToastUtil.getInstance().setContext(getApplicationContext());
		a_2.b().a(this);
	}

	@Override
	protected void onDestroy() {
		a_2.b().c(this);
		super.onDestroy();
	}

	/**
	 * 初始化控件和数据
	 */
	protected void init() {
	}

	/**
	 * 加载监听器
	 */
	protected void setListener() {
	}

	/**
	 * 隐藏键盘
	 */
	protected void hideSoftKeyboard() {
		View currentFocus = getCurrentFocus();
		// With no focused view there is no window token, so nothing is hidden.
		if (currentFocus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
		}
	}
}
