/*
 * Plain per-frame result built in FaceDetectorBuilder.onPreviewFrame and handed to
 * FaceDetectListener.
 */
package com.valnorix.cplusschool.faceDetection.face;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * 一帧的检测数据：光线强度(平均亮度 0-255)、人脸框(FaceRectView 坐标)、距离(厘米)
 */
public class DetectorData {
	private int lightIntensity;
	/**
	 * Starts as an empty array rather than null.
	 */
	private RectF[] faceRects = new RectF[0];
	/**
	 * Stays 0 when distance detection is off or no face has been seen.
	 */
	private float faceDistance;

	public int getLightIntensity() {
		return lightIntensity;
	}

	public void setLightIntensity(int lightIntensity) {
		this.lightIntensity = lightIntensity;
	}

	public RectF[] getFaceRects() {
		return faceRects;
	}

	public void setFaceRects(RectF[] faceRects) {
		this.faceRects = faceRects;
	}

	public float getFaceDistance() {
		return faceDistance;
	}

	public void setFaceDistance(float faceDistance) {
		this.faceDistance = faceDistance;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each rectangle rather than the array's identity.
		return "DetectorData{lightIntensity=" + lightIntensity + ", faceRects=" + Arrays.toString(faceRects)
				+ ", faceDistance=" + faceDistance + "}";
	}
}
