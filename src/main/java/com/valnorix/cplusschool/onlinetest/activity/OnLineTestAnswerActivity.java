/*
 * Runs a timed online exam. Each question read from the LiteOrm store becomes a TestAnswerFragment
 * in a pager, and a TestCardListFragment answer sheet is added as the last page. A countdown to
 * the exam end time and an optional sequence of audio clips run alongside. Other components drive
 * the screen through EventBus events that jump to a question, advance a page, record cheat
 * intervals, open the per-user database or ask for submission. Every submission goes through
 * showSubmitConfirm, then buildAnswerJson scores the objective answers locally, and submitAnswers
 * uploads the JSON and opens the result screen.
 */
package com.valnorix.cplusschool.onlinetest.activity;

import lib.common.util.PrefsUtil;
import lib.data.orm.lite.helper.LiteOrmHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.ab.http.e;
import com.valnorix.cplusschool.Utils.Function;
import com.valnorix.cplusschool.Utils.SharePreferenceUtils;
import com.valnorix.cplusschool.Utils.LogUtil;
import com.valnorix.cplusschool.Utils.DateUtils;
import com.valnorix.cplusschool.Utils.ToastUtil;
import com.valnorix.cplusschool.Utils.ClickUtils;
import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.common.ApiConstants;
import com.valnorix.cplusschool.common.CommDialog;
import com.valnorix.cplusschool.common.RequestParams;
import com.valnorix.cplusschool.dao.JsonResponseHandler;
import com.valnorix.cplusschool.onlinetest.adapter.TestStatePagerAdapter;
import com.valnorix.cplusschool.onlinetest.bean.TestBean;
import com.valnorix.cplusschool.onlinetest.bean.TestQuestionBean;
import com.valnorix.cplusschool.onlinetest.bean.TestQuestionDataBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CheatEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CurrentEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CurrentTwoEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.NextPositionEvent;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.OpenEventBean;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.SubmitAnswerEvent;
import com.valnorix.cplusschool.onlinetest.fragment.TestAnswerFragment;
import com.valnorix.cplusschool.onlinetest.fragment.TestCardListFragment;
import com.valnorix.cplusschool.widget.audio.AudioPlayer;
import com.valnorix.cplusschool.widget.audio.PlaybackListener;
import com.valnorix.cplusschool.widget.viewPager.SuperViewPager;

