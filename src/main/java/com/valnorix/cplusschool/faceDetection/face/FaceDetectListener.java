/*
 * Receives one DetectorData from each preview frame the detector handles.
 */
package com.valnorix.cplusschool.faceDetection.face;

/**
 * 检测结果回调，每个预览帧一次
 */
public interface FaceDetectListener {

	void onDetected(DetectorData detectedData);
}
