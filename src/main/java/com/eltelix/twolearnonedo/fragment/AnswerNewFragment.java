/*
 * Shows the newest answers in a paged list with pull-to-refresh and load-more, and opens the
 * question's details when an entry is tapped. onCreateView sets up the list and starts the first
 * refreshListData. A swipe, an UPDATE_ANSWER event from the default EventBus, or scrolling to the
 * end all lead to updataList, which posts the current page number and then advances it. Refresh
 * and load-more share the pageno counter: refresh resets it to 1 and empties the adapter first,
 * while load-more keeps counting. Each reply appends beans to the adapter, and an empty page
 * during load-more turns load-more off until the next refresh.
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
import com.eltelix.twolearnonedo.adapter.AnswerNewAdapter;
import com.eltelix.twolearnonedo.bean.NewAnswerBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerNewFragment extends BaseFragment {

    private UltimateRecyclerView recyclerView;
    private AnswerNewAdapter answerNewAdapter;
    List<Map<String, Object>> listItems = new ArrayList<>();
    private EventBus eventBus;

    /**
     * The next page to request, starting at 1. updataList reads it and then increments it, so
     * after the first request it holds 2.
     */
    private volatile int pageno = 1;
    /**
     * The fixed page size sent with every request.
     */
    private volatile int pagesize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        // Registration lasts from onCreate to onDestroy and is paired with the unregister call in
        // onDestroy, so events reach onEventMainThread during that span.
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
        View view = inflater.inflate(R.layout.fragment_answer_new,container,false);
        recyclerView = (UltimateRecyclerView)view.findViewById(R.id.refresh_new_answer);
        answerNewAdapter = new AnswerNewAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setEmptyView(R.layout.empty,UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setAdapter(answerNewAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);

        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });

        answerNewAdapter.enableLoadMore(true);
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);       //自定义加载动画
        // Load-more starts enabled. It is switched off only by an empty load-more page or a failed
        // request, and refreshListData switches it back on.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Passing true lets onResponse treat an empty page as the end of the list.
                updataList(true);
            }
        });
        answerNewAdapter.setOnItemClickListener(new AnswerNewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Intent intent = new Intent(getContext(), QuestionDetailsActivity.class);
                // The tapped answer's ID travels under the key "askid".
                intent.putExtra("askid",((NewAnswerBean)data).getId());
                intent.putExtra("isMyAnswer",false);//是否是我的回答
                startActivity(intent);

                TextView tv_answer_hitnum = (TextView) view.findViewById(R.id.tv_answer_hitnum);
                // Bumps the view count shown on the tapped row by one, so "7" becomes "8", without
                // reloading from the server. parseInt throws if the text is not an integer.
                tv_answer_hitnum.setText(String.valueOf(Integer.parseInt(tv_answer_hitnum.getText().toString())+1));

            }

        });

        refreshListData();

        return view;
    }

    /**
     * EventBus delivers STAYVILLAGECOACH values here on the main thread. Only UPDATE_ANSWER
     * reloads the list, and every other value is ignored.
     */
    public void onEventMainThread(TwoLearnConstant.STAYVILLAGECOACH stayvillagecoach){

        switch (stayvillagecoach){

            case UPDATE_ANSWER:
                refreshListData();

                break;
            default:break;
        }
    }

    /**
     * The order matters. Load-more is re-enabled, the page is reset to 1 and the adapter is
     * cleared before fetching, so page 1 replaces the old entries instead of being appended after
     * them.
     */
    private void refreshListData(){
        recyclerView.reenableLoadmore();
        pageno =1;
        answerNewAdapter.clearData();
        updataList(false);
    }

    private void updataList(Boolean isLoadMore){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // The post-increment sends the current page and advances the counter when the request
            // is built, before any reply arrives. For example, sending page 1 leaves pageno at 2.
            jsonObject.put("pageno",pageno++);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
                , TwoLearnConstant.GET_NEW_ANSWER,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                recyclerView.setRefreshing(false);
                try {
                    // Only a code of 200 with a non-null returnValue changes the list. Any other
                    // reply leaves the list and the load-more state as they were.
                    if (JsonUtil.getIntValue(response,"code","-1")==200){//返回成功
                        if(!response.isNull("returnValue")){//判断对象不为空
                            JSONArray jsonArray = response.getJSONArray("returnValue");
                            // An empty page on a refresh, where isLoadMore is false, does not
                            // count as the end, so load-more stays on.
                            if(isLoadMore&&jsonArray.length()==0){//当页无数据且为加载更多操作
                                recyclerView.disableLoadmore();
                            }else{
                                for (int i=0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    NewAnswerBean newAnswer = new NewAnswerBean();
                                    // getString throws JSONException for a missing key. That jumps
                                    // to the catch block and skips the rest of the page, while the
                                    // items already added stay in the adapter.
                                    newAnswer.setTutor(jsonObject.getString("ANSWERUSER"));
                                    newAnswer.setTitle(jsonObject.getString("ASKCONTENT"));
                                    newAnswer.setDepartment(jsonObject.getString("ANSWERDEPT"));
                                    newAnswer.setLevel(jsonObject.getString("ANSWERREGION"));
                                    newAnswer.setTime(jsonObject.getString("ASKTIME"));
                                    newAnswer.setId(jsonObject.getString("ID"));
                                    newAnswer.setHitnum(jsonObject.getString("VIEWCOUNT"));
                                    newAnswer.setIsAnswer(jsonObject.getString("ISFINISH"));
                                   answerNewAdapter.addData(newAnswer);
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
                showToast(getString(R.string.toast_please_check_network));
                // After a failure, pull-to-refresh stays usable but load-more is off until
                // refreshListData turns it on again.
                recyclerView.enableDefaultSwipeRefresh(true);
                recyclerView.setRefreshing(false);
                recyclerView.disableLoadmore();
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    public void showToast(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }).run();
    }

}
