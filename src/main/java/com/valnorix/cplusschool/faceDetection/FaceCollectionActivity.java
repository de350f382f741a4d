/*
 * Shows the face photo for two sides of the user, side (direction 0) and front (direction 1), with
 * each side's review state, and lets the user pick and upload a new one. On start, two get_verify
 * requests fill in both states and images. Tapping an image sets the shared direction field, asks
 * get_verify again and, unless that side is approved, opens SelectPhotoActivity. The picked file
 * then goes through a crop step and an upload to register. The direction chosen at the tap travels
 * through all three activity round trips.
 */
package com.valnorix.cplusschool.faceDetection;

import base.ui.dialog.ProgressDialogUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.f;
import com.ab.http.g;
import com.valnorix.cplusschool.PhotoWall.SelectPhoto.SelectPhotoActivity;
import com.valnorix.cplusschool.Utils.Function;
import com.valnorix.cplusschool.Utils.ImageLoader;
import com.valnorix.cplusschool.Utils.ImageUtil;
import com.valnorix.cplusschool.Utils.SelectPicUtil;
import com.valnorix.cplusschool.Utils.SharePreferenceUtils;
import com.valnorix.cplusschool.Utils.ToastUtil;
import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.common.ApiConstants;

import edu.cn.sdaeuCSchool.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸采集Activity
 */

public class FaceCollectionActivity extends ImmersiveBaseActivity {

    /**
     * Side views pair with sideStateView and front views with frontStateView. Each image view is
     * disabled once its side is approved and re-enabled for any other state.
     */
    private ImageView sideImageView, frontImageView;
    private TextView sideStateView, frontStateView;
    private ImageView backView;
    private TextView titleView;
    /**
     * Side being worked on: 0 is side, 1 is front. Set only by the image click listeners. Read
     * later by checkVerifyAndSelect and by uploadImage after the picker and crop activities
     * return, so it must not change in between.
     */
    private int direction = 0;
    /**
     * Request code for the photo picker. The crop step uses the separate literal 805, so the two
     * results can be told apart in onActivityResult.
     */
    private static int requestCodeSelectPhoto = 0x1101;
    /**
     * Supplies ROLE_ID and schoolCode for every request; both fall back to an empty string when
     * unset.
     */
    private SharePreferenceUtils prefs;

