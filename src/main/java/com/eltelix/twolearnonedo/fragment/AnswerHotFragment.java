/*
 * Shows a paged list of hot answered questions fetched by POST, ten per page. First view creation,
 * pull-to-refresh and the UPDATE_ANSWER event all go through refreshListData, which clears the
 * adapter and requests page 1, while scrolling to the end calls updataList(true) for the next
 * page. The shared pageno counter advances on every request, and load-more stays off after an
 * empty page or a network error until the next refresh turns it back on. Tapping a row opens its
 * question details.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.QuestionDetailsActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.adapter.AnswerHotAdapter;
import com.eltelix.twolearnonedo.bean.HotAnswerBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerHotFragment extends BaseFragment {

    private UltimateRecyclerView recyclerView;
    private AnswerHotAdapter answerHotAdapter;
    /**
     * Next page to request, 1-based; each updataList call posts it and then increments it.
     */
    private volatile int pageno = 1;
    private volatile int pagesize = 10;
    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the fragment on the default bus
        // for its whole lifetime, not only while its view exists.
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
        View view = inflater.inflate(R.layout.fragment_answer_hot, container, false);
        this.recyclerView = (UltimateRecyclerView) view.findViewById(R.id.refresh_hot_answer);
        answerHotAdapter = new AnswerHotAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);

        recyclerView.setAdapter(answerHotAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });

        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more starts enabled; only an empty load-more page or a failed request in updataList
        // switches it off.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
                // Both callback arguments are ignored: the page to fetch comes from pageno, not
                // from the item count.
                updataList(true);
            }
        });

        answerHotAdapter.setOnItemClickListener(new AnswerHotAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Intent intent = new Intent(AnswerHotFragment.this.getContext(), QuestionDetailsActivity.class);
                // The details screen gets the row's server ID and isMyAnswer false.
                intent.putExtra("askid", ((HotAnswerBean) data).getId());
                intent.putExtra("isMyAnswer", false);
                startActivity(intent);

                TextView tv_answer_hitnum = (TextView) view.findViewById(R.id.tv_answer_hitnum);
                // The row's visible view count is raised by one locally, so "41" becomes "42"
                // without a reload; the label must hold an integer string or parseInt throws.
                tv_answer_hitnum.setText(String.valueOf(Integer.parseInt(tv_answer_hitnum.getText().toString()) + 1));
            }
        });

        refreshListData();
        return view;
    }

    /**
     * EventBus calls methods with this name on the main thread; only UPDATE_ANSWER reloads, and
     * other values are ignored.
     */
    public void onEventMainThread(TwoLearnConstant.STAYVILLAGECOACH event) {
        switch (event) {
            case UPDATE_ANSWER:
                refreshListData();
                break;
        }
    }

    /**
     * Load-more is re-enabled and the page reset before the request goes out, so the reply for
     * page 1 lands in an empty adapter.
     */
    private void refreshListData() {
        recyclerView.reenableLoadmore();
        pageno = 1;
        answerHotAdapter.clearData();
        updataList(false);
    }

    /**
     * Builds the body from the token and current page, posts it through the shared Volley queue
     * and appends parsed rows on success; isLoadMore only decides whether an empty page ends
     * paging.
     */
    private void updataList(Boolean isLoadMore) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // Post-increment sends the current page and readies the next: after a refresh page 1
            // is sent and pageno becomes 2, so the first load-more asks for page 2.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_HOT_ANSWER, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The spinner stops before any check, so a non-200 code or a parse error still
                // ends the refresh animation.
                recyclerView.setRefreshing(false);
                try {
                    int code = JsonUtil.getIntValue(jsonObject, "code", "-1");
                    // Any code other than 200 leaves the list and load-more state as they are.
                    if (code != 200) {
                        return;
                    }
                    if (!jsonObject.isNull("returnValue")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("returnValue");
                        // An empty page on load-more marks the end of the data; after a refresh an
                        // empty array just leaves the list empty.
                        if (isLoadMore && jsonArray.length() == 0) {
                            AnswerHotFragment.this.recyclerView.disableLoadmore();
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("ANSWERUSER", json.getString("ANSWERUSER"));
                                map.put("ASKCONTENT", json.getString("ASKCONTENT"));
                                map.put("ANSWERDEPT", json.getString("ANSWERDEPT"));
                                map.put("ANSWERREGION", json.getString("ANSWERREGION"));
                                map.put("ASKTIME", json.getString("ASKTIME"));
                                map.put("ID", json.getString("ID"));
                                map.put("VIEWCOUNT", json.getString("VIEWCOUNT"));
                                map.put("ISFINISH", json.getString("ISFINISH"));
                                // Each row becomes a HotAnswerBean; a missing key makes getString
                                // throw JSONException, which ends the loop but keeps rows already
                                // added.
                                HotAnswerBean bean = new HotAnswerBean();
                                bean.setTutor(json.getString("ANSWERUSER"));
                                bean.setTitle(json.getString("ASKCONTENT"));
                                bean.setDepartment(json.getString("ANSWERDEPT"));
                                bean.setLevel(json.getString("ANSWERREGION"));
                                bean.setTime(json.getString("ASKTIME"));
                                bean.setId(json.getString("ID"));
                                bean.setHitnum(json.getString("VIEWCOUNT"));
                                bean.setIsAnswer(json.getString("ISFINISH"));
                                answerHotAdapter.addData(bean);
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
                // Any network failure stops refreshing and turns load-more off; a later
                // pull-to-refresh turns it back on and restarts at page 1.
                AnswerHotFragment.this.showToast(getString(R.string.toast_please_check_network));
                AnswerHotFragment.this.recyclerView.enableDefaultSwipeRefresh(true);
                AnswerHotFragment.this.recyclerView.setRefreshing(false);
                AnswerHotFragment.this.recyclerView.disableLoadmore();
            }
        });

        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void showToast(final String msg) {
        // Calling run() rather than start() executes the Runnable on the calling thread, so the
        // toast is made wherever showToast is called, here inside the Volley error callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }).run();
    }

}
