/*
 * Lets a user pick a coach through a cascading selection and submit a question to that coach, and
 * open a department's project library. Picking a level (city or county) resets the chain and
 * fetches either the city department list or the county list. Picking a county fetches its
 * departments, and picking a department fetches its coaches. Each fetch is an asynchronous Volley
 * POST whose callback refills one of four shared lists, which the click handler later shows in
 * DialogPlus pickers. Submission checks the selected IDs, asks for confirmation, posts the
 * question, then sends an EventBus update and closes the screen.
 */
package com.eltelix.twolearnonedo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.QuestionCoachLevelAdapter;
import com.eltelix.twolearnonedo.adapter.QuestionDepartmentListAdapter;
import com.eltelix.twolearnonedo.adapter.QuestionTutorListAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提出问题主界面
 */
public class QuestionHomeActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "QuestionHomeActivity";
	private TextView tv_title;
	private RelativeLayout rl_question_lib = null;
	private RelativeLayout rl_coach_level = null;
	private RelativeLayout rl_municipal_department = null;
	private RelativeLayout rl_county_list = null;
	private RelativeLayout rl_county_department = null;
	private RelativeLayout rl_coach_tutor = null;

	/* 提交 */
	private LinearLayout ll_question_commit = null;
	private EditText et_question_content;

	/* 选中值 */
	private TextView tv_select_level = null;// 指导员级别
	private TextView tv_select_municipal_department = null;
	private TextView tv_select_county_list = null;
	private TextView tv_select_county_department = null;
	private TextView tv_select_tutor = null;
	/* 电话选择 */
	private TextView tv_tutor_phonenum = null;
	private RelativeLayout rl_call_phone = null;
	private RelativeLayout rl_tutor_phonenum = null;
	/* 问题与回答 */
	private RelativeLayout rl_question = null;
	private RelativeLayout rl_answer_submit = null;
	/* 指导员级别 */
	private String[] level_s = new String[]{"市级", "区县级"};

	/**
	 * Set by the level dialog through init_municipal_list or init_county_list; read only by the
	 * tutor row click, to choose which hint toast to show when the tutor list is empty.
	 */
	private volatile Boolean isMunicipal = false;// true : 市级部门, false : 区县部门
	/**
	 * Turns true on the first level pick and is never set back to false in this class; submission
	 * rejects the question while it is false.
	 */
	private volatile Boolean isChoice = false; // 是否选择了级别

	/**
	 * Each department or county list holds maps keyed by "NAME" and "AREAID". The lists are filled
	 * only inside Volley success callbacks and cleared whenever a choice above them changes.
	 */
	private List<Map<String, Object>> municipal_department_list; // 市级部门列表
	private List<Map<String, Object>> county_list;// 区县列表
	private List<Map<String, Object>> county_department_list;// 区县部门列表，根据区县ID更新
	/**
	 * Tutor entries carry "POSITION", "CONFINES", "ID", "USERNAME" and "MOBILE" strings; the
	 * picker reads USERNAME, MOBILE and ID.
	 */
	private List<Map<String, Object>> tutor_list;// 指导员列表，根据部门ID更新
	/**
	 * These three IDs form the selection that quesionCommit sends. Each is reset to null when a
	 * choice above it changes, and the submit handler will not proceed while any of them is null.
	 */
	private String strTutorID = null; // 指导员ID
	private String strCountyID = null; // 区县ID
	private String strDepartmentID = null; // 部门ID

	/**
	 * Role code of the logged-in user; init compares it with "1" to "4" to decide which rows stay
	 * visible.
	 */
	private String userIdentity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question_home);

		// All view lookups and listeners are set up in init, so the layout must be inflated before
		// it runs.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	public void init() {
		// getUserBean() is used without a null check, so the application must already hold a user
		// when this screen opens.
		userIdentity = TwoLearnApplication.getInstance().getUserBean().getZcrole();

		tv_title = (TextView)findViewById(R.id.tv_title);

		rl_question_lib = (RelativeLayout)findViewById(R.id.rl_question_lib);
		rl_coach_level = (RelativeLayout)findViewById(R.id.rl_coach_level);
		tv_select_level = (TextView)findViewById(R.id.tv_select_level);

		rl_municipal_department = (RelativeLayout)findViewById(R.id.rl_municipal_department);
		tv_select_municipal_department = (TextView)findViewById(R.id.tv_select_municipal_department);
		rl_county_list = (RelativeLayout)findViewById(R.id.rl_county_list);
		tv_select_county_list = (TextView)findViewById(R.id.tv_select_county_list);
		rl_county_department = (RelativeLayout)findViewById(R.id.rl_county_department);
		tv_select_county_department = (TextView)findViewById(R.id.tv_select_county_department);

		rl_question = (RelativeLayout)findViewById(R.id.rl_question);
		rl_answer_submit = (RelativeLayout)findViewById(R.id.rl_answer_submit);

		rl_coach_tutor = (RelativeLayout)findViewById(R.id.rl_coach_tutor);
		tv_select_tutor = (TextView)findViewById(R.id.tv_select_tutor);
		ll_question_commit = (LinearLayout)findViewById(R.id.ll_question_commit);
		et_question_content = (EditText)findViewById(R.id.et_question_content);

		tv_tutor_phonenum = (TextView)findViewById(R.id.tv_tutor_phonenum);
		rl_call_phone = (RelativeLayout)findViewById(R.id.rl_call_phone);
		rl_tutor_phonenum = (RelativeLayout)findViewById(R.id.rl_tutor_phonenum);

		// Every clickable row routes to onClick below, which dispatches on the view ID.
		rl_coach_level.setOnClickListener(this);
		rl_question_lib.setOnClickListener(this);
		rl_municipal_department.setOnClickListener(this);
		rl_county_list.setOnClickListener(this);
		rl_county_department.setOnClickListener(this);
		rl_coach_tutor.setOnClickListener(this);
		ll_question_commit.setOnClickListener(this);
		rl_call_phone.setOnClickListener(this);

		// The lists start empty, so each picker shows a hint toast instead of a dialog until a
		// fetch has filled its list.
		municipal_department_list = new ArrayList<Map<String, Object>>();
		county_list = new ArrayList<Map<String, Object>>();
		county_department_list = new ArrayList<Map<String, Object>>();
		tutor_list = new ArrayList<Map<String, Object>>();

		// The empty branch keeps every row visible for role codes "1" to "4". Any other value,
		// including null (equals is called on the literal), hides the tutor, question and submit
		// rows and retitles the screen as a project query.
		if ("1".equals(userIdentity) || "2".equals(userIdentity) || "3".equals(userIdentity) || "4".equals(userIdentity)) {

		} else {
			rl_coach_tutor.setVisibility(View.GONE);
			rl_question.setVisibility(View.GONE);
			rl_answer_submit.setVisibility(View.GONE);
			tv_title.setText("项目查询");
		}
	}

	/**
	 * 初始化市级指导员列表
	 */
	public void init_municipal_list() {
		// Switches the form to the city-level path: only the department row is shown, the phone
		// display is cleared and hidden, and the department and tutor lists are emptied before
		// updataDepatmentList refills the first one.
		isMunicipal = true;
		rl_municipal_department.setVisibility(View.VISIBLE);
		rl_county_list.setVisibility(View.GONE);
		rl_county_department.setVisibility(View.GONE);
		tv_tutor_phonenum.setText("");
		rl_tutor_phonenum.setVisibility(View.GONE);

		municipal_department_list.clear();
		tutor_list.clear();

		// 市级使用固定的区域ID
		strCountyID = "520100";
		// Because the county ID is pre-filled, a city-level submission passes the county check in
		// onClick without a county pick; a department and a tutor must still be chosen.
		strDepartmentID = null;
		strTutorID = null;
		tv_select_municipal_department.setText(getResources().getString(R.string.please_select_department));
		tv_select_tutor.setText(getResources().getString(R.string.please_select_tutor));
	}

	/**
	 * 初始化区县指导员列表
	 */
	public void init_county_list() {
		// Switches to the county path: the county and county-department rows are shown, every ID
		// goes back to null and all three lists for this path are emptied, so the user must pick
		// county, then department, then tutor again.
		isMunicipal = false;
		rl_municipal_department.setVisibility(View.GONE);
		rl_county_list.setVisibility(View.VISIBLE);
		rl_county_department.setVisibility(View.VISIBLE);

		county_list.clear();
		county_department_list.clear();
		tutor_list.clear();
		strCountyID = null;
		strDepartmentID = null;
		strTutorID = null;
		tv_select_county_list.setText(getResources().getString(R.string.please_select_county));
		tv_select_county_department.setText(getResources().getString(R.string.please_select_department));
		tv_select_tutor.setText(getResources().getString(R.string.please_select_tutor));
	}

	@Override
	public void onClick(View v) {
		// A new Intent is created on every click, but only the project-library case uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.rl_question_lib: //项目库
				// closeInputMethod runs first in each picker case so the soft keyboard opened for
				// the question box does not sit over the dialog.
				closeInputMethod();
				intent.setClass(QuestionHomeActivity.this, MainWebActivity.class);
				String userid = TwoLearnApplication.getInstance().getUserBean().getId();
				// The library page gets the selected department ID and the current user ID as
				// query parameters. A null department ID would be appended as the text "null"; in
				// the picker flow, this row is made visible only by a department pick.
				intent.putExtra("url", TwoLearnConstant.GET_QUESTION_LIB + "?deptId=" + strDepartmentID + "&userId=" + userid);
				intent.putExtra("title", "项目库");
				startActivity(intent);
				break;
			case R.id.rl_coach_level: //指导员级别
				closeInputMethod();
				// The click handler below treats the position as an index into level_s, so
				// position 0 is the city level and position 1 the county level.
				QuestionCoachLevelAdapter questionCoachLevelAdapter = new QuestionCoachLevelAdapter(QuestionHomeActivity.this, true);
				DialogPlus coachLevelDialog = DialogPlus.newDialog(QuestionHomeActivity.this)
						.setAdapter(questionCoachLevelAdapter)
						.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
								// Example: tapping the second row gives position 1, so
								// init_county_list clears the county path, updataCountyList starts
								// fetching counties, and the level label shows level_s[1].
								if (position == 0) {//市级
									init_municipal_list();
									updataDepatmentList();
								}
								else if (position == 1){//区县
									init_county_list();
									updataCountyList();
								}
								// The library row is hidden again because both init methods have
								// just reset strDepartmentID to null; it reappears on the next
								// department pick.
								rl_question_lib.setVisibility(View.GONE);
								isChoice = true;
								tv_select_level.setText(level_s[position]);
								tv_tutor_phonenum.setText("");
								rl_tutor_phonenum.setVisibility(View.GONE);
								dialog.dismiss();
							}
						})
						.setExpanded(false)
						.create();
				coachLevelDialog.show();
				break;
			case R.id.rl_county_list: //区县列表
				closeInputMethod();
				// An empty list means the county fetch has not yet succeeded or returned no
				// entries, so a hint toast is shown instead of an empty dialog.
				if (county_list.size() != 0) {
					QuestionDepartmentListAdapter questionDepartmentListAdapter = new QuestionDepartmentListAdapter(QuestionHomeActivity.this, county_list);
					DialogPlus countyListDialog = DialogPlus.newDialog(QuestionHomeActivity.this)
							.setAdapter(questionDepartmentListAdapter)
							.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
									/* 选择区县后清除部门和指导员，并隐藏项目库 */
									strDepartmentID = null;
									// The labels and lists below the county are reset first, so
									// the department picker stays on its hint toast until the new
									// county's departments arrive.
									strTutorID = null;
									rl_question_lib.setVisibility(View.GONE);
									tv_select_county_department.setText(getResources().getString(R.string.please_select_department));
									tv_select_tutor.setText(getResources().getString(R.string.please_select_tutor));
									county_department_list.clear();
									tutor_list.clear();

									tv_select_county_list.setText(county_list.get(position).get("NAME").toString());
									// strCountyID must be assigned before
									// updataCountyDepatmentList, which reads it into the request
									// body; in the other order, the request would carry the
									// previous county's ID.
									strCountyID = county_list.get(position).get("AREAID").toString();
									updataCountyDepatmentList();
									tv_tutor_phonenum.setText("");
									rl_tutor_phonenum.setVisibility(View.GONE);
									dialog.dismiss();
								}
							})
							.setExpanded(true)
							.create();
					countyListDialog.show();
				} else {
					showToast(getString(R.string.error_coach_level));
				}
				break;
			case R.id.rl_county_department: //区县部门列表
				closeInputMethod();
				if (county_department_list.size() != 0) {
					QuestionDepartmentListAdapter questionDepartmentListAdapter = new QuestionDepartmentListAdapter(QuestionHomeActivity.this, county_department_list);
					DialogPlus countyDepartmentListDialog = DialogPlus.newDialog(QuestionHomeActivity.this)
							.setAdapter(questionDepartmentListAdapter)
							.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

									// A department pick invalidates the earlier tutor choice,
									// because tutors are fetched per department.
									strTutorID = null;

									// The library row becomes visible because a department ID now
									// exists for its URL.
									rl_question_lib.setVisibility(View.VISIBLE);
									tv_select_tutor.setText(getResources().getString(R.string.please_select_tutor));
									tutor_list.clear();

									tv_select_county_department.setText(county_department_list.get(position).get("NAME").toString());
									// The department's "AREAID" is stored as strDepartmentID and
									// is also passed, through position and the list, to
									// updataTutorList as the area ID for the tutor query.
									strDepartmentID = county_department_list.get(position).get("AREAID").toString();
									updataTutorList(position, county_department_list);
									tv_tutor_phonenum.setText("");
									rl_tutor_phonenum.setVisibility(View.GONE);
									dialog.dismiss();
								}
							})
							.setExpanded(true)
							.create();
					countyDepartmentListDialog.show();
				} else {
					showToast(getString(R.string.error_coach_county));
				}
				break;
			case R.id.rl_municipal_department: //市级部门列表
				closeInputMethod();
				// Same flow as the county department picker, but reading
				// municipal_department_list; the county ID keeps the fixed value set by
				// init_municipal_list.
				if (municipal_department_list.size() != 0) {
					QuestionDepartmentListAdapter questionDepartmentListAdapter = new QuestionDepartmentListAdapter(QuestionHomeActivity.this, municipal_department_list);
					DialogPlus municipalDepartmentListDialog = DialogPlus.newDialog(QuestionHomeActivity.this)
							.setAdapter(questionDepartmentListAdapter)
							.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
									rl_question_lib.setVisibility(View.VISIBLE);
									strTutorID = null;
									tv_select_tutor.setText(getResources().getString(R.string.please_select_tutor));
									tutor_list.clear();
									tv_select_municipal_department.setText(municipal_department_list.get(position).get("NAME").toString());
									strDepartmentID = municipal_department_list.get(position).get("AREAID").toString();
									updataTutorList(position, municipal_department_list);
									tv_tutor_phonenum.setText("");
									rl_tutor_phonenum.setVisibility(View.GONE);
									dialog.dismiss();
								}
							})
							.setExpanded(true)
							.create();
					municipalDepartmentListDialog.show();
				} else {
					showToast(getString(R.string.error_coach_level));
				}
				break;
			case R.id.rl_coach_tutor: //指导员列表
				closeInputMethod();
				// The tutor list is filled only after a department pick succeeds. When it is
				// empty, the hint depends on progress: no level chosen yet, the county path or the
				// city path, each with its own string.
				if (tutor_list.size() != 0) {
					QuestionTutorListAdapter questionTutorListAdapter = new QuestionTutorListAdapter(QuestionHomeActivity.this, tutor_list);
					DialogPlus tutorListDialog = DialogPlus.newDialog(QuestionHomeActivity.this)
							.setAdapter(questionTutorListAdapter)
							.setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
									// Choosing a tutor shows their name and mobile number, reveals
									// the call row and stores their "ID" as strTutorID, the last
									// value that submission needs.
									tv_select_tutor.setText(tutor_list.get(position).get("USERNAME").toString());
									tv_tutor_phonenum.setText(tutor_list.get(position).get("MOBILE").toString());
									rl_tutor_phonenum.setVisibility(View.VISIBLE);
									strTutorID = tutor_list.get(position).get("ID").toString();
									dialog.dismiss();
								}
							})
							.setExpanded(true)
							.create();
					tutorListDialog.show();
				}
				else if(!isChoice) showToast(getString(R.string.error_coach_level));
				else if(!isMunicipal) showToast(getString(R.string.error_coach_county_department));
				else showToast(getString(R.string.error_coach_municipal_department));
				break;
			case R.id.rl_call_phone: //呼叫手机号
				closeInputMethod();
				// ACTION_DIAL only opens the dialer with the number from the phone label; nothing
				// is dialed automatically.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_tutor_phonenum.getText()));
				startActivity(dialIntent);
				break;
			case R.id.ll_question_commit: // 提交
				// The checks run in the order content, level, county, department, tutor, and the
				// first failure shows its toast and breaks out of the switch. Example: a
				// city-level user with a department but no tutor passes the county check (fixed
				// ID) and stops at the tutor toast.
				final String strQuestionCommit = et_question_content.getText().toString();

				// Only the exact empty string is rejected here; text made of spaces is sent as is.
				if(strQuestionCommit.equals("")) {
					showToast(getString(R.string.error_et_question_content));
					break;
				}
				if(isChoice == false) {
					showToast(getString(R.string.error_choice_level));
					break;
				}
				if(strCountyID == null){
					showToast(getString(R.string.error_choice_county));
					break;
				}
				if (strDepartmentID == null) {
					showToast(getString(R.string.error_choice_department));
					break;
				}
				if(strTutorID == null) {
					showToast(getString(R.string.error_choice_tutor));
					break;
				}

				String title = "提交问题";
				// Nothing is sent yet; the confirmation dialog calls quesionCommit with the
				// captured text.
				showDialog(title, strQuestionCommit);
				break;
		}
	}

	/**
	 * 更新区县部门列表， 内容在county_department_list
	 */
	private void updataCountyDepatmentList() {
		// Both helper checks must pass; otherwise only a network hint toast appears and no request
		// is queued.
		if (NetworkHelper.isNetworkAvailable(QuestionHomeActivity.this) && NetworkHelper.checkNetState(QuestionHomeActivity.this)) {
			showProgressToast("更新部门列表", R.color.gray);
			JSONObject jsonGetCountyDepartment = new JSONObject();
			try {
				// The body is the token plus the currently selected county ID under "areaid".
				jsonGetCountyDepartment.put("token", TwoLearnConstant.TOKEN);
				jsonGetCountyDepartment.put("areaid", strCountyID);
			} catch (JSONException e) {
				// A failed put is only logged, and the request is still sent with whatever fields
				// were added.
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(
					Request.Method.POST, TwoLearnConstant.GET_COUNTY_DEPARTMENT, jsonGetCountyDepartment,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cancelProgressToast();
							System.out.println(response.toString());
							// Any code other than 200, or a null returnValue, ends the callback
							// without a message. The list was already cleared at the county pick,
							// so the department row keeps showing its hint toast.
							int result = JsonUtil.getIntValue(response, "code", "-1");
							if (result != 200 || response.isNull("returnValue"))
								return;
							try {
								// The list is cleared again before refilling, so a repeated
								// response does not add duplicate entries; a JSONException partway
								// through keeps the entries parsed so far.
								county_department_list.clear();
								JSONArray jsonCountyDepartmentList = response.getJSONArray("returnValue");
								for (int i = 0; i < jsonCountyDepartmentList.length(); i++) {
									JSONObject jsonCounty = jsonCountyDepartmentList.getJSONObject(i);

									Map<String, Object> countyDepartmentMap = new HashMap<String, Object>();
									countyDepartmentMap.put("NAME", jsonCounty.getString("NAME"));
									countyDepartmentMap.put("AREAID", jsonCounty.getString("AREAID"));
									county_department_list.add(countyDepartmentMap);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressToast();
					// Volley errors, including HTTP failures and timeouts, only dismiss the
					// progress toast and show a generic message; the list is left as it is.
					showToast(getString(R.string.error_network_to_commit));
				}
			});

			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);

		} else {
			showToast(getString(R.string.toast_please_check_network));
		}
	}

	/**
	 * 更新区县列表，内容在county_list
	 */
	private void updataCountyList() {
		// Fetches every county with only the token in the body; it is called right after
		// init_county_list has emptied county_list.
		if (NetworkHelper.isNetworkAvailable(QuestionHomeActivity.this) && NetworkHelper.checkNetState(QuestionHomeActivity.this)) {
			showProgressToast("更新区县列表", R.color.gray);
			JSONObject jsonGetCounty = new JSONObject();
			try {
				jsonGetCounty.put("token", TwoLearnConstant.TOKEN);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(
					Request.Method.POST, TwoLearnConstant.GET_COUNTY_LIST, jsonGetCounty,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cancelProgressToast();
							// Example: {"code":200,"returnValue":[{"NAME":"A","AREAID":"1"}]}
							// yields one map with NAME "A" and AREAID "1"; the county picker shows
							// "A", and picking it sets strCountyID to "1".
							int result = JsonUtil.getIntValue(response, "code", "-1");
							if (result != 200 || response.isNull("returnValue"))
								return;
							try {
								county_list.clear();
								JSONArray jsonCountyList = response.getJSONArray("returnValue");
								for (int i = 0; i < jsonCountyList.length(); i++) {
									JSONObject jsonCounty = jsonCountyList.getJSONObject(i);

									Map<String, Object> countyMap = new HashMap<String, Object>();
									countyMap.put("NAME", jsonCounty.getString("NAME"));
									countyMap.put("AREAID", jsonCounty.getString("AREAID"));
									county_list.add(countyMap);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressToast();
					showToast(getString(R.string.error_network_to_commit));
				}
			});

			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);

		} else {
			showToast(getString(R.string.toast_please_check_network));
		}
	}

	/**
	 * 提交问题
	 * @param strQuesionCommit 问题内容
	 */
	private void quesionCommit(String strQuesionCommit) {
		// Called only from the confirmation dialog, after onClick has checked the content and all
		// three IDs.
		if (NetworkHelper.isNetworkAvailable(QuestionHomeActivity.this) && NetworkHelper.checkNetState(QuestionHomeActivity.this)) {
			showProgressToast("提交中...", R.color.gray);
			JSONObject jsonCommit = new JSONObject();
			try {
				jsonCommit.put("token", TwoLearnConstant.TOKEN);
				// askuser is the logged-in user's ID. answeruser, answerregion and answerdept come
				// from the tutor, county and department picks; on the city path, answerregion is
				// the fixed county ID.
				jsonCommit.put("askuser", TwoLearnApplication.getInstance().getUserBean().getId());
				jsonCommit.put("askcontent", strQuesionCommit);
				jsonCommit.put("answeruser", strTutorID);
				jsonCommit.put("answerregion", strCountyID);
				jsonCommit.put("answerdept", strDepartmentID);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(
					Request.Method.POST, TwoLearnConstant.QUESION_COMMIT, jsonCommit,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cancelProgressToast();
							System.out.println(response.toString());
							int result = JsonUtil.getIntValue(response, "code", "-1");
							if (result != 200 || response.isNull("returnValue"))
								return;
							try {
								// Only a returnValue of exactly "success" counts; any other value
								// leaves the form and the screen as they are, with no message.
								String resultMsg = response.getString("returnValue");
								if (resultMsg.equals("success")) {
									showToast("提交成功");
									// Posts UPDATE_ANSWER on the default EventBus for any
									// registered subscribers, then clears the question text and
									// closes this screen.
									EventBus.getDefault().post(TwoLearnConstant.STAYVILLAGECOACH.UPDATE_ANSWER);
									et_question_content.setText("");
									finish();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressToast();
					showToast(getString(R.string.error_network_to_commit));
				}
			});

			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);

		} else {
			showToast(getString(R.string.toast_please_check_network));
		}
	}

	/**
	 * 刷新部门列表， 内容在municipal_department_list
	 */
	private void updataDepatmentList() {
		// Fetches the city-level department list with only the token in the body; it is called
		// right after init_municipal_list has cleared the list.
		if (NetworkHelper.isNetworkAvailable(QuestionHomeActivity.this) && NetworkHelper.checkNetState(QuestionHomeActivity.this)) {
			showProgressToast("更新列表", R.color.gray);
			JSONObject jsonGetDepartment = new JSONObject();
			try {
				jsonGetDepartment.put("token", TwoLearnConstant.TOKEN);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(
					Request.Method.POST, TwoLearnConstant.GET_MUNICIPAL_LIST, jsonGetDepartment,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cancelProgressToast();
							System.out.println(response.toString());
							int result = JsonUtil.getIntValue(response, "code", "-1");
							if (result != 200 || response.isNull("returnValue"))
								return;
							try {
								// Entries use the same NAME/AREAID shape as the county lists,
								// which lets QuestionDepartmentListAdapter serve both department
								// pickers.
								municipal_department_list.clear();
								JSONArray jsonDepartmentList = response.getJSONArray("returnValue");
								for (int i = 0; i < jsonDepartmentList.length(); i++) {
									JSONObject jsonDepartment = jsonDepartmentList.getJSONObject(i);

									Map<String, Object> departmentMap = new HashMap<String, Object>();
									departmentMap.put("NAME", jsonDepartment.getString("NAME"));
									departmentMap.put("AREAID", jsonDepartment.getString("AREAID"));
									municipal_department_list.add(departmentMap);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressToast();
					showToast(getString(R.string.error_network_to_commit));
				}
			});

			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);

		} else {
			showToast(getString(R.string.toast_please_check_network));
		}
	}

	/**
	 * 更新指导员列表
	 * @param position 所选部门在列表中的位置
	 * @param baseList_department 部门列表（市级、区县二者选一）
	 */
	private void updataTutorList(int position, final List<Map<String, Object>> baseList_department) {
		// position indexes baseList_department, which is whichever department list the picker
		// used, so the "AREAID" read here belongs to the department just picked and matches
		// strDepartmentID.
		if (NetworkHelper.isNetworkAvailable(QuestionHomeActivity.this) && NetworkHelper.checkNetState(QuestionHomeActivity.this)) {
			showProgressToast("更新列表", R.color.gray);
			JSONObject jsonGetTutor = new JSONObject();
			try {
				jsonGetTutor.put("token", TwoLearnConstant.TOKEN);
				jsonGetTutor.put("areaid", baseList_department.get(position).get("AREAID").toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest extendRequest = new JsonObjectRequest(
					Request.Method.POST, TwoLearnConstant.GET_TUTOR_LIST, jsonGetTutor,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							cancelProgressToast();
							System.out.println(response.toString());
							int result = JsonUtil.getIntValue(response, "code", "-1");
							if (result != 200 || response.isNull("returnValue"))
								return;
							try {
								// Every tutor field is read with getString, so a tutor object
								// missing any of the five keys throws and ends the loop; the
								// tutors parsed before it are kept.
								tutor_list.clear();
								JSONArray jsonTutorList = response.getJSONArray("returnValue");
								for (int i = 0; i < jsonTutorList.length(); i++) {

									JSONObject jsonTutor = jsonTutorList.getJSONObject(i);

									Map<String, Object> tutorMap = new HashMap<String, Object>();
									tutorMap.put("POSITION", jsonTutor.getString("POSITION"));
									tutorMap.put("CONFINES", jsonTutor.getString("CONFINES"));
									tutorMap.put("ID", jsonTutor.getString("ID"));
									tutorMap.put("USERNAME", jsonTutor.getString("USERNAME"));
									tutorMap.put("MOBILE", jsonTutor.getString("MOBILE")); //手机号
									tutor_list.add(tutorMap);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					cancelProgressToast();
					showToast(getString(R.string.error_network_to_commit));
				}
			});

			EduVolleyManager.getInstance().addToRequestQueue(extendRequest);

		} else {
			showToast(getString(R.string.toast_please_check_network));
		}
	}

	/**
	 * 常用toast显示
	 * @param msg 显示内容
	 */
	public void showToast(final String msg) {
		// Posts to the UI thread so this can be called from any thread; the message is captured as
		// a final parameter.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(QuestionHomeActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 关闭输入法
	 */
	private void closeInputMethod() {
		// Hides the keyboard only when the input method manager reports it is active and a view
		// holds focus, since the window token comes from that focused view.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		View focusView = getCurrentFocus();
		if (isOpen && focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	/**
	 * 提交对话框
	 * @param title 标题
	 */
	private void showDialog(String title, final String strQuestionCommit) {
		// The helper shows a two-button confirmation. The first listener submits the captured text
		// and then calls dismissProgressDialog; the second only calls dismissProgressDialog.
		final DialogHelper dialogHelper = new DialogHelper(QuestionHomeActivity.this);
		dialogHelper.showRemoveConfirm(title, "取消", "确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// quesionCommit returns as soon as the request is queued, so the dialog is
				// dismissed while the submission is still in flight; the outcome shows up later as
				// a toast.
				quesionCommit(strQuestionCommit);
				dialogHelper.dismissProgressDialog();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogHelper.dismissProgressDialog();
			}
		});
	}
}