    @Override
    protected void init() {
        // The views must be looked up before loadVerifyState runs, because its response handlers
        // write to them.
        super.init();
        prefs = new SharePreferenceUtils(this);
        backView = (ImageView) findViewById(R.id.iv_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getIntent().getStringExtra("functionName"));
        frontImageView = (ImageView) findViewById(R.id.iv_face_collect_zheng);
        sideImageView = (ImageView) findViewById(R.id.iv_face_collect_zipai);
        sideStateView = (TextView) findViewById(R.id.tv_face_zp_state);
        frontStateView = (TextView) findViewById(R.id.tv_face_zheng_state);
        // One dialog covers both loads below. Whichever request finishes first removes it, through
        // a() or through the failure handler.
        ProgressDialogUtil.showProgressDialog(this, 0, getString(R.string.loading));
        loadVerifyState(0);
        loadVerifyState(1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are cancelled or failed are ignored, so an aborted pick or crop leaves the
        // screen unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeSelectPhoto) {
                // The picker may return a list, a single path or both. The list's first entry
                // wins, and imgPath is only used when the list is null or empty.
                ArrayList<String> imgList = data.getStringArrayListExtra("imgList");
                String filePath = data.getStringExtra("imgPath");
                if (imgList != null && imgList.size() > 0) {
                    filePath = imgList.get(0);
                }
                // 选择照片后先裁剪，裁剪结果以请求码805返回
                cropImage(filePath, 805);
            } else if (requestCode == 805) {
                // The cropped image is read back through SelectPicUtil rather than from data. A
                // null URI or path means there is nothing to upload.
                Uri uri = SelectPicUtil.getCropUri(requestCode, resultCode);
                if (uri == null || uri.getPath() == null) {
                    ToastUtil.getInstance().show("上传失败,请重试");
                } else {
                    // The upload goes to whichever side direction still holds from the original
                    // tap.
                    uploadImage(ImageUtil.compressImage(uri.getPath(), 2000));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_collection);
        // init must run before setListener, because the listeners are attached to views that init
        // finds.
        init();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each image sets direction before checking, and checkVerifyAndSelect sends that value in
        // its request.
        sideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                direction = 0;
                checkVerifyAndSelect();
            }
        });
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                direction = 1;
                checkVerifyAndSelect();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 检查第一次进入是否需要上传
     */
    private void checkVerifyAndSelect() {
        // Sends the same get_verify request as loadVerifyState, for the current direction. It
        // refreshes the matching views and also decides whether to open the picker. The picker
        // opens when the side is under review (state 0) or failed (any other state), when data is
        // exactly "[]", or when code is not "success". An approved side (state 1) only shows a
        // toast.
        String url = ApiConstants.BASE_URL + "get_verify";
        f requestParams = new f();
        requestParams.a("direction", direction);
        requestParams.a("userid", prefs.getString("ROLE_ID", ""));
        requestParams.a("schoolCode", prefs.getString("schoolCode", ""));

        com.ab.http.e.a(this).a(url, false, requestParams, new g() {

            @Override
            public void a(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String code = Function.getInstance().getString(json, "code");
                    if ("success".equals(code)) {
                        String dataList = Function.getInstance().getString(json, "data");
                        String uri = Function.getInstance().getString(json, "URI");
                        // Only the exact text "[]" counts as no record. Any other value is parsed
                        // as an array.
                        if (!"[]".equals(dataList)) {
                            JSONArray dataArray = new JSONArray(dataList);
                            // If the array parses but has no elements, nothing is updated and no
                            // picker opens.
                            if (dataArray.length() > 0) {
                                JSONObject data = dataArray.getJSONObject(0);
                                int riState = Function.getInstance().getInteger(data, "ri_state");
                                int riImagesangle = Function.getInstance().getInteger(data, "ri_imagesangle");
                                String imagePath = Function.getInstance().getString(data, "ri_imagesurl");
                                // 已带https前缀时不再添加http://
                                if (uri == null || !uri.contains("https")) {
                                    uri = "http://" + uri;
                                }
                                imagePath = uri + "/" + imagePath;
                                // The record's own ri_imagesangle picks which views to update, not
                                // the direction field. A value other than 0 or 1 updates nothing
                                // and opens no picker.
                                if (riImagesangle == 0) {
                                    if (riState == 0) {
                                        sideStateView.setText("审核中");
                                        sideImageView.setEnabled(true);
                                        Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                                        intent.putExtra("maxImgCount", 1);
                                        intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                                        startActivityForResult(intent, requestCodeSelectPhoto);
                                    } else if (riState == 1) {
                                        sideStateView.setText("审核通过");
                                        sideImageView.setEnabled(false);
                                        ToastUtil.getInstance().showMessage(FaceCollectionActivity.this, "审核已通过,无法修改照片");
                                    } else {
                                        sideStateView.setText("审核失败,请重新上传!");
                                        sideImageView.setEnabled(true);
                                        Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                                        intent.putExtra("maxImgCount", 1);
                                        intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                                        startActivityForResult(intent, requestCodeSelectPhoto);
                                    }
                                    // The stock side image serves as both placeholder and error
                                    // image, so a failed load still shows the default picture.
                                    ImageLoader.getInstance().loadImage(FaceCollectionActivity.this, imagePath, R.mipmap.face_collect_zipaizhao, R.mipmap.face_collect_zipaizhao, sideImageView);
                                } else if (riImagesangle == 1) {
                                    if (riState == 0) {
                                        frontStateView.setText("审核中");
                                        frontImageView.setEnabled(true);
                                        Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                                        intent.putExtra("maxImgCount", 1);
                                        intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                                        startActivityForResult(intent, requestCodeSelectPhoto);

                                    } else if (riState == 1) {
                                        frontStateView.setText("审核通过");
                                        frontImageView.setEnabled(false);
                                        ToastUtil.getInstance().showMessage(FaceCollectionActivity.this, "审核已通过,无法修改照片");
                                    } else {
                                        frontStateView.setText("审核失败,请重新上传!");
                                        frontImageView.setEnabled(true);
                                        Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                                        intent.putExtra("maxImgCount", 1);
                                        intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                                        startActivityForResult(intent, requestCodeSelectPhoto);
                                    }
                                    ImageLoader.getInstance().loadImage(FaceCollectionActivity.this, imagePath, R.mipmap.face_collect_zheng, R.mipmap.face_collect_zheng, frontImageView);
                                }
                            }
                        } else {
                            // No photo uploaded yet for this side.
                            Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                            intent.putExtra("maxImgCount", 1);
                            intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                            startActivityForResult(intent, requestCodeSelectPhoto);
                        }

                    } else {
                        // A response whose code is not "success" also opens the picker, so the
                        // user can still upload.
                        Intent intent = new Intent(FaceCollectionActivity.this, SelectPhotoActivity.class);
                        intent.putExtra("maxImgCount", 1);
                        intent.putExtra(SelectPhotoActivity.ISSHOWCARA, true);
                        startActivityForResult(intent, requestCodeSelectPhoto);
                    }
                } catch (JSONException e) {
                    // Unparsable content is only logged, so the tap has no visible effect.
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int statusCode, String content, Throwable error) {
                // Network or server failure shows the status code and body. No picker opens.
                ToastUtil.getInstance().showMessage(FaceCollectionActivity.this, statusCode + ":" + content);
            }

            @Override
            public void a() {

            }

            @Override
            public void c() {

            }
        });
    }


    /**
     * 加载认证状态
     */
    private void loadVerifyState(int direction) {
        // Same query as checkVerifyAndSelect, but it only updates the state text, the enabled flag
        // and the image, and never opens the picker. The parameter shadows the field, so init can
        // load both sides without touching the field.
        String url = ApiConstants.BASE_URL + "get_verify";
        f requestParams = new f();
        requestParams.a("direction", direction);
        requestParams.a("userid", prefs.getString("ROLE_ID", ""));
        requestParams.a("schoolCode", prefs.getString("schoolCode", ""));

        com.ab.http.e.a(this).a(url, false, requestParams, new g() {
            @Override
            public void a() {
                // Removes the dialog shown in init or after an upload. Because of the shared
                // dialog, the first of the two loads to finish hides it.
                ProgressDialogUtil.removeDialog(FaceCollectionActivity.this);
            }

            @Override
            public void a(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String code = Function.getInstance().getString(json, "code");
                    if ("success".equals(code)) {
                        String dataList = Function.getInstance().getString(json, "data");
                        String uri = Function.getInstance().getString(json, "URI");
                        // An empty "[]" record leaves that side's stock image and state text
                        // unchanged.
                        if (!"[]".equals(dataList)) {
                            JSONArray dataArray = new JSONArray(dataList);
                            if (dataArray.length() > 0) {
                                JSONObject data = dataArray.getJSONObject(0);
                                int riState = Function.getInstance().getInteger(data, "ri_state");
                                int riImagesangle = Function.getInstance().getInteger(data, "ri_imagesangle");
                                String imagePath = Function.getInstance().getString(data, "ri_imagesurl");
                                // 已带https前缀时不再添加http://
                                if (!uri.contains("https")) {
                                    uri = "http://" + uri;
                                }
                                imagePath = uri + "/" + imagePath;
                                // State mapping as in checkVerifyAndSelect: 0 means under review,
                                // 1 means approved with the view disabled, and any other value
                                // means failed.
                                if (riImagesangle == 0) {
                                    if (riState == 0) {
                                        sideStateView.setText("审核中");
                                        sideImageView.setEnabled(true);
                                    } else if (riState == 1) {
                                        sideStateView.setText("审核通过");
                                        sideImageView.setEnabled(false);
                                    } else {
                                        sideStateView.setText("审核失败,请重新上传!");
                                        sideImageView.setEnabled(true);
                                    }
                                    ImageLoader.getInstance().loadImage(FaceCollectionActivity.this, imagePath, R.mipmap.face_collect_zipaizhao, R.mipmap.face_collect_zipaizhao, sideImageView);
                                } else if (riImagesangle == 1) {
                                    if (riState == 0) {
                                        frontStateView.setText("审核中");
                                        frontImageView.setEnabled(true);
                                    } else if (riState == 1) {
                                        frontStateView.setText("审核通过");
                                        frontImageView.setEnabled(false);
                                    } else {
                                        frontStateView.setText("审核失败,请重新上传!");
                                        frontImageView.setEnabled(true);
                                    }
                                    ImageLoader.getInstance().loadImage(FaceCollectionActivity.this, imagePath, R.mipmap.face_collect_zheng, R.mipmap.face_collect_zheng, frontImageView);
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void a(int statusCode, String content, Throwable error) {
                // On failure the dialog is removed here too, so it does not stay up if a() is not
                // reached.
                ToastUtil.getInstance().show(statusCode + "服务器异常,请稍后重试");
                ProgressDialogUtil.removeDialog(FaceCollectionActivity.this);
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String imagePath) {
        // Posts the compressed file as a multipart-style parameter, together with direction,
        // userid and schoolCode. On success it reloads only that side's state.
        ProgressDialogUtil.showProgressDialog(this, 0, "正在上传...");
        String url = ApiConstants.BASE_URL + "register";
        f requestParams = new f();
        requestParams.a("direction", direction);
        // imagePath is the path returned by ImageUtil.compressImage.
        requestParams.a("imagefile", new File(imagePath));
        requestParams.a("userid", prefs.getString("ROLE_ID", ""));
        requestParams.a("schoolCode", prefs.getString("schoolCode", ""));

        com.ab.http.e.a(this).a(url, requestParams, new g() {
            @Override
            public void a() {
                ProgressDialogUtil.removeDialog(FaceCollectionActivity.this);
            }

            @Override
            public void a(int statusCode, String content) {
                try {
                    JSONObject json = new JSONObject(content);
                    String code = Function.getInstance().getString(json, "code");
                    if ("success".equals(code)) {
                        ToastUtil.getInstance().show("上传成功");
                        // Refreshes the side just uploaded. A direction other than 0 or 1 skips
                        // the refresh.
                        switch (direction) {
                            case 0:
                                loadVerifyState(0);
                                break;
                            case 1:
                                loadVerifyState(1);
                                break;
                        }
                    } else {
                        // When the upload is rejected, the server's "content" field is shown as
                        // the message.
                        String message = Function.getInstance().getString(json, "content");
                        ToastUtil.getInstance().showMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the body is not JSON, it is shown raw.
                    ToastUtil.getInstance().show(content);
                }
            }

            @Override
            public void a(int statusCode, String content, Throwable error) {
                ToastUtil.getInstance().showMessage(FaceCollectionActivity.this, statusCode + ":" + content);
                ProgressDialogUtil.removeDialog(FaceCollectionActivity.this);
            }

            @Override
            public void c() {

            }
        });
    }

    /**
     * 拍摄照片图片裁剪
     *
     * @param imgPath 图片名称
     */
    private void cropImage(String imgPath, int requestCode) {
        // Wraps the picked file in a URI that the crop activity can read and starts cropping. The
        // result comes back to onActivityResult under requestCode.
        File file = new File(imgPath);
        Uri imgUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//解决Android 7.0 FileProvider
            imgUri = FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", file);
        } else {
            imgUri = Uri.fromFile(file);
        }
        if (imgUri == null || imgUri.getPath() == null) {
            ToastUtil.getInstance().showMessage("换张图片试试" + imgUri.getPath());
        } else {
            // Crop dimensions 238 and 330 are passed straight to SelectPicUtil.getCropIntent.
            Intent intent = SelectPicUtil.getCropIntent(imgUri, 238, 330);
            startActivityForResult(intent, requestCode);
        }
    }

}
