/*
 * Runs a form for one work-log entry in one of three modes picked from Intent extras, then
 * validates and posts it. assignViews chooses the mode: a non-empty logId means edit; otherwise
 * isBack chooses between back-fill with a picked date and today's date. onClick either opens the
 * date picker, which writes whichDay, or checks the fields, builds the JSON body and passes it to
 * submitData. submitData posts through the shared request queue and, on success, posts an event
 * and finishes. At submit time, logId and whichDay decide whether the body carries a log id or a
 * date.
 */
package com.eltelix.twolearnonedo;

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
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import cn.qqtheme.framework.picker.DatePicker;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写、补录或修改一条工作日志。
 * 从日志列表进来带 isBack：false 是填写当天的日志，true 是补录以前某天的（先选日期）；
 * 从日志详情进来带 logId、workHours、specificWork，是修改这条日志。
 * 提交成功后通知日志列表和日志详情刷新（UPDATE_DAILYWORK_LOGLIST）并关闭。
 */
public class LogWriteActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "LogWriteActivity";

    private RelativeLayout mLogWriteDateRl;
    private TextView mLogWriteDateTv;
    private EditText mLogWriteHours;
    private EditText mLogWriteContent;
    private TextView mLogWriteSubmit;

    private DialogHelper dialogHelper;
    private UserBean userBean;

    private String logId; // 修改时的日志 id，新建时为空
    private String whichDay; // 日志日期 yyyy-MM-dd；补录时选了日期才有

    /**
     * Has to run after setContentView because it looks views up; the user is read once here, so
     * submit sees the user as it was at creation.
     */
    private void assignViews() {
        userBean = TwoLearnApplication.getInstance().getUserBean();
        dialogHelper = new DialogHelper(this);

        mLogWriteDateRl = (RelativeLayout) findViewById(R.id.log_write_date_rl);
        mLogWriteDateTv = (TextView) findViewById(R.id.log_write_date_tv);
        mLogWriteHours = (EditText) findViewById(R.id.log_write_hours);
        mLogWriteContent = (EditText) findViewById(R.id.log_write_content);
        mLogWriteSubmit = (TextView) findViewById(R.id.log_write_submit);
        mLogWriteSubmit.setOnClickListener(this);

        logId = getIntent().getStringExtra("logId");
        // logId takes precedence: an Intent carrying both logId and isBack=true opens edit mode.
        if (!StringUtils.isEmpty(logId)) {
            // 修改：日期不变，带出原来的用时和工作内容
            setTitleBar("修改日志", true, "");
            // In edit mode whichDay stays null and the date row is hidden; the date check on
            // submit is skipped because logId is set.
            mLogWriteDateRl.setVisibility(View.GONE);
            mLogWriteHours.setText(getIntent().getStringExtra("workHours"));
            mLogWriteContent.setText(getIntent().getStringExtra("specificWork"));
        } else if (getIntent().getBooleanExtra("isBack", false)) {
            setTitleBar("日志补录", true, "");
            // Only back-fill mode listens on the date row, so whichDay stays unset until a date is
            // picked.
            mLogWriteDateRl.setOnClickListener(this);
        } else {
            setTitleBar("日志填写", true, "");
            // Uses the device's default time zone and zero-padded month and day, the same
            // yyyy-MM-dd form that is sent as whichDay.
            whichDay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            mLogWriteDateTv.setText(whichDay);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_write);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_write_date_rl:
                // 补录以前的日志：默认选中昨天
                Calendar yesterday = Calendar.getInstance();
                yesterday.add(Calendar.DAY_OF_MONTH, -1);
                DatePicker picker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
                // Years run from 2016 to yesterday's year, which differs from today's only on the
                // first day of a year.
                picker.setRange(2016, yesterday.get(Calendar.YEAR));
                // Calendar.MONTH is zero-based, so +1 turns it into the 1–12 month the picker
                // uses.
                picker.setSelectedItem(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
                        yesterday.get(Calendar.DAY_OF_MONTH));
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        // Each pick overwrites whichDay, so only the last chosen date is sent.
                        whichDay = year + "-" + month + "-" + day;
                        mLogWriteDateTv.setText(whichDay);
                    }
                });
                picker.show();
                break;
            case R.id.log_write_submit:
                // 没有登录用户或没有 gbuid 时不提交
                if (userBean == null || StringUtils.isEmpty(userBean.getGbuid())) {
                    break;
                }
                String workHours = mLogWriteHours.getText().toString().trim();
                String specificWork = mLogWriteContent.getText().toString().trim();
                // Only a back-fill without a picked date fails here: edit mode has logId, and
                // today's mode set whichDay in assignViews.
                if (StringUtils.isEmpty(logId) && StringUtils.isEmpty(whichDay)) {
                    dialogHelper.toast("补录日期不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                // The checks run date, then hours, then content, and only the first failure is
                // shown; hours are sent as the trimmed text and never parsed as a number.
                if (StringUtils.isEmpty(workHours)) {
                    dialogHelper.toast("工作用时不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                if (StringUtils.isEmpty(specificWork)) {
                    dialogHelper.toast("工作内容不能为空", Toast.LENGTH_SHORT);
                    break;
                }
                // A JSONException is only logged, and the request still goes out with whatever
                // fields were put before it.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                    jsonObject.put("uid", userBean.getGbuid());
                    jsonObject.put("workHours", workHours);
                    jsonObject.put("specificWorkContent", specificWork);
                    // 修改带日志 id，新建带日期
                    if (StringUtils.isEmpty(logId)) {
                        jsonObject.put("whichDay", whichDay);
                    } else {
                        jsonObject.put("diaryLogId", logId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitData(jsonObject);
                break;
        }
    }

    private void submitData(JSONObject jsonObject) {
        // Shown before queueing; both the response callback and the error callback cancel it.
        showProgressToast("数据提交中...", R.color.main_tab_selected_color);
        Log.d(TAG, "jsonObject:" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.SUBMIT_DIARYLOG, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response:" + response.toString());
                        cancelProgressToast();
                        // Success needs code 200 and a non-null returnValue, with "-1" passed as
                        // the fallback for a missing code; {"code":200,"returnValue":null} falls
                        // through to the last branch and shows 请求出错.
                        if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                            //刷新日志列表和日志详情
                            EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_DAILYWORK_LOGLIST);
                            finish();
                        } else if (JsonUtil.getIntValue(response, "code", "-1") == 500) {
                            dialogHelper.toast(JsonUtil.getStringValue(response, "error", "请求出错"), Toast.LENGTH_SHORT);
                        } else {
                            dialogHelper.toast("请求出错", Toast.LENGTH_SHORT);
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
        // Caching is off so each submit reaches the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
