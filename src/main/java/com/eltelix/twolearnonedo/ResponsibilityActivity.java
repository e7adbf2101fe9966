/*
 * Shows the logged-in user's name, position and responsibility text, fetched once when the screen
 * opens. onCreate sets the layout and calls initView, which sets the title bar; assignViews then
 * binds the three text views before getData posts the token and the user's gbuid. The reply fills
 * the views, and a network error shows a toast instead.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponsibilityActivity extends BaseActivity {
    private TextView mResponsibilityName;
    private TextView mResponsibilityDuty;
    private TextView mResponsibilityContent;
    private UserBean userBean;
    private DialogHelper dialogHelper;
    private String TAG = "ResponsibilityActivity";
    /**
     * The views must be bound before getData runs, because its response callback writes to them.
     */
    private void assignViews() {

        dialogHelper = new DialogHelper(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        mResponsibilityName = (TextView)findViewById(R.id.responsibility_name);
        mResponsibilityDuty = (TextView)findViewById(R.id.responsibility_duty);
        mResponsibilityContent = (TextView)findViewById(R.id.responsibility_content);
        getData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responsibility);
        initView();

    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("职能职责",true,-1);
        assignViews();
    }

    private void getData() {
        // With no user bean, no request is sent and the views keep their layout text.
        if (userBean != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("uid", userBean.getGbuid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG,"jsonObject:"+jsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_RESPONSIBILITY, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG,"response:"+response.toString());
                            try {
                                // Views are filled only when code reads as 200 and returnValue is
                                // present; any other reply leaves them unchanged with no message.
                                if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                                    JSONObject responseJSONObject = response.getJSONObject("returnValue");
                                    // optString gives an empty string for a missing key, so an
                                    // absent field blanks its view without stopping the rest.
                                    mResponsibilityName.setText(responseJSONObject.optString("UserName"));
                                    mResponsibilityDuty.setText(responseJSONObject.optString("Position"));
                                    mResponsibilityContent.setText(responseJSONObject.optString("Responsibility"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                        }
                    });
            // With caching off, the response is not stored in Volley's cache, and each opening of
            // the screen asks the server again.
            jsonObjectRequest.setShouldCache(false);
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }
}
