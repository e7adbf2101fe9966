/*
 * Loads notices page by page from a POST endpoint and shows them in a recycler list with
 * pull-to-refresh and load-more. A pull to refresh resets the page counter, clears the adapter and
 * asks for page 1. Scrolling to the end asks for the next page, and an empty page turns load-more
 * off. Both paths share the pageno counter and go through updataList, which maps each JSON item
 * into a Map for the adapter. Tapping an item opens the detail screen with that item's ID.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.StayVillageNoticeAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayVillageNoticeActivity extends BaseActivity {

    private UltimateRecyclerView recyclerView;
    private StayVillageNoticeAdapter stayVillageNoticeAdapter;
    /**
     * Page number for the next request. updataList sends it and then advances it, and
     * refreshListData sets it back to 1.
     */
    private volatile int pageno = 1;
    /**
     * Fixed number of items asked for per page, so page 3 covers items 21 to 30.
     */
    private volatile int pagesize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_village_notice);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("通知公告", true, -1);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.log_content);
        stayVillageNoticeAdapter = new StayVillageNoticeAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The empty layout replaces the list whenever the adapter holds no items, for example
        // after a refresh that returns zero notices.
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setAdapter(stayVillageNoticeAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });
        stayVillageNoticeAdapter.enableLoadMore(true);
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more may have been turned off earlier, so it is switched on again before the
        // listener is attached.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Passes true so that an empty page ends further load-more requests instead of
                // adding nothing each time.
                updataList(true);
            }
        });

        stayVillageNoticeAdapter.setOnItemClickListener(new StayVillageNoticeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Bundle bundle = new Bundle();
                // The item data is cast to a Map and read under "ID", and the detail activity
                // reads this same "ID" extra.
                bundle.putString("ID", ((Map<String, String>) data).get("ID").toString());
                nextActivity(StayVillageNoticeDetailActivity.class,bundle);
            }
        });
        // First load when the screen opens, done as a refresh so paging starts at page 1.
        refreshListData();
    }

    /**
     * Load-more is switched back on before anything else, because an earlier empty page or network
     * error turns it off. The list is then cleared and page 1 is requested as a non-load-more
     * call.
     */
    private void refreshListData() {
        recyclerView.reenableLoadmore();
        pageno = 1;
        stayVillageNoticeAdapter.clearData();
        updataList(false);
    }

    private void updataList(final Boolean isLoadMore) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // Post-increment sends the current page and then moves the counter, so the first call
            // sends 1 and leaves 2. This happens when the request is built, before any reply comes
            // back.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, TwoLearnConstant.CET_STAYVLILLAGE_NOTICE,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("---response", "response:" + response.toString());
                // Stops the refresh spinner on every successful reply, whatever the payload holds.
                recyclerView.setRefreshing(false);
                try {
                    //数据刷新成功
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200
                            && !response.isNull("returnValue")) {

                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        // On a refresh, an empty array falls through to a loop that runs zero
                        // times, so the list stays empty and the empty view appears.
                        if (isLoadMore && jsonArray.length() == 0) {
                            recyclerView.disableLoadmore();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws JSONException if any of the four keys is
                                // missing. The loop then stops, but the items already added stay
                                // in the adapter.
                                Map<String, Object> map = new HashMap();
                                map.put("TITLE", jsonObject.getString("TITLE"));
                                map.put("TIME", jsonObject.getString("TIME"));
                                map.put("CONTENT", jsonObject.getString("CONTENT"));
                                map.put("ID", jsonObject.getString("ID"));
                                stayVillageNoticeAdapter.addData(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recyclerView.enableDefaultSwipeRefresh(true);
                recyclerView.setRefreshing(false);
                // After a network error no more pages load until a pull to refresh calls
                // reenableLoadmore.
                recyclerView.disableLoadmore();
            }
        });

        // Caching is off, so every page and refresh goes to the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
