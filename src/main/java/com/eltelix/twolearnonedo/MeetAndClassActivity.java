/*
 * Shows a paged list of meetings for the signed-in user's department, filtered by meeting kind and
 * by online or offline mode, and lets a user who holds a duty start creating a meeting. initView
 * wires the list, pull-to-refresh, load-more and row taps. initData turns the two filter labels,
 * the page counter and user fields into a JSON body, which getData posts with Volley; each
 * returned row becomes a map of display strings appended to the adapter. Refresh, a filter change
 * and the EventBus update command all reset pageno to 1 and clear the adapter before loading,
 * while load-more increments pageno and appends. The filter TextViews' visible text is the shared
 * filter state and is mapped to server codes on every request.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.MeetPartyGroupAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三会一课
 */
public class MeetAndClassActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView meet_party_group;//会议党课筛选
    private TextView class_party;//线上线下筛选
    /**
     * The default bus, registered in initView and unregistered in onDestroy, so list-update
     * commands reach this activity only between those two calls.
     */
    private EventBus eventBus;
    private TextView create_meet;//创建会议
    private RelativeLayout create_meet_rl;//创建会议容器，当前用户有职务时才显示
    private RelativeLayout meetandclass_back;
    private RelativeLayout meetandclass_more;
    private UltimateRecyclerView recyclerView;//列表
    private Handler handler;
    private MeetPartyGroupAdapter meetPartyGroupAdapter;
    /**
     * Read from the application in initView; its id and department id go into every request, and
     * its duty decides whether the create-meeting container shows.
     */
    private UserBean userBean;
    /**
     * Online/offline labels in the order getType maps them: index 0 to "1" and index 1 to "2"; the
     * popup writes these exact strings into class_party.
     */
    private String[] line_filter = {"线上", "线下"};
    /**
     * Meeting-kind labels in the order getMeetType maps them to codes "1" through "4"; the popup
     * writes these exact strings into meet_party_group.
     */
    private String[] party_filter = {"支部党员大会", "支部委员会", "党小组会", "党课"};
    private DialogHelper dialogHelper;
    /**
     * Label last picked in the online/offline popup; it starts as the first entry and decides
     * which popup option is drawn selected and disabled.
     */
    private String line_filter_default = line_filter[0];
    /**
     * Label last picked in the meeting-kind popup, used the same way as line_filter_default for
     * the four-option popup.
     */
    private String party_filter_default = party_filter[0];

    /**
     * Reset to 1 by every refresh path and advanced by load-more; it goes into each request body
     * next to pagesize.
     */
    private int pageno = 1;//第1页，从1开始
    private int pagesize = 10;//每页尺寸


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initView must run before
        // initData because the request reads the filter TextViews and userBean that initView
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meetandclass);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView; without it the bus keeps a reference to the
        // finished activity and goes on delivering commands to it.
        eventBus.unregister(this);
    }

    /**
     * Reloads the list when another screen posts UPDATE_MEET_LIST. It clears the rows and builds the
     * same request as initData for page 1 with the current filters. The MainThread suffix makes
     * EventBus deliver this on the UI thread.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS commands) {
        // Only UPDATE_MEET_LIST is handled; any other command posted on the bus falls through the
        // switch and changes nothing.
        switch (commands) {
            case UPDATE_MEET_LIST:
                pageno = 1;
                meetPartyGroupAdapter.clearData();
                if (userBean != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token", TwoLearnConstant.TOKEN);
                        jsonObject.put("userid", userBean.getId());
                        jsonObject.put("meetingtype", getMeetType(meet_party_group.getText().toString()));
                        jsonObject.put("type", getType(class_party.getText().toString()));
                        jsonObject.put("deptid", userBean.getDeptid());
                        jsonObject.put("pageno", pageno);
                        jsonObject.put("pagesize", pagesize);
                        getData(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    public void initView() {
        // Runs from onCreate before any request, so every field read by initData and the click
        // handlers is set here first.
        super.initView();
        setTitleBar("三会一课", true, -1);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        dialogHelper = new DialogHelper(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        meet_party_group = (TextView) findViewById(R.id.meet_party_group);
        class_party = (TextView) findViewById(R.id.class_party);
        create_meet = (TextView) findViewById(R.id.create_meet);
        meet_party_group.setOnClickListener(this);
        class_party.setOnClickListener(this);
        create_meet.setOnClickListener(this);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.meetandclass_content);
        handler = new Handler();
        meetPartyGroupAdapter = new MeetPartyGroupAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(meetPartyGroupAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        //下拉刷新
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        //加载更多
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
        // Turns on the load-more footer so scrolling to the end of the list calls loadMore below.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("=====loadMore", "loadMore=======");
                // The page is advanced before initData builds the body, so the first load-more
                // after a fresh list asks for page 2; the adapter is not cleared, so the new rows
                // go after the existing ones.
                pageno = pageno + 1;
                initData();
            }
        });

        meetPartyGroupAdapter.setOnItemClickListener(new MeetPartyGroupAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Rows are the maps built in getData: ADDRESS, TIME and MEETINGTYPE already carry
                // their display prefixes, while ID, THEME, TYPE and OFFLINEIMAGE hold the server
                // strings.
                if (data instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) data;

                    Intent intent = new Intent();
                    // Concatenating with an empty string makes each extra a String, and a key with
                    // no value becomes the text "null" instead of a null extra.
                    intent.putExtra("meetingid", "" + map.get("ID"));
                    intent.putExtra("THEME", "" + map.get("THEME"));
                    intent.putExtra("ADDRESS", "" + map.get("ADDRESS"));
                    intent.putExtra("TIME", "" + map.get("TIME"));
                    intent.putExtra("MEETINGTYPE", "" + map.get("MEETINGTYPE"));

                    // TYPE "1" opens the online screen and "2" the offline one, matching getType;
                    // any other value starts no screen, and only the offline screen also receives
                    // OFFLINEIMAGE.
                    if (map.get("TYPE").equals("1")) {
                        intent.setClass(MeetAndClassActivity.this, MeetOnlineActivity.class);
                        startActivity(intent);
                    } else if (map.get("TYPE").equals("2")) {
                        intent.setClass(MeetAndClassActivity.this, MeetOfflineActivity.class);
                        intent.putExtra("OFFLINEIMAGE", "" + map.get("OFFLINEIMAGE"));
                        startActivity(intent);
                    }
                }
            }
        });

        //是否显示创建会议
        create_meet_rl = (RelativeLayout) findViewById(R.id.create_meet_rl);
        // The container is hidden when duty is null, blank or 无 after trimming, so " 无 " hides it
        // while any other non-blank duty shows it.
        String duty = userBean.getDuty();
        if (duty == null || duty.trim().length() == 0 || duty.trim().equals("无")) {
            create_meet_rl.setVisibility(View.GONE);
        } else {
            create_meet_rl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps a meeting-kind label to its server code, for example 党小组会 to "3"; any text outside
     * party_filter gives an empty string, which is then sent as meetingtype.
     */
    private String getMeetType(String str) {
        String type = "";
        if (str.equals("支部党员大会")) {
            type = "1";
        } else if (str.equals("支部委员会")) {
            type = "2";
        } else if (str.equals("党小组会")) {
            type = "3";
        } else if (str.equals("党课")) {
            type = "4";
        }
        return type;
    }

    /**
     * Reverse of getMeetType, used when building a row's MEETINGTYPE text; an unknown code gives
     * an empty string, leaving nothing before the dash in that text.
     */
    private String getMeetTypeText(String str) {
        String type = "";
        if (str.equals("1")) {
            type = "支部党员大会";
        } else if (str.equals("2")) {
            type = "支部委员会";
        } else if (str.equals("3")) {
            type = "党小组会";
        } else if (str.equals("4")) {
            type = "党课";
        }
        return type;
    }

    /**
     * Maps 线上 to "1" and 线下 to "2" for the request's type field; any other text gives an empty
     * string.
     */
    private String getType(String str) {
        String type = "";
        if (str.equals("线上")) {
            type = "1";
        } else if (str.equals("线下")) {
            type = "2";
        }
        return type;
    }

    /**
     * Reverse of getType for the row's display text; codes other than "1" and "2" give an empty
     * string.
     */
    private String getTypeText(String str) {
        String type = "";
        if (str.equals("1")) {
            type = "线上";
        } else if (str.equals("2")) {
            type = "线下";
        }
        return type;
    }


    private void initData() {
        // With no user no request is sent and the list stays as it is; a JSONException from put
        // skips the request and only prints the trace.
        if (userBean != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid", userBean.getId());
                // Filters are read from the labels on screen rather than the *_default fields, so
                // a popup choice takes effect through the text it sets on the tapped TextView.
                jsonObject.put("meetingtype", getMeetType(meet_party_group.getText().toString()));
                jsonObject.put("type", getType(class_party.getText().toString()));
                jsonObject.put("deptid", userBean.getDeptid());
                jsonObject.put("pageno", pageno);
                jsonObject.put("pagesize", pagesize);
                getData(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the body to GET_MEET and appends each row of returnValue to the adapter. A code other
     * than 200, a null returnValue, a JSON error or a network error all end in fail(). Existing
     * rows are kept, so a caller that wants a fresh list must clear the adapter first, as
     * refreshData does.
     */
    private void getData(JSONObject jsonObject) {
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.
                Method.POST,
                TwoLearnConstant.GET_MEET, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                try {
                    int code = JsonUtil.getIntValue(response, "code", "-1");
                    if (code == 200 && !response.isNull("returnValue")) {
                        JSONArray list = response.getJSONArray("returnValue");
                        int length = list.length();
                        // Each field is read with getString, which throws when a key is absent;
                        // the catch then calls fail(), and rows added before the bad one stay in
                        // the adapter.
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = list.getJSONObject(i);
                            String address = jsonObject.getString("ADDRESS");
                            String begintime = jsonObject.getString("BEGINTIME");
                            String endtime = jsonObject.getString("ENDTIME");
                            String id = jsonObject.getString("ID");
                            String meettype = jsonObject.getString("MEETINGTYPE");
                            String meettitle = jsonObject.getString("THEME");
                            String type = jsonObject.getString("TYPE");
                            String offlineImage = jsonObject.getString("OFFLINEIMAGE");

                            Map<String, Object> map = new HashMap<>();
                            map.put("THEME", meettitle);
                            map.put("ID", id);
                            // ADDRESS, TIME and MEETINGTYPE are stored as finished display text;
                            // for example begintime 09:00 and endtime 10:00 give 会议时间：09:00-10:00,
                            // and MEETINGTYPE "3" with TYPE "2" gives 会议类型：党小组会-线下.
                            map.put("ADDRESS", "会议地址：" + address);
                            map.put("TIME", "会议时间：" + begintime + "-" + endtime);
                            map.put("MEETINGTYPE", "会议类型：" + getMeetTypeText(meettype) + "-" + getTypeText(type));
                            // TYPE stays the raw code because the row click compares it with "1"
                            // and "2" to pick the detail screen.
                            map.put("TYPE", type);
                            map.put("OFFLINEIMAGE", offlineImage);
                            meetPartyGroupAdapter.addData(map);
                        }
                        // Reached after every row has been added; an empty returnValue array also
                        // lands here, stopping the spinner without adding rows.
                        recyclerView.setRefreshing(false);
                    } else {
                        fail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                fail();
            }
        });
        // With caching off, each refresh or page load goes to the server instead of reusing an
        // earlier reply for the same request.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Posts the toast to the UI thread so it works from any thread it is called on, and stops the
     * pull-to-refresh spinner.
     */
    private void fail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MeetAndClassActivity.this, "会议获取失败", Toast.LENGTH_SHORT).show();
                recyclerView.setRefreshing(false);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each filter label opens its own dropdown anchored under the tapped view, and the create
        // button starts the open-meeting check before any new meeting screen is shown.
        switch (v.getId()) {
            case R.id.meetandclass_back:
                finish();
                break;
            case R.id.meet_party_group:
                showPopupWindow_Party(v);
                break;
            case R.id.class_party:
                showPopupWindow(v);
                break;
            case R.id.create_meet:
                isHaveMeet();
                break;
        }
    }

    //先向服务器请求当前用户是否有会议未结束，没有则进入创建会议，有则提示
    private void isHaveMeet() {
        if (userBean != null) {
            // The progress toast shown here is cancelled on every path below: success, a code
            // other than 200, an exception while reading the reply and a network error.
            showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", TwoLearnConstant.TOKEN);
                jsonObject.put("userid", userBean.getId());
            } catch (JSONException e) {
                // A failed put is only logged; the request below is still sent with whatever
                // fields were set.
                e.printStackTrace();
            }
            Log.e("---jsonObject", jsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.
                    Method.POST,
                    TwoLearnConstant.ISHAVE_MEETING, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("---bbb", response.toString());
                    try {
                        int code = JsonUtil.getIntValue(response, "code", "-1");
                        if (code == 200 && !response.isNull("returnValue")) {
                            JSONObject resultObj = response.getJSONObject("returnValue");
                            cancelProgressToast();
                            // A result of false means the user has no unfinished meeting, so
                            // CreateMeetActivity opens; true keeps the user here and shows a
                            // toast.
                            if (!JsonUtil.getBooleanValue(resultObj, "result", "")) {
                                Intent intent = new Intent(MeetAndClassActivity.this, CreateMeetActivity.class);
                                startActivity(intent);

                            } else {
                                dialogHelper.toast("还有未结束的会议", Toast.LENGTH_SHORT);
                            }
                        } else {
                            cancelProgressToast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelProgressToast();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aaa", error.toString());
                    cancelProgressToast();
                }
            });
            jsonObjectRequest.setShouldCache(false);
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    //下拉刷新的时候需要做的（刷新时只重新加载第一页数据，pageno=1）
    private void refreshData() {
        pageno = 1;
        // Clearing before initData makes the new page 1 replace the list rather than follow the
        // old rows.
        meetPartyGroupAdapter.clearData();
        initData();
    }

    /**
     * Shows the online/offline choices as a dropdown under the tapped label. Picking one writes
     * its label into that TextView and into line_filter_default, closes the popup and reloads from
     * page 1, so the new request's type comes from the new text.
     */
    private void showPopupWindow(View view) {
        final TextView tv = (TextView) view;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_meetandclass_filter, null);
        TextView filter_online = (TextView) contentView.findViewById(R.id.filter_online);
        TextView filter_offline = (TextView) contentView.findViewById(R.id.filter_offline);
        // The popup is as wide as class_party; the last argument makes it focusable, so it takes
        // touch and key focus while open.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                class_party.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener filterListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.filter_online:
                        tv.setText(line_filter[0]);
                        line_filter_default = line_filter[0];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                    case R.id.filter_offline:
                        tv.setText(line_filter[1]);
                        line_filter_default = line_filter[1];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                }

            }
        };
        filter_online.setOnClickListener(filterListener);
        filter_offline.setOnClickListener(filterListener);

        // The option matching the current choice is drawn selected and disabled so it cannot be
        // picked again; the other stays enabled.
        if (filter_online.getText().equals(line_filter_default)) {
            filter_online.setSelected(true);
            filter_online.setEnabled(false);
        } else if (filter_offline.getText().equals(line_filter_default)) {
            filter_offline.setSelected(true);
            filter_offline.setEnabled(false);
        }
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 下拉式弹出pop
        popupWindow.showAsDropDown(view);
    }

    /**
     * Same flow as showPopupWindow for the four meeting kinds, storing the pick in
     * party_filter_default and in the tapped meet_party_group label before reloading from page 1.
     */
    private void showPopupWindow_Party(View view) {
        final TextView tv = (TextView) view;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_meetandclass_party_filter, null);
        TextView filter_party_group_meet = (TextView) contentView.findViewById(R.id.filter_party_group_meet);
        TextView filter_party_mem_meet = (TextView) contentView.findViewById(R.id.filter_party_mem_meet);
        TextView filter_mem_meet = (TextView) contentView.findViewById(R.id.filter_mem_meet);
        TextView filter_party_class = (TextView) contentView.findViewById(R.id.filter_party_class);
        // The width comes from class_party, not from the tapped label, so both filter dropdowns
        // open at the online/offline label's width.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                class_party.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener filterListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.filter_party_group_meet:
                        tv.setText(party_filter[0]);
                        party_filter_default = party_filter[0];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                    case R.id.filter_party_mem_meet:
                        tv.setText(party_filter[1]);
                        party_filter_default = party_filter[1];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                    case R.id.filter_mem_meet:
                        tv.setText(party_filter[2]);
                        party_filter_default = party_filter[2];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                    case R.id.filter_party_class:
                        tv.setText(party_filter[3]);
                        party_filter_default = party_filter[3];
                        popupWindow.dismiss();
                        refreshData();
                        break;
                }

            }
        };
        filter_party_group_meet.setOnClickListener(filterListener);
        filter_party_mem_meet.setOnClickListener(filterListener);
        filter_mem_meet.setOnClickListener(filterListener);
        filter_party_class.setOnClickListener(filterListener);
        // Exactly one option, the one whose text equals the stored choice, is marked selected and
        // disabled; if none match, all four stay enabled.
        if (filter_party_group_meet.getText().equals(party_filter_default)) {
            filter_party_group_meet.setSelected(true);
            filter_party_group_meet.setEnabled(false);
        } else if (filter_party_mem_meet.getText().equals(party_filter_default)) {
            filter_party_mem_meet.setSelected(true);
            filter_party_mem_meet.setEnabled(false);
        } else if (filter_mem_meet.getText().equals(party_filter_default)) {
            filter_mem_meet.setSelected(true);
            filter_mem_meet.setEnabled(false);
        } else if (filter_party_class.getText().equals(party_filter_default)) {
            filter_party_class.setSelected(true);
            filter_party_class.setEnabled(false);
        }

        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 下拉式弹出pop
        popupWindow.showAsDropDown(view);
    }


    /**
     * Builds a dropdown with a statistics entry and a management entry under the given view, sized
     * from class_party and given a transparent background like the filter popups.
     */
    private void showPopupWindow_more(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_more, null);
        LinearLayout statistics_ll = (LinearLayout) contentView.findViewById(R.id.statistics_ll);
        LinearLayout manager_ll = (LinearLayout) contentView.findViewById(R.id.manager_ll);
        final PopupWindow popupWindow = new PopupWindow(contentView,
                class_party.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View.OnClickListener filterListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.statistics_ll:

                        break;
                    case R.id.manager_ll:

                        break;
                }

            }
        };
        statistics_ll.setOnClickListener(filterListener);
        manager_ll.setOnClickListener(filterListener);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // 下拉式弹出pop
        popupWindow.showAsDropDown(view);
    }
}
