/*
 * Shows the signed-in user's summaries as a paged list, filtered by a year and a summary type, and
 * loads each page with a POST to the summary-list endpoint through the shared Volley queue.
 * assignViews wires the views, builds the year choices and loads the first page. refreshListData
 * resets paging and clears the adapter before updataList fetches, while load-more calls updataList
 * directly to append the next page. The fields summaryTypeId, whichYear and pageno hold the
 * current filter and page, and the refresh, load-more, dialog and EventBus paths all share them.
 * Tapping an item opens SummarizeDetailActivity, and the write button opens
 * SummarizeWriteActivity.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.adapter.SummarizeAdapter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummarizeActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "SummarizeActivity";

    private TextView mSummarizeYear; // 总结年份
    private TextView mSummarizeType; // 总结类型
    private UltimateRecyclerView mSummarizeContent; // 总结内容
    private TextView mSummarizeWrite; // 写总结

    /**
     * Labels for the type selector. Position i corresponds to summaryTypeId i+1, so index 0 pairs
     * with the initial id "1".
     */
    private String[] type = new String[]{"年度总结","季度总结","月度总结"};

    private EventBus eventBus;
    private SummarizeAdapter mSummarizeAdapter;

    private UserBean userBean;

    /**
     * First selectable year. assignViews increments this field while building the year list, so
     * afterwards it holds the current year, or keeps its initial value if the clock reads an
     * earlier year.
     */
    private int startYear = 2016;
    private List<String> year;

    /**
     * Next page number to request. updataList sends it and then increments it, and refreshListData
     * resets it to 1. pagesize is sent unchanged with every request.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;

    /**
     * Current filter, read by every refresh and load-more request. It starts as type "1" and the
     * current year, and the selector dialogs overwrite it.
     */
    private String summaryTypeId;
    private String whichYear;

    private DialogHelper dialogHelper;

    public void rl_more_click(View v) {

    }

    private void assignViews() {
        userBean = TwoLearnApplication.getInstance().getUserBean();
        dialogHelper = new DialogHelper(this);

        mSummarizeYear = (TextView) findViewById(R.id.summarize_year);
        mSummarizeType = (TextView) findViewById(R.id.summarize_type);
        mSummarizeContent = (UltimateRecyclerView) findViewById(R.id.summarize_content);
        mSummarizeWrite = (TextView) findViewById(R.id.summarize_write);

        // Initial selection: type[0] matches the summaryTypeId "1" set below, and the year label
        // matches whichYear.
        mSummarizeType.setText(type[0]);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(new Date());
        int currentYear = mCalendar.get(Calendar.YEAR);
        mSummarizeYear.setText(String.valueOf(currentYear));

        // Lists every year from startYear up to the current year inclusive, so a current year
        // three past startYear yields four entries. If the current year is not past startYear,
        // only startYear itself is listed.
        year = new ArrayList<>();
        year.add(String.valueOf(startYear));
        while (currentYear > startYear){
            startYear++;
            year.add(String.valueOf(startYear));
        }

        summaryTypeId = "1";
        whichYear = String.valueOf(currentYear);

        mSummarizeYear.setOnClickListener(this);
        mSummarizeType.setOnClickListener(this);
        mSummarizeWrite.setOnClickListener(this);

        mSummarizeAdapter = new SummarizeAdapter(this);
        mSummarizeContent.setLayoutManager(new LinearLayoutManager(this));
        mSummarizeContent.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        mSummarizeContent.setAdapter(mSummarizeAdapter);
        mSummarizeContent.enableDefaultSwipeRefresh(true);
        // The listener reads the fields at refresh time, so a pull always uses the most recently
        // selected type and year.
        mSummarizeContent.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData(summaryTypeId, whichYear);
            }
        });

        // Load-more appends the next page without clearing the list, because pageno already points
        // past the last page requested.
        mSummarizeAdapter.enableLoadMore(true);
        mSummarizeContent.setLoadMoreView(R.layout.custom_bottom_progressbar);
        mSummarizeContent.reenableLoadmore();
        mSummarizeContent.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                updataList(true, summaryTypeId, whichYear);
            }
        });

        // Items are the maps built in updataList. SummaryId is passed as a string under the key
        // that SummarizeDetailActivity reads, and a missing value becomes the text "null" through
        // concatenation.
        mSummarizeAdapter.setOnItemClickListener(new SummarizeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Map<String, Object> mListItem = (Map) data;

                Bundle mBundle = new Bundle();
                mBundle.putString("SummaryId", ""+mListItem.get("SummaryId"));
                nextActivity(SummarizeDetailActivity.class, mBundle);
            }
        });

        // The first load runs only after the adapter and listeners are set, so the response has a
        // list to fill.
        refreshListData(summaryTypeId, whichYear);
    }

    /**
     * The parameters shadow the fields of the same names. Nothing happens when there is no user or
     * no user id, since the request sends that id. Swipe refresh stays disabled until the response
     * or error listener re-enables it. Load-more is re-armed in case an earlier empty page or
     * error switched it off, and the list is cleared before page 1 is fetched.
     */
    private void refreshListData(String summaryTypeId, String whichYear) {
        if (userBean != null
                && !StringUtils.isEmpty(userBean.getGbuid())) {
            mSummarizeContent.enableDefaultSwipeRefresh(false);
            mSummarizeContent.reenableLoadmore();
            pageno = 1;
            mSummarizeAdapter.clearData();
            updataList(false, summaryTypeId, whichYear);
        }
    }

    /**
     * Posts one page request and consumes pageno. For example, a refresh sends page 1 and leaves
     * pageno at 2 for the first load-more. The page number advances when the request is built, not
     * when it succeeds.
     */
    private void updataList(Boolean isLoadMore, String summaryTypeId, String whichYear) {
        // 访问服务器获得数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("uid", userBean.getGbuid());
            jsonObject.put("summaryTypeId", summaryTypeId);
            jsonObject.put("whichYear", whichYear);
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "jsonObject:" + jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_SUMMARIZE_LIST, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response:" + response.toString());

                // The spinner stops before parsing, so it stops even when parsing fails or returns
                // early.
                mSummarizeContent.setRefreshing(false);

                try {
                    int resultCode = JsonUtil.getIntValue(response, "code", "-1");
                    // Rows are added only for code 200 with a non-null returnValue. Any other code
                    // leaves the list as it is, and the listener only re-enables swipe refresh.
                    if (resultCode == 200) { //请求成功,并有数据
                        if (!response.isNull("returnValue")) {
                            JSONArray returnValue = response.getJSONArray("returnValue");
                            // An empty page during load-more marks the end, so load-more is
                            // switched off until the next refresh. The return skips re-enabling
                            // swipe refresh, which the load-more path did not disable. An empty
                            // first page adds nothing.
                            if (isLoadMore && returnValue.length() == 0) {
                                mSummarizeContent.disableLoadmore();
                                return;
                            } else {
                                for (int i = 0; i < returnValue.length(); i++) {
                                    // Keeps only SummaryId and SummaryContent, as strings.
                                    // getString throws if either key is missing, which ends the
                                    // loop at that item while the rows already added stay.
                                    JSONObject jsonObject = returnValue.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("SummaryId", jsonObject.getString("SummaryId"));
                                    map.put("SummaryContent", jsonObject.getString("SummaryContent"));

                                    mSummarizeAdapter.addData(map);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mSummarizeContent.enableDefaultSwipeRefresh(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure load-more stays off until the next refreshListData re-arms it, and
                // swipe refresh is restored so the user can retry.
                dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                mSummarizeContent.enableDefaultSwipeRefresh(true);
                mSummarizeContent.setRefreshing(false);
                mSummarizeContent.disableLoadmore();
            }
        });

        // Disables Volley's response cache, so each page is fetched from the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summarize);

        // Registering lets onEventMainThread receive commands. The matching unregister in
        // onDestroy stops delivery to a destroyed activity.
        eventBus = EventBus.getDefault();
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
        // EventBus calls this on the main thread for posted COMMANDS. The list-update command
        // reloads from page 1 with the current filters.
        switch (cmd) {
            case UPDATE_DAILYWORK_SUMMARIZELIST:
                refreshListData(summaryTypeId, whichYear);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("我的总结", true, -1);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.summarize_type:
                // Choosing position p shows type[p] and sets summaryTypeId to p+1, so the third
                // label gives "3". The list then reloads from page 1 with the year unchanged.
                final DataSelectAdapter summarizeTypeAdapter = new DataSelectAdapter(this,true,type);
                final DialogPlus summarizeDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeTypeAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                mSummarizeType.setText(type[position]);  // 序号为0开始,所以需要+1
                                summaryTypeId = String.valueOf(position+1);
                                refreshListData(summaryTypeId, whichYear);
                                dialog.dismiss();
                            }
                        })
                        .setExpanded(false)
                        .create();
                summarizeDialog.show();
                break;
            case R.id.summarize_write:
                nextActivity(SummarizeWriteActivity.class);
                break;
            case R.id.summarize_year:
                // Offers the year list built in assignViews. A pick sets both the label and
                // whichYear to that entry, then reloads from page 1 with the type unchanged.
                final YearSelectAdapter summarizeYearAdapter = new YearSelectAdapter(this, true, year);
                final DialogPlus summarizeYearDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeYearAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                mSummarizeYear.setText(year.get(position));
                                whichYear = year.get(position);
                                refreshListData(summaryTypeId, whichYear);
                                dialog.dismiss();
                            }
                        })
                        .setExpanded(true)
                        .create();
                summarizeYearDialog.show();
                break;
            default:
                break;
        }
    }
}
