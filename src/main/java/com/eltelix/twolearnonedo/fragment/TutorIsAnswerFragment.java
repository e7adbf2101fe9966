/*
 * Lists questions requested with isfinish set to 1, in a list with pull-to-refresh and paged
 * load-more. Tapping a question opens QuestionTutorAnswerActivity for it. onCreateView sets up the
 * list and calls refreshListData, which resets pageno to 1, clears the adapter and asks for the
 * first page, while load-more asks updataList for the next page. Each request posts the token,
 * user id, page, page size and isfinish, and each returned row becomes a string map added to the
 * adapter. An UPDATE_TUTOR event on the default EventBus, registered from onCreate to onDestroy,
 * triggers the same refresh.
 */
package com.eltelix.twolearnonedo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.eltelix.twolearnonedo.adapter.TutorIsAnswerAdapter;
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
 *  回答的问题
 */

public class TutorIsAnswerFragment extends Fragment{
    private EventBus eventBus;
    private UltimateRecyclerView recyclerView;
    List<Map<String, Object>> listItems = new ArrayList<>();
    private TutorIsAnswerAdapter tutorIsAnswerAdapter;
    /**
     * Holds the page to send next. updataList sends the current value and then raises it, so after
     * a refresh sends page 1, the field holds 2 for the first load-more.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;
    /**
     * Sent unchanged with every request. It is the only request field that differs from
     * TutorNoAnswerFragment, which sends 0 to the same endpoint.
     */
    private volatile int isfinish = 1;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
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
        tutorIsAnswerAdapter = new TutorIsAnswerAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setAdapter(tutorIsAnswerAdapter);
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
                // true marks a load-more call, so that an empty page can switch load-more off.
                updataList(true);
            }
        });

        tutorIsAnswerAdapter.setOnItemClickListener(new TutorIsAnswerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, Object data) {
                Intent intent = new Intent(getContext(),QuestionTutorAnswerActivity.class);
                // The maps built in updataList store ID and ISFINISH as strings. They are passed
                // to the activity under askid and ISFINISH.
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
        // Runs on the main thread under EventBus's onEventMainThread naming. Because it reaches
        // the list and adapter through refreshListData, it relies on onCreateView having run. Only
        // UPDATE_TUTOR is acted on.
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
        // Order matters here. pageno must be 1 before updataList reads it, and rows are cleared
        // first so that page 1 does not land after the old rows.
        recyclerView.reenableLoadmore();
        pageno = 1;
        tutorIsAnswerAdapter.clearData();
        updataList(false);
    }

    /**
     * 更新列表
     */
    private void updataList(Boolean isLoadMore) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // Expects the application to hold a user bean, because its id is read on every
            // request.
            jsonObject.put("userid",TwoLearnApplication.getInstance().getUserBean().getId());
            // Post-increment sends the current page and moves pageno on before any reply arrives.
            // The counter is therefore raised even when the request fails.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
            jsonObject.put("isfinish", isfinish);
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still queued with the fields already
            // set.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_TUTOR_NO_ANSWER_COUNT, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner is stopped for every reply, whatever its code.
                        recyclerView.setRefreshing(false);
                        try {
                            // A non-200 code or a null returnValue leaves the list and load-more
                            // as they are.
                            if (JsonUtil.getIntValue(response,
                                    "code", "-1")
                                    == 200) {
                                if (!response.isNull("returnValue")) {
                                    JSONArray jsonArray = response.getJSONArray("returnValue");
                                    // Only an empty load-more page turns load-more off. A short
                                    // page, such as 4 rows out of 10, leaves it on, so the next
                                    // scroll requests one more page and stops only when that page
                                    // is empty. An empty refresh page adds nothing and leaves
                                    // load-more on.
                                    if (isLoadMore && jsonArray.length() == 0) {
                                        recyclerView.disableLoadmore();
                                    } else {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Map<String, Object> listItem = new HashMap<>();
                                            // getString throws on a missing key. A bad row ends
                                            // the loop in the catch below, and rows added before
                                            // it stay.
                                            listItem.put("ASKUSERIMAGE", jsonObject.getString("ASKUSERIMAGE"));
                                            listItem.put("ASKUSER", jsonObject.getString("ASKUSER"));
                                            listItem.put("ASKCONTENT", jsonObject.getString("ASKCONTENT"));
                                            listItem.put("ASKTIME", jsonObject.getString("ASKTIME"));
                                            listItem.put("ID", jsonObject.getString("ID"));
                                            listItem.put("ISFINISH", jsonObject.getString("ISFINISH"));
                                            tutorIsAnswerAdapter.addData(listItem);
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
                // After a network error, load-more stays off until a refresh or an UPDATE_TUTOR
                // event turns it on again.
                showToast(getString(R.string.toast_please_check_network));
                recyclerView.enableDefaultSwipeRefresh(true);
                recyclerView.setRefreshing(false);
                recyclerView.disableLoadmore();
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Calling run() instead of start() executes the toast synchronously on the caller's thread,
     * here the one that delivers the error callback. No new thread actually runs.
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
