/*
 * Shows the answer sheet on its own, as a single TestCardListFragment created with mode 2 inside a
 * pager. It counts how often the screen is restarted after being left. When the screen is
 * destroyed, it reports a positive count as a CheatEventBean over EventBus to any registered
 * subscriber, such as the answer screen's cheatEvent, which applies its own start and end time
 * check.
 */
package com.valnorix.cplusschool.onlinetest.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.cplusschool.activity.ImmersiveBaseActivity;
import com.valnorix.cplusschool.onlinetest.adapter.TestStatePagerAdapter;
import com.valnorix.cplusschool.onlinetest.eventBusSubscribe.CheatEventBean;
import com.valnorix.cplusschool.onlinetest.fragment.TestCardListFragment;
import com.valnorix.cplusschool.widget.viewPager.SuperViewPager;

import edu.cn.sdaeuCSchool.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OnLineTestCardListActivity extends ImmersiveBaseActivity {
    private TextView tv_title;
    private ImageView iv_return;
    private SuperViewPager viewPager;
    //事件处理
    private int restartCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_online_test_card);
        init();
        setListener();
    }

    /**
     * 初始化数据
     */
    @Override
    protected void init() {
        super.init();
        iv_return = (ImageView) findViewById(R.id.iv_return);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.online_test_card_btn));
        viewPager = (SuperViewPager) findViewById(R.id.viewPager);
        loadQuestions();
    }

    @Override
    protected void onDestroy() {
        // Nothing is posted when the user never left the screen.
        if (restartCount > 0) {
            CheatEventBean cheatEventBean = new CheatEventBean();
            cheatEventBean.setCheatConut(restartCount);
            EventBus.getDefault().post(cheatEventBean);
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        restartCount++;
    }

    /**
     * 加载监听器
     */
    @Override
    protected void setListener() {
        super.setListener();
        iv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 加载题目列表
     */
    private void loadQuestions() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The pager holds exactly one page, so index 0 is the only valid current item.
        fragments.add(TestCardListFragment.newInstance(2));
        TestStatePagerAdapter fragmentPagerAdapter = new TestStatePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(0);//设置当前显示标签页为第一页
    }
}
