/*
 * Shows one meeting, chosen by the meetingid intent extra, as a header filled from the server
 * above a three-page ViewPager whose tab bar follows both clicks and swipes. getData posts the
 * token and meeting id, fills the header, decides whether the end-meeting control shows, and hands
 * the end time to countDown. The countdown offers the originator a one-time extension dialog near
 * the end, which calls addDuration. When the countdown finishes it calls getData again, so an
 * extended meeting gets a fresh timer, while an expired one hides the end control and posts a
 * status event on EventBus. endMeet and addDuration send their own requests and report the outcome
 * through toasts.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.MeetDurationAdapter;
import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.MeetFileFragment;
import com.eltelix.twolearnonedo.fragment.MeetOnlineContentFragment;
import com.eltelix.twolearnonedo.fragment.MeetPersonFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.ui.SimplePullToRefreshListView;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetOnlineActivity extends FragmentActivity implements
		View.OnClickListener {

	private FragmentManager mFragmentManager;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private MeetOnlineContentFragment meetContentFragment;
	private MeetPersonFragment meetPersonFragment;
	private MeetFileFragment meetFileFragment;
	private TextView meet_content_tab, meet_content_tab_line;
	private TextView meet_person_tab, meet_person_tab_line;
	private TextView meet_file_tab, meet_file_tab_line;
	private TextView meet_title_top, meet_title,meet_type,meet_address,meet_time;
	private RelativeLayout meetandclass_back,end_meet_rl;
	/**
	 * Read once from the intent extras and sent in every request; the same Bundle also becomes the
	 * arguments of all three fragments.
	 */
	private String meetId;
	private DialogHelper dialogHelper;
	private UserBean userBean;
	private SimplePullToRefreshListView lvMassage;
	/**
	 * Set when the extension dialog first appears and never reset, so the dialog shows at most
	 * once per activity instance, even after a successful extension.
	 */
	private boolean isTip = false;
	/**
	 * ORIGINATORID from the latest meeting load; it starts empty, so an originator check made
	 * before any response simply fails.
	 */
	private String originatorId="";
	/**
	 * At most one timer runs at a time: countDown cancels the previous one before starting
	 * another, and onDestroy cancels the last.
	 */
	private CountDownTimer mCountDownTimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_meet_online);
		dialogHelper = new DialogHelper(this);
		userBean = TwoLearnApplication.getInstance().getUserBean();
		end_meet_rl = (RelativeLayout) findViewById(R.id.end_meet_rl);
		meetandclass_back = (RelativeLayout) findViewById(R.id.meetandclass_back);
		meet_content_tab = (TextView) findViewById(R.id.meet_content_tab);
		meet_content_tab_line = (TextView) findViewById(R.id.meet_content_tab_line);
		meet_person_tab = (TextView) findViewById(R.id.meet_person_tab);
		meet_person_tab_line = (TextView) findViewById(R.id.meet_person_tab_line);
		meet_file_tab = (TextView) findViewById(R.id.meet_file_tab);
		meet_file_tab_line = (TextView) findViewById(R.id.meet_file_tab_line);
		meet_title_top = (TextView) findViewById(R.id.meet_title_top);
		meet_title = (TextView) findViewById(R.id.meet_title);
		meet_type = (TextView) findViewById(R.id.meet_type);
		meet_address = (TextView) findViewById(R.id.meet_address);
		meet_time = (TextView) findViewById(R.id.meet_time);
		
		// Requires extras carrying meetingid; the Bundle is reused unchanged as fragment arguments
		// below.
		Bundle bundle = getIntent().getExtras();
		meetId = bundle.getString("meetingid");
		
		// Only queues the request; Volley delivers the response later on the main thread, after
		// the listeners and pager below are set up.
		getData();
		end_meet_rl.setOnClickListener(this);
		meet_content_tab.setOnClickListener(this);
		meet_person_tab.setOnClickListener(this);
		meet_file_tab.setOnClickListener(this);
		meetandclass_back.setOnClickListener(this);
		// The starting tab state matches page 0; the content underline keeps the visibility it has
		// in the layout.
		meet_content_tab.setSelected(true);
		meet_person_tab_line.setVisibility(View.GONE);
		meet_file_tab.setSelected(false);
		meet_file_tab_line.setVisibility(View.GONE);

		mFragments = new ArrayList<Fragment>();
		mFragmentManager = getSupportFragmentManager();
		mViewPager = (ViewPager) findViewById(R.id.meet_viewpager);
		meetContentFragment = new MeetOnlineContentFragment();
		meetContentFragment.setArguments(bundle);
		meetPersonFragment = new MeetPersonFragment();
		meetPersonFragment.setArguments(bundle);
		meetFileFragment = new MeetFileFragment();
		meetFileFragment.setArguments(bundle);
		mFragments.add(meetContentFragment);
		mFragments.add(meetPersonFragment);
		mFragments.add(meetFileFragment);
		mViewPager.setAdapter(new MyPagerAdapter(mFragmentManager, mFragments));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// With three pages a page has at most two neighbours, so a limit of 3 keeps every fragment
		// alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// Each tab case moves the pager and applies the same selected and underline state as
		// onPageSelected, so a click and a swipe leave identical tab state.
		switch (v.getId()) {
		case R.id.meetandclass_back:
			finish();
			break;
		case R.id.meet_content_tab:
			mViewPager.setCurrentItem(0);
			meet_person_tab.setSelected(false);
			meet_content_tab_line.setVisibility(View.VISIBLE);
			meet_content_tab.setSelected(true);
			meet_person_tab_line.setVisibility(View.GONE);
			meet_file_tab.setSelected(false);
			meet_file_tab_line.setVisibility(View.GONE);
			break;
		case R.id.meet_person_tab:
			mViewPager.setCurrentItem(1);
			meet_person_tab.setSelected(true);
			meet_content_tab_line.setVisibility(View.GONE);
			meet_content_tab.setSelected(false);
			meet_person_tab_line.setVisibility(View.VISIBLE);
			meet_file_tab.setSelected(false);
			meet_file_tab_line.setVisibility(View.GONE);
			break;
		case R.id.meet_file_tab:
			mViewPager.setCurrentItem(2);
			meet_file_tab.setSelected(true);
			meet_file_tab_line.setVisibility(View.VISIBLE);
			meet_person_tab.setSelected(false);
			meet_content_tab_line.setVisibility(View.GONE);
			meet_content_tab.setSelected(false);
			meet_person_tab_line.setVisibility(View.GONE);
			break;
		// getData makes this control visible only for the originator of a meeting whose end time
		// is still ahead.
		case R.id.end_meet_rl:
			endMeet();
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors the selected page onto the tab bar: one tab is selected and shows its underline, and
	 * the other two are cleared.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				mViewPager.setCurrentItem(0);
				meet_person_tab.setSelected(false);
				meet_content_tab_line.setVisibility(View.VISIBLE);
				meet_content_tab.setSelected(true);
				meet_person_tab_line.setVisibility(View.GONE);
				meet_file_tab.setSelected(false);
				meet_file_tab_line.setVisibility(View.GONE);
				break;
			case 1:
				mViewPager.setCurrentItem(1);
				meet_person_tab.setSelected(true);
				meet_content_tab_line.setVisibility(View.GONE);
				meet_content_tab.setSelected(false);
				meet_person_tab_line.setVisibility(View.VISIBLE);
				meet_file_tab.setSelected(false);
				meet_file_tab_line.setVisibility(View.GONE);
				break;
			case 2:
				mViewPager.setCurrentItem(2);
				meet_file_tab.setSelected(true);
				meet_file_tab_line.setVisibility(View.VISIBLE);
				meet_person_tab.setSelected(false);
				meet_content_tab_line.setVisibility(View.GONE);
				meet_content_tab.setSelected(false);
				meet_person_tab_line.setVisibility(View.GONE);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Loads the meeting by id and drives the rest of the screen; it runs from onCreate and again
	 * each time the countdown finishes.
	 */
	private void getData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", TwoLearnConstant.TOKEN);
			jsonObject.put("meetingid",meetId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("---jsonObject", "meetingid=" + meetId);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, TwoLearnConstant.GET_MEET_BYID, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("---bbb", response.toString());
						try {
							// A missing code reads as -1, which fails the 200 check like any other
							// non-200 code.
							int code = JsonUtil.getIntValue(response,
									"code", "-1");
							if (code == 200 && !response.isNull("returnValue")) {
								JSONObject mainobject = response.getJSONObject("returnValue");
								String address = JsonUtil.getStringValue(mainobject, "ADDRESS","");
								String begintime = JsonUtil.getStringValue(mainobject,"BEGINTIME","");
								String endtime = JsonUtil.getStringValue(mainobject,"ENDTIME","");
								String meettype = JsonUtil.getStringValue(mainobject,"MEETINGTYPE","");
								String meettitle = JsonUtil.getStringValue(mainobject,"THEME","");
								String type = JsonUtil.getStringValue(mainobject,"TYPE","");
								// Kept in a field for the end-control check below and for the
								// originator check on each countdown tick.
								originatorId = JsonUtil.getStringValue(mainobject,"ORIGINATORID","");
								meet_title_top.setText(meettitle);
								meet_title.setText(meettitle);
								meet_type.setText("会议类型：" + getMeetTypeText(meettype)+"-"+getTypeText(type));
								meet_address.setText("会议地址：" + address);
								meet_time.setText("会议时间：" + begintime + "-" + endtime);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								// Example: an end time ten minutes ahead gives 600000 ms; one
								// already past gives zero or less. The pattern has minute
								// precision, so the seconds of the end time are taken as zero.
								long counttime = sdf.parse(endtime).getTime() - new Date().getTime();
								// Meeting over: hide the end control and notify subscribers that
								// the status changed; countDown below then starts no timer for
								// this past end time.
								if(counttime<=0){
									end_meet_rl.setVisibility(View.GONE);
									EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_MEET_STATUE);
								}else {
									// For any other user, the control keeps whatever visibility it
									// already had.
									if (originatorId.equals(userBean.getId())){
										end_meet_rl.setVisibility(View.VISIBLE);
									}
								}
								// Called in both branches; countDown parses the end time again and
								// starts a timer only when it is still in the future.
								countDown(endtime);
							} else {
								fail("会议获取失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							fail("会议获取失败");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", error.toString());
						fail("会议获取失败");
					}
				});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Asks the server to end the meeting for the current user and, on a confirmed result, hides
	 * the end control and posts the status event.
	 */
	private void endMeet() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", TwoLearnConstant.TOKEN);
			jsonObject.put("meetingid",meetId);
			jsonObject.put("userid",userBean.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("---jsonObject", "meetingid=" + meetId + ", userid=" + userBean.getId());
		// Both listeners dismiss this dialog, so it does not outlive the request whether it
		// succeeds or fails.
		dialogHelper.showProgressDialog("请求数据中...");
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, TwoLearnConstant.ONLINE_MEET_END, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialogHelper.dismissProgressDialog();
						Log.e("---bbb", response.toString());
						try {
							int code = JsonUtil.getIntValue(response,
									"code", "-1");
							if (code == 200 && !response.isNull("returnValue")) {
								JSONObject mainobject = response.getJSONObject("returnValue");
								// optBoolean returns false when result is missing or not a
								// boolean, and that case is reported as a failure.
								if (mainobject.optBoolean("result")){
									// Same effect as a meeting that expired on its own in getData.
									end_meet_rl.setVisibility(View.GONE);
									EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_MEET_STATUE);
								}else {
									fail("会议结束失败");
								}
							} else {
								fail("会议结束失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							fail("会议结束失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", error.toString());
						dialogHelper.dismissProgressDialog();
						fail("会议结束失败");
					}
				});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	// Counts down to the meeting end; offers the originator an extension in the last five minutes
	// and reloads the meeting once the time is up.
	private void countDown(String endtime) {
		try {
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long counttime = sdf.parse(endtime).getTime() - new Date().getTime();
			if (counttime>0){
				// Ticks once per second for the remaining time. Each tick reparses the end time
				// rather than trusting millisUntilFinished, so the check uses wall-clock time.
				// A reload's timer replaces the running one, which is cancelled.
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
				}
				mCountDownTimer = new CountDownTimer(counttime, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						try {
							long timeLeft = sdf.parse(endtime).getTime() - new Date().getTime();
							// 5 * 60 * 1000 is 300000 ms, so the dialog opens on the first tick
							// within five minutes of the end, and only for the originator.
							if (userBean != null && originatorId.equals(userBean.getId()) && timeLeft <= 5 * 60 * 1000 && !isTip) {
								MeetDurationAdapter meetDurationAdapter = new MeetDurationAdapter(MeetOnlineActivity.this, true);
								RelativeLayout rela = (RelativeLayout) LayoutInflater.from(MeetOnlineActivity.this).inflate(R.layout.dailog_addduration_foot, null);
								Button btn = (Button) rela.findViewById(R.id.footer_close_button);
								// The footer view is inflated separately so its close button can
								// be wired after the dialog is created.
								final DialogPlus dialogDuration = DialogPlus.newDialog(MeetOnlineActivity.this)
										.setAdapter(meetDurationAdapter)
										.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
										.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(DialogPlus dialog,
																	Object item, View view,
																	int position) {
												Log.d("MeetOnlineActivity", "-------------------------postion=" + position);
												// List position 0 requests 1 hour, position 1
												// requests 2, and so on; the new end time takes
												// effect when this timer finishes and getData
												// reloads.
												addDuration(String.valueOf(position + 1));
												dialog.dismiss();
											}
										})
										.setExpanded(false)
										.setGravity(Gravity.CENTER)
										.setHeader(R.layout.dailog_addduration_header)
										.setFooter(rela)
										.create();
								dialogDuration.show();
								// The close button only dismisses the dialog; closing it without
								// picking an item sends no request.
								btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogDuration.dismiss();
									}
								});
								isTip = true;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFinish() {
						// Reloads the meeting: a moved end time leads countDown to start a new
						// timer, while an end time now in the past hides the end control and posts
						// the status event.
						getData();
					}
				};
				mCountDownTimer.start();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so no tick or reload reaches it afterwards.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Sends the chosen hour count as a string; success only shows a toast, leaving the header text
	 * and the running timer unchanged until the next reload.
	 */
	private void addDuration(String hour) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", TwoLearnConstant.TOKEN);
			jsonObject.put("meetingid",meetId);
			jsonObject.put("hours",hour);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("---jsonObject", "meetingid=" + meetId + ", hours=" + hour);
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, TwoLearnConstant.MEET_ADD_DURATION, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("---bbb", response.toString());
							// Any 200 response with a non-null returnValue counts as success; the
							// content of returnValue is not read.
							int code = JsonUtil.getIntValue(response,"code", "-1");
							if (code == 200 && !response.isNull("returnValue")) {
								success("会议延时成功");
							} else {
								fail("会议延时失败");
							} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", error.toString());
						fail("会议延时失败");
					}
				});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Maps MEETINGTYPE codes 1 to 4 to labels and an empty code to a catch-all label; any other
	 * value gives an empty string after the header prefix.
	 */
	private String getMeetTypeText(String s) {
		String type = "";
		if (s.equals("1")) {
			type = "支部党员大会";
		} else if (s.equals("2")) {
			type = "支部委员会";
		} else if (s.equals("3")) {
			type = "党小组会";
		} else if (s.equals("4")) {
			type = "党课";
		} else if (s.equals("")) {
			type = "全部";
		}
		return type;
	}
	
	/**
	 * Maps TYPE codes 1 and 2 to labels and an empty code to a catch-all label; any other value
	 * gives an empty string.
	 */
	private String getTypeText(String s) {
		String type = "";
		if (s.equals("1")) {
			type = "线上";
		} else if (s.equals("2")) {
			type = "线下";
		} else if (s.equals("")) {
			type = "全部";
		}
		return type;
	}
	
	/**
	 * Shows a short toast; runOnUiThread makes it usable from any thread and runs it at once when
	 * already on the main thread.
	 */
	private void fail(final String s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MeetOnlineActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Behaves exactly like fail; here it is used for the extension success message.
	 */
	private void success(final String s) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MeetOnlineActivity.this, s,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
