/*
 * Shows one notice in full. It takes the notice ID passed by the list screen and the logged-in
 * user's ID, posts both to the detail endpoint, and fills the title, time and content views from
 * the reply. The request is sent only when a user and that user's ID exist. A progress toast
 * covers the request and is closed on both success and error.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StayVillageNoticeDetailActivity extends BaseActivity {

    private TextView mStayvillageNoticeTitle;
    private TextView mStayvillageNoticeTime;
    private TextView mStayvillageNoticeContent;

    /**
     * Binds the views before starting the fetch, because the response callback writes into these
     * fields.
     */
    private void assignViews() {
        mStayvillageNoticeTitle = (TextView) findViewById(R.id.stayvillage_notice_title);
        mStayvillageNoticeTime = (TextView) findViewById(R.id.stayvillage_notice_time);
        mStayvillageNoticeContent = (TextView) findViewById(R.id.stayvillage_notice_content);

        UserBean userBean = TwoLearnApplication.getInstance().getUserBean();
        if(userBean != null) {
            if (userBean.getId() != null) {
                // If the intent has no "ID" extra, getStringExtra returns null and null is posted
                // as the notice ID.
                getData(this.getIntent().getStringExtra("ID"),userBean.getId());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stayvillage_notice_detail);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("通知公告详情", true, -1);

        assignViews();
    }

    private void getData(String noticeid,String userid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("noticeid", noticeid);
            jsonObject.put("userid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both listeners below cancel this toast, so it never stays on screen after a reply or an
        // error.
        showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, TwoLearnConstant.CET_STAYVLILLAGE_NOTICE_DETAIL,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("---response", "response:" + response.toString());
                cancelProgressToast();
                try {
                    //获取公告详情成功
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200
                            && !response.isNull("returnValue")) {
                        // getJSONObject throws if returnValue is not an object. The catch below
                        // then leaves the views unchanged.
                        JSONObject responseJSONObject = response.getJSONObject("returnValue");
                        // optString gives an empty string for a missing key, so an absent field
                        // shows blank text instead of throwing.
                        mStayvillageNoticeTitle.setText(responseJSONObject.optString("TITLE"));
                        mStayvillageNoticeTime.setText(responseJSONObject.optString("TIME"));
                        // Content is parsed as HTML, so markup in the notice body shows as styled
                        // text rather than raw tags.
                        mStayvillageNoticeContent.setText(Html.fromHtml(responseJSONObject.optString("CONTENT")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
            }
        });

        // Caching is off, so reopening a notice always fetches its current content.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
