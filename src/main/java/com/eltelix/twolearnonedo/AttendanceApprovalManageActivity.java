/*
 * Shows two list pages in a ViewPager, each tied by index to a tab text and an underline. A tab
 * click moves the pager, and the page-change listener then calls selectTab, so clicks and swipes
 * both keep the highlight in step. Subclasses reuse the screen by overriding getTitleResId and
 * getPages. initView fills the tab arrays and the pager, and selectTab and onClick both depend on
 * them.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.AttendApprovalFragment;
import com.eltelix.twolearnonedo.fragment.NoApprovalFragment;

import java.util.Arrays;
import java.util.List;

/**
 * 考勤审核：待审批（等我审批的申请）与已审批（我处理过的申请）两页，点一行打开请假详情。
 */
public class AttendanceApprovalManageActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Parallel arrays: index 0 is the waiting tab and index 1 the done tab, matching the page
     * order from getPages.
     */
    private TextView[] tabs;
    private TextView[] tabLines;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_approval_manage);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar(getTitleResId(), true, -1);
        tabs = new TextView[]{(TextView) findViewById(R.id.approval_wait_tab), (TextView) findViewById(R.id.approval_done_tab)};
        tabLines = new TextView[]{(TextView) findViewById(R.id.approval_wait_tab_line), (TextView) findViewById(R.id.approval_done_tab_line)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        mViewPager = (ViewPager) findViewById(R.id.approval_viewpager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), getPages()));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener fires only when the page changes, so the starting tab is marked by hand.
        selectTab(0);
    }

    protected int getTitleResId() {
        return R.string.aam_title;
    }

    /**
     * 待审批：等当前用户审批的申请；已审批：当前用户处理过的申请。
     */
    protected List<Fragment> getPages() {
        return Arrays.asList(new NoApprovalFragment(), listOf(TwoLearnConstant.GET_ALREADY_PS_LEAVE_BYUSERID));
    }

    /**
     * Shared with subclasses: builds an AttendApprovalFragment whose only argument is the url
     * under the key "url".
     */
    protected static Fragment listOf(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        Fragment fragment = new AttendApprovalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            // INVISIBLE rather than GONE keeps the underline's space, so the tabs don't shift when
            // the selection moves.
            tabLines[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tabs use this listener, so any view but the waiting tab maps to page 1.
        mViewPager.setCurrentItem(v.getId() == R.id.approval_wait_tab ? 0 : 1);
    }
}
