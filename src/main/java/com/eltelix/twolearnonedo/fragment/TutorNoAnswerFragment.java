/*
 * Lists questions requested with isfinish set to 0, with pull-to-refresh, paged load-more and a
 * tap that opens QuestionTutorAnswerActivity for the question. refreshListData resets pageno to 1,
 * clears the adapter and calls updataList, load-more calls updataList for the next page, and an
 * UPDATE_TUTOR event on the default EventBus, registered from onCreate to onDestroy, also
 * refreshes. updataList builds the request body and queues the request from a newly started
 * thread. The reply turns each row into a string map for the adapter.
 */
package com.eltelix.twolearnonedo.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.eltelix.twolearnonedo.QuestionTutorAnswerActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.TutorNoAnswerAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未回答的问题
 */

public class TutorNoAnswerFragment extends BaseFragment{

    private EventBus eventBus;
    private UltimateRecyclerView recyclerView;
    List<Map<String, Object>> listItems = new ArrayList<>();
    private TutorNoAnswerAdapter tutorNoAnswerAdapter;
    /**
     * Declared volatile because it is reset on the calling thread in refreshListData and later
     * read and raised on the worker thread that updataList starts.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;
    /**
     * Sent with each request. The value 0 is the only request field that differs from
     * TutorIsAnswerFragment, which sends 1 to the same endpoint.
     */
    private volatile int isfinish = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.fragment_tutor_no_answer, container, false);
        recyclerView = (UltimateRecyclerView) viewRoot.findViewById(R.id.recycler_contect);
        tutorNoAnswerAdapter = new TutorNoAnswerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setAdapter(tutorNoAnswerAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });
        //设置自定义的进度条
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // true marks a load-more call, so that an empty page switches load-more off.
                updataList(true);
            }
        });

        tutorNoAnswerAdapter.setOnItemClickListener(new TutorNoAnswerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v,Object data) {
                Intent intent = new Intent(getContext(),QuestionTutorAnswerActivity.class);
                // The maps built in updataList store ID and ISFINISH as strings, and both are
                // passed to the activity.
                intent.putExtra("askid",((Map<String, Object>)data).get("ID").toString());
                intent.putExtra("ISFINISH",((Map<String, Object>)data).get("ISFINISH").toString());
                startActivity(intent);
            }
        });
        // First load for this view. It needs the recyclerView and adapter assigned above.
        refreshListData();
        return viewRoot;
    }

    /**
     * 接受回答问题之后刷新列表
     */

    public void onEventMainThread(TwoLearnConstant.STAYVILLAGECOACH stayvillagecoach) {
        // Runs on the main thread under EventBus's onEventMainThread naming, and only UPDATE_TUTOR
        // is acted on. It relies on onCreateView having set the list and adapter.
        switch (stayvillagecoach) {
            case UPDATE_TUTOR:
                refreshListData();
                break;
        }
    }

    /**
     * 刷新列表
     */
    private void refreshListData() {
        // The reset to page 1 and the clear are done before updataList starts its thread. That
        // thread reads pageno afterwards, so it sends page 1.
        recyclerView.reenableLoadmore();
        pageno = 1;
        tutorNoAnswerAdapter.clearData();
        updataList(false);
    }

    /**
     * 更新列表
     */
    private void updataList(Boolean isLoadMore) {
        // Each call starts a new thread that builds the body and queues the request, so updataList
        // returns before pageno is read or raised.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                    // Expects the application to hold a user bean, because its id is read on the
                    // worker thread for every request.
                    jsonObject.put("userid",TwoLearnApplication.getInstance().getUserBean().getId());
                    // Sends the current page, then raises it. For example, a refresh sends 1 and
                    // leaves 2 for the next load-more, even if that request fails.
                    jsonObject.put("pageno", pageno++);
                    jsonObject.put("pagesize", pagesize);
                    jsonObject.put("isfinish", isfinish);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                        TwoLearnConstant.GET_TUTOR_NO_ANSWER_COUNT, jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The spinner is stopped for every reply, whatever its code,
                                // before the list is touched.
                                recyclerView.setRefreshing(false);
                                try {
                                    if (JsonUtil.getIntValue(response,
                                            "code", "-1")
                                            == 200) {
                                        if (!response.isNull("returnValue")) {
                                            JSONArray jsonArray = response.getJSONArray("returnValue");
                                            // Only an empty load-more page switches load-more off.
                                            // A short page, such as 3 rows out of 10, keeps it on
                                            // until a later page comes back empty. An empty
                                            // refresh page adds nothing.
                                            if (isLoadMore && jsonArray.length() == 0) {
                                                recyclerView.disableLoadmore();
                                            } else {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    Map<String, Object> listItem = new HashMap<>();
                                                    // getString throws on a missing key. The catch below
                                                    // ends the loop, and rows added before the bad one
                                                    // stay.
                                                    listItem.put("ASKUSERIMAGE", jsonObject.getString("ASKUSERIMAGE"));
                                                    listItem.put("ASKUSER", jsonObject.getString("ASKUSER"));
                                                    listItem.put("ASKCONTENT", jsonObject.getString("ASKCONTENT"));
                                                    listItem.put("ASKTIME", jsonObject.getString("ASKTIME"));
                                                    listItem.put("ID", jsonObject.getString("ID"));
                                                    listItem.put("ISFINISH", jsonObject.getString("ISFINISH"));
                                                    tutorNoAnswerAdapter.addData(listItem);
                                                }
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
                        // A reply that comes after the user has left the screen is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // Load-more stays off after a network error until a refresh or an
                        // UPDATE_TUTOR event turns it on again. pageno keeps its raised value
                        // until then.
                        showToast(getString(R.string.toast_please_check_network));
                        recyclerView.enableDefaultSwipeRefresh(true);
                        recyclerView.setRefreshing(false);
                        recyclerView.disableLoadmore();
                    }
                });
                EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
            }
        }).start();

    }

    /**
     * run() executes the toast synchronously on the calling thread instead of starting a new one.
     */
    public void showToast(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }) .run();
    }
}
