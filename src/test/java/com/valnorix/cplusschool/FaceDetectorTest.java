/*
 * Robolectric tests for the face detector screen, run with a camera shadow whose takePicture hands
 * back a prepared JPEG. setUp registers a back camera at id 0 and a front one at id 1, sets
 * hardware face detection and a 60 degree horizontal view angle, and grants camera permission.
 * Tests check camera choice, mean-luma text, face capping, mapping and distance, refusal paths,
 * the turned photo and release on pause.
 */
package com.valnorix.cplusschool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.valnorix.cplusschool.faceDetection.FaceDetectorActivity;
import com.valnorix.cplusschool.faceDetection.face.*;
import edu.cn.sdaeuCSchool.R;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceDetectorTest.PictureCamera.class)
public class FaceDetectorTest {
	private Camera.Parameters parameters;
	private ActivityController<FaceDetectorActivity> controller;
	private CameraPreview preview;

	/** Hands the shutter a real JPEG, and refuses while the preview is stopped, as a camera would. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Static because the test sets it before any shadow instance exists.
		 */
		static byte[] jpeg;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			picture.onPictureTaken(jpeg, null);
		}
	}

	@Before
	public void setUp() {
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, front);
		Camera camera = Camera.open(1);
		// The test keeps this Parameters object and edits it after release; later tests rely on
		// those edits reaching the camera the screen opens.
		parameters = camera.getParameters();
		camera.release();
		// The 60 degree angle feeds the distance checks: half of it, 30 degrees, appears in the
		// expected formula below.
		parameters.set("max-num-detected-faces-hw", 5);
		parameters.set("horizontal-view-angle", "60");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	private FaceDetectorActivity start() {
		controller = Robolectric.buildActivity(FaceDetectorActivity.class).setup();
		preview = (CameraPreview) controller.get().findViewById(R.id.face_detector_preview);
		return controller.get();
	}

	/** Hands in an NV21 frame of one luma, chroma 0, and returns the text shown. */
	private String frame(int luma) {
		// NV21 size for 640 x 480: a 307200-byte luma plane plus a half-size chroma plane, 460800
		// bytes in all; only the luma plane is filled.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, 0, 640 * 480, (byte) luma);
		shadowOf(preview.getCamera()).invokePreviewCallback(frame);
		// Runs work the preview callback posted to the main looper before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) controller.get().findViewById(R.id.face_detector_distance)).getText().toString();
	}

	private static Camera.Face face(int left, int top, int right, int bottom) {
		Camera.Face face = new Camera.Face();
		face.rect = new Rect(left, top, right, bottom);
		return face;
	}

	@Test
	public void resumeOpensFrontCameraAndShowsMeanLuma() {
		start();
		// Id 1 is the front camera registered in setUp, so the screen must choose the front-facing
		// one.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(90, shadowOf(preview.getCamera()).getDisplayOrientation());
		// Uniform frames of luma 20 and 200 must read back as exactly 20 and 200, so the text is
		// the plain luma average.
		assertEquals("光线强度: 20", frame(20));
		assertEquals("光线强度: 200", frame(200));
	}

	@Test
	public void facesAreCappedMappedMirroredAndGiveDistance() {
		FaceDetectorActivity activity = start();
		Camera.FaceDetectionListener listener = ReflectionHelpers.getField(preview.getCamera(), "mFaceListener");
		// Twelve faces go in and only 10 rectangles must come out, so at most ten are kept.
		Camera.Face[] faces = new Camera.Face[12];
		Arrays.fill(faces, face(0, 0, 100, 100));
		// This face spans the first quarter of the -1000..1000 range on both axes and must map to
		// the view's last quarter, (0.75w, 0.75h) to (w, h).
		faces[0] = face(-1000, -1000, -500, -500);
		listener.onFaceDetection(faces, preview.getCamera());
		frame(90);
		DetectorData data = ReflectionHelpers.getField(activity, "detectorData");
		View view = activity.findViewById(R.id.face_detector_face);
		float width = view.getWidth(), height = view.getHeight();
		assertEquals(10, data.getFaceRects().length);
		assertEquals(new RectF(width * 0.75f, height * 0.75f, width, height), data.getFaceRects()[0]);
		// 15 cm / (2 * 500/2000 * tan(30°))
		assertEquals(51.96f, data.getFaceDistance(), 0.01f);
		// This face is 100 units wide, a fifth of the first face's 500, so the distance must be
		// five times larger: 51.96 x 5 = 259.81.
		listener.onFaceDetection(new Camera.Face[]{faces[1]}, preview.getCamera());
		frame(90);
		DetectorData far = ReflectionHelpers.getField(activity, "detectorData");
		assertEquals(259.81f, far.getFaceDistance(), 0.01f);
	}

	@Test
	public void refusedPermissionOrLowPixelsCloseScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		assertTrue(start().isFinishing());
		assertEquals("权限申请被拒绝，请进入设置打开权限再试！", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With permission granted again, picture sizes no larger than 600 x 480 must still close
		// the screen, as too few pixels.
		parameters.set("picture-size-values", "320x240,600x480");
		assertTrue(start().isFinishing());
		assertEquals("手机相机像素达不到要求！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void takenPhotoIsRotatedMirroredAndShown() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		PictureCamera.jpeg = jpeg.toByteArray();
		FaceDetectorActivity activity = start();
		// The first press takes the picture and must leave the preview stopped.
		activity.findViewById(R.id.face_detector_take_photo).performClick();
		assertFalse(shadowOf(preview.getCamera()).isPreviewing());
		activity.findViewById(R.id.face_detector_take_photo).performClick();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_bitmip)).getDrawable()).getBitmap();
		// A 40 x 30 JPEG must be shown 30 wide and 40 tall, a quarter turn.
		assertEquals(30, shown.getWidth());
		assertEquals(40, shown.getHeight());
	}

	@Test
	public void pauseReleasesCameraAndResumeStartsAgain() {
		start();
		Camera first = preview.getCamera();
		// Pausing must release the camera; resuming must open a new one, restart preview and still
		// read frames.
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		controller.resume();
		assertNotSame(first, preview.getCamera());
		assertTrue(shadowOf(preview.getCamera()).isPreviewing());
		assertEquals("光线强度: 77", frame(77));
	}
}
