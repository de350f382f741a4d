/*
 * Robolectric tests for the face-photo collection screen and the photo picker it opens. Each test
 * logs in a role id, opens the screen and waits for its loading dialog to close, then drives
 * clicks and feeds activity results back. A picked photo must be answered with a crop request, and
 * the test writes a JPEG to the crop output path before returning the crop result. The checks
 * cover review state texts, locking an approved photo, upload success, cancelled and empty
 * results, a refused upload and the picker's camera cell.
 */
package com.valnorix.cplusschool;

import static com.valnorix.cplusschool.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.*;
import com.valnorix.cplusschool.PhotoWall.SelectPhoto.SelectPhotoActivity;
import com.valnorix.cplusschool.faceDetection.FaceCollectionActivity;
import edu.cn.sdaeuCSchool.R;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class FaceCollectionTest {
	private FaceCollectionActivity activity;

	/**
	 * The latest dialog right after setup must be a ProgressDialog, so the screen has to show its
	 * loading dialog during creation; the wait then blocks until it is dismissed.
	 */
	private void open(String roleId) throws Exception {
		TestSupport.login(roleId);
		activity = Robolectric.setupActivity(FaceCollectionActivity.class);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		waitFor(() -> !loading.isShowing());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a black RGB JPEG of the given size, creating parent folders first, so code that
	 * decodes the file gets a real image; returns the same file.
	 */
	static File jpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Taps the side image, picks a photo in the picker and returns the crop request. */
	private ShadowActivity.IntentForResult pickSidePhoto() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.iv_face_collect_zipai).performClick();
		// The click starts the picker asynchronously, so the test polls instead of reading the
		// intent at once.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(SelectPhotoActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertTrue(picker.intent.getBooleanExtra(SelectPhotoActivity.ISSHOWCARA, false));
		// The pick is a real 300 x 400 JPEG, returned under "imgList" as a one-path list.
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "DCIM/face.jpg"), 300, 400);
		shadow.receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("imgList", new ArrayList<String>(Arrays.asList(photo.getPath()))));
		// No wait precedes this read, so delivering the pick must start the crop at once; its URI
		// must come from the app's FileProvider and ask for 330 px output height.
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("edu.cn.sdaeuCSchool.FileProvider", crop.intent.getData().getAuthority());
		assertEquals(330, crop.intent.getIntExtra("outputY", 0));
		return crop;
	}

	private File cropOutput(ShadowActivity.IntentForResult crop) {
		// Reads the file path from the crop's output URI; tests write the cropped image there
		// themselves before returning the result.
		return new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	@Test
	public void showsReviewStatesAndLocksApprovedPhoto() throws Exception {
		// For role 2019001 the side photo must show approved and its image be disabled, while the
		// failed front photo still opens the picker and keeps its placeholder drawable.
		open("2019001");
		waitFor(() -> "审核通过".equals(text(R.id.tv_face_zp_state)));
		assertFalse(activity.findViewById(R.id.iv_face_collect_zipai).isEnabled());
		waitFor(() -> "审核失败,请重新上传!".equals(text(R.id.tv_face_zheng_state)));
		ImageView front = (ImageView) activity.findViewById(R.id.iv_face_collect_zheng);
		front.performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		assertEquals(R.mipmap.face_collect_zheng, shadowOf(front.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pickedAndCroppedPhotoIsUploadedAndShownInReview() throws Exception {
		// A nanoTime suffix gives a fresh role id with no photos on record, so both states must
		// start as not uploaded.
		open("face" + System.nanoTime());
		assertEquals("侧脸照片(未上传)", text(R.id.tv_face_zp_state));
		ShadowActivity.IntentForResult crop = pickSidePhoto();
		// The crop is 238 x 330, so a shown bitmap 238 wide proves the cropped file, not the 300 x
		// 400 pick, is displayed.
		jpeg(cropOutput(crop), 238, 330);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> "审核中".equals(text(R.id.tv_face_zp_state)));
		ImageView side = (ImageView) activity.findViewById(R.id.iv_face_collect_zipai);
		waitFor(() -> ((BitmapDrawable) side.getDrawable()).getBitmap().getWidth() == 238);
		assertEquals("正脸照片(未上传)", text(R.id.tv_face_zheng_state));
	}

	@Test
	public void cancelledOrEmptyResultsUploadNothing() throws Exception {
		open("face" + System.nanoTime());
		// A cancelled front picker must start nothing further, and a cancelled crop must neither
		// upload nor toast.
		activity.findViewById(R.id.iv_face_collect_zheng).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		ShadowActivity.IntentForResult crop = pickSidePhoto();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		// An OK crop with nothing written at the output path must report failure at once, with no
		// wait before the check.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertEquals("上传失败,请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadRefusedByServerShowsItsMessage() throws Exception {
		// With an empty role id the upload must be refused, the server's message shown after the
		// failure prefix and the progress dialog closed.
		open("");
		ShadowActivity.IntentForResult crop = pickSidePhoto();
		jpeg(cropOutput(crop), 238, 330);
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Taken straight after the result, so the upload dialog must appear synchronously.
		Dialog uploading = ShadowDialog.getLatestDialog();
		waitFor(() -> "上传失败:缺少照片或参数".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(uploading.isShowing());
	}

	@Test
	public void pickerCameraCellReturnsNewPhotoFile() throws Exception {
		TestSupport.login("2019002");
		Intent intent = new Intent().putExtra("maxImgCount", 1).putExtra(SelectPhotoActivity.ISSHOWCARA, true);
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, intent).setup().get();
		((GridView) picker.findViewById(R.id.gv_photos)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("edu.cn.sdaeuCSchool.FileProvider", output.getAuthority());
		// An OK camera result with no data must finish the picker and return a path ending in the
		// file name the capture intent pointed at.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		String path = shadowOf(picker).getResultIntent().getStringExtra("imgPath");
		assertTrue(path, path.endsWith(output.getLastPathSegment()));
	}
}
