/*
 * Shows question lists as pages of a ViewPager kept in step with a FragmentTabHost, plus a button
 * that opens QuestionHomeActivity. The user's zcrole sets the layout: values "1" to "4" get three
 * tabs and the submit icon. Any other value gets two tabs, no icon and the label 查看项目库. onCreate
 * must call initData before initView, which loops over the fragment arrays and tab titles, and
 * initEvent after, which adds listeners to the views found there.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.eltelix.twolearnonedo.fragment.AnswerHotFragment;
import com.eltelix.twolearnonedo.fragment.AnswerMyFragment;
import com.eltelix.twolearnonedo.fragment.AnswerNewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 驻村辅导 普通页面
 *
 */
public class StayVillageCoachNomalActivity extends BaseFragmentActivity implements View.OnClickListener {

	private String TAG = StayVillageCoachNomalActivity.class.getSimpleName();
	//FragmentTabHost
	private FragmentTabHost mTabHost;
	/**
	 * Needs at least as many titles as mFragment has entries, since initView indexes it by
	 * fragment position.
	 */
	private String[] mTabs;
	// ViewPager
	private ViewPager mViewPager;
	//ViewPager的数据集合
	private List<Fragment> mFragmentList;

	/**
	 * mFragment supplies pager pages and mClass supplies tab-host tabs. Both must keep the same
	 * length and order so that tab i and page i are the same screen.
	 */
	private Fragment[] mFragment; //fragment数组
	private Class[] mClass; //与fragment对应的类

	private ImageView img_answer_submit ;
	private LinearLayout ll_answer_commit ;
	private RelativeLayout rl_group_answer_commit ;
	private TextView tv_answer_submit ;

	private String userIdentity ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stay_village_coach_nomal);
		initData();
		initView();
		initEvent();
		// This repeats the role check from initData and must come after initView, which looks up
		// the icon and label it changes.
		if("1".equals(userIdentity) || "2".equals(userIdentity)
				|| "3".equals(userIdentity) || "4".equals(userIdentity)){
		}else{
			img_answer_submit.setVisibility(View.GONE);
			tv_answer_submit.setText("查看项目库");
		}
	}

	// 数据加载
	private void initData() {
		userIdentity = TwoLearnApplication.getInstance().getUserBean().getZcrole() ;
		mTabs = getResources().getStringArray(R.array.stay_village_nomal_tabs_arrays);
		mFragmentList = new ArrayList<>();

		// Role "2", for example, gets AnswerNewFragment, AnswerHotFragment and AnswerMyFragment;
		// role "5" or a null role gets only the first two.
		if("1".equals(userIdentity) || "2".equals(userIdentity)
				|| "3".equals(userIdentity) || "4".equals(userIdentity)){
			mFragment = new Fragment[]{new AnswerNewFragment(), new AnswerHotFragment(), new AnswerMyFragment()};
			mClass = new Class[]{AnswerNewFragment.class, AnswerHotFragment.class, AnswerMyFragment.class};
		}else{
			mFragment = new Fragment[]{new AnswerNewFragment(), new AnswerHotFragment()};
			mClass = new Class[]{AnswerNewFragment.class, AnswerHotFragment.class};
		}

	}

	@Override
	public void initView() {
		super.initView();
		setTitleBar("驻村辅导", true, -1);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		ll_answer_commit = (LinearLayout) findViewById(R.id.ll_group_answer_commit) ;
		rl_group_answer_commit = (RelativeLayout)findViewById(R.id.rl_group_answer_commit) ;
		tv_answer_submit = (TextView) findViewById(R.id.tv_answer_submit) ;
		img_answer_submit = (ImageView)findViewById(R.id.img_answer_submit) ;

		ll_answer_commit.setOnClickListener(this);

		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null); //除去分割线

		// Each pass adds tab i to the host and the matching prebuilt fragment to the pager list,
		// so both end up with the same count.
		for (int i = 0; i < mFragment.length; i++) {
			// 新建tabspec选项卡
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabs[i]).setIndicator(getTabView(i));
			// 选项卡添加
			mTabHost.addTab(tabSpec, mClass[i], null);
			mFragmentList.add(mFragment[i]);
		}

		// A limit of 3 covers every other page in both the two- and three-page layouts, so no page
		// is dropped while swiping.
		mViewPager.setOffscreenPageLimit(3); //设置缓存页数
		// ViewPager加载适配器
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}

			@Override
			public int getCount() {
				return mFragmentList.size();
			}
		});
	}

	// 生成选项卡视图
	private View getTabView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_answer_item, null);
		TextView view_line = (TextView) view.findViewById(R.id.answer_tab_line);
		TextView title = (TextView) view.findViewById(R.id.answer_tab);
		title.setText(mTabs[index]);//标签显示
		// The divider is hidden only for index 2, the third tab of the three-tab layout.
		if (index == 2) {
			view_line.setVisibility(View.GONE);
		}
		return view;
	}

	//FragmentTabHost与ViewPager的关联
	private void initEvent() {
		// A tab tap moves the pager to that tab's index, and a swipe selects the matching tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mViewPager.setCurrentItem(mTabHost.getCurrentTab());
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				mTabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Both role layouts open QuestionHomeActivity from this button; only its icon and label
		// differ.
		switch (v.getId()){
			case R.id.ll_group_answer_commit:
				Intent intent = new Intent(this,QuestionHomeActivity.class);
				startActivity(intent);
				break;
		}
	}
}
