/*
 * Loads the people ranked below the signed-in user and shows them in a pull-to-refresh list.
 * Opening the screen, pulling down and scrolling for more all post the same request: a token plus
 * the current user id. Each returned row becomes a string map appended to userList, which the
 * adapter also holds. A message to the handler then redraws the list. Tapping a row opens
 * StayVillageActivity with that row's ID passed as USERID.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.StayVillageSearchAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驻村主页--搜索入口--选择用户--进入下层人列表界面--党长角色适应
 */
public class StayVillageSearchForPCLeaderActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        UltimateRecyclerView.OnLoadMoreListener, OnRefreshListener {
    private static final String TAG = StayVillageSearchForPCLeaderActivity.class
            .getSimpleName();

    private UltimateRecyclerView villagerListLv;
    /**
     * The same list object is passed to the adapter in initView. The response listener appends to
     * it, onRefresh clears it in place, and the handler assigns the same object back, so the
     * adapter always sees these rows.
     */
    private List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
    private RelativeLayout pressBack;
    private StayVillageSearchAdapter stayVillageSearchAdapter;
    /**
     * Holds the array from the most recent successful response.
     */
    private JSONArray userJsonArray;
    private String userId;
    /**
     * Set by onRefresh and cleared by the handler once load-more is re-enabled, or by the error
     * listener. It makes sure only a refresh-triggered reply calls reenableLoadmore.
     */
    private boolean isRefreshCallRequestForsListInofs;
    private boolean iszcpcLeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because the response callbacks use villagerListLv,
        // the adapter and the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_village_pcleader);
        initView();
        initData();

    }

    private void initData() {
        // 请求下层人列表
        JSONObject params = new JSONObject();
        try {
            params.put("token", TwoLearnConstant.TOKEN);
            // A JSONException here is only printed, and the request is still sent with whatever
            // keys were added.
            params.put("userid", application.getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body never carries a page or offset, so every call asks for the same data.
        requestAllInfos(params);

    }

    /**
     * 请求下层人列表数据
     */
    private void requestAllInfos(JSONObject params) {

        JsonObjectRequest jsonObjectRequest = new
                JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.LOWER_LEVEL_PERSON_LIST_PCLEADER, params,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Any response whose code is not 200 is dropped without a message or a
                            // list update.
                            int code = JsonUtil.getIntValue(response, "code",
                                    "-1");

                            if (code == 200) {
                                // When returnValue is missing or JSON null, the list and the
                                // spinner are left as they are.
                                if (!response.isNull("returnValue")) {
                                    //获取下层人列表
                                    userJsonArray = response.getJSONArray
                                            ("returnValue");

                                    int length = userJsonArray.length();
                                    // The spinner is only stopped here when fewer than ten rows
                                    // come back. For example, 3 rows stops it and 12 rows does
                                    // not.
                                    if (length < 10) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                villagerListLv
                                                        .setRefreshing(false);
                                            }
                                        });
                                    }

                                    // With zero rows no message is posted, so the adapter is not
                                    // notified and the refresh flag stays set.
                                    if (length == 0) {
                                        return;
                                    }
                                    for (int i = 0; i < length; i++) {


                                        // getString throws when a key is absent, which ends the
                                        // loop. Rows appended before that stay in userList, but
                                        // the handler is never messaged for this reply.
                                        JSONObject result = userJsonArray
                                                .getJSONObject(i);
                                        String id = result.getString("ID");
                                        String userName = result
                                                .getString("USERNAME");
                                        String areaName = result
                                                .getString("AREANAME");
                                        String zcissj = result
                                                .getString("ZCISSJ");
                                        String imageUrl = result
                                                .getString("IMAGEURL");
                                        //增加驻村类型判断
                                        String mZcRole = result
                                                .getString("ZCROLE");
                                        // The keys repeat the server field names, and the item
                                        // click reads "ID" from these maps.
                                        Map<String, String> map = new HashMap<String, String>();

                                        map.put("ID", id);//用户id
                                        map.put("USERNAME", userName);//姓名
                                        map.put("AREANAME", areaName);//驻村地点
                                        map.put("ZCISSJ", zcissj);//是否书记
                                        map.put("IMAGEURL", imageUrl);//头像
                                        //增加驻村类型
                                        map.put("ZCROLE", mZcRole);
                                        // Rows are appended, not replaced, so a second reply
                                        // without a clear in between adds its rows after the
                                        // existing ones.
                                        userList.add(map);


                                    }
                                    // The list change is signalled to the handler instead of
                                    // notifying the adapter directly here.
                                    Message msg = new Message();
                                    msg.what = RESPONSE_DATA;
                                    msg.obj = userList;
                                    handler.sendMessage(msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag means a later successful reply will not call reenableLoadmore
                // for this failed refresh.
                isRefreshCallRequestForsListInofs = false;
                failedToSearch("网络异常，暂时搜索不到您要找的人!");

            }
        });
        // Each request goes to the network; Volley keeps no cached copy of the response.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    /**
     * The message code the handler uses to recognise a finished list load.
     */
    private static final int RESPONSE_DATA = 1;


    @Override
    public void initView() {

        //是否为党长角色的标志
        iszcpcLeader = "1".equals(TwoLearnApplication.getInstance()
                .getUserBean().getZcpcLeader());


        villagerListLv =
                (UltimateRecyclerView) findViewById(R.id.villager_list_lv);

        pressBack = (RelativeLayout) findViewById(R.id.meetandclass_back);
        pressBack.setOnClickListener(this);

        // The adapter receives userList itself, and is notified of changes from the handler and
        // onRefresh.
        stayVillageSearchAdapter = new StayVillageSearchAdapter(this, userList);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager
                (this);
        villagerListLv.setLayoutManager(linearLayoutManager);
        // The empty layout is shown while the adapter has no rows.
        villagerListLv.setEmptyView(R.layout.empty,
                UltimateRecyclerView.EMPTY_CLEAR_ALL);

        stayVillageSearchAdapter.setCustomLoadMoreView(LayoutInflater.from
                (this).inflate(R.layout.custom_bottom_progressbar, null));

        villagerListLv.setAdapter(stayVillageSearchAdapter);
        // A pull-down gesture calls onRefresh on this activity.
        villagerListLv.enableDefaultSwipeRefresh(true);
        villagerListLv.setDefaultOnRefreshListener(this);

        // Row taps reach itemClickListener through the adapter, not the AdapterView callback
        // below.
        stayVillageSearchAdapter.setOnItemClickListener(itemClickListener);


    }

    /**
     * The tapped row's data is cast to the map built in the response listener. A map without "ID"
     * passes a null USERID extra.
     */
    private StayVillageSearchAdapter.OnRecyclerViewItemClickListener
            itemClickListener = new
            StayVillageSearchAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, Object data) {


                    Intent intent = new Intent
                            (StayVillageSearchForPCLeaderActivity.this,
                                    StayVillageActivity.class);
                    intent.putExtra("USERID", (String) ((Map<String, String>) data).get("ID"));
                    startActivity(intent);
                }
            };


    /**
     * Uses position as an index into userList, so the position must lie within the current list
     * size.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        switch (parent.getId()) {
            case R.id.villager_list_lv:
                intent = new Intent(StayVillageSearchForPCLeaderActivity.this, StayVillageActivity.class);
                intent.putExtra("USERID", userList.get(position).get("ID"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled, and it closes the screen.
        switch (v.getId()) {
            // 返回
            case R.id.meetandclass_back:
                finish();
                break;
            default:
                break;
        }

    }


    /*********************************************************************
     * 描述：获取数据失败。
     *********************************************************************/
    private void failedToSearch(final String msg) {
        // Posting to the UI thread lets the toast be shown from any calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StayVillageSearchForPCLeaderActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Load-more reissues the identical request, so its rows are appended after those already
     * listed.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        initData();
    }


    @Override
    public void onRefresh() {

        // Both network checks must pass. If either fails, the same toast is shown and the list is
        // kept as it is.
        if (NetworkHelper.isNetworkAvailable(this)) {
            if (NetworkHelper.checkNetState(this)) {

                //控制刷新提示框
                isRefreshCallRequestForsListInofs = true;
                // Cleared in place before the request so the refreshed response is not appended
                // after the old rows, and shown at once, so a failed or empty reply leaves none.
                userList.clear();
                stayVillageSearchAdapter.notifyDataSetChanged();
                initData();

            } else {

                Toast.makeText(this, getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Created without a Looper argument during construction, so it runs handleMessage on the
     * thread that built the activity.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case RESPONSE_DATA:
                    if (msg.obj != null) {
                        // msg.obj is userList itself, so this assignment keeps the adapter and
                        // field on one list.
                        userList = (List<Map<String, String>>) msg.obj;

                        stayVillageSearchAdapter.notifyDataSetChanged();

                        // Load-more is only re-enabled after a refresh-triggered reply; a plain
                        // load-more reply skips this.
                        if (isRefreshCallRequestForsListInofs) {
                            //下拉刷新后恢复加载更多
                            villagerListLv.reenableLoadmore();
                            isRefreshCallRequestForsListInofs = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
