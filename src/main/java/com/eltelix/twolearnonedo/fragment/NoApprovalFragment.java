/*
 * Lists the attendance requests that the wait-approval endpoint returns for the logged-in user. It
 * posts the token and the user's id as dealid, then turns each returned record into a map for the
 * approval adapter. Each record is passed to AttendanceApprovalUtil as already approved or not yet
 * approved, depending on the user's zcrole, the record's LEAVETYPE and its OPINION status. The
 * same request runs when the view is built, on pull-to-refresh, and when an Integer 1 arrives on
 * the default EventBus; each run empties the list first. Tapping a row opens PersonLeaveActivity
 * with that row's values.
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

/**
 * 等待审批
 */
public class NoApprovalFragment extends BaseFragment {

    //绑定控件数据
    private List<Map<String, Object>> listItems;
    //接口返回数据
    private String KQID;//考勤ID
    /**
     * Like KQID, StartTime, EndTime, Type and LeaveType are overwritten for each record in the
     * reply loop and read only within the same pass, so after a reply they hold the last record's
     * values.
     */
    private String StartTime;//开始时间
    private String EndTime;//结束时间
    private String Type;
    private String LeaveType;

    /**
     * Read once in initdata; the refresh listener and the event handler use this same value, so a
     * user who logs in later is not picked up until the view is built again.
     */
    private UserBean userBean;

    private String TAG = "NoApprovalFragment";
    private ApprovalManageAdapter approvalManageAdapter;
    private UltimateRecyclerView ultimateRecyclerView;
    private EventBus eventBus;
    private Handler handler;

