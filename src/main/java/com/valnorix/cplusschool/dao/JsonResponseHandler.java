/*
 * With showTip, c() shows a loading dialog, and a() removes it and then calls onFinish. A body
 * passed to a(int, String) goes through onSuccess. onSuccess parses the JSON and calls
 * handleSuccess with the raw text when code is success, and otherwise toasts the server's content.
 * a(int, String, Throwable) toasts the status and content. Subclasses override handleSuccess and
 * onFinish.
 */
package com.valnorix.cplusschool.dao;

import android.content.Context;

import base.ui.dialog.ProgressDialogUtil;

import com.ab.http.g;
import com.valnorix.cplusschool.Utils.Function;
import com.valnorix.cplusschool.Utils.ToastUtil;
import com.valnorix.cplusschool.common.RequestParams;

import edu.cn.sdaeuCSchool.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回处理：code 为 success 时交给 handleSuccess，否则提示服务器返回的 content
 */
public class JsonResponseHandler extends g {
	private Context context;
	private boolean showTip;

	/**
	 * @param showTip 请求期间是否显示加载框
	 */
	public JsonResponseHandler(Context context, boolean showTip, RequestParams params) {
		this.context = context;
		this.showTip = showTip;
	}

	@Override
	public void c() {
		if (showTip) {
			ProgressDialogUtil.showProgressDialog(context, 0, context.getString(R.string.loading));
		}
	}

	@Override
	public void a(int statusCode, String content) {
		onSuccess(content);
	}

	@Override
	public void a(int statusCode, String content, Throwable error) {
		// For example, status 500 with the body error shows 500:error.
		ToastUtil.getInstance().show(statusCode + ":" + content);
	}

	@Override
	public void a() {
		if (showTip) {
			ProgressDialogUtil.removeDialog(context);
		}
		onFinish();
	}

	public void onSuccess(String content) {
		try {
			JSONObject object = new JSONObject(content);
			// A missing code reads as empty and falls to the toast branch; for
			// {"code":"fail","content":"x"} the toast shows x.
			if ("success".equals(Function.getInstance().getString(object, "code"))) {
				handleSuccess(content);
			} else {
				ToastUtil.getInstance().show(Function.getInstance().getString(object, "content"));
			}
		} catch (JSONException e) {
			// A body that is not JSON is shown as it is.
			ToastUtil.getInstance().show(content);
		}
	}

	public void handleSuccess(String content) {
	}

	public void onFinish() {
	}
}