import edu.cn.sdaeuCSchool.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OnLineTestAnswerActivity extends ImmersiveBaseActivity {
    private TextView tv_title;
    private ImageView iv_return;
    private ImageView iv_test_card;
    private CountdownView tv_test_down_timer;
    private SuperViewPager viewPager;
    private List<TestQuestionBean> questions;
    /**
     * Pager pages in order: one TestAnswerFragment per question, then the TestCardListFragment as
     * the last element. Several checks below rely on the last index being the answer sheet.
     */
    private ArrayList<Fragment> fragments;
    /**
     * Position from the previous onPageSelected call. It is compared with the new position to tell
     * a forward move from a backward one.
     */
    private int currentPageIndex = 0;
    private CommDialog dialog;
    private TestBean testBean;
    /**
     * Running cheat total. It is seeded from preferences under testKey, raised by accepted cheat
     * events, written back in onDestroy and sent as acb_cheat.
     */
    private int cheatCount = 0;
    /**
     * Exam start in epoch millis. It is used both for the remaining-time calculation and for the
     * submitted start_time.
     */
    private long startTime = 0;
    private SharePreferenceUtils preferences;
    /**
     * Exam id and paper id joined by "_", for example "12_34" for exam 12 and paper 34. It keys
     * the persisted cheat count.
     */
    private String testKey;
    //事件处理
    private List<CheatEventBean> cheatEvents;
    private TextView tv_audio_type;
    private AudioPlayer audioPlayer;
    List<String> audioList;
    /**
     * Index in audioList of the clip now playing. It is reset to 0 after the last clip finishes.
     */
    private int audioIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_test_answer_main);
        init();
        setListener();
    }

    /**
     * Jumps to question onePosition and passes twoPosition on to that page, both through a
     * CurrentTwoEventBean and through the fragment's "childPosition" argument. Positions at or
     * past the page count are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCurrentItem(final CurrentEventBean event) {
        if (event.getOnePosition() < fragments.size()) {
            // The switch is posted to the pager's queue, so it runs after any pending layout of
            // the pager.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(event.getOnePosition());
                    Fragment fragment = fragments.get(event.getOnePosition());
                    if (fragment != null) {
                        CurrentTwoEventBean eventBean = new CurrentTwoEventBean();
                        eventBean.setTwoPosition(event.getTwoPosition());
                        EventBus.getDefault().post(eventBean);
                        fragment.getArguments().putInt("childPosition", event.getTwoPosition());
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cheatEvent(CheatEventBean event) {
        // Only events with both a start and an end time above zero are counted. Each accepted
        // event is also kept in cheatEvents, which later lists its interval in acb_cheatTime.
        if (event.getStartTime() > 0 && event.getEndTime() > 0) {
            cheatEvents.add(event);
            cheatCount += event.getCheatConut();
            showMessageDialog(getString(R.string.online_test_cheat_trip));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void submitAnswerEvent(SubmitAnswerEvent event) {
        // typeTo 1 asks to submit now, 2 shows the time-up prompt, and 3 submits without any
        // dialog. Any other value does nothing.
        if (event.getTypeTo() == 1) {
            showSubmitConfirm(1, getString(R.string.online_test_now), event.getAnswList());
        } else if (event.getTypeTo() == 2) {
            showSubmitConfirm(2, getString(R.string.online_test_submit_trip), event.getAnswList());
        } else if (event.getTypeTo() == 3) {
            showSubmitConfirm(3, getString(R.string.online_test_submit_trip), event.getAnswList());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openLiteOrm(OpenEventBean event) {
        if (event != null) {
            // The database name combines the role id, the exam id and the paper id, for example
            // "7_12_34". The answers read later in buildAnswerJson therefore come from that user's
            // store for that paper.
            String keyPre = preferences.getString("ROLE_ID", "") + "_" + testBean.getExam_id() + "_" + testBean.getTpi_id();
            LiteOrmHelper.getInstance().createDb(this, keyPre);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void nextPosition(NextPositionEvent event) {
        // Moves forward one page unless the pager is already on the last page, the answer sheet.
        // The null check covers events that arrive after onDestroy has cleared viewPager.
        if (viewPager != null && viewPager.getCurrentItem() + 1 <= fragments.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void init() {
        // Registers for EventBus before building any pages, so events posted by the fragments
        // during setup reach this screen. It then resolves the start time, restores the cheat
        // count, builds the pages and starts the countdown.
        super.init();
        cheatEvents = new ArrayList<>();
        audioPlayer = new AudioPlayer();
        EventBus.getDefault().register(this);
        // A start time passed by the caller is reused when it is positive, so a resumed exam keeps
        // its first start instead of restarting the clock.
        long nowStartTime = getIntent().getLongExtra("nowStartTime", 0);
        if (nowStartTime > 0) {
            this.startTime = nowStartTime;
        } else {
            startTime = System.currentTimeMillis();
        }
        testBean = (TestBean) getIntent().getSerializableExtra("testBean");
        preferences = new SharePreferenceUtils(this);
        testKey = testBean.getExam_id() + "_" + testBean.getTpi_id();
        // Restores the cheat total from earlier launches of the same exam and paper. The total
        // starts at 0 the first time.
        cheatCount = preferences.getInt(testKey, 0);
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("在线答题");
        iv_test_card = (ImageView) findViewById(R.id.iv_test_card);
        tv_test_down_timer = (CountdownView) findViewById(R.id.tv_test_down_timer);
        viewPager = (SuperViewPager) findViewById(R.id.viewPager);
        tv_audio_type = (TextView) findViewById(R.id.tv_audio_type);
        dialog = new CommDialog(this);
        questions = new ArrayList<>();
        loadQuestions();
        //设置倒计时
        long remainingTime = getRemainingMillis();
        final DynamicConfig.Builder configBuilder = new DynamicConfig.Builder();
        configBuilder.setShowDay(false);
        configBuilder.setShowMillisecond(false);
        //剩余时间小于1个小时不显示小时
        if (remainingTime <= 60 * 60 * 1000) {
            configBuilder.setShowHour(false);
        } else {
            configBuilder.setShowHour(true);
        }
        tv_test_down_timer.dynamicShow(configBuilder.build());
        // When time runs out, the listener posts a typeTo 2 event, which submitAnswerEvent turns
        // into the time-up notice dialog.
        tv_test_down_timer.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                SubmitAnswerEvent submitAnswerEvent = new SubmitAnswerEvent();
                submitAnswerEvent.setTypeTo(2);
                EventBus.getDefault().post(submitAnswerEvent);
            }
        });
        // With zero or negative time left (the exam end has passed), the timer is not started, so
        // onEnd never fires from here.
        if (remainingTime > 0) {
            tv_test_down_timer.start(remainingTime);
        }
    }

    /**
     * Unregisters first, so no event handler runs against the nulled fields below.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        viewPager.removeAllViews();
        fragments = null;
        viewPager = null;
        cheatEvents = null;
        // Every destroy adds one to the total before saving it, so the next launch for the same
        // testKey starts from the higher value.
        cheatCount++;
        preferences.put(testKey, cheatCount);
        //停止音频
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        audioPlayer = null;
        super.onDestroy();
    }

    /**
     * 加载监听器
     */
    @Override
    protected void setListener() {
        // The test-card button, the return button and page changes all change which page is
        // visible and whether the top bar shows.
        super.setListener();
        //答题卡
        iv_test_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the current question page before jumping, the same hand-off that
                // onPageSelected does for normal swipes.
                if (!fragments.isEmpty() && fragments.get(currentPageIndex) instanceof TestAnswerFragment) {
                    TestAnswerFragment answerFragment = (TestAnswerFragment) fragments.get(currentPageIndex);
                    if (answerFragment != null) {
                        answerFragment.setUserVisibleHint(false);
                    }
                }
                iv_test_card.setVisibility(View.GONE);
                tv_test_down_timer.setVisibility(View.GONE);
                // Jumps to the last index, which is always the answer sheet whenever any questions
                // were loaded.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(fragments.size() - 1);
                    }
                });
            }
        });
        //页面切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The keyboard and the neighbour page are only handled when the new page is not
                // the first one.
                if (position > 0) {
                    hideSoftKeyboard();
                    // A forward move hides the page just left. Position minus one is always a
                    // question page, because the answer sheet occupies only the last index.
                    if (currentPageIndex < position) {
                        int index = position - 1;
                        if (index >= 0) {
                            TestAnswerFragment answerFragment = (TestAnswerFragment) fragments.get(index);
                            if (answerFragment != null) {
                                answerFragment.setUserVisibleHint(false);
                            }
                        }
                    }
                    // A backward move hides the page after the new position. The instanceof check
                    // is needed because that page can be the answer sheet.
                    if (currentPageIndex > position) {
                        int index = position + 1;
                        if (index <= fragments.size() - 1) {
                            if (fragments.get(index) instanceof TestAnswerFragment) {
                                TestAnswerFragment answerFragment = (TestAnswerFragment) fragments.get(index);
                                if (answerFragment != null) {
                                    answerFragment.setUserVisibleHint(false);
                                }
                            }
                        }
                    }
                }
                currentPageIndex = position;
                // The card button and the timer are hidden only while the answer sheet is shown.
                // For example, with 5 questions they are hidden at position 5 and shown at
                // positions 0 to 4.
                if (position == fragments.size() - 1) {
                    if (fragments.get(position) instanceof TestCardListFragment) {
                        iv_test_card.setVisibility(View.GONE);
                        tv_test_down_timer.setVisibility(View.GONE);
                    } else {
                        iv_test_card.setVisibility(View.VISIBLE);
                        tv_test_down_timer.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv_test_card.setVisibility(View.VISIBLE);
                    tv_test_down_timer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //返回
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickUtils.onClick(v);
                // Returning goes through the same confirm-and-submit flow as the back key.
                // Cancelling the dialog keeps the user in the exam.
                showSubmitConfirm(1, getString(R.string.online_test_quit), null);
            }
        });
    }

    /**
     * 提交统计答案
     */
    private void submitCountingAnswers() {
        // Sends the CountingPointsAnswers request for this exam and paper. Its success closes the
        // screen with RESULT_OK.
        RequestParams params = new RequestParams("CountingPointsAnswers");
        params.put("examId", this.testBean.getExam_id());
        params.put("examPaperId", this.testBean.getTpi_id());
        e.a(this).a(ApiConstants.API_URL, params, new JsonResponseHandler(this, false, params) {
            @Override
            public void handleSuccess(String string) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 获取时间差
     */
    private long getRemainingMillis() {
        // Returns the exam end time minus startTime. For example, an end of 10:00 and a start of
        // 09:15 gives 2,700,000 ms, and a negative value means the end has already passed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parseDate(testBean.getEx_end_time(), "yyyy-MM-dd HH:mm:ss+08"));
        return calendar.getTimeInMillis() - startTime;
    }

    /**
     * 加载题目列表
     */
    private void loadQuestions() {
        // Builds the pager from every stored TestQuestionBean in query order and then starts the
        // audio playlist if the intent supplied one.
        audioList = (List<String>) getIntent().getSerializableExtra("audioList");
        questions = LiteOrmHelper.getInstance().queryAll(TestQuestionBean.class);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        if (questions != null && questions.size() > 0) {
            for (int i = 0; i < questions.size(); i++) {
                fragments.add(TestAnswerFragment.newInstance(questions.get(i)));
            }
            // The answer sheet is appended only when there are questions. Without questions,
            // fragments stays empty and no adapter is set.
            fragments.add(TestCardListFragment.newInstance(1));
            TestStatePagerAdapter fragmentPagerAdapter = new TestStatePagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(fragmentPagerAdapter);
            viewPager.setCurrentItem(0);//设置当前显示标签页为第一页
        }
        //判断是否有听力文件播放
        if (audioList != null && audioList.size() > 0) {
            tv_audio_type.setVisibility(View.VISIBLE);
            playNextAudio();
        }
    }

    /**
     * 是否播放听力
     */
    private void playNextAudio() {
        // Plays audioList[audioIndex]. The completion callback advances the index and calls this
        // method again, so the clips play one after another.
        if (audioIndex < audioList.size()) {
            String audio = audioList.get(audioIndex);
            audioPlayer.setPlaybackListener(new PlaybackListener() {
                @Override
                public void onPlaybackCompleted() {
                    audioIndex++;
                    playNextAudio();
                }

                @Override
                public void onStatusChanged(int i) {

                }

                @Override
                public void onProgressChanged(int i) {

                }

                @Override
                public void onDurationChanged(int i) {

                }
            });
            audioPlayer.setSource(audio);
            audioPlayer.play();
            LogUtil.log("count", audioIndex + "");
        } else {
            LogUtil.log("onPlaybackCompleted", "听力播放完成");
            tv_audio_type.setVisibility(View.GONE);
            audioPlayer.stop();
            audioIndex = 0;
        }
    }

    /**
     * 隐藏键盘
     */
    @Override
    protected void hideSoftKeyboard() {
        // 得到当前界面的焦点控件
        View currentFocus = getCurrentFocus();
        // Returns without doing anything when no view has focus, because the keyboard is hidden
        // through the focused view's window token.
        if (currentFocus == null)
            return;
        if (currentFocus.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The back key is consumed and routed to the quit confirmation, so the screen never closes
     * directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSubmitConfirm(1, getString(R.string.online_test_quit), null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示提交确认弹框
     *
     * @param type 1 默认 2:时间到提示 3：时间到调用交卷接口
     */
    private void showSubmitConfirm(final int type, String msg, final List<TestQuestionDataBean> answers) {
        // Saves the answer on the visible question page first, so an answer the user has not yet
        // committed is stored before the JSON is built.
        if (!fragments.isEmpty() && fragments.get(viewPager.getCurrentItem()) instanceof TestAnswerFragment) {
            TestAnswerFragment answerFragment = (TestAnswerFragment) fragments.get(viewPager.getCurrentItem());
            if (answerFragment != null) {
                answerFragment.saveCurrentAnswer();
            }
        }
        // Type 1 waits for confirmation and type 2 waits for the notice button, and both upload
        // with the progress tip shown. Type 3 uploads at once without the tip.
        if (type == 1) {
            dialog.showConfirmDialog(getString(R.string.cancel), getString(R.string.pickerview_submit), getString(R.string.trip), msg, new CommDialog.ConfirmListener() {
                @Override
                public void onResult(boolean flag) {
                    if (flag) {
                        dialog.dismiss();
                        submitAnswers(answers, true);//选择退出，在调用后台交卷接口的情况下让提示移除
                    }
                }
            });
        } else if (type == 2) {
            com.ab.global.a_2.b().b(OnLineTestCardListActivity.class);
            dialog.showNoticeDialog(getString(R.string.trip), getString(R.string.pickerview_submit), msg,
                    new CommDialog.ConfirmListener() {
                        @Override
                        public void onResult(boolean flag) {
                            if (flag) {
                                dialog.dismiss();
                                submitAnswers(answers, true);//触发交卷选择交卷，在调用后台交卷接口的情况下让提示移除
                            }
                        }
                    });
        } else if (type == 3) {//触发交卷，不选择交卷，让后台交卷
            submitAnswers(answers, false);
        }
    }

    /**
     * 交卷
     */
    private void submitAnswers(List<TestQuestionDataBean> answers, final boolean isShowTip) {
        // Uploads the JSON from buildAnswerJson as "stuansers". On success it stores a submitted
        // flag, shows the result screen with the computed score, sets RESULT_OK and finishes.
        RequestParams params = new RequestParams("addExamAnswerCache");
        params.put("examId", this.testBean.getExam_id());
        params.put("examPaperId", this.testBean.getTpi_id());
        final String answerJson = buildAnswerJson(answers);
        params.put("stuansers", answerJson);
        e.a(this).a(ApiConstants.API_URL, params, new JsonResponseHandler(this, isShowTip, params) {
            @Override
            public void handleSuccess(String string) {
                ToastUtil.getInstance().show("交卷成功!");
                // The flag key joins the role id, exam id and paper id without separators and adds
                // "_submitAnswers".
                String keyPre = preferences.getString("ROLE_ID", "") + testBean.getExam_id() + testBean.getTpi_id() + "_submitAnswers";
                PrefsUtil.putBoolean(OnLineTestAnswerActivity.this, keyPre, true);
                try {
                    // The score is read back from the JSON that was just sent, so the result
                    // screen shows the locally computed my_point.
                    JSONObject obj = new JSONObject(answerJson);
                    float myPoint = Function.getInstance().getFloat(obj, "my_point");
                    testBean.setAcb_point(myPoint);
                    Intent intent = new Intent(OnLineTestAnswerActivity.this.context, OnLineTestResultActivity.class);
                    intent.putExtra("testBean", testBean);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs when the handler finishes, and only when the releaseType string resource is
                // "2" or "3". In those cases the counting request follows the upload.
                if ("3".equals(getString(R.string.releaseType)) || "2".equals(getString(R.string.releaseType))) {
                    submitCountingAnswers();
                }
            }
        });
    }

    /**
     * 获取答题答案
     */
    private String buildAnswerJson(List<TestQuestionDataBean> answers) {
        // Builds the submission JSON. Each answered question found in the stored answer sheet gets
        // point, my_answer, right and my_point. It also holds the total score, the approval value,
        // the cheat count and the cheat intervals. A JSONException stops filling but still returns
        // whatever was built.
        JSONObject answerJson = new JSONObject();
        try {
            answerJson.put("examId", testBean.getExam_id());
            answerJson.put("examPaperId", testBean.getTpi_id());
            answerJson.put("userID", preferences.getString("ROLE_ID", ""));
            answerJson.put("start_time", DateUtils.formatMillis(startTime));
            answerJson.put("end_time", DateUtils.formatDate(new Date()));
            // Opens the per-user database before any query of stored answers.
            openLiteOrm(new OpenEventBean());
            List<TestQuestionDataBean> questionDataBeanList = answers;
            // An empty or null list from the event falls back to every stored
            // TestQuestionDataBean.
            if (answers == null || answers.size() == 0) {
                questionDataBeanList = LiteOrmHelper.getInstance().queryAll(TestQuestionDataBean.class);
            }
            //获取答题卡答案json，拼接进来
            float realScore = 0;
            // Starts at 4 and changes to 3 once any answered type-7 question with a sheet entry is
            // found.
            int approved = 4;
            // The stored answer-sheet JSON maps each question detail id to an object that holds
            // the correct "answer". If there is none, answerSheetItems is an empty string and
            // my_point stays 0.
            String sheetJson = preferences.getString("answer_" + testBean.getExam_id() + "_" + testBean.getTpi_id(), "");
            if (!TextUtils.isEmpty(sheetJson)) {
                JSONObject sheetJsonObject = new JSONObject(sheetJson);
                for (TestQuestionDataBean datum : questionDataBeanList) {
                    // Unanswered questions keep their sheet entry unchanged and score nothing.
                    if (!TextUtils.isEmpty(datum.getQuestionAnswer())) {
                        String dataQuestion = Function.getInstance().getString(sheetJsonObject, "" + datum.getQuestionDetailId());
                        if (!TextUtils.isEmpty(dataQuestion)) {
                            JSONObject dataJson = new JSONObject(dataQuestion);
                            dataJson.put("point", datum.getQuestionScore());
                            // Quotes in the stored copy are doubled, but scoring below uses the
                            // trimmed raw answer.
                            dataJson.put("my_answer", datum.getQuestionAnswer().replace("'", "''").replace("’", "''"));
                            String actAnswer = Function.getInstance().getString(dataJson, "answer");
                            String myAnswer = datum.getQuestionAnswer().trim();
                            int questionTypeId = datum.getQuestionTypeId();
                            float point = datum.getQuestionScore();
                            if (questionTypeId == 2) {
                                // 多项选择
                                List<String> pramList = Arrays.asList(actAnswer.split(","));
                                List<String> myParamList = Arrays.asList(myAnswer.split(","));
                                List<String> difference = getDifference(pramList, myParamList);
                                if (difference.size() > 0) {
                                    dataJson.put("right", 0);
                                    dataJson.put("my_point", 0);
                                } else {
                                    dataJson.put("right", 1);
                                    dataJson.put("my_point", point);
                                    realScore += point;
                                }
                            } else if (questionTypeId == 5) {
                                // Type 5 is scored per blank, comparing position by position after
                                // removing spaces. Extra answers are ignored, and missing ones
                                // count as wrong.
                                String[] pramList = actAnswer.split(",");
                                String[] myParamList = myAnswer.split(",");
                                int subTempPiont = 0;
                                for (int ii = 0; ii < pramList.length; ii++) {
                                    if (ii < myParamList.length) {
                                        actAnswer = pramList[ii];
                                        actAnswer = actAnswer.replace(" ", "");
                                        myAnswer = myParamList[ii];
                                        myAnswer = myAnswer.replace(" ", "");
                                        if (myAnswer.equals(actAnswer)) {//如果考生填写跟正确答案一致，则加分
                                            subTempPiont++;
                                        }
                                    }
                                }
                                // Example: 6 points, correct "x,y,z" and answer "x,q,z" gives 2
                                // matches, so subPoint is 2 and the score is 4 with right 0.
                                float subPoint = point / pramList.length;//每一点的分数
                                point = subPoint * subTempPiont;
                                if (subTempPiont == pramList.length) {
                                    dataJson.put("right", 1);
                                } else {
                                    dataJson.put("right", 0);
                                }
                                dataJson.put("my_point", point);
                                realScore += point;
                            } else if (questionTypeId == 7) {
                                // 主观题
                                approved = 3;
                            } else {
                                // Every other type needs an exact string match against the trimmed
                                // answer.
                                if (!actAnswer.equals(myAnswer)) {//判断文本答案、单选是不一样的
                                    dataJson.put("right", 0);
                                    dataJson.put("my_point", 0);
                                } else {
                                    dataJson.put("right", 1);
                                    dataJson.put("my_point", point);
                                    realScore += point;
                                }
                            }
                            // Writes the graded entry back under the same detail id, replacing the
                            // ungraded one.
                            sheetJsonObject.put("" + datum.getQuestionDetailId(), dataJson);
                        }
                    }
                }
                answerJson.put("answerSheetItems", sheetJsonObject);
            } else {
                answerJson.put("answerSheetItems", "");
            }
            answerJson.put("my_point", realScore);
            answerJson.put("acb_approved", approved);
            answerJson.put("acb_cheat", cheatCount);
            // Intervals are flattened to "start,end,start,end". The trailing comma is removed, and
            // no events gives an empty string.
            StringBuffer stringBuffer = new StringBuffer();
            for (CheatEventBean cheatEvent : cheatEvents) {
                stringBuffer.append(cheatEvent.getStartTime()).append(",");
                stringBuffer.append(cheatEvent.getEndTime()).append(",");
            }
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            answerJson.put("acb_cheatTime", stringBuffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.log("myAnswers", answerJson.toString());
        return answerJson.toString();
    }

    /**
     * 获取正确答案和考生答案的差集
     *
     * @param pramList   正确答案
     * @param myParamList 考生答案
     */
    private List<String> getDifference(List<String> pramList, List<String> myParamList) {
        // Compares the answers as sets. When there are more correct answers than given ones, it
        // returns the correct answers not given. Otherwise it returns the given answers that are
        // not correct. An empty result means a match.
        Set<String> differenceset = new HashSet<>();
        HashSet<String> actPramList = new HashSet<>(pramList);
        HashSet<String> myParamSet = new HashSet<>(myParamList);
        if (pramList.size() > myParamList.size()) {//正确答案的个数大于考生答案的个数,那么差集则取决于，正确答案比考生答案多余的部分
            differenceset.addAll(actPramList);
            differenceset.removeAll(myParamSet);
        } else {//考生答案大于等于正确答案时
            // 并集
            differenceset.addAll(myParamSet);
            // 差集
            differenceset.removeAll(actPramList);
        }
        return new ArrayList<>(differenceset);
    }

    /**
     * 弹框提示
     */
    private void showMessageDialog(String message) {
        // The single CommDialog instance is reused, so any dialog already showing is dismissed
        // before the tip is shown.
        if (dialog != null) dialog.dismiss();
        dialog.showTipDialog(getString(R.string.trip), getString(R.string.pickerview_submit), message, new CommDialog.ConfirmListener() {
            @Override
            public void onResult(boolean isInform) {
                dialog.dismiss();
            }
        });
    }
}
