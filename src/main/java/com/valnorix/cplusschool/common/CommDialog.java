/*
 * Wraps AlertDialog in three variants, all routed through show. show keeps the latest dialog so
 * that dismiss can close it. The positive button reports true to the listener, and the optional
 * negative button reports false.
 */
package com.valnorix.cplusschool.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 通用提示框
 */
public class CommDialog {
	private Context context;
	private AlertDialog dialog;

	public interface ConfirmListener {
		/**
		 * @param flag true 确定 false 取消
		 */
		void onResult(boolean flag);
	}

	public CommDialog(Context context) {
		this.context = context;
	}

	/**
	 * The arguments arrive cancel first, but show takes title, message, ok, cancel, so the order
	 * is rearranged here.
	 */
	public void showConfirmDialog(String cancel, String ok, String title, String msg, ConfirmListener listener) {
		show(title, msg, ok, cancel, true, listener);
	}

	/**
	 * 只有确定按钮，不可取消
	 */
	public void showNoticeDialog(String title, String ok, String msg, ConfirmListener listener) {
		show(title, msg, ok, null, false, listener);
	}

	/**
	 * Like the notice dialog but cancelable, so back or an outside tap closes it without calling
	 * the listener.
	 */
	public void showTipDialog(String title, String ok, String msg, ConfirmListener listener) {
		show(title, msg, ok, null, true, listener);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void show(String title, String msg, String ok, String cancel, boolean cancelable, final ConfirmListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setCancelable(cancelable)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// listener is called without a null check, so callers must pass one.
						listener.onResult(true);
					}
				});
		// A null cancel text leaves the dialog with a single button.
		if (cancel != null) {
			builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					listener.onResult(false);
				}
			});
		}
		dialog = builder.show();
	}
}
