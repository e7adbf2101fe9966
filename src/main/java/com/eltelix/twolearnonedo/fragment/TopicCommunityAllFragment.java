/*
 * Shows a paged feed of topic posts with pull-to-refresh and load-more. getData posts the token,
 * page number and page size, turns each item of the reply into a MomentsInfo with its author,
 * images and comments, and appends it to the adapter. Refresh and the UPDATE_INTERACTION event
 * both reset to page 1 and clear the list before reloading, while load-more moves on a page. A
 * short, failed or unparsable page turns load-more off. pageno is shared by all of these and read
 * when getData builds its request.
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

public class TopicCommunityAllFragment extends BaseFragment{
    private UltimateRecyclerView recyclerView;

    private TopicCommunityAllAdapter topicCommunityAllAdapter;

    /**
     * Page to request next, starting at 1.
     */
    private int pageno = 1;
    /**
     * Both the page size asked for and the count below which a reply is treated as the last page.
     */
    private int pagesize = 10;
    private EventBus eventBus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interaction_all, container, false);
        recyclerView= (UltimateRecyclerView)view. findViewById(R.id.recyler_message);

        topicCommunityAllAdapter=new TopicCommunityAllAdapter(getActivity(), TopicCommunityAllAdapter.ALL);

        LinearLayoutManager linearLayoutManager =new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(topicCommunityAllAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);

        topicCommunityAllAdapter.setOnItemClickListener(new TopicCommunityAllAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
            }
        });

        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is switched back on and the old items cleared before the page-1
                // request, so the reply is not appended after stale entries.
                pageno =1;
                recyclerView.reenableLoadmore();
                topicCommunityAllAdapter.clearData();
                getData();
            }
        });
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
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
        pageno = 1;
        // The progress toast is shown only on this first load, and every reply and error path
        // cancels it.
        showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
        getData();
        return view;

    }
    /**
     * Sends the current pageno and pagesize; every reply and error path stops the refresh spinner
     * before anything else.
     */
    private void getData(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("pageno",pageno);
            jsonObject.put("pagesize",pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", "pageno=" + pageno + ", pagesize=" + pagesize);

        JsonObjectRequest jsonObjectRequest =new JsonObjectRequest(
                Request.Method.POST,TwoLearnConstant.GET_TOPIC_ALL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                recyclerView.setRefreshing(false);
                try {
                    // Only a code of 200 with a non-null returnValue is parsed. Any other reply
                    // hides the progress toast, adds nothing and stops load-more.
                    if(JsonUtil.getIntValue(response,"code","-1") == 200 && !response.isNull("returnValue")){
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String username=jsonObject.getString("username");
                            String userimage=jsonObject.getString("userimage");
                            String txt=jsonObject.getString("txt");
                            String topicid=jsonObject.getString("topicid");

                            String linkurl=jsonObject.getString("linkurl");
                            String titlepic=jsonObject.getString("titlepic");
                            String title=jsonObject.getString("title");

                            int supports=jsonObject.getInt("supports");
                            // sortdate is read as a long and stored as the post's createTime.
                            long sortdate=jsonObject.getLong("sortdate");
                            JSONArray images=jsonObject.getJSONArray("images");
                            JSONArray comments=jsonObject.getJSONArray("comments");

                            MomentsInfo momentsInfo=new MomentsInfo();
                            UserBean userBean=new UserBean();
                            userBean.setUserName(username);
                            // The server gives bare file names, so MEET_FILE_DOWNLOAD_URL is
                            // prefixed to the avatar, the title picture and each image.
                            userBean.setPhoto(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+userimage);
                            momentsInfo.userInfo=userBean;
                            momentsInfo.textField=txt;


                            DynamicInfo dynamicInfo=new DynamicInfo();
                            dynamicInfo.dynamicId=topicid;
                            dynamicInfo.createTime= sortdate;
                            momentsInfo.dynamicInfo=dynamicInfo;
                            momentsInfo.praiseNum=supports;
                            momentsInfo.linkurl=linkurl;
                            momentsInfo.titlepic=TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+titlepic;
                            momentsInfo.title=title;

                            ContentInfo contentInfo=new ContentInfo();
                            ArrayList<String> imgurl =new ArrayList<String>();
                            for(int j=0;j<images.length();j++){
                                imgurl.add(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+images.getString(j));
                            }
                            contentInfo.imgurl=imgurl;
                            momentsInfo.content=contentInfo;

                            List<CommentInfo> commentInfoList= new ArrayList<CommentInfo>();
                            // From each comment only the commenter's name and the text are taken.
                            for(int m=0;m<comments.length();m++){
                                JSONObject comment=comments.getJSONObject(m);
                                UserBean u=new UserBean();
                                u.setUserName(comment.getString("commentuser"));
                                CommentInfo commentInfo=new CommentInfo();
                                commentInfo.userA=u;
                                commentInfo.content=comment.getString("commentcontent");
                                commentInfoList.add(commentInfo);
                            }
                            momentsInfo.commentList=commentInfoList;
                            // Items are added one at a time, so if a later item lacks a field, the
                            // earlier items of the same page stay in the list.
                            topicCommunityAllAdapter.addData(momentsInfo);

                        }
                        // With 10 per page, a reply of 7 items means there is no next page, so
                        // load-more is turned off.
                        if (jsonArray.length() < pagesize) {
                            recyclerView.disableLoadmore();
                        }
                        cancelProgressToast();

                    }else {
                        recyclerView.disableLoadmore();
                        cancelProgressToast();
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing key, ends parsing and treats the page as
                    // the last one.
                    e.printStackTrace();
                    recyclerView.disableLoadmore();
                    cancelProgressToast();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                recyclerView.setRefreshing(false);
                recyclerView.disableLoadmore();
                cancelProgressToast();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive over the whole fragment
        // lifetime, even before the view exists.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * EventBus picks this method by its name and delivers it on the main thread, so the list can
     * be changed directly.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS command)
    {
       switch (command){
          case UPDATE_INTERACTION:
              // Before onCreateView there is no list yet, and onCreateView loads page 1 itself.
              if (topicCommunityAllAdapter == null) {
                  break;
              }
              pageno =1;
              recyclerView.reenableLoadmore();
              topicCommunityAllAdapter.clearData();

              getData();
           break;

       }
    }
}
