/*
 * Shows the day's study questions for the current user. onCreate fills the header with the answer
 * day and accuracy, then initData posts the user's token and id, and getData turns the JSON reply
 * into maps that back a StudyQuestionsAdapter in the recycler. Tapping submit makes onClick check
 * that every question has an answer in the adapter and collect question/answer id pairs into
 * answerIds; submitAnswer then posts them with the studyid saved by getData. A successful submit
 * updates the accuracy on screen and in the shared UserBean, then reloads the questions.
 */
package com.eltelix.twolearnonedo;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.StudyQuestionsAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudyQuestionsActivity extends Activity implements
		View.OnClickListener {

	private UltimateRecyclerView recyclerView;
	private StudyQuestionsAdapter studyQuestionsAdapter;
	/**
	 * Question maps parsed by getData. The same list instance is handed to the adapter, and its
	 * size is compared with the adapter's answer list on submit.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Created in showPopupWindow and dismissed by the timer from countDown, so countDown must only
	 * run after the popup exists.
	 */
	private PopupWindow popupWindow;
	private RelativeLayout study_questions_back;
	private TextView answer_submit;
	private TextView answer_rate;
	private TextView poputv;
	private UserBean userBean;
	private PercentRelativeLayout study_questions_titlebar;
	/**
	 * Rebuilt on each submit tap in onClick and read by submitAnswer. Each entry holds a "questid"
	 * and an "answerid".
	 */
	private JSONArray answerIds;
	private DialogHelper dialogHelper;
	/**
	 * Taken from the GET_TOPIC reply and sent back unchanged with the answers. It stays null until
	 * a load succeeds.
	 */
	private String studyid;
	private Handler handler = new Handler();
	/**
	 * Set true before validation and cleared by any unanswered question. It is checked only once
	 * the whole answer list has been walked.
	 */
	private boolean isCanSubmit = false;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studyquestions);
		answer_rate = (TextView) findViewById(R.id.answer_rate);
		answer_submit = (TextView) findViewById(R.id.answer_submit);
		study_questions_back = (RelativeLayout) findViewById(R.id.study_questions_back);
		study_questions_titlebar = (PercentRelativeLayout) findViewById(R.id.study_questions_titlebar);
		poputv = (TextView) findViewById(R.id.studyanddo_tv);
		answer_submit.setOnClickListener(this);
		study_questions_back.setOnClickListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		recyclerView = (UltimateRecyclerView) findViewById(R.id.study_questions_list);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		// Shown while the adapter has no rows, including when userBean is null and no request is
		// ever made.
		recyclerView.setEmptyView(R.layout.empty,
				UltimateRecyclerView.EMPTY_CLEAR_ALL);
		userBean = TwoLearnApplication.getInstance().getUserBean();
		// initData starts an asynchronous request. dialogHelper is created only afterwards, which
		// works because getData's callbacks never use it.
		initData();
		dialogHelper = new DialogHelper(this);
		dialogHelper.showStudyAward(getResources().getString(R.string.study_tv_dialog));
	}

	/**
	 * 倒计时
	 */
	private void countDown(long counttime) {
		// Ticks every second, but only onFinish acts: after counttime milliseconds (6000 from
		// showPopupWindow) it dismisses whatever popupWindow currently refers to.
		CountDownTimer mCountDownTimer = new CountDownTimer(counttime, 1000) {
			@Override
			public void onTick(long l) {

			}

			@Override
			public void onFinish() {
				popupWindow.dismiss();
			}
		};
		mCountDownTimer.start();
	}

	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.studyanddo_show, null);
		TextView tv = (TextView) contentView
				.findViewById(R.id.studyanddo_tv);
		if (userBean != null) {
			String str1 = "大家好！今天是贵阳市开展“两学一做”学习问答的第";
			String str2 = "天，欢迎您进入学习答题环节。学思践悟，让我们从学习开始，一点一滴，持之以恒，不断进步。";
			String answerday = userBean.getAnswerday();
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			// 普通前缀（str1-static)
			SpannableString ss1 = new SpannableString(str1);// 创建一个SpannableString对象
			spanBuilder.append(ss1);// 添加需要显示的字符串
			// 动态中间（天数-userBean)
			String day =String.valueOf( StringUtils.isEmpty(answerday)?0:answerday);
			SpannableString msg = new SpannableString(day);
			ForegroundColorSpan msgSpan = new ForegroundColorSpan(getResources().getColor(
					R.color.study_day));// 根据颜色id new出来一个ForegroundColorSpan对象
			// Colours the whole day number. The exclusive flags keep the colour from spreading
			// onto the suffix appended after it.
			msg.setSpan(msgSpan, 0, msg.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置显示的指定位置的颜色
			spanBuilder.append(msg);
			// 普通后缀（str2-static)
			SpannableString ss2 = new SpannableString(str2);// 创建一个SpannableString对象
			spanBuilder.append(ss2);// 添加需要显示的字符串
			tv.setText(spanBuilder);
		}
		// The popup is built even when userBean is null; in that case the inflated text view keeps
		// its layout text.
		popupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		// The popup takes no touches, and the interceptor only logs and returns false, so touches
		// are not consumed here.
		popupWindow.setTouchable(false);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
				.getColor(R.color.transparent)));
		popupWindow.showAsDropDown(view);
		countDown(6000);
	}

	/**
	 * Fills the header with the answer day and the accuracy ("0%" when the user has none), then
	 * requests the questions. With a null userBean, nothing is shown or loaded.
	 */
	private void initData() {
		if (userBean != null) {
			String str1 = getResources().getString(R.string.study_top_str_front);
			String str2 = getResources().getString(R.string.study_top_str_back);
			String answerday = userBean.getAnswerday();
			SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
			// 普通前缀（str1-static)
			SpannableString ss1 = new SpannableString(str1);// 创建一个SpannableString对象
			spanBuilder.append(ss1);// 添加需要显示的字符串
			// 动态中间（天数-userBean)
			String day =String.valueOf(StringUtils.isEmpty(answerday)?0:answerday);
			SpannableString msg = new SpannableString(day);
			ForegroundColorSpan msgSpan = new ForegroundColorSpan(getResources().getColor(
					R.color.study_day));// 根据颜色id new出来一个ForegroundColorSpan对象
			msg.setSpan(msgSpan, 0, msg.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置显示的指定位置的颜色
			spanBuilder.append(msg);
			// 普通后缀（str2-static)
			SpannableString ss2 = new SpannableString(str2);// 创建一个SpannableString对象
			spanBuilder.append(ss2);// 添加需要显示的字符串
			poputv.setText(spanBuilder);
			String rate = userBean.getAnswerrate();
			if (!StringUtils.isEmpty(rate)) {
				answer_rate.setText(rate);
			} else {
				answer_rate.setText("0%");
			}
			// The body carries only the fixed token and the user id. getData is called inside the
			// try, so a failed put skips the request.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("token", TwoLearnConstant.TOKEN);
				jsonObject.put("userid", userBean.getId());
				getData(jsonObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获取题目
	 * 
	 * @param jsonObject
	 */
	private void getData(final JSONObject jsonObject) {
		// Cleared before the request is sent, so an adapter still holding this list sees it empty
		// until the reply arrives.
		listItems.clear();
		Log.e("---jsonObject", jsonObject.toString());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, TwoLearnConstant.GET_TOPIC, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("---bbb", response.toString());
						try {
							// Needs both code 200 and a non-null returnValue. Any other reply, a
							// parse failure or a network error all end in the same no-questions
							// toast.
							if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
								JSONObject jsonRes = response.getJSONObject("returnValue");
								studyid=jsonRes.getString("studyid");
								JSONArray studyList = jsonRes.getJSONArray("studyList");
								for (int i = 0; i < studyList.length(); i++) {
									JSONObject jsonObject = studyList.getJSONObject(i);
									String id = jsonObject.getString("id");
									String question = jsonObject.getString("question");
									int questionType = jsonObject.getInt("questionType");
									String studyContent = jsonObject.getString("studyContent");
									// Each answer map keeps the id, the answer text, and the
									// server's isRight and isChoose ints as given.
									JSONArray ansjsonarray = jsonObject.getJSONArray("ansList");
									List<Map<String, Object>> ansList = new ArrayList<Map<String, Object>>();
									for (int j = 0; j < ansjsonarray.length(); j++) {
										Map<String, Object> map = new HashMap<>();
										map.put("id", ansjsonarray.getJSONObject(j).getString("id"));
										map.put("answer", ansjsonarray.getJSONObject(j).getString("answer"));
										map.put("isRight", ansjsonarray.getJSONObject(j).getInt("isRight"));
										map.put("isChoose", ansjsonarray.getJSONObject(j).getInt("isChoose"));
										// Any answer already chosen means the user has submitted
										// today, so the submit button is locked and labelled as
										// submitted.
										if(ansjsonarray.getJSONObject(j).getInt("isChoose")==1){
											answer_submit.setText("已提交");
											answer_submit.setEnabled(false);
											answer_submit.setSelected(true);
										}
										ansList.add(map);
									}
									Map map = new HashMap<>();
									map.put("id", id);
									map.put("question", question);
									map.put("questionType", questionType);
									map.put("studyContent", studyContent);
									map.put("ansList", ansList);
									listItems.add(map);
								}

								// A fresh adapter is attached after each successful load. If
								// parsing throws partway, listItems keeps the entries parsed so
								// far, but no new adapter is set.
								studyQuestionsAdapter = new StudyQuestionsAdapter(
										StudyQuestionsActivity.this, listItems);
								recyclerView.setAdapter(studyQuestionsAdapter);

							} else {
								toast("今日无学习问答");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							toast("今日无学习问答");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.e("aaa", error.toString());
						toast("今日无学习问答");

					}
				});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

	}

	/**
	 * Posting to the UI thread lets this be called from any thread.
	 */
	private void toast(final String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StudyQuestionsActivity.this, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * When run, shows the popup anchored under the title bar.
	 */
	private Runnable showPopupRunnable = new Runnable() {
		@Override
		public void run() {
			showPopupWindow(study_questions_titlebar);
		}
	};

	/**
	 * 提交答案
	 */
	private void submitAnswer() {
		JSONObject jsonObject = new JSONObject();
		// Fields are added only when there is a user and at least one answer; otherwise the
		// request below is sent with an empty body.
		if (userBean != null && answerIds != null && answerIds.length() > 0) {
			Log.e("answerIds", answerIds.toString());
			try {
				jsonObject.put("token", TwoLearnConstant.TOKEN);
				jsonObject.put("userid", userBean.getId());
				jsonObject.put("anwerids", answerIds);
				jsonObject.put("studyid", studyid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("---jsonObject", jsonObject.toString());
		final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, TwoLearnConstant.SUBMIT_TOPIC_ANSWER,
				jsonObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("---bbb", response.toString());
						if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response
								.isNull("returnValue")) {
							// 1.刷新正确率
                            String rate = null;
							try {
								JSONObject jsonObject = response.getJSONObject("returnValue");
								// EXTEND_DTL holds the new accuracy text. It is written to the
								// label and to the shared UserBean.
								rate = jsonObject.getString("EXTEND_DTL");
								answer_rate.setText(rate);
								userBean.setAnswerrate(rate);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 2.刷新页面
                            studyQuestionsAdapter.isSubmit(true);
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("token", TwoLearnConstant.TOKEN);
								jsonObject.put("userid", userBean.getId());
								getData(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// This label is set right away. If the reloaded answers carry isChoose
							// 1, getData's reply later changes it to 已提交.
							answer_submit.setText("提交成功");
							answer_submit.setEnabled(false);
							answer_submit.setSelected(true);
							dialogHelper.dismissProgressDialog();
						}else{
							dialogHelper.dismissProgressDialog();
							toast("答案提交失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						Log.e("aaa", error.toString());
						dialogHelper.dismissProgressDialog();
						toast("答案提交失败");

					}
				});
		jsonObjectRequest.setShouldCache(false);
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_questions_back:
			finish();
			break;
		case R.id.answer_submit:
			// The adapter only exists after a successful load, so taps before that do nothing.
			if (studyQuestionsAdapter != null) {
				dialogHelper.showProgressDialog("提交中");
				List<Map<String, Object>> answerList = studyQuestionsAdapter
						.getAnswerList();
				answerIds = new JSONArray();
				try {
					// Each question must have an entry. For example, 5 loaded questions with only
					// 4 answer maps stop here with the fill-in-all toast.
					if (answerList.size() == 0 || answerList.size() != listItems.size()) {
						dialogHelper.dismissProgressDialog();
						toast("请填完答案再提交");
						return;
					}
					// 只要有一题未作答就不提交
					isCanSubmit = true;
					for (int i = 0; i < answerList.size(); i++) {
						Map<String, Object> map = answerList.get(i);
						for (Iterator<Map.Entry<String, Object>> iter = map
								.entrySet().iterator(); iter.hasNext();) {
							Map.Entry<String, Object> entry = iter.next();
							Object key = entry.getKey();
							Object val = entry.getValue();
							// A String value is a single choice, with "-1" meaning nothing picked.
							// A List holds the picks for a multi-choice question and must not be
							// empty.
							if (val instanceof String) {
								Log.e("answerList", "questionid:" + key
										+ ",myanswer:" + val);
								if (!val.equals("-1")) {
									JSONObject aq = new JSONObject();
									aq.put("questid", key);
									aq.put("answerid", val);
									answerIds.put(aq);
								}else{
									// The loop keeps going after a miss, so several unanswered
									// questions can each show a toast. answerIds ends up partly
									// filled but is not sent.
									dialogHelper.dismissProgressDialog();
									toast("请填完答案再提交");
									isCanSubmit = false;
								}
							} else if (val instanceof List) {
								List list = (List) val;
								if(list.size()==0){
									dialogHelper.dismissProgressDialog();
									toast("请填完答案再提交");
									isCanSubmit = false;
								}
								for (int j = 0; j < list.size(); j++) {
									Log.e("answerList", "questionid:" + key
											+ ",多选answer" + j + ","
											+ list.get(j));
									JSONObject aq = new JSONObject();
									aq.put("questid", key);
									aq.put("answerid", list.get(j));
									answerIds.put(aq);
								}

							}

						}
					}
					Log.e("answerList", answerList.toString());
					// Answers "7", ["8","9"] and "-1" leave isCanSubmit false, so nothing is
					// posted. If the last answer is "10" instead, four pairs are sent.
					if(isCanSubmit){
						submitAnswer();
					}
				} catch (JSONException e) {
					dialogHelper.dismissProgressDialog();
				}
			}
			break;
		default:
			break;
		}

	}

}
