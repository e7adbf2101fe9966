/*
 * Shows one work task. When the view is built, the TaskId extra is posted with the token to the
 * detail endpoint. A reply with code 200 and a non-null returnValue object fills the title, start
 * time, end time and content views. A network error shows a toast, while any other reply leaves
 * the views as they were.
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
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskDetailActivity extends BaseActivity {
    private String TAG = "WorkTaskDetailActivity";
    private TextView mWorktaskDetailTitle;
    private TextView mWorktaskDetailStarttime;
    private TextView mWorktaskDetailEndtime;
    private TextView mWorktaskDetailContent;
    private DialogHelper dialogHelper;

    private void assignViews() {
        dialogHelper = new DialogHelper(this);
        mWorktaskDetailTitle = (TextView) findViewById(R.id.worktask_detail_title);
        mWorktaskDetailStarttime = (TextView) findViewById(R.id.worktask_detail_starttime);
        mWorktaskDetailEndtime = (TextView) findViewById(R.id.worktask_detail_endtime);
        mWorktaskDetailContent = (TextView) findViewById(R.id.worktask_detail_content);
        // The request is sent as soon as the views are found, once per activity creation.
        getData(getIntent().getStringExtra("TaskId"));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_task_detail);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("工作任务详情", true, -1);
        assignViews();
    }

    private void getData(String taskId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // Under org.json, putting a null value removes the key. A missing TaskId extra
            // therefore sends the request without taskId.
            jsonObject.put("taskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "jsonObject:" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , TwoLearnConstant.GET_WORKTASK_DETAIL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response:" + response.toString());
                        try {
                            // A missing code falls back to -1, so only an explicit 200 fills the
                            // views.
                            int code = JsonUtil.getIntValue(response, "code", "-1");
                            if (code == 200 && !response.isNull("returnValue")) {
                                // getJSONObject throws if returnValue is not an object, and that
                                // is caught below. optString yields an empty string for absent
                                // fields, so a partial object still fills the views.
                                JSONObject responseJSONObject = response.getJSONObject("returnValue");
                                mWorktaskDetailTitle.setText(responseJSONObject.optString("TaskTitle"));
                                mWorktaskDetailStarttime.setText(responseJSONObject.optString("StartTime"));
                                mWorktaskDetailEndtime.setText(responseJSONObject.optString("EndTime"));
                                mWorktaskDetailContent.setText(responseJSONObject.optString("TaskContent"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a toast is shown; the detail views keep their layout defaults.
                        dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                    }
                });
        // Caching is off so the details are always fetched fresh.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
