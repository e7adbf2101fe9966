/*
 * Loads one summary, identified by the SummaryId extra, with a POST to the summary-detail
 * endpoint, and shows its type, year, quarter or month, and content. The response is copied into
 * fields that rl_more_click later passes to SummarizeWriteActivity, so editing starts from the
 * values last fetched. The title bar gets its edit label only when the response marks the summary
 * editable. An EventBus update command fetches the details again.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

public class SummarizeDetailActivity extends BaseActivity {

    private String TAG = "SummarizeDetailActivity";

    private LinearLayout mSummarizeTypeRl;
    private TextView mSummarizeTypeTv;
    private LinearLayout mSummarizeYearRl;
    private TextView mSummarizeYearTv;
    private LinearLayout mSummarizeQuarterRl;
    private TextView mSummarizeQuarterTv;
    private LinearLayout mSummarizeMonthRl;
    private TextView mSummarizeMonthTv;
    private TextView mSummarizeContent;

    /**
     * Each label array is indexed by a 1-based server value minus one: SummaryTypeId runs 1 to 3,
     * and QuarterOrMonthVal runs 1 to 4 for quarters or 1 to 12 for months.
     */
    private String[] type = new String[]{"年度总结","季度总结","月度总结"};
    private String[] quarter = new String[]{"一季度","二季度","三季度","四季度"};
    private String[] month = new String[]{"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};

    private DialogHelper dialogHelper;

    /**
     * These fields are filled from the last successful response. Until then summaryType and
     * quarterOrMonthVal are 0 and the strings are null.
     */
    private int summaryType;
    private String summaryId;
    private String whichYear;
    private int quarterOrMonthVal;
    private String summaryContent;

    private void assignViews() {
        dialogHelper = new DialogHelper(this);

        mSummarizeTypeRl = (LinearLayout) findViewById(R.id.summarize_type_rl);
        mSummarizeTypeTv = (TextView) findViewById(R.id.summarize_type_tv);
        mSummarizeYearRl = (LinearLayout) findViewById(R.id.summarize_year_rl);
        mSummarizeYearTv = (TextView) findViewById(R.id.summarize_year_tv);
        mSummarizeQuarterRl = (LinearLayout) findViewById(R.id.summarize_quarter_rl);
        mSummarizeQuarterTv = (TextView) findViewById(R.id.summarize_quarter_tv);
        mSummarizeMonthRl = (LinearLayout) findViewById(R.id.summarize_month_rl);
        mSummarizeMonthTv = (TextView) findViewById(R.id.summarize_month_tv);
        mSummarizeContent = (TextView) findViewById(R.id.summarize_content);


        // This key matches the one SummarizeActivity puts in its bundle. The fetch starts right
        // after the views are bound.
        summaryId = getIntent().getStringExtra("SummaryId");

        getData();
    }

    private EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summarize_detail);

        eventBus = EventBus.getDefault();
        // Registered here and unregistered in onDestroy, so update commands reach only a live
        // screen.
        eventBus.register(this);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    // 接收eventBus传来的事件
    public void onEventMainThread(TwoLearnConstant.COMMANDS cmd) {
        // The list-update command triggers a new fetch with the same summaryId.
        switch (cmd) {
            case UPDATE_DAILYWORK_SUMMARIZELIST:
                getData();
                break;
            default:
                break;
        }
    }

    /**
     * Passes the fetched values under lower-camel keys (summaryId, summaryType and so on), which
     * differ from the SummaryId key this screen reads. If this runs before a response arrives, the
     * values go out as 0 and null.
     */
    public void rl_more_click(View v) {
        Bundle mBundle = new Bundle();
        mBundle.putString("summaryId", summaryId);
        mBundle.putInt("summaryType", summaryType);
        mBundle.putString("whichYear", whichYear);
        mBundle.putString("summaryContent", summaryContent);
        mBundle.putInt("quarterOrMonthVal", quarterOrMonthVal);

        nextActivity(SummarizeWriteActivity.class, mBundle);
    }

    @Override
    public void initView() {
        super.initView();
        // The title bar starts with an empty right-hand label. getData switches it to "修改" only
        // when IsCanEdit is true.
        setTitleBar("总结详情", true, "");
        assignViews();
    }

    // ------ 获取总结详情 ------
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("summaryId", summaryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both the success and error listeners cancel this toast, so it does not outlive the
        // request.
        showProgressToast("获取数据中...", R.color.main_tab_selected_color);

        Log.d(TAG, "jsonObject:" + jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_SUMMARIZE_DETAIL, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response:" + response.toString());
                // The toast is cancelled before parsing, so it closes even if parsing throws.
                cancelProgressToast();

                try {
                    int resultCode = JsonUtil.getIntValue(response, "code", "-1");
                    if (resultCode == 200) { //请求成功,并有数据
                        if (!response.isNull("returnValue")) {
                            JSONObject returnValue = response.getJSONObject("returnValue");
                            // optInt and optString fall back to 0 and "" when a key is absent
                            // instead of throwing.
                            summaryType = returnValue.optInt("SummaryTypeId");  // 1：年度总结 2：季度总结 3：月度总结
                            whichYear = returnValue.optString("WhichYear");
                            summaryContent = returnValue.optString("SummaryContent");
                            quarterOrMonthVal = returnValue.optInt("QuarterOrMonthVal");

                            // For example, SummaryTypeId 2 with QuarterOrMonthVal 3 shows type[1],
                            // makes the quarter row visible with quarter[2], and hides the month
                            // row. Type 1 hides both rows.
                            mSummarizeTypeTv.setText(type[summaryType-1]);
                            mSummarizeYearTv.setText(whichYear);

                            switch (summaryType) {
                                case 1:
                                    mSummarizeQuarterRl.setVisibility(View.GONE);
                                    mSummarizeMonthRl.setVisibility(View.GONE);
                                    break;
                                case 2:
                                    mSummarizeQuarterRl.setVisibility(View.VISIBLE);
                                    mSummarizeQuarterTv.setText(quarter[quarterOrMonthVal-1]);
                                    mSummarizeMonthRl.setVisibility(View.GONE);
                                    break;
                                case 3:
                                    mSummarizeQuarterRl.setVisibility(View.GONE);
                                    mSummarizeMonthRl.setVisibility(View.VISIBLE);
                                    mSummarizeMonthTv.setText(month[quarterOrMonthVal-1]);
                                    break;
                            }

                            mSummarizeContent.setText(summaryContent);

                            // A missing IsCanEdit counts as false and leaves the title bar as
                            // initView set it.
                            if (returnValue.optBoolean("IsCanEdit"))
                                setTitleBar("总结详情", true, "修改");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
            }
        });

        // Disables Volley's response cache, so the details are always requested from the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }
}
