/*
 * Runs camera-based face checks in a fixed order. start checks the camera permission, opens the
 * camera through CameraPreview and finds the largest picture size. If that size reaches 640x480,
 * start registers for preview frames and, where the hardware supports it, for face detection.
 * onFaceDetection maps faces into FaceRectView coordinates, optionally estimates distance, draws
 * the boxes and stores the rects and distance in fields. onPreviewFrame computes light intensity
 * and sends it to the listener together with those latest stored values.
 */
package com.valnorix.cplusschool.faceDetection.face;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Process;

/**
 * 人脸检测：检查相机权限和像素，每个预览帧计算光线强度，人脸来自相机的人脸检测，
 * 映射到 FaceRectView 坐标并绘制，可按人脸宽度估算距离
 */
public class FaceDetectorBuilder implements Camera.PreviewCallback, Camera.FaceDetectionListener {
	// 估算距离时的人脸宽度(厘米)
	private static final float FACE_WIDTH_CM = 15f;
	private final Builder builder;
	/**
	 * onFaceDetection replaces this array and never changes it in place, so a DetectorData keeps
	 * the array it was given.
	 */
	private RectF[] faceRects = new RectF[0];
	private float faceDistance;
	/**
	 * 打开相机时读取一次，逐帧使用
	 */
	private Camera.Parameters parameters;

	private FaceDetectorBuilder(Builder builder) {
		this.builder = builder;
	}

	/**
	 * T lets subclass builders chain their own setters; each setter returns this cast to T.
	 */
	public static class Builder<T extends Builder> {
		private CameraPreview cameraPreview;
		private CameraCallback cameraCallback;
		private FaceDetectListener faceDetectListener;
		private FaceRectView faceRectView;
		private boolean distanceDetect;
		private int trackerMode;
		/**
		 * Caps how many detected faces are mapped and drawn.
		 */
		private int maxFaces = 1;
		private boolean qualityDetect;
		private int faceRectColor;

		public Builder(CameraPreview cameraPreview) {
			this.cameraPreview = cameraPreview;
		}

		public T setCameraCallback(CameraCallback cameraCallback) {
			this.cameraCallback = cameraCallback;
			return (T) this;
		}

		public T setFaceDetectListener(FaceDetectListener faceDetectListener) {
			this.faceDetectListener = faceDetectListener;
			return (T) this;
		}

		public T setFaceRectView(FaceRectView faceRectView) {
			this.faceRectView = faceRectView;
			return (T) this;
		}

		public T setDistanceDetect(boolean distanceDetect) {
			this.distanceDetect = distanceDetect;
			return (T) this;
		}

		public T setTrackerMode(int trackerMode) {
			this.trackerMode = trackerMode;
			return (T) this;
		}

		public T setMaxFaces(int maxFaces) {
			this.maxFaces = maxFaces;
			return (T) this;
		}

		public T setQualityDetect(boolean qualityDetect) {
			this.qualityDetect = qualityDetect;
			return (T) this;
		}

		public T setFaceRectColor(int faceRectColor) {
			this.faceRectColor = faceRectColor;
			return (T) this;
		}

		public FaceDetectorBuilder build() {
			return new FaceDetectorBuilder(this);
		}
	}

	/**
	 * 检查权限、打开相机、检查像素，然后开始逐帧检测
	 */
	public void start() {
		// The callback is always told the permission outcome, so setCameraCallback is required
		// before start, as is setFaceDetectListener for frames.
		boolean granted = builder.cameraPreview.getContext().checkPermission(Manifest.permission.CAMERA,
				Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
		builder.cameraCallback.onPermissionResult(granted);
		if (!granted) {
			return;
		}
		Camera camera = builder.cameraPreview.startCamera();
		long totalPixels = 0;
		parameters = camera.getParameters();
		for (Camera.Size size : parameters.getSupportedPictureSizes()) {
			// Long math avoids int overflow. For example, a largest size of 1280x720 gives 921600,
			// above the 307200 needed.
			totalPixels = Math.max(totalPixels, (long) size.width * size.height);
		}
		boolean enough = totalPixels >= 640 * 480;
		builder.cameraCallback.onPixelCheck(totalPixels, enough);
		if (!enough) {
			return;
		}
		// Clears boxes left from an earlier run.
		faceRects = new RectF[0];
		camera.setPreviewCallback(this);
		// A maximum of 0 means no hardware face detection; frames still report light, but
		// faceRects stays empty.
		if (parameters.getMaxNumDetectedFaces() > 0) {
			camera.setFaceDetectionListener(this);
			camera.startFaceDetection();
		}
	}

	public void stop() {
		builder.cameraPreview.stopCamera();
	}

	/**
	 * NV21 帧的前 width*height 字节为亮度，取平均值为光线强度
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = parameters.getPreviewSize();
		// Uses the 640x480 preview size read in start, which is 307200 luma bytes; min guards
		// against shorter buffers.
		int count = Math.min(data.length, size.width * size.height);
		long sum = 0;
		for (int i = 0; i < count; i++) {
			// Masking turns signed bytes into 0 to 255; for example, byte -1 counts as 255.
			sum += data[i] & 0xff;
		}
		DetectorData detectorData = new DetectorData();
		detectorData.setLightIntensity(count == 0 ? 0 : (int) (sum / count));
		detectorData.setFaceRects(faceRects);
		detectorData.setFaceDistance(faceDistance);
		builder.faceDetectListener.onDetected(detectorData);
	}

	/**
	 * 相机人脸坐标(-1000~1000)映射到 FaceRectView 坐标，前置摄像头镜像
	 */
	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		FaceRectView view = builder.faceRectView;
		Matrix matrix = new Matrix();
		// The steps apply in order: mirror x for the front camera, rotate 90 degrees, scale the
		// 2000-unit range to the view, then move the origin to the centre. On a 480x640 view, the
		// front-camera point (1000, 0) becomes (-1000, 0), then (0, -1000), then (0, -320), then
		// (240, 0), the top centre.
		matrix.setScale(builder.cameraPreview.isFront() ? -1 : 1, 1);
		matrix.postRotate(90);
		matrix.postScale(view.getWidth() / 2000f, view.getHeight() / 2000f);
		matrix.postTranslate(view.getWidth() / 2f, view.getHeight() / 2f);
		// Faces are taken in array order, up to maxFaces.
		RectF[] rects = new RectF[Math.min(faces.length, builder.maxFaces)];
		for (int i = 0; i < rects.length; i++) {
			rects[i] = new RectF(faces[i].rect);
			matrix.mapRect(rects[i]);
		}
		faceRects = rects;
		faceDistance = 0;
		if (builder.distanceDetect && faces.length > 0) {
			// 人脸占水平视角的比例 = 人脸宽度 / (2 * 距离 * tan(视角/2))
			double halfAngle = Math.toRadians(parameters.getHorizontalViewAngle() / 2);
			float share = faces[0].rect.width() / 2000f;
			// Only faces[0] is used. With a 60 degree view angle and a face 500 units wide, share
			// is 0.25 and tan 30 degrees is about 0.577, giving 15 / 0.289, about 52 cm.
			faceDistance = (float) (FACE_WIDTH_CM / (2 * share * Math.tan(halfAngle)));
		}
		// Drawing on every callback, even with no faces, clears earlier boxes.
		view.drawFaceRects(rects, builder.faceRectColor);
	}
}
