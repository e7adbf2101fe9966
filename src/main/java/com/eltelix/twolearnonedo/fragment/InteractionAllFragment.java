/*
 * Shows a paged list of all free-interaction posts, with pull-to-refresh and load-more.
 * onCreateView sets up the list, its empty view, refresh and load-more, then asks for page 1.
 * getData posts the token, pageno and pagesize, turns each returned post with its images and
 * comments into a MomentsInfo, and appends it to the adapter. pageno is the shared state: refresh
 * and the UPDATE_INTERACTION event reset it to 1 and clear the adapter, while load-more increases
 * it. Registration on the default EventBus spans onCreate to onDestroy, so an event can arrive
 * before any view exists.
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

/**自由互动
 * 显示所有自由互动信息
 */
public class InteractionAllFragment extends BaseFragment {

    private EventBus eventBus;
    private UltimateRecyclerView recyclerView;
    private InteractionAllAdapter interactionAllAdapter;

    /**
     * This is the 1-based number of the page to request next. It is reset to 1 before every load
     * that starts over.
     */
    private int pageno = 1;
    /**
     * This value is sent to the server, and it is also the threshold: a reply with fewer rows than
     * this marks the last page.
     */
    private int pagesize = 10;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interaction_all, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.recyler_message);
        interactionAllAdapter = new InteractionAllAdapter(getActivity(),InteractionAllAdapter.ALL);

        //使用线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(interactionAllAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);

        interactionAllAdapter.setOnItemClickListener(new InteractionAllAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {

            }
        });

        //下拉刷新
        recyclerView.enableDefaultSwipeRefresh(true);
        // The order matters: the page is reset and load-more turned back on before the rows are
        // cleared, so the reply to getData fills an empty list rather than adding to old rows.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageno = 1;
                recyclerView.reenableLoadmore();
                interactionAllAdapter.clearData();
                getData();
            }
        });

        //上拉加载更多
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Load-more is switched on before the first request. The response handlers switch it off
        // once the data runs out or a request fails.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("=====loadMore", "loadMore=======");
                // A failed or short page switches load-more off until a refresh starts from page 1
                // again, so no page is skipped or asked for endlessly.
                pageno++;
                getData();

            }
        });
        //加载数据
        pageno = 1;
        // The progress toast is shown only for the first load. Every branch of the success and
        // error callbacks closes it.
        showProgressToast(R.string.data_loading,R.color.main_tab_selected_color);
        getData();

        return view;
    }


    /**
     * Builds the paging body from the current pageno and pagesize. The success handler appends
     * rows in the order the server returns them, and it never clears the list, which is left to
     * the callers that reset to page 1.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("pageno",pageno);
            jsonObject.put("pagesize",pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST
                , TwoLearnConstant.GET_INTERACTION_ALL
                , jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                // The refresh spinner stops before parsing, so it ends even when the reply turns
                // out to be unusable.
                recyclerView.setRefreshing(false);
                try {
                    if(JsonUtil.getIntValue(response,"code","-1") == 200 && !response.isNull("returnValue")){
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        String username;
                        String userimage;
                        String txt;
                        String topicid;
                        int supports;
                        long sortdate;
                        // These locals are reassigned for every post on each loop pass.
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            username = jsonObject.getString("username");
                            userimage = jsonObject.getString("userimage");
                            txt = jsonObject.getString("txt");
                            topicid = jsonObject.getString("topicid");
                            supports = jsonObject.getInt("supports");
                            sortdate = jsonObject.getLong("sortdate");
                            // Both arrays are required. If either is missing, an exception jumps
                            // to the catch below, and posts already added from this reply stay in
                            // the list.
                            JSONArray images = jsonObject.getJSONArray("images");
                            JSONArray comments = jsonObject.getJSONArray("comments");

                            MomentsInfo momentsInfo = new MomentsInfo();
                            UserBean userBean = new UserBean();
                            userBean.setUserName(username);
                            // The server sends bare file names, so the download base is prefixed
                            // to both the avatar and each image.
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
                            for(int j=0 ;j<images.length();j++){
                                // For example, an images array of two names gives two full URLs,
                                // in the same order as the array.
                                imgurl.add(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + images.getString(j));
                            }
                            contentInfo.imgurl = imgurl;
                            momentsInfo.content = contentInfo;

                            List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
                            for(int m = 0 ;m<comments.length();m++){
                                JSONObject comment = comments.getJSONObject(m);
                                UserBean u = new UserBean();
                                // A comment carries only the name of the user who wrote it and its
                                // text. Only userA is filled on each CommentInfo.
                                u.setUserName(comment.getString("commentuser"));
                                CommentInfo commentInfo = new CommentInfo();
                                commentInfo.userA = u;
                                commentInfo.content = comment.getString("commentcontent");
                                commentInfoList.add(commentInfo);
                            }
                            momentsInfo.commentList = commentInfoList;

                            interactionAllAdapter.addData(momentsInfo);
                        }
                        // With pagesize 10, a reply of 7 rows turns load-more off. A reply of
                        // exactly 10 leaves it on, so the next page is requested, returns 0 rows
                        // and then turns it off.
                        if (jsonArray.length() < pagesize) {
                            recyclerView.disableLoadmore();
                        }
                        cancelProgressToast();
                    }else{
                        // A code other than 200, or a null returnValue, also ends paging until the
                        // next refresh.
                        recyclerView.disableLoadmore();
                        cancelProgressToast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recyclerView.disableLoadmore();
                    cancelProgressToast();
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                // A network failure clears the spinner and stops load-more, leaving any rows
                // already loaded in place.
                recyclerView.setRefreshing(false);
                recyclerView.disableLoadmore();
                cancelProgressToast();
            }
        }
        );
        // Caching is turned off so a refresh or reload never shows a stored page.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, which runs before onCreateView, and for that reason
        // the event handler checks for a null adapter.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }


    //收到更新命令时重新加载自由互动列表
    public void onEventMainThread(TwoLearnConstant.COMMANDS message) {
        // greenrobot EventBus calls this method on the main thread for each posted COMMANDS value.
        // Only UPDATE_INTERACTION triggers any action.
        switch (message){
            case UPDATE_INTERACTION:
                // Before onCreateView there is no list yet, and onCreateView loads page 1 itself.
                if (interactionAllAdapter == null) {
                    break;
                }
                // This follows the same reset steps as pull-to-refresh, so the list reloads from
                // page 1 with load-more enabled.
                pageno = 1;
                recyclerView.reenableLoadmore();
                interactionAllAdapter.clearData();
                getData();
                break;
            default:
                break;
        }
    }
}
