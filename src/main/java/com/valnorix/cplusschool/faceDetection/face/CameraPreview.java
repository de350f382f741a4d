/*
 * SurfaceView that owns the camera. startCamera opens a camera, sets the preview size and
 * rotation, and starts the preview. The surface callbacks track whether the holder exists, so the
 * display can be attached whichever happens first. stopCamera releases the camera and clears the
 * reference.
 */
package com.valnorix.cplusschool.faceDetection.face;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 前置摄像头预览：640x480，顺时针旋转90度显示
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private boolean surfaceReady;
	private boolean front;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean isFront() {
		return front;
	}

	/**
	 * 打开前置摄像头(没有则用第一个)并开始预览
	 */
	public Camera startCamera() {
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The scan runs from the highest index down, so among several front cameras the lowest
		// index wins; without a front camera, camera 0 is used.
		for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				front = true;
			}
		}
		camera = Camera.open(cameraId);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(640, 480);
		camera.setParameters(parameters);
		camera.setDisplayOrientation(90);
		// If the surface already exists, its callback has already passed, so the display is
		// attached here; otherwise surfaceCreated attaches it when it arrives.
		if (surfaceReady) {
			surfaceCreated(getHolder());
		}
		camera.startPreview();
		return camera;
	}

	public void stopCamera() {
		if (camera != null) {
			// Clearing the frame callback first stops frames reaching FaceDetectorBuilder during
			// shutdown, and nulling camera makes a repeat call do nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// This is set before the null check, so a later startCamera knows the holder is ready.
		surfaceReady = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
}
