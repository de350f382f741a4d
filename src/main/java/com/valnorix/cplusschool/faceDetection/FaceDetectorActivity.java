/*
 * Runs a live camera preview with face detection, drawing face boxes on an overlay and showing a
 * formatted light intensity value. initViews finds the views and builds the detector from
 * CameraPreview, the callbacks and the overlay. The detector is then started in onResume and
 * stopped in onPause. Each detection is stored in detectorData and posted to a main-thread Handler
 * that updates the text. The button takes a still picture, rotates it by -90 degrees, mirrors it
 * horizontally and shows it in bitmapView.
 */
package com.valnorix.cplusschool.faceDetection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.cplusschool.Utils.ImageUtil;
import com.valnorix.cplusschool.Utils.LightFormatUtil;
import com.valnorix.cplusschool.Utils.LogUtil;
import com.valnorix.cplusschool.faceDetection.face.CameraCallback;
import com.valnorix.cplusschool.faceDetection.face.CameraPreview;
import com.valnorix.cplusschool.faceDetection.face.DetectorData;
import com.valnorix.cplusschool.faceDetection.face.FaceDetectListener;
import com.valnorix.cplusschool.faceDetection.face.FaceDetectorBuilder;
import com.valnorix.cplusschool.faceDetection.face.FaceRectView;

import edu.cn.sdaeuCSchool.R;

public class FaceDetectorActivity extends Activity {

    private Context context;
    private FaceRectView faceRectView;
    private CameraPreview cameraPreview;
    private Button takePhotoButton;
    private TextView distanceView;
    private ImageView bitmapView;

    private FaceDetectorBuilder detector;
    private DetectorData detectorData;
    /**
     * Bound to the main looper, so UI updates happen there whatever thread onDetected runs on. The
     * message carries nothing, and the handler reads the latest detectorData. Several queued
     * messages can therefore show the same value.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (detectorData != null)
                distanceView.setText(LightFormatUtil.formatLight(detectorData.getLightIntensity()));
        }
    };

    /**
     * Closes the screen if camera permission is denied or the camera's pixel count is reported as
     * not enough.
     */
    private CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onPermissionResult(boolean granted) {
            if (!granted) {
                Toast.makeText(context, "权限申请被拒绝，请进入设置打开权限再试！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onPixelCheck(long totalCameraPixels, boolean isEnough) {
            if (!isEnough) {
                Toast.makeText(context, "手机相机像素达不到要求！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Keeps only the newest result and then signals the handler.
     */
    private FaceDetectListener detectListener = new FaceDetectListener() {
        @Override
        public void onDetected(DetectorData detectedData) {
            detectorData = detectedData;
            LogUtil.log("识别数据:",detectedData.toString());
            handler.sendEmptyMessage(0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detector);

        context=this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detector != null)
            detector.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detector != null)
            detector.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while the activity is visible. The flag is cleared in onStop.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void initViews() {
        cameraPreview = (CameraPreview) findViewById(R.id.face_detector_preview);
        faceRectView = (FaceRectView) findViewById(R.id.face_detector_face);
        // The overlay is a surface. Putting it on top with a translucent format lets the boxes
        // draw over the camera preview while the rest stays see-through.
        faceRectView.setZOrderOnTop(true);
        faceRectView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        takePhotoButton = (Button) findViewById(R.id.face_detector_take_photo);
        distanceView = (TextView) findViewById(R.id.face_detector_distance);
        bitmapView = (ImageView) findViewById(R.id.iv_bitmip);
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview stopped after an earlier picture, and a picture needs it running.
                cameraPreview.getCamera().startPreview();
                cameraPreview.getCamera().takePicture(new Camera.ShutterCallback() {
                    @Override
                    public void onShutter() {

                    }
                }, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // Stopping the preview freezes the camera at the captured frame, which is
                        // why the click handler restarts it first.
                        cameraPreview.getCamera().stopPreview();
                        Bitmap bitmap = ImageUtil.bytesToBitmap(data);
                        // Rotates by -90 degrees and then mirrors, in that order. Swapping the
                        // steps would give a different orientation.
                        Bitmap rotatedBitmap = ImageUtil.rotateBitmap(bitmap, -90);
                        Bitmap flippedBitmap = getFlipBitmap(rotatedBitmap);
                        bitmapView.setImageBitmap(flippedBitmap);
                        //先旋转-90度，再水平镜像翻转
                    }
                });
            }
        });

        // The builder must be given the preview, both callbacks and the overlay before build().
        // Otherwise detections would not reach this activity or be drawn.
        FaceDetectorBuilder.Builder builder = new FaceDetectorBuilder.Builder<>(cameraPreview);
        builder.setCameraCallback(cameraCallback);      // 相机回调
        builder.setFaceDetectListener(detectListener);      // 人脸检测回调
        builder.setFaceRectView(faceRectView);        // 人脸绘制
        builder.setDistanceDetect(true);
        builder.setTrackerMode(1);
        builder.setMaxFaces(10);
        builder.setQualityDetect(false);
        builder.setFaceRectColor(Color.rgb(255, 203, 15));  // 绘制人脸框颜色
        detector = builder.build();
    }

    public static Bitmap getFlipBitmap(Bitmap bitmap) {
        // 图片水平翻转 读源+矩阵转换+生成新图
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }

}
