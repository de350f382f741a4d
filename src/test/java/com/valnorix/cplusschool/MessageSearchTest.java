/*
 * Drives the message search screen under Robolectric against the local school server that
 * TestSupport.login starts once per JVM. Each test logs in with a new user id, and setup waits
 * until both the first page of messages and the department list have arrived, because answers come
 * back on other threads. The tests then cover title search and the no-data view, filtering by
 * department, and paging through the list footer. They also cover refresh, opening a message so it
 * is marked read, and closing the screen.
 */
package com.valnorix.cplusschool;

import static com.valnorix.cplusschool.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.view.View;
import android.widget.*;
import com.valnorix.cplusschool.SendMessage.*;
import com.valnorix.cplusschool.bean.NewBean;
import com.valnorix.cplusschool.widget.DepartSelectDialog;
import edu.cn.sdaeuCSchool.R;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageSearchTest {
	private MessageSearchActivity activity;
	private ListView list;

	@Before
	public void openScreen() throws Exception {
		// The server keeps read marks per user id for as long as the JVM lives, so a fixed id
		// would let the message opened in one test show as read in another.
		TestSupport.login("msg" + System.nanoTime());
		activity = Robolectric.setupActivity(MessageSearchActivity.class);
		list = (ListView) activity.findViewById(R.id.lv_document_list);
		// ListView.getCount includes the footer view, so 16 here is the rows plus the one footer;
		// departList is read by reflection because the department request finishes separately.
		waitFor(() -> list.getCount() == 16
				&& ((List<?>) ReflectionHelpers.getField(activity, "departList")).size() == 3);
	}

	private NewBean row(int position) {
		return (NewBean) list.getItemAtPosition(position);
	}

	/**
	 * Results load asynchronously, so callers must waitFor the list afterwards.
	 */
	private void search(String title) {
		((EditText) activity.findViewById(R.id.et_search_content)).setText(title);
		activity.findViewById(R.id.tv_search).performClick();
	}

	@Test
	public void opensOnNewestFirstPageWithFooter() {
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("寒假离校通知", row(0).getNews_title());
		assertEquals("学生处", row(0).getNews_Info());
		assertEquals("2026-10-17 09:00:00", row(1).getTime());
	}

	@Test
	public void searchesByTitleAndShowsNoDataView() throws Exception {
		// Both matching titles come back newest first, because the server sorts by releaseTime
		// descending.
		search("考试");
		waitFor(() -> list.getCount() == 2);
		assertEquals("四六级考试报名通知", row(0).getNews_title());
		assertEquals("期末考试安排通知", row(1).getNews_title());
		// A title that matches nothing should swap the list for the no-data view.
		search("没有这条");
		waitFor(() -> activity.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void departmentPickFiltersList() throws Exception {
		activity.findViewById(R.id.tv_depart_name).performClick();
		assertEquals(3, DepartSelectDialog.listView.getCount());
		// Picks the third of the three departments; every row then carries that department's name,
		// and so does the label above the list.
		DepartSelectDialog.listView.performItemClick(null, 2, 2);
		waitFor(() -> list.getCount() == 6);
		for (int i = 0; i < 6; i++) {
			assertEquals("信息中心", row(i).getNews_Info());
		}
		assertEquals("信息中心", ((TextView) activity.findViewById(R.id.tv_depart_name)).getText().toString());
	}

	/**
	 * Selects the last position (the footer), waits until it is laid out, then reports an idle
	 * scroll state to the list's own listener, read from AbsListView's private field, so the next
	 * page is requested.
	 */
	private void scrollToEnd() throws Exception {
		list.setSelection(15);
		waitFor(() -> list.getLastVisiblePosition() == 15);
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getCount() == 20);
	}

	@Test
	public void footerLoadsNextPageAndRefreshReloadsFirst() throws Exception {
		// With 16 entries and one footer, position 15 is the footer, so clicking it must not open
		// a message.
		list.performItemClick(null, 15, 15);
		assertNull(shadowOf(activity).getNextStartedActivity());
		scrollToEnd();
		// Once the last page has arrived, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("期末考试安排通知", row(19).getNews_title());
		// iv_dis reloads the first page; the second scrollToEnd checks that paging works again
		// from there.
		activity.findViewById(R.id.iv_dis).performClick();
		waitFor(() -> list.getCount() == 16);
		assertEquals("寒假离校通知", row(0).getNews_title());
		scrollToEnd();
	}

	@Test
	public void openingRowShowsContentAndMarksItRead() throws Exception {
		NewBean first = row(0);
		assertEquals("0", first.getState());
		// The clicked bean itself is marked read ("0" to "1") at once, before any server round
		// trip.
		list.performItemClick(null, 0, 0);
		assertEquals("1", first.getState());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessageContent.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("style", 0));
		// Builds the content screen from the captured intent; its text arrives asynchronously from
		// getInformationById, which also records the read mark on the server.
		MessageContent content = Robolectric.buildActivity(MessageContent.class, intent).setup().get();
		TextView body = (TextView) content.findViewById(R.id.tv_content);
		waitFor(() -> body.getText().length() > 0);
		assertEquals("寒假离校通知，详见教务系统。", body.getText().toString());
		assertEquals("学生处", ((TextView) content.findViewById(R.id.tv_content_depart)).getText().toString());
		search("");
		// An empty search reloads the list with new bean objects, so the states now come from the
		// server: the opened message is "1" and the next one is still "0".
		waitFor(() -> row(0) != first);
		assertEquals("1", row(0).getState());
		assertEquals("0", row(1).getState());
	}

	@Test
	public void returnClosesScreen() {
		activity.findViewById(R.id.iv_return).performClick();
		assertTrue(activity.isFinishing());
	}
}
