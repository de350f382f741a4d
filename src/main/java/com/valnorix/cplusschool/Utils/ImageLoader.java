/*
 * Loads an image URL into an ImageView. The placeholder is set at once, a new thread opens and
 * decodes the stream, and the result is posted back to the view's thread.
 */
package com.valnorix.cplusschool.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片加载：先显示占位图，后台线程读取图片，失败时显示错误图
 */
public class ImageLoader {
	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance() {
		return instance;
	}

	public void loadImage(Context context, final String url, int placeholderRes, final int errorRes, final ImageView imageView) {
		imageView.setImageResource(placeholderRes);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Any exception, including a bad URL, is only logged; decodeStream can also
					// return null for unreadable data.
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					LogUtil.log("ImageLoader", url + " " + e);
				}
				final Bitmap result = bitmap;
				imageView.post(new Runnable() {
					@Override
					public void run() {
						// Both failure paths end here with a null bitmap and show errorRes.
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							imageView.setImageResource(errorRes);
						}
					}
				});
			}
		}).start();
	}
}
