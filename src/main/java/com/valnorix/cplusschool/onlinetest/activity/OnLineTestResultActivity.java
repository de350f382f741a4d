/*
 * Result screen that shows the score from the TestBean passed in the testBean extra, with a back
 * button that closes it.
 */
package com.valnorix.cplusschool.onlinetest.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.onlinetest.bean.TestBean;

import edu.cn.sdaeuCSchool.R;

/**
 * 考试结果，extra testBean
 */
public class OnLineTestResultActivity extends ImmersiveBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_test_result);
		init();
		setListener();
	}

	@Override
	protected void init() {
		super.init();
		((TextView) findViewById(R.id.tv_title)).setText("考试结果");
		// The caller must supply a serializable TestBean under testBean, because it is read
		// without a null check and its getAcb_point value is appended after the score label as it
		// is.
		TestBean testBean = (TestBean) getIntent().getSerializableExtra("testBean");
		((TextView) findViewById(R.id.tv_score)).setText("得分: " + testBean.getAcb_point());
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
	}
}