    /**
     * NOPERSON is sent as the isPersonLeave extra with every tap on this list.
     */
    private static final int NOPERSON = 0;
    private static final int ISPERSON = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_approval, container, false);
        // initView has to run before initdata, because getWaitDealData clears and notifies
        // approvalManageAdapter, which initView creates.
        initView(view);
        initdata();
        return view;
    }

    /**
     * Without a logged-in user no request is sent and the list stays empty, here as on a refresh
     * or a reload event.
     */
    private void initdata() {
        userBean = TwoLearnApplication.getInstance().getUserBean();

        //创建容器
        listItems = new ArrayList<Map<String, Object>>();

        //接口传参获取数据
        if (userBean != null) {
            // The user's id is sent as dealid.
            getWaitDealData(userBean.getId());
        }
    }

    private void initView(View view) {

        // Registration happens when the view is built and is undone in onDestroyView, so each
        // view registers once.
        eventBus = EventBus.getDefault();
        // This subscribes onEventMainThread(Integer), which reloads the list after an approval is
        // done.
        eventBus.register(this);

        //创建列表
        ultimateRecyclerView = (UltimateRecyclerView) view.findViewById(R.id.attendance_approval_manage_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        handler = new Handler();
        approvalManageAdapter = new ApprovalManageAdapter(getContext(), listItems);

        ultimateRecyclerView.setLayoutManager(linearLayoutManager);
        ultimateRecyclerView.setAdapter(approvalManageAdapter);
        ultimateRecyclerView.setEmptyView(R.layout.empty,UltimateRecyclerView.EMPTY_CLEAR_ALL,UltimateRecyclerView.STARTWITH_OFFLINE_ITEMS);
        ultimateRecyclerView.enableDefaultSwipeRefresh(true);
        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no user, no request is sent and no reply will come to stop the indicator,
                // so it is stopped here.
                if (userBean != null) {
                    getWaitDealData(userBean.getId());
                } else {
                    ultimateRecyclerView.setRefreshing(false);
                }
            }
        });

        //点击事件
        approvalManageAdapter.setOnItemClickListener(new ApprovalManageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // The cast assumes each row is one of the maps built in getWaitDealData; kqid,
                // LeavePersonName and statue are keys put there by the reply loop.
                String KQID = (String) ((Map<String, Object>) data).get("kqid");
                String isApprovalTitle = (String) ((Map<String, Object>) data).get("isApprovalTitle");
                String LeavePersonName = (String) ((Map<String, Object>) data).get("LeavePersonName");
                String Statue = (String) ((Map<String, Object>) data).get("statue");
                Intent intent = new Intent(getActivity(), PersonLeaveActivity.class);
                intent.putExtra("kqid", KQID);
                intent.putExtra("isApprovalTitle", isApprovalTitle);
                intent.putExtra("LeavePersonName", LeavePersonName);
                intent.putExtra("statue", Statue);
                intent.putExtra("isPersonLeave", NOPERSON);
                Log.d(TAG, data.toString());
                startActivity(intent);
            }
        });
    }

    /**
     * 接口数据获取
     */
    private void getWaitDealData(String dealid) {

        // Old rows disappear as soon as a request is sent; the reply builds the list again.
        listItems.clear();
        approvalManageAdapter.notifyDataSetChanged();

        JSONObject jsonObject = new JSONObject();
        // If a put throws, the exception is printed and the request is still sent with the fields
        // added so far.
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("dealid", dealid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest getWaitData = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_WAIT_APPROVAL_MANAGE, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // The indicator is stopped as soon as any reply comes, whatever its code.
                ultimateRecyclerView.setRefreshing(false);
                try {
                    int code = JsonUtil.getIntValue(response,"code","-1");
                    // Success needs code 200 and a returnValue that is present and not JSON null;
                    // anything else shows the request_error toast and leaves the list empty.
                    if (code == 200 && !response.isNull("returnValue")) {
                        JSONArray jsonArray = response.getJSONArray("returnValue");

                        //循环存放进map
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // optString gives "" for a missing field, so a record with gaps does
                            // not throw; a missing OPINION gives "", which matches no approved
                            // status and ends in the noApproval branch.
                            KQID = jsonObject.optString("KQID");
                            final String UserName = jsonObject.optString("USERNAME");
                            String statue = jsonObject.optString("OPINION");
                            StartTime = jsonObject.optString("STARTTIME");
                            EndTime = jsonObject.optString("ENDTIME");
                            Type = jsonObject.optString("TYPE");
                            LeaveType = jsonObject.optString("LEAVETYPE");
                            Map<String, Object> map = new HashMap<String, Object>();

                            //考勤审批数据筛选，按角色和请假类型区分已审批与待审批
                            if (userBean.getZcrole().equals("1") && LeaveType.equals("1") &&
                                    (statue.equals("1") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);
                            } else if (userBean.getZcrole().equals("1") && LeaveType.equals("2") &&
                                    (statue.equals("2") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);
                            } else if (userBean.getZcrole().equals("1") && LeaveType.equals("3") &&
                                    (statue.equals("3") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);

                            } else if (userBean.getZcrole().equals("2") && LeaveType.equals("1") &&
                                    (statue.equals("2") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);

                            } else if (userBean.getZcrole().equals("2") && LeaveType.equals("2") &&
                                    (statue.equals("3") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);

                            } else if (userBean.getZcrole().equals("2") && LeaveType.equals("3") &&
                                    (statue.equals("4") || statue.equals("5") || statue.equals("-1"))) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);

                            } else if (statue.equals("-1") || statue.equals("5")) {
                                AttendanceApprovalUtil.alreadyApproval(getActivity(), map, statue, Type, UserName);
                            } else {
                                //审批状态未完成
                                AttendanceApprovalUtil.noApproval(getActivity(), map, statue, Type, UserName);
                            }
                            // These keys are added after the util call in every branch; the tap
                            // handler reads kqid, LeavePersonName and statue from them.
                            map.put("StartTime", StartTime);
                            map.put("EndTime", EndTime);
                            map.put("kqid", KQID);
                            map.put("LeavePersonName", UserName);
                            map.put("statue", statue);
                            listItems.add(map);

                        }
                        // The adapter gets the list once, after the whole array has been read; an
                        // empty array gives an empty list.
                        approvalManageAdapter.setData(listItems);
                    } else {
                        ToastUtil.showToast(getActivity(), R.color.red, R.string.request_error);
                    }
                } catch (JSONException e) {
                    // Only getJSONArray and getJSONObject can throw here; rows built so far stay
                    // in listItems, but setData is not called.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(getActivity(), R.color.red, R.string.server_error);
                // After a network error, the swipe refresh is switched on again and stopped, and
                // load-more is switched off.
                ultimateRecyclerView.enableDefaultSwipeRefresh(true);
                ultimateRecyclerView.setRefreshing(false);
                ultimateRecyclerView.disableLoadmore();
            }
        });
        // With caching off, each refresh reflects the server's current state.
        getWaitData.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(getWaitData);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventBus.unregister(this);
    }
    /**
     * The MainThread suffix makes EventBus call this on the UI thread; only the value 1 with a
     * logged-in user triggers a reload, and other values are ignored.
     */
    public void onEventMainThread(Integer isdeal) {
        if (isdeal == 1 && userBean != null){
            Log.d(TAG, "competed deal");
            getWaitDealData(userBean.getId());
        }
    }
}
