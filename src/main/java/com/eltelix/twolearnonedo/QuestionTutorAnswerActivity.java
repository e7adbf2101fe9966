/*
 * Shows one question to the tutor answering it and lets them post a first answer or revise an
 * existing one. initView reads the question id from the launching intent and the current user's
 * id, then updataQuestionDetails posts both and fills the asker, question and answer views from
 * the reply. The ISFINISH value it stores in isAnswer decides whether the answer block or the
 * input panel is shown, and later which submit endpoint onClick uses. Each submit goes through a
 * confirm dialog, and a successful one reloads the details and posts an update event on EventBus.
 * The floating button opens the dialer with the asker's number from the last load.
 */
package com.eltelix.twolearnonedo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 等待回答
 * 
 */
public class QuestionTutorAnswerActivity extends BaseActivity implements View.OnClickListener {
	private DisplayImageOptions options;
	/**
	 * Set from ANSWERTIME only when the loaded question is already answered.
	 */
	private String answerTime =null  ;
	/**
	 * Raw ISFINISH value from the last details load; "1" means answered, and any other value shows
	 * the input panel for a first answer.
	 */
	private String isAnswer = null;
	/**
	 * Raw ANSWERSUPPORT value: "1", "2" and "3" map to the three rating labels, and an empty
	 * string hides the rating row.
	 */
	private String isSupport = null;
	private CircleImageView profile_image= null;
	private TextView tv_username= null;
	private TextView tv_ask_time= null;
	private TextView tv_ask_title= null;
	private TextView tv_answer_time= null;
	private TextView tv_answer_title= null;
	private TextView tv_tutor_name= null;
	private LinearLayout ll_ask_view= null;
	private LinearLayout ll_answer_view= null;
	private RelativeLayout rl_commit_view= null;
	private LinearLayout ll_answer_commit= null;
	private EditText et_question_answer= null;
	private RelativeLayout rl_evalaute_show= null;
	private TextView tv_evalaute= null;
	private String askid = null;
	private String answeruser = null;
	private RelativeLayout rl_ReAnswer= null;
	private TextView tv_reAnswer= null;
	private FloatingActionButton fab;
	/**
	 * Toggled only by rl_reAnswer clicks, and reset by initReAnswer after each load of an answered
	 * question.
	 */
	private boolean is_ReAnswer = false; //是否处于修改状态
	private String askPhoneNumber;//提问人电话
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_tutor_answer);
		// initdata must run first, because initView starts the details request whose response
		// passes options to the image loader.
		initdata();
		initView();
	}

	private void initdata() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_user_img)
				.showImageForEmptyUri(R.mipmap.default_user_img).showImageOnFail(R.mipmap.default_user_img).delayBeforeLoading(200)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(20))
				.displayer(new FadeInBitmapDisplayer(200)).build();
	}


	@Override
	public void initView() {

		// askid comes from the launching intent and answeruser from the logged-in user; both go
		// into every request this screen sends.
		askid = getIntent().getStringExtra("askid");
		answeruser =TwoLearnApplication.getInstance().getUserBean().getId();
		profile_image = (CircleImageView) findViewById(R.id.profile_image);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_ask_time = (TextView) findViewById(R.id.tv_ask_time);
		tv_ask_title = (TextView) findViewById(R.id.tv_ask_title);
		ll_answer_view = (LinearLayout) findViewById(R.id.ll_answer_view);
		rl_commit_view = (RelativeLayout) findViewById(R.id.rl_commit_view);
		et_question_answer = (EditText) findViewById(R.id.et_question_answer);
		ll_answer_commit = (LinearLayout) findViewById(R.id.ll_answer_commit);
		ll_answer_commit.setOnClickListener(this);
		ll_ask_view = (LinearLayout) findViewById(R.id.ll_ask_view);
		tv_tutor_name= (TextView) findViewById(R.id.tv_tutor_name);
		tv_answer_time= (TextView) findViewById(R.id.tv_answer_time);
		tv_answer_title= (TextView) findViewById(R.id.tv_answer_title);
		rl_evalaute_show= (RelativeLayout) findViewById(R.id.rl_evalaute_show);
		tv_evalaute= (TextView) findViewById(R.id.tv_evalaute);
		tv_reAnswer= (TextView) findViewById(R.id.tv_reAnswer);
		rl_ReAnswer= (RelativeLayout) findViewById(R.id.rl_reAnswer);
		rl_ReAnswer.setOnClickListener(this);
		//拨打提问人电话
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(this);
		// First load; the later loads happen only after a successful submit.
		updataQuestionDetails(askid);
	}

	/**
	 * 显示修改按钮并重置修改状态
	 */
	void initReAnswer(){
		// Called on every answered load, so after a successful revision the toggle reads 修改 again
		// instead of staying in its cancel state.
		is_ReAnswer =false;
		tv_reAnswer.setText("修改");
		rl_ReAnswer.setVisibility(View.VISIBLE);
	}

	private void updataQuestionDetails(String askid) {

		// Request body: token, askid and answeruser. A JSONException from put is only printed, and
		// the request is sent anyway.
		JSONObject jsonGetDetails = new JSONObject();
		try {
			jsonGetDetails.put("token", TwoLearnConstant.TOKEN);
			jsonGetDetails.put("askid", askid);
			jsonGetDetails.put("answeruser", answeruser);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_ANSWER_DETAIL, jsonGetDetails,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						cancelProgressToast();
						System.out.println(response.toString());

						// Views change only when code reads as 200 and returnValue is present;
						// otherwise the screen stays as it was, with only the progress toast
						// cancelled.
						if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
							
							try {
								// getString throws JSONException for a missing key, so one absent
								// field stops the fill at that point and leaves the later views
								// unset.
								JSONObject jsonobject = response.getJSONObject("returnValue");
								// 头像
								String imageUrl = jsonobject.getString("ASKUSERIMAGE");
								if (!TextUtils.isEmpty(imageUrl)) {
									// Loaded off the main thread; options show the default image
									// while loading and when the load fails.
									ImageLoader.getInstance().displayImage(
											TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + imageUrl, profile_image, options);
								} else {
									profile_image.setImageResource(R.mipmap.default_user_img);
								}

								tv_username.setText(jsonobject.getString("ASKUSER"));
								tv_ask_time.setText(jsonobject.getString("ASKTIME"));
								tv_ask_title.setText(jsonobject.getString("ASKCONTENT"));
								// The call button becomes visible only after a successful load,
								// once askPhoneNumber holds the asker's number.
								fab.setVisibility(View.VISIBLE);
								askPhoneNumber = jsonobject.getString("ASKUSERMOBILE");
								isAnswer = jsonobject.getString("ISFINISH");
								// Answered: show the answer block and rating, and arm the revise
								// toggle. Otherwise show the empty input and commit panel.
								if(isAnswer.equals("1")){
									ll_ask_view.setVisibility(View.VISIBLE);
									tv_tutor_name.setText(jsonobject.getString("ANSWERUSER"));
									answerTime =jsonobject.getString("ANSWERTIME");
									tv_answer_time.setText(answerTime);
									tv_answer_title.setText(jsonobject.getString("ANSWERCONTENT"));
									//评价
									isSupport = jsonobject.getString("ANSWERSUPPORT");
									if(!isSupport.equals("")){
										// For example, "2" gives 基本满意; any other non-empty value
										// still shows the rating row, with an empty label.
										String valuation = "";
										if(isSupport.equals("1")){//满意
											valuation = "满意";
										}else if (isSupport.equals("2")) { //基本满意
											valuation = "基本满意";
										}else if (isSupport.equals("3")) { //不满意
											valuation = "不满意";
										}
										rl_evalaute_show.setVisibility(View.VISIBLE);
										tv_evalaute.setText(valuation);
									}
									initReAnswer();
								}else{
									ll_answer_view.setVisibility(View.VISIBLE);
									rl_commit_view.setVisibility(View.VISIBLE);
								}

							} catch (JSONException e) {

								e.printStackTrace();
							}

						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressToast();
				showToast(getString(R.string.error_network_to_commit));
			}
		});

		// Sent through the shared Volley queue; both listeners run when the response or error
		// arrives.
		EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
	}

	/**
	 * Wraps the toast in runOnUiThread, so callers on any thread can use it.
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(QuestionTutorAnswerActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_answer_commit:
				// Only the exact empty string is rejected; text made only of spaces passes on to
				// the confirm dialog.
				final String answerStr = et_question_answer.getText().toString();
				if(answerStr.equals("")){
					showToast(getString(R.string.error_answer_null));
				}else{
					final DialogHelper dialogHelper = new DialogHelper(this);
					dialogHelper.showRemoveConfirm("修改回复", "取消", "确认", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The input stays as typed until the server accepts it, so a failed
							// submit can be sent again; the reload after a success restores the
							// right views.
						// isAnswer comes from the last details load and picks the endpoint: revise
						// an existing answer or submit a first one.
						if(isAnswer.equals("1")){
							updataReAnswerData(answerStr);
						}else{
							updataAnswerData(answerStr);
						}
							// The dialog closes as soon as the request is queued, before any
							// response arrives.
							dialogHelper.dismissProgressDialog();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							dialogHelper.dismissProgressDialog();

						}
					});
				}
				break;

			case R.id.rl_reAnswer:
				closeInputMethod();
				// The first click swaps the answer display for the input, prefilled with the
				// current answer, and turns the button into 取消. The second click restores the
				// display and hides the input without clearing its text.
				if(!is_ReAnswer){
					ll_ask_view.setVisibility(View.GONE);
					ll_answer_view.setVisibility(View.VISIBLE);
					rl_commit_view.setVisibility(View.VISIBLE);
					et_question_answer.setText(tv_answer_title.getText());
					tv_reAnswer.setText("取消");
					is_ReAnswer = true;
				}
				else{
					ll_ask_view.setVisibility(View.VISIBLE);
					ll_answer_view.setVisibility(View.GONE);
					rl_commit_view.setVisibility(View.GONE);
					tv_reAnswer.setText("修改");
					is_ReAnswer =false;
				}
				break;
			case R.id.fab:
				closeInputMethod();
				// ACTION_DIAL opens the dialer with the number filled in; the user still has to
				// place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"+askPhoneNumber));
				startActivity(intent);
				break;
		}

	}


	/**
	 * 修改回答后提交
	 */
	private void updataReAnswerData(String answerStr) {

		// Same body as a first answer plus answercontent, sent to the revise endpoint. Success
		// means code 200 and a returnValue object whose MSG is shown as the toast.
		JSONObject jsonReAnswer = new JSONObject();
		try {
			jsonReAnswer.put("token", TwoLearnConstant.TOKEN);
			jsonReAnswer.put("askid", askid);
			jsonReAnswer.put("answeruser", answeruser);
			jsonReAnswer.put("answercontent", answerStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.COMMIT_REANSWER, jsonReAnswer,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						cancelProgressToast();
						if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
							try {
								JSONObject jsonObject = response.getJSONObject("returnValue");
								showToast(jsonObject.getString("MSG"));
								// Accepted: the input is cleared and hidden before the reload.
								et_question_answer.setText("");
								ll_answer_view.setVisibility(View.GONE);
								rl_commit_view.setVisibility(View.GONE);
								// The reload rebuilds the views from server data and resets the
								// toggle through initReAnswer; the event notifies EventBus
								// subscribers of the change.
								updataQuestionDetails(askid);
								EventBus.getDefault().post(TwoLearnConstant.STAYVILLAGECOACH.UPDATE_TUTOR);
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.error_network_to_commit));
			}
		});

		EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
	}


	/**
	 * 回复新提问后提交
	 */
	private void updataAnswerData(String answerStr) {

		// Same body as a revision, sent to the first-answer endpoint.
		JSONObject jsonAnswer = new JSONObject();
		try {
			jsonAnswer.put("token", TwoLearnConstant.TOKEN);
			jsonAnswer.put("askid", askid);
			jsonAnswer.put("answeruser", answeruser);
			jsonAnswer.put("answercontent", answerStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_UPDATA_ANSWER, jsonAnswer,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
							try {
								// Here returnValue is a plain string, and only "success" counts.
								// Any other value gets the error toast and leaves the input and
								// panels as they are.
								if(response.getString("returnValue").equals("success")){
									showToast(getString(R.string.success_network_to_commit));
									et_question_answer.setText("");
									ll_answer_view.setVisibility(View.GONE);
									rl_commit_view.setVisibility(View.GONE);
									updataQuestionDetails(askid);
									EventBus.getDefault().post(TwoLearnConstant.STAYVILLAGECOACH.UPDATE_TUTOR);
								}else{
									showToast(getString(R.string.error_network_to_commit));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}


						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.error_network_to_commit));
			}
		});

		EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
	}
	/**
	 * 关闭键盘事件
	 */
	private void closeInputMethod() {
		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs the focused view's window token, so nothing happens when no view has focus
		// or no input method is active.
		boolean isOpen=imm.isActive();
		View focusView = getCurrentFocus();
		if(isOpen && focusView != null){
			/** 隐藏软键盘*/
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}
}
