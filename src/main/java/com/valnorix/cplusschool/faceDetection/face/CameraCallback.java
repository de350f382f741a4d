package com.valnorix.cplusschool.faceDetection.face;

/**
 * 相机检查结果回调
 */
public interface CameraCallback {

	void onPermissionResult(boolean granted);

	/**
	 * @param totalCameraPixels 最大拍照尺寸的像素数
	 * @param isEnough          是否达到 640x480
	 */
	void onPixelCheck(long totalCameraPixels, boolean isEnough);
}
