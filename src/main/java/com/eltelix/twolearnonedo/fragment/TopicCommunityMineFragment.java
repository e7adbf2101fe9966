/*
 * Shows the signed-in user's own topics in a list with pull-to-refresh and paged load-more.
 * onCreateView builds the list and adapter and fetches page 1. Swipe refresh and the
 * UPDATE_INTERACTION event both reset pageno to 1, clear the adapter and fetch again, while
 * load-more raises pageno and fetches the next page. getData posts the token, user id, page and
 * page size to the server and turns each returned topic into a MomentsInfo that it appends to the
 * adapter. The fragment stays registered on the default EventBus from onCreate to onDestroy.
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
import com.eltelix.twolearnonedo.adapter.TopicCommunityAllAdapter;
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
 * 我的话题
 */
public class TopicCommunityMineFragment extends BaseFragment {
    /**
     * Subscribed from onCreate to onDestroy, so events can arrive while no view exists; the
     * handler below skips them until onCreateView has made the adapter.
     */
    private EventBus eventBus;
    /**
     * Assigned in onCreateView. The response and error callbacks of getData stop its spinner and
     * switch off its load-more, so they rely on the view having been created.
     */
    private UltimateRecyclerView recyclerView;
    /**
     * One-based page counter sent to the server. A new view, a refresh or an UPDATE_INTERACTION
     * event resets it to 1, and each load-more call raises it by one before fetching.
     */
    private int pageno = 1;
    /**
     * Number of topics asked for per page, and also the last-page test. For example, if 10 are
     * asked for and 7 come back, load-more is switched off.
     */
    private int pagesize = 10;
    /**
     * Read from the application on each onCreateView. When it is null, getData sends nothing, so
     * no callback runs to cancel the progress toast or stop the spinner.
     */
    private UserBean userBean;
    /**
     * Created anew on every onCreateView in MINE mode. It stays null before the first view, which
     * is what the event handler checks.
     */
    private TopicCommunityAllAdapter topicCommunityAllAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interaction_all, container, false);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recyler_message);
        topicCommunityAllAdapter = new TopicCommunityAllAdapter(getActivity(), TopicCommunityAllAdapter.MINE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(topicCommunityAllAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);
        // Item taps are accepted but have no effect in this fragment.
        topicCommunityAllAdapter.setOnItemClickListener(new TopicCommunityAllAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {

            }
        });

        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over. Page 1 is requested, load-more is turned back on
                // after an earlier last page switched it off, and old rows are cleared before the
                // fetch so page 1 is not appended after them.
                pageno = 1;
                recyclerView.reenableLoadmore();
                topicCommunityAllAdapter.clearData();
                getData();
            }
        });
        /**
         * 设置自定义的进度条
         */
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more starts enabled for a new view. Only getData's callbacks switch it off, and
        // only a refresh or event turns it on again.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("=====loadMore","loadMore=======");
                // A failed or short page switches load-more off until a refresh starts from page 1
                // again, so no page is skipped or asked for endlessly.
                pageno++;
                getData();
            }
        });
        // A new view always starts at page 1, even when this fragment instance kept a higher
        // pageno from an earlier view.
        pageno = 1;
        // Every callback path of getData cancels this toast: data, no data, parse error and
        // network error.
        showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
        getData();
        return view;
    }

    private void getData() {
        // No request is sent without a user, so the list stays empty.
        if (userBean!=null){
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException from put is only logged, and the request still goes out with the
                // fields already set.
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid",userBean.getId());
                jsonObject.put("pageno", pageno);
                jsonObject.put("pagesize", pagesize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("---jsonObject", jsonObject.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    TwoLearnConstant.GET_TOPIC_MINE, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("---bbb", response.toString());
                            // The spinner is stopped before any branch, so it ends whether the
                            // reply holds data or not.
                            recyclerView.setRefreshing(false);
                            try {
                                // Anything other than code 200 with a non-null returnValue counts
                                // as no data. That path hides the progress toast and stops
                                // load-more.
                                if (JsonUtil.getIntValue(response, "code", "-1") == 200
                                        && !response.isNull("returnValue")) {
                                    JSONArray jsonArray = response.getJSONArray("returnValue");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        // Every field is read with the throwing getters. A row
                                        // missing any key raises JSONException, and the catch
                                        // below then stops load-more, while rows already added
                                        // stay in the adapter.
                                        String username = jsonObject.getString("username");
                                        String userimage = jsonObject.getString("userimage");
                                        String txt = jsonObject.getString("txt");
                                        String linkurl = jsonObject.getString("linkurl");
                                        String titlepic = jsonObject.getString("titlepic");
                                        String title = jsonObject.getString("title");
                                        String topicid = jsonObject.getString("topicid");
                                        int supports = jsonObject.getInt("supports");
                                        long sortdate = jsonObject.getLong("sortdate");
                                        JSONArray images = jsonObject.getJSONArray("images");
                                        JSONArray comments = jsonObject.getJSONArray("comments");

                                        MomentsInfo momentsInfo = new MomentsInfo();

                                        UserBean userBean = new UserBean();
                                        userBean.setUserName(username);
                                        // Image names from the server are joined to the download
                                        // base to form full URLs. Each entry of images below gets
                                        // the same prefix.
                                        userBean.setPhoto(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+userimage);
                                        momentsInfo.userInfo = userBean;
                                        momentsInfo.textField = txt;
                                        // The topic id and the sort timestamp are carried in
                                        // DynamicInfo.
                                        DynamicInfo dynamicInfo = new DynamicInfo();
                                        dynamicInfo.dynamicId = topicid;
                                        dynamicInfo.createTime = sortdate;
                                        momentsInfo.dynamicInfo = dynamicInfo;
                                        momentsInfo.praiseNum = supports;
                                        momentsInfo.linkurl = linkurl;
                                        momentsInfo.titlepic = titlepic;
                                        momentsInfo.title = title;
                                        ContentInfo contentInfo = new ContentInfo();
                                        ArrayList<String> imgurl = new ArrayList<>();
                                        for (int j=0;j<images.length();j++){
                                            imgurl.add(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+images.getString(j));
                                        }
                                        contentInfo.imgurl = imgurl;
                                        momentsInfo.content = contentInfo;
                                        // Only the author name and text of each comment are kept,
                                        // with the author held in userA.
                                        List<CommentInfo> commentInfoList = new ArrayList<>();
                                        for (int m=0;m<comments.length();m++){
                                            JSONObject comment = comments.getJSONObject(m);

                                            UserBean commentUser = new UserBean();
                                            commentUser.setUserName(comment.getString("commentuser"));
                                            CommentInfo commentInfo = new CommentInfo();
                                            commentInfo.userA = commentUser;
                                            commentInfo.content = comment.getString("commentcontent");
                                            commentInfoList.add(commentInfo);

                                        }
                                        momentsInfo.commentList = commentInfoList;
                                        // Rows are appended one at a time in server order, after
                                        // any rows from earlier pages.
                                        topicCommunityAllAdapter.addData(momentsInfo);
                                    }
                                    // With pagesize 10, a reply of exactly 10 rows keeps load-more
                                    // on. The next call then fetches the following page, and if
                                    // that page has 0 rows, load-more is switched off here. An
                                    // empty first page also switches it off.
                                    if (jsonArray.length() < pagesize) {
                                        recyclerView.disableLoadmore();
                                    }
                                    cancelProgressToast();
                                } else {
                                    recyclerView.disableLoadmore();
                                    cancelProgressToast();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                recyclerView.disableLoadmore();
                                cancelProgressToast();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // pageno is not rolled back after a failure. The refresh or event that turns
                    // load-more back on also resets it to 1.
                    Log.e("aaa", error.toString());
                    recyclerView.setRefreshing(false);
                    recyclerView.disableLoadmore();
                    cancelProgressToast();
                }
            });
            // Caching is off, so every page, including a refreshed page 1, comes from the server
            // and not from a stored reply.
            jsonObjectRequest.setShouldCache(false);
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }

    }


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

    /**
     * By the onEventMainThread naming of this EventBus, the handler runs on the main thread. Only
     * UPDATE_INTERACTION is acted on, and other commands pass through the switch unchanged.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS commands) {
        switch (commands) {
            case UPDATE_INTERACTION:
                if (topicCommunityAllAdapter == null) {
                    break;
                }
                // Same reset as pull-to-refresh: page 1, load-more on, rows cleared, then fetch.
                pageno = 1;
                recyclerView.reenableLoadmore();
                topicCommunityAllAdapter.clearData();
                getData();
                break;
        }
    }
}
