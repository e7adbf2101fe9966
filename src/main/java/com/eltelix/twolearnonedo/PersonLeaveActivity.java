package com.eltelix.twolearnonedo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.eltelix.twolearnonedo.adapter.LeaveManageListPicAdapter;
import com.eltelix.twolearnonedo.adapter.PersonLeaveAdapter;
import com.eltelix.twolearnonedo.bean.PersonLeaveDetailBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.response.PersonLeaveDetailResponse;
import com.eltelix.twolearnonedo.util.AttendanceApprovalUtil;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetWorkUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.eltelix.twolearnonedo.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假、打卡详情
 */
public class PersonLeaveActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpHelper {
    private String TAG = "PersonLeaveActivity";
    private LinearLayout llSelectApprovalbtn, llCancle, llgridview;
    private RelativeLayout rlAgree, rlRefuse, rlCancle, rlPersonLeaveBack;
    private TextView tvPersonLeaveTitle, tvPersonLeaveName, tvPersonLeaveWaitApproval, tvPersonLeaveNumber;
    private TextView tvPersonLeaveType, tvPersonLeaveStartTime, tvPersonLeaveEndTime, tvPersonLeaveDepartment;
    private TextView tvPersonLeaveNumDay, tvPersonLeaveReason;
    private ListView lvDealList;
    private ImageView ivPersonLeaveisPass;
    private CircleImageView civMeImage;
    private GridView gvPersonLeavePicture;
    private HorizontalScrollView mHScrollView;
    private String LeavePersonName,KQID, reason, Statue, isApprovalTitle;
    private int isPersonLeave;//用来区分本人请假(1)与审批他人请假(0)
    private PersonLeaveAdapter personLeaveAdapter;
    private Integer isdeal;
    private String[] myPictures;
    private List<Map<String, Object>> DealList;
    private DisplayMetrics dm;
    private List<Bitmap> bitmapList = new ArrayList<>();
    private int LIEWIDTH;
    private DisplayImageOptions options;
    private LeaveManageListPicAdapter listPictureAdapter;
    private EventBus eventBus;
    private UserBean userBean;
    private ArrayList<String> dealIdlist = new ArrayList<>();//当前员工的处理人ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_leave);
        initView();
        initData();
        if (NetWorkUtil.isNetworkAvailable(this)) {
            getDetailData();
        } else {
            ToastUtil.showToast(this, R.color.red, getString(R.string.server_error));
        }

    }

    private void initData() {
        DealList = new ArrayList<>();
        personLeaveAdapter = new PersonLeaveAdapter(this, DealList);
    }


    @Override
    public void initView() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        civMeImage = (CircleImageView) findViewById(R.id.person_leave_me_civ);
        tvPersonLeaveTitle = (TextView) findViewById(R.id.person_leave_title_tv);
        tvPersonLeaveName = (TextView) findViewById(R.id.person_leave_name_tv);
        tvPersonLeaveWaitApproval = (TextView) findViewById(R.id.person_leave_wait_approval_tv);
        tvPersonLeaveNumber = (TextView) findViewById(R.id.person_leave_number_tv);
        tvPersonLeaveDepartment = (TextView) findViewById(R.id.person_leave_area_tv);
        tvPersonLeaveType = (TextView) findViewById(R.id.person_leave_type_tv);
        tvPersonLeaveStartTime = (TextView) findViewById(R.id.person_leave_start_time_tv);
        tvPersonLeaveEndTime = (TextView) findViewById(R.id.person_leave_end_time_tv);
        tvPersonLeaveNumDay = (TextView) findViewById(R.id.person_leave_howlong_day_tv);
        tvPersonLeaveReason = (TextView) findViewById(R.id.person_leave_reason_tv);
        gvPersonLeavePicture = (GridView) findViewById(R.id.person_leave_photo_gv);
        gvPersonLeavePicture.setOnItemClickListener(this);
        ivPersonLeaveisPass = (ImageView) findViewById(R.id.person_leave_approval_yesorno_iv);
        ivPersonLeaveisPass.setVisibility(View.GONE);
        llSelectApprovalbtn = (LinearLayout) findViewById(R.id.ll_select_approval_btn);
        llCancle = (LinearLayout) findViewById(R.id.person_leave_cancel_ll);
        lvDealList = (ListView) findViewById(R.id.person_leave_lv);
        llgridview = (LinearLayout) findViewById(R.id.person_leave_gridview_ll);
        llSelectApprovalbtn.setVisibility(View.GONE);
        llCancle.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        KQID = bundle.getString("kqid");
        isApprovalTitle = bundle.getString("isApprovalTitle");
        LeavePersonName = bundle.getString("LeavePersonName");
        Statue = bundle.getString("statue");
        isPersonLeave = bundle.getInt("isPersonLeave");

        if (isApprovalTitle.equals(getString(R.string.already_approval))) {
            llSelectApprovalbtn.setVisibility(View.GONE);
            if (Statue.equals("1") ||
                    Statue.equals("2") ||
                    Statue.equals("3") ||
                    Statue.equals("4") ||
                    Statue.equals("5")) {
                ivPersonLeaveisPass.setVisibility(View.VISIBLE);
                ivPersonLeaveisPass.setImageResource(R.mipmap.pass_approval);
                tvPersonLeaveWaitApproval.setText(R.string.person_leave_completed);
            } else if (Statue.equals("-1")) {
                ivPersonLeaveisPass.setVisibility(View.VISIBLE);
                ivPersonLeaveisPass.setImageResource(R.mipmap.refuse_approval);
                tvPersonLeaveWaitApproval.setText(R.string.person_leave_completed);
            }
        }
        rlPersonLeaveBack = (RelativeLayout) findViewById(R.id.person_leave_back);
        rlPersonLeaveBack.setOnClickListener(this);
        rlAgree = (RelativeLayout) findViewById(R.id.person_leave_group_agree_rl);
        rlAgree.setOnClickListener(this);
        rlRefuse = (RelativeLayout) findViewById(R.id.person_leave_group_refuse_rl);
        rlRefuse.setOnClickListener(this);
        rlCancle = (RelativeLayout) findViewById(R.id.person_leave_cancel_rl);
        rlCancle.setOnClickListener(this);


        mHScrollView = (HorizontalScrollView) findViewById(R.id.person_leave_hsv);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LIEWIDTH = dm.widthPixels / 4;

        mHScrollView.setHorizontalScrollBarEnabled(false);

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * 加载详细信息
     */
    private void getDetailData() {
        JSONObject detailObject = new JSONObject();
        try {
            detailObject.put("kqid", KQID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPostRequest(TwoLearnConstant.GET_LEVAE_DETAIL, this, detailObject);
    }


    /**
     * 获取剩余人的处理集合
     */
    private void getProcessingData() {
        JSONObject processObject = new JSONObject();
        try {
            processObject.put("token", TwoLearnConstant.TOKEN);
            processObject.put("kqid", KQID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_APPROVAL_MANAGE,
                processObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancelProgressToast();
                try {
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String ProcessingTime = jsonObject.optString("PROCESSINGTIME");
                            String civImage = jsonObject.optString("IMAGEURL");
                            String isPass = jsonObject.optString("ISPS");
                            String DealName = jsonObject.optString("DEALNAME");
                            String DealId = jsonObject.optString("DEALID");
                            Map<String, Object> map = new HashMap<String, Object>();
                            if (isPass.equals("0")) {
                                map.put("Sign", R.mipmap.person_leave_sign_image_refuse);
                                map.put("TextColor", getResources().getColor(R.color.gray));
                                map.put("isPass", getString(R.string.person_leave_refused));
                            } else if (isPass.equals("1")) {
                                map.put("TextColor", getResources().getColor(R.color.green));
                                map.put("Sign", R.mipmap.person_leave_sign_image_agree);
                                map.put("isPass", getString(R.string.person_leave_agreed));
                            }
                            map.put("HeadPhoto", civImage);
                            map.put("Name", DealName);
                            map.put("Time", ProcessingTime);
                            map.put("isShowRemind", View.GONE);
                            map.put("isShowView", View.VISIBLE);
                            dealIdlist.add(DealId);
                            DealList.add(map);
                        }
                        Collections.sort(DealList, new Comparator<Map<String, Object>>() {
                            @Override
                            public int compare(Map<String, Object> beforeDay, Map<String, Object> nextDay) {
                                String day1 = (String) beforeDay.get("Time");
                                String day2 = (String) nextDay.get("Time");
                                return day1.compareTo(day2);
                            }
                        });
                        Map<String, Object> lastDeal = DealList.get(DealList.size() - 1);
                        lastDeal.put("isShowView", View.GONE);
                        lvDealList.setAdapter(personLeaveAdapter);
                        if (isPersonLeave == 1 && isApprovalTitle.equals(getString(R.string.no_approval))) {
                            llSelectApprovalbtn.setVisibility(View.GONE);
                            llCancle.setVisibility(View.VISIBLE);
                        } else if (isPersonLeave == 0 && isApprovalTitle.equals(getString(R.string.no_approval))) {
                            llSelectApprovalbtn.setVisibility(View.VISIBLE);
                            llCancle.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "审批人信息：" + response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ToastUtil.showToast(PersonLeaveActivity.this, R.color.red_error, R.string.request_error);
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 从CODE转换成(日)
     *
     * @param LeaveDay 假期天数
     * @return 改变后的假期天数
     */
    private String SetLeaveDay(String LeaveDay) {
        String leaveday = "";
        if (LeaveDay.equals("1")) {
            leaveday = getString(R.string.within_three_days);
        } else if (LeaveDay.equals("2")) {
            leaveday = getString(R.string.four_to_seven_days);
        } else if (LeaveDay.equals("3")) {
            leaveday = getString(R.string.above_seven_days);
        }
        return leaveday;
    }


    /**
     * 同意拒绝接口
     *
     * @param Status 用来区分同意与拒绝
     */
    private void SetApprovalData(String Status) {

        if (reason == null) {
            ToastUtil.showToast(this, R.color.red, getString(R.string.person_leave_null_reason));
        } else {
            JSONObject user = new JSONObject();
            try {
                user.put("token", TwoLearnConstant.TOKEN);
                user.put("dealid", userBean.getId());
                user.put("resolution", URLEncoder.encode(reason, "UTF-8"));
                user.put("dealname", URLEncoder.encode(userBean.getUserName(), "UTF-8"));
                user.put("kqid", KQID);
                user.put("status", Status);
                Log.d(TAG, "SetApprovalData: kqid=" + KQID + ", status=" + Status);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SET_APPROVAL_STATUE,
                    user, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, response.toString());

                    if (JsonUtil.getIntValue(response, "code", "-1") == 200
                            && !response.isNull("returnValue")) {
                        isdeal = 1;
                        EventBus.getDefault().post(isdeal);
                        finish();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showToast(PersonLeaveActivity.this, R.color.red_error, R.string.server_error);
                }
            });
            jsonObjectRequest.setShouldCache(false);
            EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
        }
    }

    private boolean isDeal() {
        for (int i = 0; i < dealIdlist.size(); i++) {
            if (userBean.getId().equals(dealIdlist.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_leave_cancel_rl:
                if (!isDeal()) {
                    if (NetWorkUtil.isNetworkAvailable(this)) {
                        SetApprovalData("0");
                    } else {
                        ToastUtil.showToast(this, R.color.red, R.string.server_error);
                    }
                } else {
                    ToastUtil.showToast(this, R.color.red, R.string.person_leave_isdeal);
                }
                break;
            case R.id.person_leave_back:
                finish();
                break;

            case R.id.person_leave_group_agree_rl:
                if (!isDeal()) {
                    if (NetWorkUtil.isNetworkAvailable(this)) {
                        SetApprovalData("1");
                    } else {
                        ToastUtil.showToast(this, R.color.red, R.string.server_error);
                    }
                } else {
                    ToastUtil.showToast(this, R.color.red, R.string.person_leave_isdeal);
                }
                break;
            case R.id.person_leave_group_refuse_rl:
                if (!isDeal()) {
                    if (NetWorkUtil.isNetworkAvailable(this)) {
                        SetApprovalData("0");
                    } else {
                        ToastUtil.showToast(this, R.color.red, R.string.server_error);
                    }
                } else {
                    ToastUtil.showToast(this, R.color.red, R.string.person_leave_isdeal);
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.imgaeShow(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+myPictures[position]);
    }

    @Override
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.d(TAG, "详细信息：" + jsonObject.toString());
                PersonLeaveDetailResponse response = new PersonLeaveDetailResponse(jsonObject);
                if (response.isSuccess()) {
                    PersonLeaveDetailBean personLeaveDetailBean = response.getPersonLeaveDetailBean();
                    //用户头像
                    if (!StringUtils.isEmpty(personLeaveDetailBean.getIMAGEURL())) {
                        ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL
                                + personLeaveDetailBean.getIMAGEURL(), civMeImage);
                    } else {
                        civMeImage.setImageResource(R.mipmap.default_user_img);
                    }
                    tvPersonLeaveTitle.setText(String.format(getString(R.string.person_leave_title), personLeaveDetailBean.getUSERNAME()));
                    tvPersonLeaveName.setText(personLeaveDetailBean.getUSERNAME());
                    if (isApprovalTitle.equals(getString(R.string.no_approval))) {
                        tvPersonLeaveWaitApproval.setText(String.format(getString(R.string.person_leave_wait_approval), personLeaveDetailBean.getNEXTDEALNAME()));
                    } else {
                        tvPersonLeaveWaitApproval.setText(R.string.person_leave_completed);
                    }
                    reason = personLeaveDetailBean.getREMARKS();
                    tvPersonLeaveNumber.setText(personLeaveDetailBean.getKQID());
                    tvPersonLeaveReason.setText(reason);
                    tvPersonLeaveStartTime.setText(personLeaveDetailBean.getSTARTTIME());
                    tvPersonLeaveEndTime.setText(personLeaveDetailBean.getENDTIME());
                    tvPersonLeaveType.setText(AttendanceApprovalUtil.SetType(PersonLeaveActivity.this, personLeaveDetailBean.getTYPE()));
                    tvPersonLeaveNumDay.setText(personLeaveDetailBean.getLEAVETYPE());
                    tvPersonLeaveDepartment.setText(personLeaveDetailBean.getAREANAME());
                    if (!StringUtils.isEmpty(personLeaveDetailBean.getPICTURE())) {
                        myPictures = personLeaveDetailBean.getPICTURE().split(",");
                        if (myPictures.length != 0 && myPictures != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < myPictures.length; i++) {
                                        ImageSize targetSize = new ImageSize(80, 80);
                                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + myPictures[i], targetSize, options);
                                        bitmapList.add(bitmap);
                                        Message bitmapMsg = new Message();
                                        bitmapMsg.what = 1;
                                        // A copy, so the grid's adapter never reads the list
                                        // this thread goes on adding to.
                                        bitmapMsg.obj = new ArrayList<Bitmap>(bitmapList);
                                        handler.sendMessage(bitmapMsg);
                                    }
                                }
                            }).start();
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("Sign", R.mipmap.person_leave_sign_image_agree);
                    map.put("HeadPhoto", personLeaveDetailBean.getIMAGEURL());
                    map.put("Name", LeavePersonName);
                    map.put("TextColor", getResources().getColor(R.color.green));
                    map.put("isPass", getString(R.string.person_leave_apply));
                    map.put("Time", "");
                    map.put("isShowRemind", View.GONE);
                    map.put("isShowView", View.VISIBLE);
                    DealList.add(map);
                    getProcessingData();
                } else {
                    ToastUtil.showToast(PersonLeaveActivity.this, R.color.red_error, R.string.request_error);
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(PersonLeaveActivity.this, R.color.red_error, R.string.request_error);
                if (volleyError != null) {
                    volleyError.printStackTrace();
                }
            }
        };
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 接收加载好的图片并更新UI线程上的网格
            switch (msg.what) {
                case 1:
                    List<Bitmap> list = (ArrayList<Bitmap>) msg.obj;

                    listPictureAdapter = new LeaveManageListPicAdapter(PersonLeaveActivity.this, list);
                    gvPersonLeavePicture.setAdapter(listPictureAdapter);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listPictureAdapter.getCount() * LIEWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
                    gvPersonLeavePicture.setLayoutParams(params);
                    gvPersonLeavePicture.setColumnWidth(llgridview.getHeight() - 5);
                    gvPersonLeavePicture.setStretchMode(GridView.NO_STRETCH);
                    int count = listPictureAdapter.getCount();
                    gvPersonLeavePicture.setNumColumns(count);
                    break;

            }
        }
    };


    public void onEventMainThread(Integer isdeal) {
        if(isdeal==1){
            Log.d(TAG, "competed deal");
            initData();
            getDetailData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }
}
