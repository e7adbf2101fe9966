/*
 * Lists work tasks for the logged-in cadre in a pull-to-refresh list that loads more pages on
 * scroll. refreshListData resets to page 1, clears the adapter and requests the first page, while
 * reaching the list's end calls updataList(true) for the next one. Each request posts token, the
 * user's gbuid, pageno and pagesize, and writing pageno also increments it, so the field always
 * holds the next page to ask for. Items arrive as maps of five string fields, and tapping one
 * opens WorkTaskDetailActivity with its TaskId.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.WorkTaskAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTaskActivity extends BaseActivity {
    private String TAG = "WorkTaskActivity";
    private UltimateRecyclerView mLogContent;
    private WorkTaskAdapter workTaskAdapter;
    private UserBean userBean;
    /**
     * Next page number to request. It starts at 1, is reset by refreshListData, and is advanced by
     * updataList on every request.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;
    private DialogHelper dialogHelper;

    private void assignViews() {
        dialogHelper = new DialogHelper(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        mLogContent = (UltimateRecyclerView) findViewById(R.id.log_content);
        workTaskAdapter = new WorkTaskAdapter(this);
        mLogContent.setLayoutManager(new LinearLayoutManager(this));
        // EMPTY_CLEAR_ALL shows the empty layout when the adapter holds no items, such as a first
        // page with no tasks.
        mLogContent.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        mLogContent.setAdapter(workTaskAdapter);
        mLogContent.enableDefaultSwipeRefresh(true);
        mLogContent.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });
        workTaskAdapter.enableLoadMore(true);
        mLogContent.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more is switched on for both the adapter and the view so the bottom progress bar
        // and loadMore callback work.
        mLogContent.reenableLoadmore();
        mLogContent.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                updataList(true);
            }
        });
        workTaskAdapter.setOnItemClickListener(new WorkTaskAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // The adapter hands back the map built in updataList, which is why this unchecked
                // cast holds for its items.
                Map<String, Object> map = (Map<String, Object>) data;
                Bundle bundle = new Bundle();
                // The empty-string prefix turns the value into a String. A map without the key
                // would send "null".
                bundle.putString("TaskId", "" + map.get("TaskId"));
                nextActivity(WorkTaskDetailActivity.class, bundle);
            }
        });
        refreshListData();
    }

    private void refreshListData() {
        // Without a user or a gbuid nothing is reset or requested, and the list keeps its
        // contents.
        if (userBean != null && !StringUtils.isEmpty(userBean.getGbuid())) {
            // Pull-to-refresh is disabled while the first page loads. Both response paths turn it
            // back on.
            mLogContent.enableDefaultSwipeRefresh(false);
            mLogContent.reenableLoadmore();
            pageno = 1;
            // Clearing before the request means old items vanish even if the new request then
            // fails.
            workTaskAdapter.clearData();
            updataList(false);
        }
    }

    private void updataList(Boolean isLoadMore) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("uid", userBean.getGbuid());
            // Post-increment sends the current value and then advances it. With pageno at 1 this
            // sends 1 and leaves 2 for the next load-more. It advances whether or not the request
            // succeeds.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "jsonObject:" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , TwoLearnConstant.GET_WORKTASK_LIST, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "response:" + response.toString());
                        mLogContent.setRefreshing(false);
                        try {
                            // A missing code falls back to -1. Only a 200 reply with a non-null
                            // returnValue adds anything.
                            int code = JsonUtil.getIntValue(response, "code", "-1");
                            if (code == 200 && !response.isNull("returnValue")) {
                                JSONArray jsonArray = response.getJSONArray("returnValue");
                                // An empty page during load-more means no more data, so paging is
                                // switched off. An empty first page just adds nothing.
                                if (isLoadMore && jsonArray.length() == 0) {
                                    mLogContent.disableLoadmore();
                                    return;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    // getString throws JSONException on a missing field. That ends
                                    // the loop, but items added before it stay in the adapter.
                                    map.put("TaskId", jsonObject.getString("TaskId"));
                                    map.put("TaskTitle", jsonObject.getString("TaskTitle"));
                                    map.put("TaskContent", jsonObject.getString("TaskContent"));
                                    map.put("StartTime", jsonObject.getString("StartTime"));
                                    map.put("EndTime", jsonObject.getString("EndTime"));
                                    workTaskAdapter.addData(map);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mLogContent.enableDefaultSwipeRefresh(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                        mLogContent.enableDefaultSwipeRefresh(true);
                        mLogContent.setRefreshing(false);
                        // After a network error load-more stays off until refreshListData calls
                        // reenableLoadmore again.
                        mLogContent.disableLoadmore();

                    }
                });
        // Caching is off so each page is fetched from the server rather than served from Volley's
        // cache.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_task);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("工作任务", true, -1);
        assignViews();
    }
}
