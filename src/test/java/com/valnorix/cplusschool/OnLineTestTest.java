/*
 * Exercises the online exam answer screen, its card screen and its result screen under
 * Robolectric, with the looper clock driven by hand. prepare plays the role of the exam list: it
 * opens a database named after the user, exam and paper, and saves two question pages (two
 * questions, then three). It also stores the answer sheet in preferences and sets the exam end
 * time on testBean. The pager holds the two question pages plus a card page at index 2. State
 * shared between the screens and across tests lives in the LiteOrmHelper singleton's current
 * database, preferences, EventBus's default bus and the server's stored answers. A per-test examId
 * keeps the keys of one test apart from those of another.
 */
package com.valnorix.cplusschool;

import static com.valnorix.cplusschool.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import lib.data.orm.lite.helper.LiteOrmHelper;
import cn.iwgang.countdownview.CountdownView;
import android.app.*;
import android.content.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;
import com.valnorix.cplusschool.Utils.*;
import com.valnorix.cplusschool.common.ApiConstants;
import com.valnorix.cplusschool.onlinetest.activity.*;
import com.valnorix.cplusschool.onlinetest.adapter.TestStatePagerAdapter;
import com.valnorix.cplusschool.onlinetest.bean.*;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CheatEventBean;
import edu.cn.sdaeuCSchool.R;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.*;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class OnLineTestTest {
	private TestBean testBean = new TestBean();
	/**
	 * JUnit makes a new instance for each test, so each gets its own id; it names the database,
	 * the preference keys and the server's answer key.
	 */
	private String examId = "E" + System.nanoTime();
	/**
	 * Kept so tests can pause, stop and destroy the screen, then start it again.
	 */
	private ActivityController<OnLineTestAnswerActivity> controller;
	private ViewPager pager;
	/**
	 * Filled by onCheat, but only while this instance is registered on EventBus.
	 */
	private final ArrayList<CheatEventBean> posted = new ArrayList<CheatEventBean>();

	/**
	 * Leaves what the exam list leaves: the paper in the test's database and the answer sheet.
	 */
	private void prepare(long millisLeft) throws Exception {
		TestSupport.login("2019001");
		// The prefix must match the role id given to login; createDb makes this the helper's
		// current database, so page() and saved() below use it.
		LiteOrmHelper.getInstance().createDb(RuntimeEnvironment.getApplication(), "2019001_" + examId + "_P1");
		// Five questions in all: ids 101 and 102 on page 1, and 201 to 203 on page 2.
		page(1, "一、选择题", question(101, 1, 2), question(102, 2, 4));
		page(2, "二、填空与问答", question(201, 5, 6), question(202, 7, 10), question(203, 3, 2));
		new SharePreferenceUtils(RuntimeEnvironment.getApplication()).put("answer_" + examId + "_P1",
				"{\"101\":{\"answer\":\"A\"},\"102\":{\"answer\":\"A,C\"},\"201\":{\"answer\":\"北京,上海,广州\"},"
						+ "\"202\":{\"answer\":\"\"},\"203\":{\"answer\":\"对\"}}");
		testBean.setExam_id(examId);
		testBean.setTpi_id("P1");
		// Ends millisLeft after now; "+08" is appended to DateUtils' text as an offset suffix.
		testBean.setEx_end_time(DateUtils.formatMillis(System.currentTimeMillis() + millisLeft) + "+08");
	}

	private static TestQuestionDataBean question(int id, int type, float score) {
		TestQuestionDataBean question = new TestQuestionDataBean();
		question.setQuestionDetailId(id);
		question.setQuestionTypeId(type);
		question.setQuestionScore(score);
		question.setQuestion("第" + id + "题");
		return question;
	}

	/**
	 * Saved with createOrUpdate, so a second call with the same page id replaces the row.
	 */
	private static void page(int id, String title, TestQuestionDataBean... questions) {
		TestQuestionBean page = new TestQuestionBean();
		page.setQuestionId(id);
		page.setQuestion(title);
		page.setQuestionDataList(new ArrayList<TestQuestionDataBean>(Arrays.asList(questions)));
		LiteOrmHelper.getInstance().save(page);
	}

	private OnLineTestAnswerActivity start() {
		return start(new Intent());
	}

	/**
	 * setup runs create, start and resume; the pager is looked up again on every start because
	 * each start builds a new screen.
	 */
	private OnLineTestAnswerActivity start(Intent intent) {
		controller = Robolectric.buildActivity(OnLineTestAnswerActivity.class, intent.putExtra("testBean", testBean)).setup();
		pager = (ViewPager) controller.get().findViewById(R.id.viewPager);
		return controller.get();
	}

	private Fragment fragment(int page) {
		return ((TestStatePagerAdapter) pager.getAdapter()).getItem(page);
	}

	/**
	 * Takes the question row by its child index within ll_questions, then that row's answer field.
	 */
	private EditText answer(int page, int question) {
		ViewGroup questions = (ViewGroup) fragment(page).getView().findViewById(R.id.ll_questions);
		return (EditText) questions.getChildAt(question).findViewById(R.id.et_answer);
	}

	/**
	 * Reads back what the screen has persisted: each question id mapped to its stored answer, from
	 * the current database.
	 */
	private static Map<Integer, String> saved() {
		Map<Integer, String> answers = new HashMap<Integer, String>();
		for (TestQuestionDataBean bean : LiteOrmHelper.getInstance().queryAll(TestQuestionDataBean.class)) {
			answers.put(bean.getQuestionDetailId(), bean.getQuestionAnswer());
		}
		return answers;
	}

	/**
	 * Fails unless the newest AlertDialog is showing with exactly that string resource as its
	 * message; the dialog is returned so a button can be clicked.
	 */
	private static AlertDialog dialog(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage());
		return dialog;
	}

	/**
	 * Advances the main looper's clock and runs every task due within that span, which drives
	 * countdowns and delayed posts without real waiting.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void pagesShowQuestionsAndSaveWhenLeft() throws Exception {
		prepare(7200000);
		start();
		assertEquals(3, pager.getAdapter().getCount());
		answer(0, 0).setText("A");
		answer(0, 1).setText("A,C");
		// Leaving page 0 through btn_next is expected to have written that page's answers to the
		// database.
		fragment(0).getView().findViewById(R.id.btn_next).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("A,C", saved().get(102));
		answer(1, 0).setText("北京");
		// Paging back must save the page being left as well.
		pager.setCurrentItem(0);
		assertEquals("北京", saved().get(201));
		// After a full teardown, the new screen should show the answer read back from the
		// database.
		controller.pause().stop().destroy();
		start();
		assertEquals("A,C", answer(0, 1).getText().toString());
	}

	@Test
	public void cardMarksAnsweredAndJumpsToQuestion() throws Exception {
		prepare(7200000);
		OnLineTestAnswerActivity activity = start();
		answer(0, 0).setText("A");
		activity.findViewById(R.id.iv_test_card).performClick();
		idle(0);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_test_card).getVisibility());
		GridView grid = (GridView) fragment(2).getView().findViewById(R.id.gv_card);
		// One cell per question across both pages, so 5; cell 0 is selected because question 101
		// was answered, and cell 1 is not.
		assertEquals(5, grid.getCount());
		assertTrue(grid.getAdapter().getView(0, null, grid).isSelected());
		assertFalse(grid.getAdapter().getView(1, null, grid).isSelected());
		// Cells run 0 and 1 for page 1, then 2 to 4 for page 2, so cell 3 is question 202: the
		// second field of pager page 1, which must take focus.
		grid.performItemClick(null, 3, 3);
		idle(0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(answer(1, 1).isFocused());
	}

	@Test
	public void timeUpClosesCardAndNoticeSubmits() throws Exception {
		prepare(30 * 60 * 1000 + 500);
		start();
		long left = ((CountdownView) controller.get().findViewById(R.id.tv_test_down_timer)).getRemainTime();
		// The lower bound allows for the time spent in setup; the upper bound is the 30 min 500 ms
		// given to prepare.
		assertTrue("" + left, left > 29 * 60 * 1000 && left <= 30 * 60 * 1000 + 500);
		Activity card = Robolectric.buildActivity(OnLineTestCardListActivity.class).setup().get();
		// Running 31 minutes past the end must close the card screen and leave the submit notice
		// showing; confirming it submits and opens the result screen.
		idle(31 * 60 * 1000);
		assertTrue(card.isFinishing());
		dialog(R.string.online_test_submit_trip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> controller.get().isFinishing());
		assertEquals(OnLineTestResultActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listeningFilesPlayInTurnThenLabelHides() throws Exception {
		for (String audio : new String[]{"a1.mp3", "a2.mp3"}) {
			// Each file reports a duration of 1000 ms and no preparation delay, so the clock
			// decides when each one finishes.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		prepare(7200000);
		start(new Intent().putExtra("audioList", new ArrayList<String>(Arrays.asList("a1.mp3", "a2.mp3"))));
		View label = controller.get().findViewById(R.id.tv_audio_type);
		assertEquals(View.VISIBLE, label.getVisibility());
		// After 1.1 s the first file is done but the second is playing, so the label stays; after
		// another 1.1 s both are done and it hides.
		idle(1100);
		assertEquals(View.VISIBLE, label.getVisibility());
		idle(1100);
		assertEquals(View.GONE, label.getVisibility());
	}

	@Test
	public void cheatIsRecordedAndCountGrowsOnEachClose() throws Exception {
		prepare(7200000);
		start();
		CheatEventBean cheat = new CheatEventBean();
		cheat.setCheatConut(1);
		cheat.setStartTime(1000);
		cheat.setEndTime(2000);
		// A posted cheat event must bring up the cheat notice.
		EventBus.getDefault().post(cheat);
		dialog(R.string.online_test_cheat_trip);
		controller.pause().stop().destroy();
		SharePreferenceUtils prefs = new SharePreferenceUtils(RuntimeEnvironment.getApplication());
		// One cheat posted, then one close, gives 2; another start and close gives 3.
		assertEquals(2, prefs.getInt(examId + "_P1", 0));
		start();
		controller.pause().stop().destroy();
		assertEquals(3, prefs.getInt(examId + "_P1", 0));
	}

	@Test
	public void backAsksToQuitAndCancelKeepsTest() throws Exception {
		prepare(7200000);
		OnLineTestAnswerActivity activity = start();
		answer(0, 0).setText("B");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back saves the current answers before it asks to quit; cancelling leaves the screen open
		// and starts nothing.
		assertEquals("B", saved().get(101));
		dialog(R.string.online_test_quit).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyPaperStillAsksToQuit() throws Exception {
		TestSupport.login("2019001");
		// No pages are saved, and the bean carries no exam or paper id, yet the return button must
		// still ask to quit.
		LiteOrmHelper.getInstance().createDb(RuntimeEnvironment.getApplication(), "2019001_" + examId + "_empty");
		testBean.setEx_end_time(DateUtils.formatMillis(System.currentTimeMillis() + 7200000) + "+08");
		start().findViewById(R.id.iv_return).performClick();
		dialog(R.string.online_test_quit);
	}

	@Subscribe
	public void onCheat(CheatEventBean event) {
		posted.add(event);
	}

	@Test
	public void cardScreenActsOnAnswerScreenAndCountsRestarts() throws Exception {
		prepare(7200000);
		start();
		ActivityController<OnLineTestCardListActivity> card = Robolectric.buildActivity(OnLineTestCardListActivity.class).setup();
		((GridView) card.get().findViewById(R.id.gv_card)).performItemClick(null, 2, 2);
		idle(0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(card.get().isFinishing());
		card = Robolectric.buildActivity(OnLineTestCardListActivity.class).setup();
		// Two restart cycles; only the event posted during destroy is collected, because the test
		// registers just before it. The count is expected to be 2.
		card.pause().stop().restart().start().resume().pause().stop().restart().start().resume();
		card.get().findViewById(R.id.iv_return).performClick();
		assertTrue(card.get().isFinishing());
		EventBus.getDefault().register(this);
		card.pause().stop().destroy();
		// The default bus outlives the test, so unregistering keeps later tests' events out of
		// posted.
		EventBus.getDefault().unregister(this);
		assertEquals(2, posted.get(0).getCheatConut());
	}

	@Test
	public void submissionScoresAnswersAndShowsResult() throws Exception {
		prepare(7200000);
		OnLineTestAnswerActivity activity = start();
		answer(0, 0).setText("A");
		answer(0, 1).setText("A");
		pager.setCurrentItem(1);
		answer(1, 0).setText("北京, 上海,深圳");
		answer(1, 1).setText("我的理想");
		answer(1, 2).setText("对");
		activity.findViewById(R.id.iv_test_card).performClick();
		idle(0);
		fragment(2).getView().findViewById(R.id.btn_submit).performClick();
		// Confirming submission should show the success toast, set RESULT_OK and start the result
		// screen, which shows the score 8.0.
		dialog(R.string.online_test_now).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.isFinishing());
		assertEquals("交卷成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getNextStartedActivity();
		Activity resultScreen = Robolectric.buildActivity(OnLineTestResultActivity.class, result).setup().get();
		assertEquals("得分: 8.0", ((TextView) resultScreen.findViewById(R.id.tv_score)).getText().toString());
		// The server's CountingPointsAnswers echoes my_point from the stuansers JSON that
		// addExamAnswerCache stored, so this checks that the app sent 8 with its answers.
		InputStream in = new URL(ApiConstants.API_URL + "?method=CountingPointsAnswers&examPaperId=P1&examId=" + examId).openStream();
		assertEquals("{\"code\":\"success\",\"my_point\":8}", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	@Test
	public void refusedSubmissionToastsServerContent() throws Exception {
		// With examId null the parameter is left out of the request, the server answers with the
		// missing-field error, and its content is expected as a toast while the screen stays open.
		examId = null;
		prepare(7200000);
		OnLineTestAnswerActivity activity = start();
		activity.findViewById(R.id.iv_return).performClick();
		dialog(R.string.online_test_quit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "缺少参数:examId".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
