/*
 * Transparent SurfaceView overlay on which FaceDetectorBuilder draws face boxes, as 4 px outlines
 * in the given colour.
 */
package com.valnorix.cplusschool.faceDetection.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 人脸框绘制层，每次绘制前清空上一帧
 */
public class FaceRectView extends SurfaceView {
	private final Paint paint = new Paint();

	public FaceRectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	public void drawFaceRects(RectF[] rects, int color) {
		Canvas canvas = getHolder().lockCanvas();
		// lockCanvas returns null when the surface is not ready, and that call is skipped.
		if (canvas == null) {
			return;
		}
		// CLEAR wipes the whole surface to transparent so only the current rects show; an empty
		// array leaves it blank.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setColor(color);
		for (RectF rect : rects) {
			canvas.drawRect(rect, paint);
		}
		getHolder().unlockCanvasAndPost(canvas);
	}
}
