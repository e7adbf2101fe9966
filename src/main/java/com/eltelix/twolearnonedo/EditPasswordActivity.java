/*
 * Lets the signed-in user change their password. The submit button checks the typed current
 * password against the cached UserBean, requires the new and confirm fields to be non-empty and
 * equal, then builds the request body and passes it to submitPassword. Input errors appear as
 * toasts, while the server outcome (success, failure or network error) is written into the status
 * TextView. The back view just finishes the activity.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPasswordActivity extends Activity {
	
	private EditText current_password;//当前密码
	private EditText new_password;//新密码
	private EditText sure_new_password;//确认新密码
	private RelativeLayout submit_new_password;//提交新密码按钮
	private RelativeLayout editpassword_back;//返回
	private TextView submit_new_password_tv;//密码是否修改成功
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editpassword);
		
		current_password = (EditText) findViewById(R.id.current_password);
		new_password = (EditText) findViewById(R.id.new_password);
		sure_new_password = (EditText) findViewById(R.id.sure_new_password);
		submit_new_password = (RelativeLayout) findViewById(R.id.submit_new_password);
		editpassword_back = (RelativeLayout) findViewById(R.id.editpassword_back);
		submit_new_password_tv = (TextView) findViewById(R.id.submit_new_password_tv);
		
		userBean = TwoLearnApplication.getInstance().getUserBean();
		
		editpassword_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submit_new_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so surrounding spaces are dropped before the checks and
				// before submission.
				String sureP = sure_new_password.getText().toString().trim();
				String newP = new_password.getText().toString().trim();
				
				// Checks run in order: current password, then empty new fields, then a mismatch,
				// so only the first failing rule is reported. A null userBean is reported the same
				// as a wrong current password.
				if(userBean != null && userBean.getPassword().equals(current_password.getText().toString().trim())){
					
					if(StringUtils.isEmpty(sureP) || StringUtils.isEmpty(newP)){
						Toast.makeText(EditPasswordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					}else{
						
						if(sureP.equals(newP)){
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("token", TwoLearnConstant.TOKEN);
								jsonObject.put("userid", userBean.getId());
								// Sends the stored password, which the check above has shown
								// equals the typed current one.
								jsonObject.put("password", userBean.getPassword());
								jsonObject.put("newpassword", newP);
								
								submitPassword(jsonObject);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(EditPasswordActivity.this, "新密码和确认密码必须一致", Toast.LENGTH_SHORT).show();
						}
					}
				}else{
					Toast.makeText(EditPasswordActivity.this, "当前密码输入错误", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	/**
	 * Posts the prepared body without caching. code falls back to -1 when missing, so only an
	 * explicit 200 is reported as success.
	 */
	private void submitPassword(JSONObject jsonObject) {
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.SUBMIT_USER_PASSWORD, jsonObject,new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb",response.toString());
                int code = JsonUtil.getIntValue(response, "code", "-1");
                if(code == 200){//修改成功
                	submit_new_password_tv.setText("密码修改成功");
                }else{
                	submit_new_password_tv.setText("密码修改失败");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa",error.toString());
                // Any Volley error, whether network or server, shows the same status text.
                submit_new_password_tv.setText("网络错误");
            }

        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
	}
}
