/*
 * Bitmap helpers: decode bytes, rotate into a new bitmap, and write a JPEG copy beside the source
 * file, compressed toward a size limit.
 */
package com.valnorix.cplusschool.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	public static Bitmap bytesToBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering is on, so rotations that are not multiples of 90 degrees come out smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 压缩图片，返回不大于maxKb的JPEG副本路径
	 */
	public static String compressImage(String path, int maxKb) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 until the output fits or quality reaches 10, so there are at most
		// ten encodes. For maxKb 100 the limit is 102400 bytes. If even quality 10 is larger, that
		// larger output is still written.
		while (out.size() > maxKb * 1024 && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The name carries the current time in milliseconds, so calls in different milliseconds
		// write separate files.
		File file = new File(new File(path).getParent(), "compress_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fileOut = new FileOutputStream(file);
			out.writeTo(fileOut);
			fileOut.close();
		} catch (IOException e) {
			LogUtil.log("compressImage", e.toString());
		}
		return file.getPath();
	}
}
