/*
 * Lists leave requests for the current user from the endpoint named by the "url" argument, with
 * pull-to-refresh and paged load-more, and opens PersonLeaveActivity for a tapped entry.
 * onCreateView calls initView and then initdata; initdata creates listItems and loads the first
 * page only when the application holds a user. getData posts the page and appends one map per
 * returned row to listItems, and AttendanceApprovalUtil fills each map as already approved or
 * pending according to the user's role, the leave type and the opinion. The adapter gets the
 * accumulated list through setData after each successful reply, and refresh clears that list and
 * restarts from page 1. An Integer event of 1 from the default EventBus also triggers a refresh.
 */
package com.eltelix.twolearnonedo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.eltelix.twolearnonedo.PersonLeaveActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.ApprovalManageAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.AttendanceApprovalUtil;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendApprovalFragment extends BaseFragment {

    /**
     * Sent as the "isPersonLeave" extra: ISPERSON for the two personal-leave endpoints and
     * NOPERSON for any other url.
     */
    private static final int ISPERSON = 1;
    private static final int NOPERSON = 0;
    private UltimateRecyclerView ultimateRecyclerView;
    private ApprovalManageAdapter approvalManageAdapter;
    private String TAG = "AttendApprovalFragment";
    private List<Map<String, Object>> listItems;
    private Handler handler;
    /**
     * Read from the fragment arguments in initView. It is used as the endpoint of every request
     * and to choose the isPersonLeave value.
     */
    private String url;

  private UserBean userBean;

    private EventBus eventBus;

    /**
     * These five fields are overwritten for each row in getData, so after a reply they hold the
     * values of the last row processed.
     */
    private String KQID;
    private String StartTime;
    private String EndTime;
    private String Type;
    private String LeaveType;
    /**
     * pageno is the next page to send and advances with every request. pagesize is 5 per page.
     */
    private int pageno = 1,pagesize = 5;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attendance_approval, container, false);

        initView(view);
        initdata();
        return view;
    }

    /**
     * Data is loaded only when a user is present. Without a user, the list stays empty, also on a
     * refresh, a load-more or a reload event.
     */
    private void initdata() {

        userBean = TwoLearnApplication.getInstance().getUserBean();

        listItems = new ArrayList<>();
        if (userBean != null) {
            // This runs after initView, so the list view and adapter already exist, and listItems
            // was created just above, so refreshListData can clear it.
            refreshListData();
        }
    }

    /**
     * Registers for events here, in onCreateView, and unregisters in onDestroyView. Requires the
     * "url" argument. getArguments() must not be null.
     */
    private void initView(View view) {

        eventBus = EventBus.getDefault();
        eventBus.register(this);

        url = getArguments().getString("url");

        ultimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.attendance_approval_manage_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        handler = new Handler();
        // The adapter receives the filled list through setData on each successful reply, so later
        // clears and appends act on the same listItems object.
        approvalManageAdapter = new ApprovalManageAdapter(getContext(), listItems);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(approvalManageAdapter);
        ultimateRecyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL,
                UltimateRecyclerView.STARTWITH_OFFLINE_ITEMS);

        ultimateRecyclerView.enableDefaultSwipeRefresh(true);
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });

        ultimateRecyclerView.reenableLoadmore();
        ultimateRecyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Load-more fetches nothing when no user is present, and the list keeps whatever
                // it holds.
                if (userBean != null) {
                    getData(true,userBean.getId(),url);
                }
            }
        });


        approvalManageAdapter.setOnItemClickListener(new ApprovalManageAdapter.OnRecyclerViewItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(View view, Object data) {

                // getData puts kqid, LeavePersonName and statue directly. isApprovalTitle is
                // present only if the AttendanceApprovalUtil call added it; otherwise get returns
                // null and a null extra is passed on.
                String KQID = (String) ((Map) data).get("kqid");
                String isApprovalTitle = (String) ((Map) data).get("isApprovalTitle");
                String LeavePersonName = (String) ((Map) data).get("LeavePersonName");
                String Statue = (String) ((Map) data).get("statue");
                Intent intent = new Intent(getActivity(), PersonLeaveActivity.class);

                intent.putExtra("kqid", KQID);
                intent.putExtra("isApprovalTitle", isApprovalTitle);
                intent.putExtra("LeavePersonName", LeavePersonName);
                intent.putExtra("statue", Statue);
                // Only the two personal-leave endpoints mark the entry as a person's own leave.
                if (url.equals(TwoLearnConstant.GET_NO_PS_LEAVEBYUSERID_PERSON)
                        || url.equals(TwoLearnConstant.GET_ALREADY_PS_LEAVE_BYUSERID_PERSON)) {
                    intent.putExtra("isPersonLeave", ISPERSON);
                } else {
                    intent.putExtra("isPersonLeave", NOPERSON);
                }

                Log.d(TAG, data.toString());
                startActivity(intent);
            }
        });

    }

    /**
     * The order matters. Load-more is re-enabled, the page is reset to 1 and listItems is cleared
     * before fetching. With no user, only the refresh spinner is stopped and the list stays empty.
     */
    private void refreshListData(){
        ultimateRecyclerView.reenableLoadmore();
        pageno =1;
        listItems.clear();
        if (userBean != null) {
            getData(false,userBean.getId(),url);
        } else {
            ultimateRecyclerView.setRefreshing(false);
        }
    }

    private void getData(Boolean isLoadMore,String userid, String url){

        // Redraws right away, so after a refresh the cleared list shows before the reply arrives.
        approvalManageAdapter.notifyDataSetChanged();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid",userid);
            // The post-increment sends the current page and advances the counter. Sending page 1
            // leaves pageno at 2, even if the request later fails.
            jsonObject.put("pageno",pageno++);
            jsonObject.put("pasesize",pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest getWaitData = new JsonObjectRequest(Request.Method.POST, url,
                jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                ultimateRecyclerView.setRefreshing(false);
                try {
                    // Rows are added only when the code is 200 and returnValue is present.
                    // Anything else shows the request_error toast.
                    if (JsonUtil.getIntValue(response,"code","-1")==200 && !response.isNull("returnValue")){//返回成功且对象不为空
                            JSONArray jsonArray =  response.getJSONArray("returnValue");
                            // An empty page during load-more disables load-more. An empty page on
                            // a refresh only calls setData with the empty list.
                            if(isLoadMore&&jsonArray.length()==0){//当页无数据且为加载更多操作
                                ultimateRecyclerView.disableLoadmore();
                            }else{
                                for (int i = 0; i<jsonArray.length();i++){
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    KQID = object.optString("KQID");
                                    String UserName = object.optString("USERNAME");
                                    String statue = object.optString("OPINION");
                                    StartTime = object.optString("STARTTIME");
                                    EndTime = object.optString("ENDTIME");
                                    Type = object.optString("TYPE");
                                    LeaveType = object.optString("LEAVETYPE");
                                    // A row goes to alreadyApproval when its opinion matches the
                                    // step that fits the user's role and leave type, or when it is
                                    // "5" or "-1". For role "1", leave types "1", "2" and "3"
                                    // match opinions "1", "2" and "3". For role "2", they match
                                    // "2", "3" and "4". For example, role "2", type "2" and
                                    // opinion "3" go to alreadyApproval, while opinion "2" for the
                                    // same role and type falls to the else branch and then to
                                    // noApproval.
                                    Map<String, Object> map = new HashMap<>();


                                    //获取到我审批的请假
                                    if (userBean.getZcrole().equals("1") &&
                                            LeaveType.equals("1") && (statue.equals("1") || statue.equals("5") || statue.equals("-1")) ) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    } else if (userBean.getZcrole().equals("1") &&
                                            LeaveType.equals("2") && (statue.equals("2") || statue.equals("5") || statue.equals("-1")) ) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    } else if (userBean.getZcrole().equals("1") && LeaveType.equals("3") && (statue.equals("3") || statue.equals("5") || statue.equals("-1")) ) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    } else if (userBean.getZcrole().equals("2") && LeaveType.equals("1") &&
                                            (statue.equals("2") || statue.equals("5") || statue.equals("-1"))) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    } else if (userBean.getZcrole().equals("2") && LeaveType.equals("2") &&
                                            (statue.equals("3") || statue.equals("5") || statue.equals("-1"))) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    } else if (userBean.getZcrole().equals("2") && LeaveType.equals("3") &&
                                            (statue.equals("4") || statue.equals("5") || statue.equals("-1"))) {
                                        AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                    }
                                    else {
                                        // For any other role or leave type, or an opinion that
                                        // does not match the step, only "-1" or "5" counts as
                                        // already approved.
                                        if (statue.equals("-1") || statue.equals("5")) {
                                            AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue,Type,UserName);
                                        } else {
                                            AttendanceApprovalUtil.noApproval(getActivity(), map, statue,Type,UserName);
                                        }
                                    }

                                    // These puts run after the util call, so they override any
                                    // entries it wrote under the same keys.
                                    map.put("StartTime", StartTime);
                                    map.put("EndTime", EndTime);
                                    map.put("kqid",KQID);
                                    map.put("LeavePersonName",UserName);
                                    map.put("statue",statue);

                                    listItems.add(map);
                                }
                                // The whole accumulated list is handed over each time, so a
                                // load-more page shows after the rows already loaded.
                                approvalManageAdapter.setData(listItems);
                            }
                    }else{
                        ToastUtil.showToast(getActivity(),R.color.red,R.string.request_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // After a network failure the spinner stops and load-more stays off until
                // refreshListData re-enables it.
                ToastUtil.showToast(getActivity(),R.color.red,R.string.server_error);
                ultimateRecyclerView.enableDefaultSwipeRefresh(true);
                ultimateRecyclerView.setRefreshing(false);
                ultimateRecyclerView.disableLoadmore();
            }

        });
        // Volley is told not to cache this reply, so each refresh or page asks the server again.
        getWaitData.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(getWaitData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the register call in initView, so events stop arriving once the view is
        // destroyed.
        eventBus.unregister(this);

    }

    /**
     * Only a value of 1 reloads the list from page 1. Any other integer is ignored.
     */
    public void onEventMainThread(Integer isdeal) {

        if (isdeal == 1){
            Log.d(TAG,"competed deal");
            refreshListData();
        }

    }

}
