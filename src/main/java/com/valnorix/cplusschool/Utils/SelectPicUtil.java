/*
 * Builds a crop intent that writes to a new timestamped JPEG under the external Pictures folder,
 * and keeps that file's Uri in a static field. getCropUri later checks the same field, so only the
 * most recent crop request can be reached.
 */
package com.valnorix.cplusschool.Utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * 图片裁剪：生成裁剪 Intent 并记住裁剪输出文件
 */
public class SelectPicUtil {
	private static Uri cropUri;

	public static Intent getCropIntent(Uri uri, int outputX, int outputY) {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		cropUri = Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		// Aspect and output both take outputX and outputY, so 300 by 300 asks for a square 300 px
		// crop.
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// The crop is delivered through the EXTRA_OUTPUT file rather than in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		return intent;
	}

	/**
	 * 裁剪成功且输出文件存在时返回其Uri，否则返回null
	 */
	public static Uri getCropUri(int requestCode, int resultCode) {
		// requestCode is not checked. A null return covers a failed result, no earlier
		// getCropIntent call, or a missing output file.
		if (resultCode != Activity.RESULT_OK || cropUri == null || !new File(cropUri.getPath()).exists()) {
			return null;
		}
		return cropUri;
	}
}
