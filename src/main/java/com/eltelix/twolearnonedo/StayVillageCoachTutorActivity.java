/*
 * Shows the current user's name, reply percentage and satisfaction percentage above two tabs,
 * TutorNoAnswerFragment and TutorIsAnswerFragment. The tabs are paged by a ViewPager kept in step
 * with a FragmentTabHost. onCreate registers with EventBus, builds the tabs and fetches the
 * percentages through updataView. updataView runs again whenever an UPDATE_TUTOR event is posted.
 * The percentages come from a Volley POST of the token and user id, sent only when both network
 * checks pass.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.TutorIsAnswerFragment;
import com.eltelix.twolearnonedo.fragment.TutorNoAnswerFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驻村辅导 辅导员页面
 *
 */
public class StayVillageCoachTutorActivity extends BaseFragmentActivity {

	//FragmentTabHost
	private FragmentTabHost mTabHost;
	private String[] mTabs;
	// ViewPager
	private ViewPager mViewPager;
	//ViewPager的数据集合
	private List<Fragment> mFragmentList;

	/**
	 * Index-aligned with mClass and mTabs: position i gives the pager page, the tab-host class and
	 * the tab title of the same screen.
	 */
	private Fragment[] mFragment; //fragment数组
	private Class[] mClass; //与fragment对应的类
	private TextView tv_tutor_name = null ;
	private TextView tv_response_rate = null ;
	private TextView tv_satisfaction_rate = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the views exist; an UPDATE_TUTOR event can only be handled once
		// onCreate has returned, since it arrives on the main thread. onDestroy unregisters.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_stay_village_coach_tutor);
		initData();
		initView();
		initEvent();
		// The first fetch comes after initView, so the labels its callback writes to have already
		// been looked up.
		updataView();
	}

	// 数据加载
	private void initData() {
		mTabs = getResources().getStringArray(R.array.stay_village_tutor_tabs_arrays);
		mFragmentList = new ArrayList<>();
		mFragment = new Fragment[]{new TutorNoAnswerFragment(), new TutorIsAnswerFragment()};
		mClass = new Class[]{TutorNoAnswerFragment.class ,TutorIsAnswerFragment .class};
	}

	@Override
	public void initView() {
		super.initView();
		setTitleBar("驻村辅导", true, -1);
		tv_tutor_name = (TextView) findViewById(R.id.tv_tutor_name) ;
		tv_response_rate = (TextView) findViewById(R.id.tv_response_rate) ;
		tv_satisfaction_rate = (TextView) findViewById(R.id.tv_satisfaction_rate) ;
		// The name comes from the local user bean, so only the two percentages depend on the
		// network.
		tv_tutor_name.setText(TwoLearnApplication.getInstance().getUserBean().getUserName());
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null); //除去分割线

		for (int i = 0; i < mFragment.length; i++) {
			// 新建tabspec选项卡
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabs[i]).setIndicator(getTabView(i));
			// 选项卡添加
			mTabHost.addTab(tabSpec, mClass[i], null);
			mFragmentList.add(mFragment[i]);
		}

		// A limit of 2 covers both pages, so neither is destroyed while swiping between them.
		mViewPager.setOffscreenPageLimit(2); //设置缓存页数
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

	/**
	 * 更新数据
	 * @param stayvillagecoach
	 */
	public void onEventMainThread(TwoLearnConstant.STAYVILLAGECOACH stayvillagecoach) {
		switch (stayvillagecoach) {
			case UPDATE_TUTOR :
				updataView();
				break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops events from reaching this instance after it is destroyed and
		// releases EventBus's reference to the activity.
		EventBus.getDefault().unregister(this);
	}

	// 生成选项卡视图
	private View getTabView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tab_answer_tutor_item, null);
		TextView view_line = (TextView) view.findViewById(R.id.answer_tab_line);
		TextView title = (TextView) view.findViewById(R.id.answer_tab);
		title.setText(mTabs[index]);
		// Index 1 is the last of the two tabs, so only the first tab shows its line.
		if (index == 1) {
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

	private void updataView(){
		// With no network the request is skipped, and the labels keep whatever text they already
		// had.
		if(NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
			JSONObject jsonGetDepartment = new JSONObject();
			try {
				jsonGetDepartment.put("token", TwoLearnConstant.TOKEN);
				jsonGetDepartment.put("userid", TwoLearnApplication.getInstance().getUserBean().getId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST,
					TwoLearnConstant.GET_TUTOR_COUNT, jsonGetDepartment,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// Only code 200 with a non-null returnValue updates the labels; an MYL
							// of "90" is shown as "90%".
							if (JsonUtil.getIntValue(response, "code", "-1") == 200) {
								if (!response.isNull("returnValue")) {
									try {
										JSONObject jsonObject = response.getJSONObject("returnValue");
										// getString throws when HFL is missing, which leaves both
										// labels unchanged; a missing MYL leaves only the
										// satisfaction label unchanged.
										tv_response_rate.setText(jsonObject.getString("HFL") + "%");
										tv_satisfaction_rate.setText(jsonObject.getString("MYL") + "%");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}

					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
		}
	}
}
