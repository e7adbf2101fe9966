/*
 * Shows one meeting's details, taken from the launching intent's extras, above a two-page pager
 * holding a content page and a files page. The same extras are handed to both page fragments as
 * their arguments. Tab selection and the underline under each tab are set in two places: in the
 * click handler when a tab is tapped, and in the page listener when the pager changes page. Both
 * places apply the same state for each page index.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.fragment.MeetFileFragment;
import com.eltelix.twolearnonedo.fragment.MeetOfflineContentFragment;
import com.eltelix.twolearnonedo.ui.SimplePullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for the back area and both tab labels.
 */
public class MeetOfflineActivity extends FragmentActivity implements View.OnClickListener {
	private RelativeLayout meetandclass_back;

	private TextView meet_content_tab, meet_content_tab_line, meet_file_tab, meet_file_tab_line;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private FragmentManager mFragmentManager;

	private MeetOfflineContentFragment meetOfflineContentFragment;
	private MeetFileFragment meetFileFragment;
	private TextView meet_title_top, meet_title, meet_type, meet_address, meet_time;
	private SimplePullToRefreshListView lvMassage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meet_offline);

		meetandclass_back = (RelativeLayout) findViewById(R.id.meetandclass_back);
		meet_content_tab = (TextView) findViewById(R.id.meet_content_tab);
		meet_content_tab_line = (TextView) findViewById(R.id.meet_content_tab_line);
		meet_file_tab = (TextView) findViewById(R.id.meet_file_tab);
		meet_file_tab_line = (TextView) findViewById(R.id.meet_file_tab_line);

		meet_title_top = (TextView) findViewById(R.id.meet_title_top);
		meet_title = (TextView) findViewById(R.id.meet_title);
		meet_type = (TextView) findViewById(R.id.meet_type);
		meet_address = (TextView) findViewById(R.id.meet_address);
		meet_time = (TextView) findViewById(R.id.meet_time);
		// Expects the intent to carry extras under the keys THEME, MEETINGTYPE, ADDRESS and TIME.
		// THEME fills both the top bar title and the body title.
		Bundle bundle = getIntent().getExtras();
		meet_title_top.setText(bundle.getString("THEME"));
		meet_title.setText(bundle.getString("THEME"));
		meet_type.setText(bundle.getString("MEETINGTYPE"));
		meet_address.setText(bundle.getString("ADDRESS"));
		meet_time.setText(bundle.getString("TIME"));

		meet_content_tab.setOnClickListener(this);
		meet_file_tab.setOnClickListener(this);

		meetandclass_back.setOnClickListener(this);

		// Starts on the content tab with the file underline hidden, which matches the pager's
		// first page shown after setup.
		meet_content_tab.setSelected(true);
		meet_file_tab.setSelected(false);

		meet_file_tab_line.setVisibility(View.GONE);

		mFragments = new ArrayList<Fragment>();
		mFragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.meet_viewpager);

		meetOfflineContentFragment = new MeetOfflineContentFragment();
		// Both fragments get the activity's extras as their arguments, so each can read the same
		// meeting fields.
		meetOfflineContentFragment.setArguments(this.getIntent().getExtras());
		meetFileFragment = new MeetFileFragment();
		meetFileFragment.setArguments(this.getIntent().getExtras());

		// Insertion order sets the page indexes: content is page 0 and files is page 1. The tab
		// handling below hard-codes these indexes.
		mFragments.add(meetOfflineContentFragment);
		mFragments.add(meetFileFragment);

		mViewPager.setAdapter(new MyPagerAdapter(mFragmentManager, mFragments));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab moves the pager and applies the tab state directly. If the pager also
		// reports the page change, the listener sets the same state, so the tabs end consistent
		// either way.
		switch (v.getId()) {
		case R.id.meetandclass_back:
			this.finish();
			break;

		case R.id.meet_content_tab:
			mViewPager.setCurrentItem(0);
			meet_content_tab_line.setVisibility(View.VISIBLE);
			meet_content_tab.setSelected(true);
			meet_file_tab.setSelected(false);
			meet_file_tab_line.setVisibility(View.GONE);

			break;

		case R.id.meet_file_tab:
			mViewPager.setCurrentItem(1);
			meet_file_tab.setSelected(true);
			meet_file_tab_line.setVisibility(View.VISIBLE);
			meet_content_tab_line.setVisibility(View.GONE);
			meet_content_tab.setSelected(false);

			break;

		}
	}

	/**
	 * Keeps the tab highlight and underline in step when the user swipes between the two pages.
	 * Positions other than 0 and 1 leave the tabs unchanged.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				mViewPager.setCurrentItem(0);
				meet_content_tab_line.setVisibility(View.VISIBLE);
				meet_content_tab.setSelected(true);
				meet_file_tab.setSelected(false);
				meet_file_tab_line.setVisibility(View.GONE);
				break;
			case 1:
				mViewPager.setCurrentItem(1);
				meet_file_tab.setSelected(true);
				meet_file_tab_line.setVisibility(View.VISIBLE);
				meet_content_tab_line.setVisibility(View.GONE);
				meet_content_tab.setSelected(false);
				break;
			}

		}

		/**
		 * Scroll state and scroll offsets are not used. These empty methods only satisfy the
		 * listener interface.
		 */
		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

}
