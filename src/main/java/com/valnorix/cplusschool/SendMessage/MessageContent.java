/*
 * Shows one message. init binds four text views, then loadContent posts a getInformationById
 * request with the newId extra and the stored ROLE_ID. The success handler fills title, release
 * time, department and content from the response's data object. The views must be bound before the
 * request so the callback has targets.
 */
package com.valnorix.cplusschool.SendMessage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.e;
import com.valnorix.cplusschool.Utils.Function;
import com.valnorix.cplusschool.Utils.SharePreferenceUtils;
import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.common.ApiConstants;
import com.valnorix.cplusschool.common.RequestParams;
import com.valnorix.cplusschool.dao.JsonResponseHandler;

import edu.cn.sdaeuCSchool.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情，extras: newId 消息编号，style 来源
 */
public class MessageContent extends ImmersiveBaseActivity {
	private TextView titleView, timeView, departView, contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_content);
		init();
		setListener();
	}

	@Override
	protected void init() {
		super.init();
		((TextView) findViewById(R.id.tv_title)).setText("消息详情");
		titleView = (TextView) findViewById(R.id.tv_content_title);
		timeView = (TextView) findViewById(R.id.tv_content_time);
		departView = (TextView) findViewById(R.id.tv_content_depart);
		contentView = (TextView) findViewById(R.id.tv_content);
		loadContent();
	}

	@Override
	protected void setListener() {
		super.setListener();
		((ImageView) findViewById(R.id.iv_return)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 加载消息内容，服务器同时记为已读
	 */
	private void loadContent() {
		RequestParams params = new RequestParams("getInformationById");
		// A missing newId extra puts null here.
		params.put("id", getIntent().getStringExtra("newId"));
		// An empty ROLE_ID is sent when none is stored.
		params.put("userid", new SharePreferenceUtils(this).getString("ROLE_ID", ""));
		e.a(this).a(ApiConstants.API_URL, params, new JsonResponseHandler(this, true, params) {
			@Override
			public void handleSuccess(String content) {
				try {
					// handleSuccess runs only after JsonResponseHandler has seen code success. A
					// missing data object throws here and the views stay blank, while missing
					// fields show empty text through Function.getString.
					JSONObject data = new JSONObject(content).getJSONObject("data");
					Function fc = Function.getInstance();
					titleView.setText(fc.getString(data, "title"));
					timeView.setText(fc.getString(data, "releaseTime"));
					departView.setText(fc.getString(data, "releaseDepart"));
					contentView.setText(fc.getString(data, "content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
