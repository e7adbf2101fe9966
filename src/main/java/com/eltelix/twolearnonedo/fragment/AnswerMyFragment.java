/*
 * Shows a paged list of the logged-in user's own answered questions, ten per page, fetched by POST
 * with that user's ID. First view creation, pull-to-refresh and the UPDATE_ANSWER event all call
 * refreshListData, which clears the adapter and requests page 1, while reaching the list end calls
 * updataList(true). Rows are kept as plain maps keyed by the server field names, and tapping one
 * opens its details marked as the user's own answer. Load-more stays off after an empty page or an
 * error until the next refresh.
 */
package com.eltelix.twolearnonedo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.QuestionDetailsActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.AnswerMyAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerMyFragment extends BaseFragment {

    private UltimateRecyclerView recyclerView;
    private AnswerMyAdapter answerMyAdapter;
    /**
     * Next page to request, 1-based; each updataList call posts it and then increments it.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;
    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays on the default bus from onCreate to onDestroy, longer than its view
        // lives.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_answer_my, container, false);
        this.recyclerView = (UltimateRecyclerView) view.findViewById(R.id.refresh_my_answer);
        answerMyAdapter = new AnswerMyAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);

        recyclerView.setAdapter(answerMyAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });

        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more starts enabled; only an empty load-more page or a failed request switches it
        // off.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // The item count and position are ignored; the page to fetch comes from pageno.
                updataList(true);
            }
        });

        answerMyAdapter.setOnItemClickListener(new AnswerMyAdapter.OnRecyclerViewItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(View view, Object data) {
                Intent intent = new Intent(AnswerMyFragment.this.getContext(), QuestionDetailsActivity.class);
                // Rows are maps built in updataList, so the server ID is read back under the "ID"
                // key; isMyAnswer true tells the details screen the answer is the user's own.
                intent.putExtra("askid", ((Map<String, Object>) data).get("ID").toString());
                intent.putExtra("isMyAnswer", true);
                startActivity(intent);
            }
        });

        refreshListData();
        return view;
    }

    /**
     * EventBus calls this on the main thread; only UPDATE_ANSWER reloads the list.
     */
    public void onEventMainThread(TwoLearnConstant.STAYVILLAGECOACH event) {
        switch (event) {
            case UPDATE_ANSWER:
                refreshListData();
                break;
        }
    }

    /**
     * The page is reset and the adapter cleared before the request, so page 1 fills an empty list.
     */
    private void refreshListData() {
        recyclerView.reenableLoadmore();
        pageno = 1;
        answerMyAdapter.clearData();
        updataList(false);
    }

    /**
     * Posts the token, the current user's ID and the page through the shared Volley queue, then
     * appends each returned row as a map; isLoadMore only decides whether an empty page ends
     * paging.
     */
    private void updataList(Boolean isLoadMore) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // The application must already hold a user bean here, or building the body fails.
            jsonObject.put("userid", TwoLearnApplication.getInstance().getUserBean().getId());
            // Post-increment sends the current page and readies the next: a refresh sends 1 and
            // leaves pageno at 2.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_MY_ANSWER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Refreshing stops before the code check, so every reply ends the spinner.
                recyclerView.setRefreshing(false);
                try {
                    int code = JsonUtil.getIntValue(jsonObject, "code", "-1");
                    // Any code other than 200 leaves the list and load-more untouched.
                    if (code != 200) {
                        return;
                    }
                    if (!jsonObject.isNull("returnValue")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("returnValue");

                        // An empty page on load-more ends paging; on refresh an empty array leaves
                        // the list empty.
                        if (isLoadMore && jsonArray.length() == 0) {
                            AnswerMyFragment.this.recyclerView.disableLoadmore();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Keys copy the server field names; a missing field throws
                                // JSONException, ending the loop with rows already added kept.
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("ANSWERUSER", json.getString("ANSWERUSER"));
                                map.put("ASKCONTENT", json.getString("ASKCONTENT"));
                                map.put("ANSWERDEPT", json.getString("ANSWERDEPT"));
                                map.put("ANSWERREGION", json.getString("ANSWERREGION"));
                                map.put("ASKTIME", json.getString("ASKTIME"));
                                map.put("ID", json.getString("ID"));
                                map.put("VIEWCOUNT", json.getString("VIEWCOUNT"));
                                map.put("ISFINISH", json.getString("ISFINISH"));
                                answerMyAdapter.addData(map);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A reply that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                // A failed request stops refreshing and turns load-more off until a
                // pull-to-refresh restarts at page 1.
                AnswerMyFragment.this.showToast(getString(R.string.toast_please_check_network));
                AnswerMyFragment.this.recyclerView.enableDefaultSwipeRefresh(true);
                AnswerMyFragment.this.recyclerView.setRefreshing(false);
                AnswerMyFragment.this.recyclerView.disableLoadmore();
            }
        });

        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void showToast(final String msg) {
        // run() rather than start() makes the toast code execute on the calling thread, here the
        // Volley error callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }).run();
    }

}
