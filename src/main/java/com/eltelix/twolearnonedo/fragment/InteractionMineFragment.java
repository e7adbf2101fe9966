/*
 * Shows the current user's own interaction posts in a paged list with pull-to-refresh and
 * load-more. onCreateView builds the list and adapter, then requests page 1. Swipe refresh, the
 * load-more listener and an UPDATE_INTERACTION event all lead to getData, which posts the user id
 * and the shared pageno and pagesize fields to the server. The response handler turns each
 * returned record into a MomentsInfo added to the adapter, and it may switch load-more off. The
 * EventBus subscription runs from onCreate to onDestroy.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.InteractionAllAdapter;
import com.eltelix.twolearnonedo.bean.CommentInfo;
import com.eltelix.twolearnonedo.bean.ContentInfo;
import com.eltelix.twolearnonedo.bean.DynamicInfo;
import com.eltelix.twolearnonedo.bean.MomentsInfo;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目：我的
 */
public class InteractionMineFragment extends BaseFragment{
    /**
     * 1-based page number that the next getData call sends; refresh, load-more and the event
     * handler each set or bump it before calling getData.
     */
    private int pageno = 1;
    /**
     * Sent with every request and also compared with the returned count, so a page holding fewer
     * than 10 items marks the end of the list.
     */
    private int pagesize = 10;
    private EventBus eventBus;
    /**
     * Logged-in user read in onCreateView; while it is null, getData sends no request at all.
     */
    private UserBean userBean;
    private UltimateRecyclerView recyclerView;
    private InteractionAllAdapter interactionAllAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interaction_all,container,false);
        userBean = TwoLearnApplication.getInstance().getUserBean();

        recyclerView = (UltimateRecyclerView)view.findViewById(R.id.recyler_message);
        interactionAllAdapter = new InteractionAllAdapter(getActivity(),InteractionAllAdapter.MINE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(interactionAllAdapter);

        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);

        // Item clicks are received but not acted on here.
        interactionAllAdapter.setOnItemClickListener(new InteractionAllAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
            }
        });


        //默认启用下拉刷新
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 and re-enabling load-more lets a list that earlier reached
                // its end page again; clearing the adapter before fetching stops the new page from
                // being appended after the old items.
                pageno = 1;
                recyclerView.reenableLoadmore();
                interactionAllAdapter.clearData();
                getData();
            }
        });

        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("=====loadMore","loadMore=======");
                // A failed or short page switches load-more off until a refresh starts from page 1
                // again, so no page is skipped or asked for endlessly.
                pageno++;
                // Example: once page 1 has returned 10 items, scrolling to the bottom sets pageno
                // to 2 and requests that page; the results are appended to the existing list.
                getData();
            }
        });

        // The first load shows a progress toast, which the response and error handlers dismiss.
        pageno = 1;
        showProgressToast(R.string.data_loading,R.color.main_tab_selected_color);
        getData();

        return view;
    }

    //获取“我的”动态信息
    private void getData() {
        // With no logged-in user nothing is requested, so the list stays empty.
        if(userBean != null){
            JSONObject jsonObject = new JSONObject();
            // A JSONException here is only logged, and the body is sent with whatever keys were
            // already put.
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid", userBean.getId());
                jsonObject.put("pageno",pageno);
                jsonObject.put("pagesize", pagesize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("---jsonObject",jsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_INTERACTION_MINE,
                    jsonObject,new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.e("---bbb",response.toString());
                    // The spinner is stopped before parsing, so it stops even when the body turns
                    // out to be malformed.
                    recyclerView.setRefreshing(false);
                    try {
                        // The code is read as an int, with "-1" as the fallback when it is absent,
                        // so only an explicit 200 fills the list; any other code hides the
                        // progress toast and stops load-more.
                        if (JsonUtil.getIntValue(response, "code","-1") == 200) {

                            if(!response.isNull("returnValue")){
                                JSONArray jsonArray = response.getJSONArray("returnValue");
                                for (int i = 0;i<jsonArray.length();i++){
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // getString, getInt and getLong throw when a key is missing;
                                    // the catch below then disables load-more, while items already
                                    // added from this page stay in the list.
                                    String username = jsonObject.getString("username");
                                    String userimage = jsonObject.getString("userimage");
                                    String txt = jsonObject.getString("txt");
                                    String topicid = jsonObject.getString("topicid");
                                    int supports = jsonObject.getInt("supports");
                                    long sortdate = jsonObject.getLong("sortdate");

                                    JSONArray images = jsonObject.getJSONArray("images");
                                    JSONArray comments = jsonObject.getJSONArray("comments");


                                    MomentsInfo momentsInfo = new MomentsInfo();

                                    // This local UserBean shadows the field and holds the post's
                                    // author, not the logged-in user.
                                    UserBean userBean = new UserBean();
                                    userBean.setUserName(username);
                                    // Each image name from the server is appended to the download
                                    // base to form the address the adapter loads.
                                    userBean.setPhoto(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + userimage);
                                    momentsInfo.userInfo = userBean;

                                    momentsInfo.textField = txt;

                                    DynamicInfo dynamicInfo = new DynamicInfo();
                                    dynamicInfo.dynamicId = topicid;
                                    dynamicInfo.createTime = sortdate;
                                    momentsInfo.dynamicInfo = dynamicInfo;

                                    momentsInfo.praiseNum = supports;

                                    ContentInfo contentInfo = new ContentInfo();
                                    ArrayList<String> imgurl = new ArrayList<String>();
                                    for(int j= 0;j<images.length();j++){
                                        imgurl.add( TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + images.getString(j));
                                    }
                                    contentInfo.imgurl = imgurl;
                                    momentsInfo.content = contentInfo;

                                    // A comment carries only its author's name, stored as userA,
                                    // and its text; a post with an empty comments array gets an
                                    // empty list rather than null.
                                    List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
                                    for(int m = 0;m<comments.length();m++){
                                        JSONObject comment = comments.getJSONObject(m);
                                        UserBean u = new UserBean();
                                        u.setUserName(comment.getString("commentuser"));
                                        CommentInfo commentInfo = new CommentInfo();
                                        commentInfo.userA = u;
                                        commentInfo.content = comment.getString("commentcontent");
                                        commentInfoList.add(commentInfo);
                                    }
                                    momentsInfo.commentList = commentInfoList;
                                    interactionAllAdapter.addData(momentsInfo);
                                }
                                // Example with pagesize 10: 7 returned items switch load-more off.
                                // If exactly 10 come back, load-more stays on even if no more
                                // exist; the next page then returns fewer than 10 items and
                                // switches it off.
                                if (jsonArray.length() < pagesize) {
                                    recyclerView.disableLoadmore();
                                }
                            } else {
                                // A null returnValue is treated as the end of the data.
                                recyclerView.disableLoadmore();
                            }
                            cancelProgressToast();
                        }else{
                            recyclerView.disableLoadmore();
                            cancelProgressToast();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        recyclerView.disableLoadmore();
                        cancelProgressToast();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaa",error.toString());
                    recyclerView.setRefreshing(false);
                    recyclerView.disableLoadmore();
                    cancelProgressToast();
                }
            });
            // Caching is turned off so that every refresh and page request goes to the network
            // instead of being answered from Volley's cache.
            jsonObjectRequest.setShouldCache(false);
            // Volley delivers the listener callbacks on the main thread, so they can touch the
            // views directly.
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onCreateView keeps the subscription alive across
        // view recreation; that is why the handler checks for a missing adapter.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * This handler uses the adapter made in onCreateView; an event before the view exists is
     * skipped, as onCreateView loads page 1 itself.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS command){
        // Only UPDATE_INTERACTION is handled; any other command is ignored.
        switch (command) {
            case UPDATE_INTERACTION:
                if (interactionAllAdapter == null) {
                    break;
                }
                // Same reset sequence as a swipe refresh: page 1, load-more re-enabled, old items
                // cleared, then a fresh request.
                pageno = 1;
                recyclerView.reenableLoadmore();
                interactionAllAdapter.clearData();
                getData();
                break;
        }
    }

}
