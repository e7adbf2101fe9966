/*
 * Lets the user write a new periodic summary or edit an existing one, then posts it to the server.
 * assignViews binds the views and builds a two-entry year list. If the launching intent carries a
 * summaryId, it pre-fills type, period, year and text and switches to edit mode. onClick opens
 * DialogPlus pickers that store 1-based ids in summaryTypeId, quarterId and monthId and show or
 * hide the quarter and month rows; its submit branch checks those ids and the content, builds a
 * JSON body and passes it to submitData. submitData sends a POST through the shared Volley queue
 * and, on success, posts an EventBus refresh command and closes the screen.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.adapter.YearSelectAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields because the picker callbacks and the submit branch of onClick read
 * what earlier clicks or the intent wrote.
 */
public class SummarizeWriteActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "SummarizeWriteActivity";

    private RelativeLayout mSummarizeTypeRl;
    private TextView mSummarizeTypeTv;
    private RelativeLayout mSummarizeYearRl;
    private TextView mSummarizeYearTv;
    private RelativeLayout mSummarizeQuarterRl;
    private TextView mSummarizeQuarterTv;
    private RelativeLayout mSummarizeMonthRl;
    private TextView mSummarizeMonthTv;
    private EditText mSummarizeContent;
    private TextView mSummarizeWriteSubmit;

    private DialogHelper dialogHelper;
    private UserBean userBean;

    /**
     * Index plus one gives the id sent to the server, so position 1 in type becomes summaryTypeId
     * "2", which the submit branch treats as a quarterly summary.
     */
    private String[] type = {"年度总结", "季度总结", "月度总结"};
    private String[] quarter = {"一季度", "二季度", "三季度", "四季度"};
    private String[] month = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    /**
     * 1-based ids kept as strings; each stays null until a picker or the edit pre-fill sets it,
     * and the submit checks reject the null or empty ones that the chosen type needs.
     */
    private String summaryTypeId;
    private String quarterId;
    private String monthId;

    /**
     * Copies of the intent extras; summaryType and quarterOrMonthVal fall back to -1 when an extra
     * is absent.
     */
    private String summaryId;
    private int summaryType;
    private String whichYear;
    private int quarterOrMonthVal;
    private String summaryContent;
    private boolean isEdit;
    /**
     * Holds exactly two entries, previous year then current year, so for a current year N the
     * picker offers N-1 and N.
     */
    private List<String> year;


    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout;
     * it also decides between create and edit mode.
     */
    private void assignViews() {

        userBean = TwoLearnApplication.getInstance().getUserBean();
        dialogHelper = new DialogHelper(this);

        mSummarizeTypeRl = (RelativeLayout) findViewById(R.id.summarize_type_rl);
        mSummarizeTypeTv = (TextView) findViewById(R.id.summarize_type_tv);
        mSummarizeYearRl = (RelativeLayout) findViewById(R.id.summarize_year_rl);
        mSummarizeYearTv = (TextView) findViewById(R.id.summarize_year_tv);
        mSummarizeQuarterRl = (RelativeLayout) findViewById(R.id.summarize_quarter_rl);
        mSummarizeQuarterTv = (TextView) findViewById(R.id.summarize_quarter_tv);
        mSummarizeMonthRl = (RelativeLayout) findViewById(R.id.summarize_month_rl);
        mSummarizeMonthTv = (TextView) findViewById(R.id.summarize_month_tv);
        mSummarizeContent = (EditText) findViewById(R.id.summarize_content);
        mSummarizeWriteSubmit = (TextView) findViewById(R.id.summarize_write_submit);

        // The year row starts on the current year, so submitting without opening the year picker
        // sends that year.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        int currentYear = mCalendar.get(Calendar.YEAR);
        mSummarizeYearTv.setText(String.valueOf(currentYear));
        year = new ArrayList<>();
        year.add(String.valueOf(currentYear - 1));
        year.add(String.valueOf(currentYear));


        mSummarizeTypeRl.setOnClickListener(this);
        mSummarizeYearRl.setOnClickListener(this);
        mSummarizeQuarterRl.setOnClickListener(this);
        mSummarizeMonthRl.setOnClickListener(this);
        mSummarizeWriteSubmit.setOnClickListener(this);

        // Both period rows start hidden because no type is chosen yet; only types 2 and 3 reveal
        // one of them.
        mSummarizeQuarterRl.setVisibility(View.GONE);
        mSummarizeMonthRl.setVisibility(View.GONE);


        // These extras are only read when summaryId is present; in create mode they are ignored.
        Intent intent = getIntent();
        summaryId = intent.getStringExtra("summaryId");
        summaryType = intent.getIntExtra("summaryType", -1);
        whichYear = intent.getStringExtra("whichYear");
        summaryContent = intent.getStringExtra("summaryContent");
        quarterOrMonthVal = intent.getIntExtra("quarterOrMonthVal", -1);

        // Edit mode is keyed only on a non-empty summaryId, and isEdit later picks the edit URL
        // and adds summaryId to the body.
        if (!StringUtils.isEmpty(summaryId)) {
            setTitleBar("修改总结", true, "");
            isEdit = true;


            // summaryType is 1-based, so a value of 2 shows type[1] and sets summaryTypeId to "2",
            // matching what the type picker would store.
            mSummarizeTypeTv.setText(type[summaryType - 1]);
            summaryTypeId = String.valueOf(summaryType);

            switch (summaryType) {
                case 1:
                    mSummarizeQuarterRl.setVisibility(View.GONE);
                    mSummarizeMonthRl.setVisibility(View.GONE);
                    break;
                case 2:
                    mSummarizeQuarterRl.setVisibility(View.VISIBLE);
                    mSummarizeMonthRl.setVisibility(View.GONE);

                    // quarterOrMonthVal is also 1-based, so 3 shows quarter[2] and sets quarterId
                    // to "3".
                    mSummarizeQuarterTv.setText(quarter[quarterOrMonthVal - 1]);
                    quarterId = String.valueOf(quarterOrMonthVal);

                    break;
                case 3:
                    mSummarizeQuarterRl.setVisibility(View.GONE);
                    mSummarizeMonthRl.setVisibility(View.VISIBLE);

                    mSummarizeMonthTv.setText(month[quarterOrMonthVal - 1]);
                    monthId = String.valueOf(quarterOrMonthVal);

                    break;
            }

            // Replaces the current-year default with the stored year, so an edit keeps its
            // original year unless the user picks another.
            mSummarizeYearTv.setText(whichYear);

            mSummarizeContent.setText(summaryContent);

        } else {
            setTitleBar("填写总结", true, "");
            isEdit = false;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summarize_write);

        // initView runs after setContentView so assignViews can find its views.
        initView();
    }


    @Override
    public void initView() {
        super.initView();

        assignViews();
    }

    @Override
    public void onClick(View v) {
        // Each picker case builds a fresh adapter and dialog on every click; selections only live
        // in the fields and TextViews.
        switch (v.getId()) {
            case R.id.summarize_type_rl:
                DataSelectAdapter summarizeTypeAdapter = new DataSelectAdapter(this, true, type);

                DialogPlus summarizeDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeTypeAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                mSummarizeTypeTv.setText(type[position]);
                                // Position is 0-based, so the first label stores "1"; the switch
                                // below keeps exactly one period row visible, or none for position
                                // 0.
                                summaryTypeId = String.valueOf(position + 1);
                                switch (position) {
                                    case 0:
                                        mSummarizeQuarterRl.setVisibility(View.GONE);
                                        mSummarizeMonthRl.setVisibility(View.GONE);
                                        break;
                                    case 1:
                                        mSummarizeQuarterRl.setVisibility(View.VISIBLE);
                                        mSummarizeMonthRl.setVisibility(View.GONE);
                                        break;
                                    case 2:
                                        mSummarizeQuarterRl.setVisibility(View.GONE);
                                        mSummarizeMonthRl.setVisibility(View.VISIBLE);
                                        break;
                                }
                                dialog.dismiss();
                            }
                        })

                        .setExpanded(false)
                        .create();
                summarizeDialog.show();
                break;
            case R.id.summarize_year_rl:

                // Uses the year list from assignViews rather than an array, so it needs its own
                // adapter type.
                YearSelectAdapter summarizeYearAdapter = new YearSelectAdapter(this, true, year);

                DialogPlus summarizeYearDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeYearAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                // Only the TextView changes, not whichYear; the submit branch
                                // reads the year straight from this TextView.
                                mSummarizeYearTv.setText(year.get(position));
                                dialog.dismiss();
                            }
                        })

                        .setExpanded(false)
                        .create();
                summarizeYearDialog.show();
                break;
            case R.id.summarize_quarter_rl:
                DataSelectAdapter summarizeQuarterAdapter = new DataSelectAdapter(this, true, quarter);

                DialogPlus summarizeQuarterDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeQuarterAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                mSummarizeQuarterTv.setText(quarter[position]);
                                // Stores the 1-based quarter, e.g. the third entry gives "3".
                                quarterId = String.valueOf(position + 1);
                                dialog.dismiss();
                            }
                        })

                        .setExpanded(false)
                        .create();
                summarizeQuarterDialog.show();
                break;
            case R.id.summarize_month_rl:
                DataSelectAdapter summarizeMonthAdapter = new DataSelectAdapter(this, true, month);

                DialogPlus summarizeMonthDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeMonthAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                mSummarizeMonthTv.setText(month[position]);
                                // Stores the 1-based month, e.g. the twelfth entry gives "12".
                                monthId = String.valueOf(position + 1);
                                dialog.dismiss();
                            }
                        })

                        .setExpanded(false)
                        .create();
                summarizeMonthDialog.show();
                break;
            case R.id.summarize_write_submit:
                // With no user or an empty gbuid the submit click does nothing at all, with no
                // message.
                if (userBean != null && !StringUtils.isEmpty(userBean.getGbuid())) {

                    // Stays empty for a yearly summary, so the body still carries the key with ""
                    // as its value.
                    String quarterOrMonthVal = "";

                    String summaryContent = mSummarizeContent.getText().toString();

                    if (StringUtils.isEmpty(summaryTypeId)) {
                        dialogHelper.toast("总结类型不能为空", Toast.LENGTH_SHORT);
                        // This break leaves the switch, so the form stays open for the user to
                        // correct.
                        break;
                    }

                    // Switching type does not clear an earlier quarterId or monthId; only the id
                    // matching the current type is copied, so a stale value from another type is
                    // never sent.
                    if ("2".equals(summaryTypeId)) {
                        quarterOrMonthVal = quarterId;
                        if (StringUtils.isEmpty(quarterOrMonthVal)) {
                            dialogHelper.toast("季度不能为空", Toast.LENGTH_SHORT);
                            break;
                        }
                    } else if ("3".equals(summaryTypeId)) {
                        quarterOrMonthVal = monthId;
                        if (StringUtils.isEmpty(quarterOrMonthVal)) {
                            dialogHelper.toast("月份不能为空", Toast.LENGTH_SHORT);
                            break;
                        }
                    }


                    // Whitespace-only text is judged by StringUtils.isEmpty, whose rules decide
                    // whether it passes.
                    if (StringUtils.isEmpty(summaryContent)) {
                        dialogHelper.toast("总结类容不能为空", Toast.LENGTH_SHORT);
                        break;
                    }

                    // Keys here form the request body; uid comes from the logged-in user and
                    // whichYear from the visible year text.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token", TwoLearnConstant.TOKEN);
                        jsonObject.put("uid", userBean.getGbuid());
                        jsonObject.put("summaryTypeId", summaryTypeId);
                        jsonObject.put("whichYear", mSummarizeYearTv.getText());
                        jsonObject.put("quarterOrMonthVal", quarterOrMonthVal);
                        jsonObject.put("summaryContent", summaryContent);


                        if (isEdit) {
                            jsonObject.put("summaryId", summaryId);
                            // Edits add summaryId and go to the edit URL; new summaries omit it
                            // and use the create URL.
                            submitData(jsonObject, TwoLearnConstant.SUBMIT_SUMMARIZE_Edit);
                        } else {
                            submitData(jsonObject, TwoLearnConstant.SUBMIT_SUMMARIZE);
                        }
                    } catch (JSONException e) {
                        // A JSONException here only prints the stack trace; no request is sent and
                        // the user sees no message.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Shows a progress toast, sends the body as a POST and dismisses the toast in both callbacks,
     * so every outcome clears it.
     */
    private void submitData(JSONObject jsonObject, String url) {
        showProgressToast("数据提交中...", R.color.main_tab_selected_color);

        // Logs the whole body, including token and uid.
        Log.d(TAG, "jsonObject:" + jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response:" + response.toString());

                        cancelProgressToast();

                        // The code is read with a "-1" default, so a reply without a code falls
                        // through to the generic error branch; success also requires a non-null
                        // returnValue.
                        if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                            //刷新上个页面数据列表
                            EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_DAILYWORK_SUMMARIZELIST);
                            // Posting before finish lets the previous screen reload its summary
                            // list when it comes back to the front.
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
                        // Network or HTTP failures land here rather than in onResponse, so the
                        // toast asks the user to check the network.
                        cancelProgressToast();
                        dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                    }
                }
        );
        // Disabling the cache sends every submit to the server and never replays a stored reply.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
