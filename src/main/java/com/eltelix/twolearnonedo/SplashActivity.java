/*
 * Shows the splash layout with a three-second fade, then chooses where to go. If the "AUTOLOGIN"
 * preference is set and the network checks pass, it posts the saved account and password to the
 * login endpoint. On success it stores the resulting UserBean in the application and opens the
 * screen chosen by the "PointActivity" intent extra. Otherwise the user lands on LoginActivity,
 * either directly or through loginFail.
 */
package com.eltelix.twolearnonedo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	SharedPreferences sp;
	
	Boolean isAuto;
	UserBean userBean = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved login data lives in the private "LOGIN_USER" preferences; auto-login is off when
		// the flag was never saved.
		sp = this.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
		isAuto = sp.getBoolean("AUTOLOGIN", false);

		// 闪现界面设置
		View view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
		// 渐变动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
		// Fades from 80% to full opacity over 3000 ms; navigation waits for the end of this
		// animation.
		alphaAnimation.setDuration(3000);
		view.startAnimation(alphaAnimation);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
			}
		});

	}

	private void redirectTo() {
		// 如果设置了自动登录则自动登录
		if (isAuto) {
			// Both network checks must pass before auto-login is tried; otherwise the user is sent
			// to the login screen with a toast.
			if (NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
				attemptLogin();
			} else {
				Toast.makeText(this, "无法进行登录,请检查您的网络设置!", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this,LoginActivity.class));
			}
		} else {
			Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 登录方法
	 */
	public void attemptLogin() {

		// Missing values default to empty strings, which are still sent.
		final String account = sp.getString("ACCOUNT", "");
		final String password = sp.getString("PASSWORD", "");

		
		JSONObject userinfo = new JSONObject();
		try {
			userinfo.put("account", account);
			userinfo.put("password", password);
			userinfo.put("token", TwoLearnConstant.TOKEN);
			// The channel id from the application is sent along with the credentials.
			userinfo.put("channelId", application.getChannelId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Method.POST, TwoLearnConstant.LOGIN, userinfo,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("---bbb", response.toString());

						try {
							// Success needs code 200 and a non-null "returnValue"; anything else,
							// or a parse error, goes to loginFail.
							if (JsonUtil.getIntValue(response, "code","-1")==200&&!response.isNull("returnValue")) {
								
								JSONObject jsonObject = response.getJSONObject("returnValue");
								UserBean userBean = new UserBean(jsonObject);
								// The bean is built from the response, and then the saved password
								// is copied into it.
								userBean.setPassword(password);
								TwoLearnApplication.getInstance().setUserBean(userBean);
								
								// Routes by the launching intent's "PointActivity" extra: 1 opens
								// the meeting with "meetingid", 2 opens the questions screen, 3,
								// 4, 41 and 5 open MainActivity with "message", and any other
								// value (-1 when absent) opens MainActivity alone.
								int type = getIntent().getIntExtra("PointActivity", -1);
								Intent intent = new Intent();
								if(type == 1){
									intent.setClass(SplashActivity.this, MeetOnlineActivity.class);
									intent.putExtra("meetingid", getIntent().getStringExtra("meetingid"));
									startActivity(intent);
								}else if(type == 2){
									intent.setClass(SplashActivity.this, StudyQuestionsActivity.class);
									startActivity(intent);
								}else if(type == 3 || type == 4 || type == 41 || type == 5){
									intent.setClass(SplashActivity.this, MainActivity.class);
									intent.putExtra("message", getIntent().getStringExtra("message"));
									startActivity(intent);
								}else{
									startActivity(new Intent(SplashActivity.this, MainActivity.class));
								}
								finish();
							} else {
								loginFail();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loginFail();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("aaa", error.toString());
						loginFail();
					}
				});
		jsonObjectRequest.setShouldCache(false);
		// 10-second timeout, one retry, backoff multiplier 1.0, so the retry also waits 10
		// seconds.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
		EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	private void loginFail(){
		// Shared by the error callback and both failure branches of the success callback; the UI
		// work is posted to the main thread, and the splash is finished so back does not return to
		// it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SplashActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
