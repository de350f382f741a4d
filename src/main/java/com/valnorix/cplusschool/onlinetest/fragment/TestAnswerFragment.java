/*
 * Shows one page of a paper with an answer box per sub-question, prefilled from answers saved in
 * the local database. Answers are written back when Next is tapped, before NextPositionEvent is
 * posted, and whenever the page stops being visible. While its view exists the fragment is on the
 * event bus, where a CurrentTwoEventBean moves focus on the visible page only. Boxes and
 * sub-questions must stay in the same order, since saving pairs them by index.
 */
package com.valnorix.cplusschool.onlinetest.fragment;

import lib.data.orm.lite.helper.LiteOrmHelper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.cplusschool.onlinetest.bean.TestQuestionBean;
import com.valnorix.cplusschool.onlinetest.bean.TestQuestionDataBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CurrentTwoEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.NextPositionEvent;

import edu.cn.sdaeuCSchool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 答题页：一页的题目，每题一个答案输入框
 */
public class TestAnswerFragment extends Fragment {
	private TestQuestionBean questionBean;
	private List<EditText> answerViews;

	/**
	 * The page travels as a serializable argument under "question", and onCreateView reads it back
	 * from there on every view creation.
	 */
	public static TestAnswerFragment newInstance(TestQuestionBean questionBean) {
		TestAnswerFragment fragment = new TestAnswerFragment();
		Bundle args = new Bundle();
		args.putSerializable("question", questionBean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_answer_fragment, container, false);
		questionBean = (TestQuestionBean) getArguments().getSerializable("question");
		((TextView) view.findViewById(R.id.tv_question_title)).setText(questionBean.getQuestion());
		// 已保存的答案
		Map<Integer, String> savedAnswers = new HashMap<Integer, String>();
		// Loads every saved sub-question row, not only this page's, into a map by detail id; rows
		// from other pages are simply never looked up.
		for (TestQuestionDataBean saved : LiteOrmHelper.getInstance().queryAll(TestQuestionDataBean.class)) {
			savedAnswers.put(saved.getQuestionDetailId(), saved.getQuestionAnswer());
		}
		LinearLayout questionsLayout = (LinearLayout) view.findViewById(R.id.ll_questions);
		answerViews = new ArrayList<EditText>();
		List<TestQuestionDataBean> dataList = questionBean.getQuestionDataList();
		// Boxes are added in list order, so answerViews index i matches dataList index i; the
		// shown number is i + 1, e.g. the third item reads "3. ".
		for (int i = 0; i < dataList.size(); i++) {
			TestQuestionDataBean data = dataList.get(i);
			View item = inflater.inflate(R.layout.test_question_item, questionsLayout, false);
			((TextView) item.findViewById(R.id.tv_question)).setText((i + 1) + ". " + data.getQuestion()
					+ " (" + data.getQuestionScore() + "分)");
			EditText answerView = (EditText) item.findViewById(R.id.et_answer);
			// A sub-question with no saved row gets null from the map, which leaves its box empty.
			answerView.setText(savedAnswers.get(data.getQuestionDetailId()));
			answerViews.add(answerView);
			questionsLayout.addView(item);
		}
		view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCurrentAnswer();
				EventBus.getDefault().post(new NextPositionEvent());
			}
		});
		// newInstance puts no "childPosition", so this falls back to 0, the first box, unless the
		// caller adds that argument.
		scrollToQuestion(getArguments().getInt("childPosition", 0));
		EventBus.getDefault().register(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Unregisters before clearing answerViews so no scroll event can arrive afterwards; the
		// null then makes saveCurrentAnswer return without saving.
		EventBus.getDefault().unregister(this);
		answerViews = null;
		super.onDestroyView();
	}

	/**
	 * 离开本页时保存答案
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can arrive before onCreateView, while answerViews is still null; saveCurrentAnswer
		// then returns at its null check.
		if (!isVisibleToUser) {
			saveCurrentAnswer();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void scrollTo(CurrentTwoEventBean event) {
		// Every live answer page receives the event, so pages kept alive off screen must ignore
		// it.
		if (getUserVisibleHint()) {
			scrollToQuestion(event.getTwoPosition());
		}
	}

	/**
	 * 让该题的答案框获得焦点，ScrollView 随之滚动到该题
	 */
	private void scrollToQuestion(int position) {
		// An index at or past the box count is ignored, e.g. 5 on a page of 3 sub-questions.
		if (position < answerViews.size()) {
			answerViews.get(position).requestFocus();
		}
	}

	/**
	 * 保存本页每题的答案
	 */
	public void saveCurrentAnswer() {
		if (answerViews == null) {
			return;
		}
		// Overwrites each row's answer with the trimmed box text and hands it to save, so a
		// cleared box stores an empty string, which the answer card counts as unanswered; the
		// page's in-memory objects change too.
		List<TestQuestionDataBean> dataList = questionBean.getQuestionDataList();
		for (int i = 0; i < dataList.size(); i++) {
			dataList.get(i).setQuestionAnswer(answerViews.get(i).getText().toString().trim());
			LiteOrmHelper.getInstance().save(dataList.get(i));
		}
	}
}
