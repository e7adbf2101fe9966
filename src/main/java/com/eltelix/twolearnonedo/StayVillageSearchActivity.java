/*
 * Shows a paged list of lower-level persons for the logged-in user's area, and lets the list be
 * narrowed by a cascading county, township and village picker or by a typed area name. initData
 * builds the paged request body from the user bean and calls requestAllInfos, which appends each
 * page to userList, the same list object the adapter draws. loadMore bumps pageno and runs
 * initData again. Three HTTP helpers fill the region lists: choosing a county fetches its
 * townships, choosing a township fetches its villages, and choosing a village runs an area search
 * through sendRequest, which replaces the list and turns load-more off. searchedCountry and
 * searchedCountryId remember the last area search so onRefresh can repeat it instead of reloading
 * pages.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.eltelix.twolearnonedo.adapter.StayVillageFilterAdapter;
import com.eltelix.twolearnonedo.adapter.StayVillageSearchAdapter;
import com.eltelix.twolearnonedo.bean.CountryBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.response.CountyResponse;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;
import com.eltelix.twolearnonedo.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayVillageSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, UltimateRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = StayVillageSearchActivity.class.getSimpleName();
    /**
     * Message code that the paged-list reply posts to handler once new rows have been appended to
     * userList.
     */
    private static final int RESPONSE_DATA = 1;
    private UltimateRecyclerView villagerListLv;
    private StayVillageSearchAdapter stayVillageSearchAdapter;
    private RelativeLayout pressBack;
    private RelativeLayout searchUserInfo;
    private EditText enterAreaName;
    /**
     * Set only by onRefresh before a page-1 reload. handler clears it after turning load-more back
     * on, and the paged-list error listener also clears it.
     */
    private boolean isRefreshCallRequestForsListInofs;
    private String userId;
    /**
     * Body of the paged-list request. Each initData call rebuilds it with the current pageno, and
     * requestAllInfos sends whatever it holds at that moment.
     */
    private JSONObject allInfosJsonObject;
    private JSONArray userJsonArray;
    /**
     * Rows shown by the list, one map per person with the keys ID, USERNAME, AREANAME, ZCISSJ,
     * IMAGEURL and ZCROLE. initView gives this list object to the adapter, so the code clears and
     * appends to it in place for the view to see the changes.
     */
    private List<Map<String, String>> userList = new ArrayList<>();
    /**
     * Role read from the user bean. The value "2" fixes the search box to the user's own area
     * name, and the search button then reloads the paged list instead of searching.
     */
    private String zcRole;
    private String areaId, areaName;
    /**
     * 1-based page number sent with the paged-list request. pagesize also marks the last page: a
     * reply with fewer than pagesize rows ends load-more.
     */
    private int pageno = 1;
    private int pagesize = 10;

    private LinearLayout countyLl;         //区县
    private LinearLayout townsLl;          //乡镇
    private LinearLayout villageLl;       //村

    private TextView conuntyNameTv;    //县名
    private TextView townsNameTv;      //乡镇名
    private TextView villageNameTv;    // 村名
    //区县名
    private List<CountryBean> countyNames = new ArrayList<>();
    //乡镇
    private List<CountryBean> townsNames = new ArrayList<>();
    //村
    private List<CountryBean> villageNames = new ArrayList<>();
    //记录搜索的县（区）名
    private String searchedCountry;
    /**
     * Paired with searchedCountry. Both are null while the list comes from the paged request and
     * non-null after an area search, which makes onRefresh repeat that search.
     */
    private String searchedCountryId;


    /**
     * Receives the paged-list message. msg.obj is userList itself, so the assignment keeps the
     * adapter's list object, and only the notify call redraws the rows.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case RESPONSE_DATA:
                    if (msg.obj != null) {
                        userList = (List<Map<String, String>>) msg.obj;
                        stayVillageSearchAdapter.notifyDataSetChanged();
                        // Only a reload started by onRefresh turns load-more back on here. The
                        // flag is then cleared so later pages do not repeat it.
                        if (isRefreshCallRequestForsListInofs) {
                            villagerListLv.reenableLoadmore();
                            isRefreshCallRequestForsListInofs = false;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Row tap from the adapter opens the person's detail screen, passing the row map's ID as the
     * USERID extra.
     */
    private StayVillageSearchAdapter.OnRecyclerViewItemClickListener itemClickListener = new StayVillageSearchAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, Object data) {
            Intent intent = new Intent(StayVillageSearchActivity.this, StayVillageActivity.class);
            intent.putExtra("USERID", (String) ((Map<String, String>) data).get("ID"));
            startActivity(intent);
        }
    };

    /*请求县（区）名称数据*/
    private HttpHelper countyHttpHelper = new HttpHelper() {
        // A successful reply replaces the county pick list with its beans. A failed reply leaves
        // the list as it was.
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    CountyResponse cr = new CountyResponse(response);
                    if (cr.isSuccess()) {
                        countyNames.clear();
                        countyNames.addAll(cr.getCountryBeens());

                    }
                }
            };
        }

        // On error the county list is not touched. If it is still empty, the county row keeps
        // answering with the no-county toast.
        @Override
        public Response.ErrorListener reqErrorListener() {
            return new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressToast();
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    };
    /*请求乡镇名称数据*/
    private HttpHelper townsHttpHelper = new HttpHelper() {
        // Fills the township pick list for the county chosen in the county dialog. The village
        // list and the labels are not reset here.
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    CountyResponse cr = new CountyResponse(response);
                    if (cr.isSuccess()) {
                        townsNames.clear();
                        townsNames.addAll(cr.getCountryBeens());
                    }
                }
            };
        }

        @Override
        public Response.ErrorListener reqErrorListener() {
            return new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressToast();
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    };

    /*请求村名称数据*/
    private HttpHelper villageHttpHelper = new HttpHelper() {
        // Fills the village pick list for the chosen township. Picking from that list starts the
        // area search.
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    CountyResponse cr = new CountyResponse(response);
                    if (cr.isSuccess()) {
                        villageNames.clear();
                        villageNames.addAll(cr.getCountryBeens());
                    }
                }
            };
        }

        @Override
        public Response.ErrorListener reqErrorListener() {
            return new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    cancelProgressToast();
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    };

    /**
     * initView must run first, because initData writes into the search box and the request
     * callbacks use the list view and adapter that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_village_search);
        initView();
        initData();

    }

    /**
     * Builds the paged person-list request from the logged-in user and sends it, then loads the
     * county names for the filter. With no user bean nothing is requested; the area name lists
     * stay empty and only a toast is shown.
     */
    private void initData() {
        // A fresh body is built on every call, so loadMore and onRefresh send the pageno they set
        // just before calling here.
        allInfosJsonObject = new JSONObject();
        if (application.getUserBean() != null) {
            areaId = application.getUserBean().getZcarea();
            areaName = application.getUserBean().getAreaname();

            zcRole = application.getUserBean().getZcrole();
            // Role "2" users see their own area name fixed in the search box. A non-empty box then
            // makes the search button reload the paged list.
            if ("2".equals(zcRole)) {
                enterAreaName.setText(areaName);
                enterAreaName.setFocusable(false);
            }
            try {
                allInfosJsonObject.put("areaid", areaId);
                allInfosJsonObject.put("zcrole", zcRole);
                allInfosJsonObject.put("token", TwoLearnConstant.TOKEN);
                allInfosJsonObject.put("pageno", pageno);
                allInfosJsonObject.put("pagesize", pagesize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //request all infos
            requestAllInfos();

            //请求县（区）名称数据
            countyNames = new ArrayList<>();
            // Each call swaps in empty region lists, including the calls from loadMore and
            // onRefresh. The township and village pickers then stay empty until a county, and
            // after it a township, is chosen again. The request below refills only the county
            // list.
            townsNames = new ArrayList<>();
            villageNames = new ArrayList<>();

            JSONObject params = new JSONObject();
            try {
                // The county request is keyed by the user id and role, not by an area id.
                params.put("userid", application.getUserBean().getId());
                params.put("zcrole", application.getUserBean().getZcrole());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendPostRequest(TwoLearnConstant.REGION_ZCXJ, countyHttpHelper, params);


        } else {
            // Without a user bean no request is sent, so the person list and all three pickers
            // stay empty.
            Toast.makeText(this, "不明确所在村，获取不到下级人员信息!", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Sends allInfosJsonObject as a POST body without caching and appends the returned page to
     * userList.
     */
    private void requestAllInfos() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.LOWER_LEVEL_PERSON_LIST,
                allInfosJsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("---bbb", "pageno==" + pageno + "------" + response.toString());
                try {

                    // getIntValue falls back to "-1" when code is absent. A reply with any code
                    // other than 200, or with a null returnValue, is ignored and shows no message.
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200 &&
                            !response.isNull("returnValue")) {
                        userJsonArray = response.getJSONArray("returnValue");
                        int userJsonLength = userJsonArray.length();
                        //如果不是满一页的数据，即使按loadmore按钮也加载不出来数据
                        if (userJsonLength < pagesize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    villagerListLv.setRefreshing(false);
                                    villagerListLv.disableLoadmore();
                                    Toast.makeText(StayVillageSearchActivity.this, getString(R.string.finish_loading_jslist), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        //如果没有获取到任何数据，不去添加更新UI操作
                        if (userJsonLength != 0) {

                            // Rows are appended after earlier pages, not swapped in. Every field
                            // is read with getString, so a row missing any of the six keys throws,
                            // and the rows already added stay in the list without a redraw.
                            for (int i = 0; i < userJsonLength; i++) {
                                JSONObject result = userJsonArray.getJSONObject(i);
                                String id = result.getString("ID");
                                String userName = result.getString("USERNAME");
                                String areaName = result.getString("AREANAME");
                                String zcissj = result.getString("ZCISSJ");
                                String imageUrl = result.getString("IMAGEURL");
                                String mZcRole = result.getString("ZCROLE");
                                Map<String, String> map = new HashMap<>();
                                map.put("ID", id);
                                map.put("USERNAME", userName);
                                map.put("AREANAME", areaName);
                                map.put("ZCISSJ", zcissj);
                                map.put("IMAGEURL", imageUrl);
                                map.put("ZCROLE", mZcRole);
                                userList.add(map);
                            }
                            // The list goes to handler, whose notify call redraws the adapter and,
                            // after a refresh, turns load-more back on.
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
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed reload still clears the refresh flag, so a later successful page does
                // not turn load-more back on by itself.
                isRefreshCallRequestForsListInofs = false;
                failedToSearch("网络异常，暂时搜索不到您要找的人!");
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Binds the views and wires the list. Swipe refresh calls onRefresh, reaching the end calls
     * loadMore, and row taps go to itemClickListener. The three region rows open their pickers
     * through onClick.
     */
    @Override
    public void initView() {
        villagerListLv = (UltimateRecyclerView) findViewById(R.id.villager_list_lv);
        pressBack = (RelativeLayout) findViewById(R.id.meetandclass_back);
        pressBack.setOnClickListener(this);
        enterAreaName = (EditText) findViewById(R.id.et_area_name);

        searchUserInfo = (RelativeLayout) findViewById(R.id.rl_search);
        searchUserInfo.setOnClickListener(this);
        // The adapter keeps this userList object. Later code mutates it in place rather than
        // handing the adapter a new list.
        stayVillageSearchAdapter = new StayVillageSearchAdapter(this, userList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        villagerListLv.setLayoutManager(linearLayoutManager);
        villagerListLv.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        stayVillageSearchAdapter.setCustomLoadMoreView(LayoutInflater.from(this)
                .inflate(R.layout.custom_bottom_progressbar, null));
        villagerListLv.setAdapter(stayVillageSearchAdapter);
        villagerListLv.enableDefaultSwipeRefresh(true);
        villagerListLv.setDefaultOnRefreshListener(this);
        villagerListLv.setLoadMoreView(R.layout.custom_bottom_progressbar);

        // Load-more starts switched on. A short page or an area search turns it off, and a reload
        // turns it back on.
        villagerListLv.reenableLoadmore();
        villagerListLv.setOnLoadMoreListener(this);
        stayVillageSearchAdapter.setOnItemClickListener(itemClickListener);
        //地域设置
        countyLl = (LinearLayout) findViewById(R.id.county_ll);
        townsLl = (LinearLayout) findViewById(R.id.towns_ll);
        villageLl = (LinearLayout) findViewById(R.id.village_ll);

        conuntyNameTv = (TextView) findViewById(R.id.conunty_name_tv);
        townsNameTv = (TextView) findViewById(R.id.towns_name_tv);
        villageNameTv = (TextView) findViewById(R.id.village_name_tv);
        countyLl.setOnClickListener(this);
        townsLl.setOnClickListener(this);
        villageLl.setOnClickListener(this);

    }

    /**
     * Same navigation as itemClickListener, looked up by position in userList. It acts only for an
     * AdapterView carrying the list's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.villager_list_lv:
                Intent intent = new Intent(this, StayVillageActivity.class);
                intent.putExtra("USERID", userList.get(position).get("ID"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // County row: picks a county, shows its name and requests its townships by AREAID. The
            // township and village labels and the village list are kept until new picks replace
            // them. With no counties loaded, for example before the county reply arrives, only a
            // toast is shown.
            case R.id.county_ll:

                //条件筛选
                if (countyNames.size() > 0) {
                    StayVillageFilterAdapter countryFilterAdapter = new StayVillageFilterAdapter(StayVillageSearchActivity.this, countyNames);
                    DialogPlus countrydialog = DialogPlus.newDialog(this)
                            .setAdapter(countryFilterAdapter)
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                    // position indexes countyNames, the same list the dialog's
                                    // adapter was built from.
                                    CountryBean cb = countyNames.get(position);
                                    conuntyNameTv.setText(cb.getNAME());

                                    //查询乡镇数据
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("areaid", cb.getAREAID());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendPostRequest(TwoLearnConstant.REGION_ZCXZ, townsHttpHelper, params);

                                    dialog.dismiss();
                                }
                            })
                            .setExpanded(true)
                            .create();
                    countrydialog.show();

                } else {
                    ToastUtil.showToast(StayVillageSearchActivity.this, R.string.stay_village_no_country_select);
                }
                break;

            // Township row: same flow one level down. The pick shows the township name and
            // requests its villages by AREAID. If no county has been chosen since the last
            // initData, the list is empty and only a toast is shown.
            case R.id.towns_ll:
                //条件筛选
                if (townsNames.size() > 0) {
                    StayVillageFilterAdapter townsFilterAdapter = new StayVillageFilterAdapter(StayVillageSearchActivity.this, townsNames);
                    DialogPlus townsdialog = DialogPlus.newDialog(this)
                            .setAdapter(townsFilterAdapter)
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                    CountryBean cb = townsNames.get(position);
                                    townsNameTv.setText(cb.getNAME());

                                    //查询村数据
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("areaid", cb.getAREAID());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    sendPostRequest(TwoLearnConstant.REGION_ZCC, villageHttpHelper, params);
                                    dialog.dismiss();
                                }
                            })
                            .setExpanded(true)
                            .create();
                    townsdialog.show();

                } else {
                    ToastUtil.showToast(StayVillageSearchActivity.this, R.string.stay_village_no_towns_select);
                }
                break;
            // Village row: the pick becomes the current area search. It fills the remembered name
            // and id, shows the name and asks the server for the persons in that village.
            case R.id.village_ll:
                //条件筛选
                if (villageNames.size() > 0) {
                    StayVillageFilterAdapter villageFilterAdapter = new StayVillageFilterAdapter(StayVillageSearchActivity.this, villageNames);
                    DialogPlus villagedialog = DialogPlus.newDialog(this)
                            .setAdapter(villageFilterAdapter)
                            .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                            .setOnItemClickListener(new com.orhanobut.dialogplus.OnItemClickListener() {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                    CountryBean cb = villageNames.get(position);
                                    // Remembering the pick makes onRefresh repeat this area search
                                    // instead of reloading the paged list.
                                    searchedCountry = cb.getNAME();
                                    searchedCountryId = cb.getAREAID();
                                    villageNameTv.setText(cb.getNAME());

                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("token", TwoLearnConstant.TOKEN);
                                        params.put("areaid", cb.getAREAID());
                                        // The name is URL-encoded even though it travels in a JSON
                                        // body. Each non-ASCII character becomes percent escapes
                                        // of its UTF-8 bytes, and a space becomes '+'.
                                        params.put("areaname", URLEncoder.encode(cb.getNAME(), "utf-8"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // The area search replaces the whole list and turns load-more
                                    // off, because its result is not paged.
                                    sendRequest(TwoLearnConstant.SEARCH_PERSON_BY_AREA, params);
                                    dialog.dismiss();
                                }
                            })
                            .setExpanded(true)
                            .create();
                    villagedialog.show();

                } else {
                    ToastUtil.showToast(StayVillageSearchActivity.this, R.string.stay_village_no_village_select);
                }
                break;
            case R.id.meetandclass_back:
                finish();
                break;

            // Search button: the trimmed box text decides between a paged reload and an area
            // search. Both network checks must pass, or only a toast is shown.
            case R.id.rl_search:
                String areaNameString = enterAreaName.getText().toString().trim();
                System.out.println("组长所在村名：===" + areaNameString);
                String mUrl = null;
                JSONObject areaInfo = new JSONObject();
                //checking network is available or not.
                if (NetworkHelper.isNetworkAvailable(this) &&
                        NetworkHelper.checkNetState(this)) {
                    if (!TextUtils.isEmpty(areaNameString)) {
                        // For role "2" the box holds the user's own area name, so a non-empty box
                        // means a paged reload rather than a search. The remembered area search is
                        // dropped, so onRefresh also reloads pages.
                        if ("2".equals(zcRole)) {
                            userList.clear();
                            stayVillageSearchAdapter.notifyDataSetChanged();
                            pageno = 1;
                            searchedCountry = null;
                            searchedCountryId = null;
                            requestAllInfos();
                            villagerListLv.reenableLoadmore();
                        } else {
                            // Other roles search the typed name within the user's own area id. The
                            // pair is kept so onRefresh can repeat the search.
                            searchedCountry = areaNameString;
                            searchedCountryId = areaId;
                            try {
                                areaInfo.put("token", TwoLearnConstant.TOKEN);
                                areaInfo.put("areaid", areaId);
                                areaInfo.put("areaname", URLEncoder.encode(areaNameString, "utf-8"));
                                mUrl = TwoLearnConstant.SEARCH_PERSON_BY_AREA;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            sendRequest(mUrl, areaInfo);
                        }
                    } else {
                        // With an empty search box, the unfiltered paged list is reloaded from
                        // page 1. The emptied list is shown at once, so a failed or empty reply
                        // leaves no old rows behind.
                        userList.clear();
                        stayVillageSearchAdapter.notifyDataSetChanged();

                        searchedCountry = null;
                        searchedCountryId = null;
                        pageno = 1;
                        requestAllInfos();
                        villagerListLv.reenableLoadmore();

                    }
                } else {
                    Toast.makeText(this, getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Posts an area search without caching. On a 200 reply with a returnValue, it rebuilds
     * userList from the result rows and turns load-more off, since results come in one piece.
     */
    private void sendRequest(String mUrl, JSONObject areaInfo) {
        JsonObjectRequest searchUserRequest = new JsonObjectRequest(Request.Method.POST, mUrl,
                areaInfo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("---eee", "search info by areaname==" + response.toString());
                try {
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        // An empty result clears the list, so no rows from the earlier view
                        // remain, and shows the not-found toast.
                        if (jsonArray.length() == 0) {
                            failedToSearch("暂时搜索不到您要找的村!");
                            userList.clear();
                            stayVillageSearchAdapter.notifyDataSetChanged();
                        } else {
                            Log.d("---bb", response.toString());
                            // The list is cleared before the loop, so the result replaces both
                            // paged rows and any earlier search result.
                            userList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject result = jsonArray.getJSONObject(i);
                                String id = result.getString("ID");
                                String userName = result.getString("USERNAME");
                                String areaName = result.getString("AREANAME");
                                String zcissj = result.getString("ZCISSJ");
                                String imageUrl = result.getString("IMAGEURL");
                                String mZcRole = result.getString("ZCROLE");
                                Map<String, String> map = new HashMap<>();
                                map.put("ID", id);
                                map.put("USERNAME", userName);
                                map.put("AREANAME", areaName);
                                map.put("ZCISSJ", zcissj);
                                map.put("IMAGEURL", imageUrl);
                                map.put("ZCROLE", mZcRole);
                                userList.add(map);
                            }
                            stayVillageSearchAdapter.notifyDataSetChanged();
                            villagerListLv.disableLoadmore();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the toast is shown, and the current rows stay as they
                // were.
                failedToSearch("网络异常，暂时搜索不到您要找的人!");
            }
        });
        searchUserRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(searchUserRequest);
    }

    /**
     * 搜索失败提示信息
     * @param msg
     */
    private void failedToSearch(final String msg) {
        // The toast is posted to the UI thread, so any request callback can call this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StayVillageSearchActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Moves to the next page and reruns initData, which rebuilds the body with the new pageno,
     * sends it, and also refetches the county list. For example, after the first page pageno goes
     * from 1 to 2.
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        pageno++;
        initData();
    }

    /**
     * Pull-to-refresh repeats the last area search when one is remembered. Otherwise it clears the
     * list and reloads from page 1 through initData. With no network only a toast is shown.
     */
    @Override
    public void onRefresh() {
        if (NetworkHelper.isNetworkAvailable(this) &&
                NetworkHelper.checkNetState(this)) {
            if (searchedCountry != null) {
                JSONObject params = new JSONObject();
                try {
                    params.put("token", TwoLearnConstant.TOKEN);
                    params.put("areaid", searchedCountryId);
                    params.put("areaname", URLEncoder.encode(searchedCountry, "utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                sendRequest(TwoLearnConstant.SEARCH_PERSON_BY_AREA, params);
            } else {
                // The flag makes handler turn load-more back on once the first page arrives.
                pageno = 1;
                isRefreshCallRequestForsListInofs = true;
                // The list is emptied before the request, so the reloaded page 1 is not appended
                // after the old rows.
                userList.clear();
                stayVillageSearchAdapter.notifyDataSetChanged();
                initData();
            }
        } else {
            Toast.makeText(this, getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT).show();
        }
    }
}
