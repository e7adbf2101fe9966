/*
 * Shows one daily log entry, identified by the intent's "LogId" extra. onCreate registers with the
 * EventBus and then calls initView, which runs assignViews, which calls getData. getData posts the
 * token and log id to GET_DIARYLOG_DETAIL, and the reply fills four text views and caches the
 * hours and the specific-work text. A later UPDATE_DAILYWORK_LOGLIST event fetches the entry
 * again, and rl_more_click forwards the id and the cached values to LogWriteActivity.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyLogDetailActivity extends BaseActivity {
    /**
     * Holds the default bus so that onDestroy unregisters the same instance registered in
     * onCreate.
     */
    private EventBus eventBus;
    private String TAG = "DailyLogDetailActivity";
    private TextView mLogDetailDate,mLogDetailSpendtime,mLogDetailSpecialwork,mLogDetailPlanwork;
    /**
     * Read from the "LogId" extra, and forwarded under the key "logId" by rl_more_click.
     */
    private String logId;

    private DialogHelper dialogHelper;

    /**
     * Filled by the last successful response; both stay null until one arrives, so rl_more_click
     * passes nulls before that.
     */
    private String workHours,specificWork;

    private void assignViews() {
        dialogHelper = new DialogHelper(this);
        mLogDetailDate = (TextView)findViewById(R.id.log_detail_date);
        mLogDetailSpendtime = (TextView)findViewById(R.id.log_detail_spendtime);
        mLogDetailSpecialwork = (TextView)findViewById(R.id.log_detail_specialwork);
        mLogDetailPlanwork = (TextView)findViewById(R.id.log_detail_planwork);

        // logId must be set before getData runs, because the request body includes it.
        logId = getIntent().getStringExtra("LogId");
        getData();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_log_detail);

        eventBus = EventBus.getDefault();
        // Registration subscribes onEventMainThread; it lasts until onDestroy.
        eventBus.register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Delivered on the main thread, so getData can show its progress toast; only
     * UPDATE_DAILYWORK_LOGLIST causes a reload.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS commands){
        switch (commands) {
            case UPDATE_DAILYWORK_LOGLIST:
                getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Starts without an edit action; the response may replace this with the "修改" variant.
        setTitleBar("日志详情",true,-1);
        assignViews();

    }

    private void getData(){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("diaryLogId",logId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showProgressToast("获取数据中...", R.color.main_tab_selected_color);

        // the request body carries the token, so only the log id is logged
        Log.d(TAG, "diaryLogId:"+logId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_DIARYLOG_DETAIL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response:" +  response.toString());

                        // The progress toast is hidden for every successful HTTP reply, whatever
                        // its code.
                        cancelProgressToast();
                        try {
                            // Views change only when "code" is 200 (-1 if missing) and
                            // "returnValue" is present; any other reply leaves them unchanged with
                            // no message.
                            if(JsonUtil.getIntValue(response,"code","-1") == 200) {
                                if(!response.isNull("returnValue")) {
                                    JSONObject responseJSONObject = response
                                            .getJSONObject("returnValue");

                                    workHours = responseJSONObject.optString("WorkHours");
                                    specificWork = responseJSONObject.optString("SpecificWorkContent");

                                    mLogDetailDate.setText(responseJSONObject.optString("WhichDay"));
                                    // Adds the hours unit, so "2.5" shows as "2.5小时"; a missing
                                    // field gives just "小时", because optString returns "".
                                    mLogDetailSpendtime.setText(workHours+"小时");
                                    mLogDetailSpecialwork.setText(specificWork);
                                    mLogDetailPlanwork.setText(responseJSONObject.optString("PlannedWorkContent"));

                                    // optBoolean is false when the field is missing, so the edit
                                    // action appears only when the server explicitly allows it.
                                    if(responseJSONObject.optBoolean("IsCanEdit")){
                                        setTitleBar("日志详情",true,"修改");
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // This is reached when "returnValue" is not a JSON object; the views
                            // keep their previous text.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgressToast();
                        dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                    }
                });
        // Caching is off, so every fetch, including the event-triggered reloads, goes to the
        // server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Opens LogWriteActivity with the current id and the last fetched hours and work text.
     */
    public void rl_more_click(View v){
        Bundle bundle = new Bundle();
        bundle.putString("logId",logId);
        bundle.putString("workHours",workHours);
        bundle.putString("specificWork",specificWork);
        nextActivity(LogWriteActivity.class,bundle);
    }
}
