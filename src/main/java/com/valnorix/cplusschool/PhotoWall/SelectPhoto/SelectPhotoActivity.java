/*
 * Lists every image path in the device media store, newest first, in a grid. The grid can start
 * with a camera cell, stored as a null entry at position 0. Tapping a photo toggles it in the
 * selected list and dims it. Once the selection reaches maxImgCount, the list is returned as
 * imgList and the screen closes. Tapping the camera cell launches the camera into a new file, and
 * a successful capture is returned as imgPath instead.
 */
package com.valnorix.cplusschool.PhotoWall.SelectPhoto;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.cplusschool.Utils.ImageLoader;
import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;

import edu.cn.sdaeuCSchool.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片。extras: maxImgCount 最多张数，ISSHOWCARA 是否显示拍照；
 * 返回 imgList(选中的照片路径) 或 imgPath(拍照的照片路径)
 */
public class SelectPhotoActivity extends ImmersiveBaseActivity {
	public static final String ISSHOWCARA = "ISSHOWCARA";
	private static final int REQUEST_CAMERA = 1;
	/**
	 * Grid data shared by the adapter and the click listener, so a grid position indexes it
	 * directly; a null entry marks the camera cell.
	 */
	private List<String> photos = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private int maxImgCount;
	private File cameraFile;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_photo);
		init();
		setListener();
	}

	@Override
	protected void init() {
		super.init();
		((TextView) findViewById(R.id.tv_title)).setText("选择照片");
		// With the default of 1, the first tap on any photo already fills the selection and
		// returns.
		maxImgCount = getIntent().getIntExtra("maxImgCount", 1);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			photos.add(cursor.getString(0));
		}
		if (cursor != null) {
			cursor.close();
		}
		if (getIntent().getBooleanExtra(ISSHOWCARA, false)) {
			// Inserting at 0 shifts every photo one place, which keeps list positions aligned with
			// grid cells.
			photos.add(0, null);
		}
		adapter = new ArrayAdapter<String>(this, 0, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new ImageView is built on each call, ignoring convertView, at a fixed height
				// of 240 px.
				ImageView cell = new ImageView(SelectPhotoActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
				cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = photos.get(position);
				if (path == null) {
					cell.setImageResource(R.mipmap.ic_camera);
				} else {
					ImageLoader.getInstance().loadImage(SelectPhotoActivity.this, "file://" + path,
							R.mipmap.face_collect_zipaizhao, R.mipmap.face_collect_zipaizhao, cell);
					cell.setAlpha(selected.contains(path) ? 0.4f : 1f);
				}
				return cell;
			}
		};
		((GridView) findViewById(R.id.gv_photos)).setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		super.setListener();
		findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((GridView) findViewById(R.id.gv_photos)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = photos.get(position);
				if (path == null) {
					takePhoto();
					return;
				}
				// remove returns false when the path was not selected, so one tap selects and a
				// second tap deselects. For example, with maxImgCount 3, tapping A, B, A, C, D
				// leaves B, C, D and returns at D.
				if (!selected.remove(path)) {
					selected.add(path);
				}
				// 选满即返回
				if (selected.size() >= maxImgCount) {
					setResult(RESULT_OK, new Intent().putStringArrayListExtra("imgList", selected));
					finish();
				}
				// Redraws the cells so their alpha matches the new selection.
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 拍照，照片经 FileProvider 写入新文件
	 */
	private void takePhoto() {
		File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority must match a FileProvider declared for this package, and the grant flags
		// let the camera app write to the content URI.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", cameraFile));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			// cameraFile was set by takePhoto before the camera started; a cancelled capture
			// leaves this screen open.
			setResult(RESULT_OK, new Intent().putExtra("imgPath", cameraFile.getPath()));
			finish();
		}
	}
}
