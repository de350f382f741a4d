/*
 * One weakly held ProgressDialog per context, reused with each new message.
 */
package base.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the UI library's progress dialog helper: one ProgressDialog per context.
 */
public class ProgressDialogUtil {
	private static final Map<Context, ProgressDialog> dialogs = new WeakHashMap<Context, ProgressDialog>();

	public static void showProgressDialog(Context context, int theme, String message) {
		ProgressDialog dialog = dialogs.get(context);
		if (dialog == null) {
			dialog = new ProgressDialog(context, theme);
			dialogs.put(context, dialog);
		}
		dialog.setMessage(message);
		dialog.show();
	}

	public static void removeDialog(Context context) {
		ProgressDialog dialog = dialogs.remove(context);
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
