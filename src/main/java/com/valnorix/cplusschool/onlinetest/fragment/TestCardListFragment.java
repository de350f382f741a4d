/*
 * Shows one numbered cell per sub-question across all pages read from the local database, green
 * when its saved answer is non-empty and grey otherwise. Tapping a cell posts that question's page
 * and in-page index; the submit button posts every saved row with mode 1; with type 2 either
 * action also finishes the host activity. refresh rebuilds the positions table and the adapter
 * together, on creation and each time the fragment becomes visible, so cell indexes and positions
 * stay in step.
 */
package com.valnorix.cplusschool.onlinetest.fragment;

import lib.data.orm.lite.helper.LiteOrmHelper;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.valnorix.cplusschool.onlinetest.bean.TestQuestionBean;
import com.valnorix.cplusschool.onlinetest.bean.TestQuestionDataBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CurrentEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.SubmitAnswerEvent;

import edu.cn.sdaeuCSchool.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 答题卡：所有题目编号，已答的标记；type 1 在答题页中，2 在答题卡页中(点击后关闭该页)
 */
public class TestCardListFragment extends Fragment {
	private GridView gridView;
	/**
	 * 每个编号对应的页和页内题号
	 */
	private List<int[]> positions = new ArrayList<int[]>();

	public static TestCardListFragment newInstance(int type) {
		TestCardListFragment fragment = new TestCardListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.test_card_fragment, container, false);
		gridView = (GridView) view.findViewById(R.id.gv_card);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CurrentEventBean event = new CurrentEventBean();
				// The clicked position indexes positions directly, because refresh adds table
				// entries and cells in the same order.
				event.setOnePosition(positions.get(position)[0]);
				event.setTwoPosition(positions.get(position)[1]);
				EventBus.getDefault().post(event);
				closeCardScreen();
			}
		});
		view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitAnswerEvent event = new SubmitAnswerEvent();
				event.setTypeTo(1);
				// Rows are read at tap time, so only answers already saved are included; text
				// still sitting in an answer box is not.
				event.setAnswList(LiteOrmHelper.getInstance().queryAll(TestQuestionDataBean.class));
				EventBus.getDefault().post(event);
				closeCardScreen();
			}
		});
		refresh();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before onCreateView, while gridView is still null, and refresh
		// needs the grid.
		if (isVisibleToUser && gridView != null) {
			refresh();
		}
	}

	private void closeCardScreen() {
		if (getArguments().getInt("type") == 2) {
			getActivity().finish();
		}
	}

	/**
	 * 按已保存的答案重新标记
	 */
	private void refresh() {
		// Collects detail ids whose saved answer is neither null nor empty, so an answer saved as
		// empty counts as unanswered.
		Set<Integer> answered = new HashSet<Integer>();
		for (TestQuestionDataBean saved : LiteOrmHelper.getInstance().queryAll(TestQuestionDataBean.class)) {
			if (!TextUtils.isEmpty(saved.getQuestionAnswer())) {
				answered.add(saved.getQuestionDetailId());
			}
		}
		// Entry n becomes {page, index in page} for cell number n + 1; with pages of 3 and 2
		// sub-questions, entry 4 is {1, 1} and its cell shows 5.
		positions.clear();
		final List<Integer> numbers = new ArrayList<Integer>();
		final List<Boolean> marks = new ArrayList<Boolean>();
		List<TestQuestionBean> pages = LiteOrmHelper.getInstance().queryAll(TestQuestionBean.class);
		for (int page = 0; page < pages.size(); page++) {
			List<TestQuestionDataBean> dataList = pages.get(page).getQuestionDataList();
			for (int question = 0; question < dataList.size(); question++) {
				positions.add(new int[]{page, question});
				numbers.add(positions.size());
				marks.add(answered.contains(dataList.get(question).getQuestionDetailId()));
			}
		}
		// A new adapter is built on each refresh over freshly made final lists, so an older
		// adapter never sees its lists change.
		gridView.setAdapter(new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_list_item_1, numbers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setGravity(Gravity.CENTER);
				// Both states are set on every bind because the grid reuses cells, which would
				// otherwise keep a previous number's colours.
				cell.setSelected(marks.get(position));
				cell.setBackgroundColor(marks.get(position) ? Color.rgb(67, 160, 71) : Color.rgb(224, 224, 224));
				cell.setTextColor(marks.get(position) ? Color.WHITE : Color.rgb(33, 33, 33));
				return cell;
			}
		});
	}
}
