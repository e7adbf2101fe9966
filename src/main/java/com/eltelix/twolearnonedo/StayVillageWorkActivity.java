/*
 * Drives the village-work home screen. It wires six tiles and fills a rotating banner from a
 * server list. Each tile tap is routed by fields of the cached user bean: zcrole (also copied into
 * userIdentity), zcpcLeader, zcarea and zctutor. These decide which screen opens or whether a
 * no-permission toast appears. For zcrole 2 to 4, the attendance tile opens a bottom popup
 * offering approval or leave requests instead of a single screen.
 */
package com.eltelix.twolearnonedo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.LocalImageHolderView;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：驻村工作
 *
 * @ClassName: StayVillageWorkActivity
 */
public class StayVillageWorkActivity extends BaseActivity implements View.OnClickListener {

    private ConvenientBanner convenientBanner;
    private DialogHelper dialogHelper;
    /**
     * Read once in initView from the application; every permission check in onClick uses this
     * reference.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stayvillagework);
        initView();
    }

    private LinearLayout ll_item13;
    private LinearLayout ll_item9;
    private LinearLayout ll_item5;
    private LinearLayout ll_item4;
    private LinearLayout ll_item12;
    private LinearLayout ll_item6;
    /**
     * The search and attendance branches call equals on this value, so they need zcrole to be
     * non-null.
     */
    private String userIdentity;//身份

    @Override
    public void initView() {
        super.initView();
        setTitleBar("驻　村　" + "工　作", true, -1);
        dialogHelper = new DialogHelper(this);
        // Must be set before any tap, since onClick reads it unguarded.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        userIdentity = TwoLearnApplication.getInstance().getUserBean().getZcrole();
        ll_item12 = (LinearLayout) findViewById(R.id.ll_item12);//工作动态
        ll_item4 = (LinearLayout) findViewById(R.id.ll_item4);//考勤管理
        ll_item9 = (LinearLayout) findViewById(R.id.ll_item9);//互动交流
        ll_item5 = (LinearLayout) findViewById(R.id.ll_item5);//驻村辅导
        ll_item13 = (LinearLayout) findViewById(R.id.ll_item13);//搜索
        ll_item6 = (LinearLayout) findViewById(R.id.ll_item6);//政策文件
        ll_item12.setOnClickListener(this);
        ll_item4.setOnClickListener(this);
        ll_item9.setOnClickListener(this);
        ll_item5.setOnClickListener(this);
        ll_item13.setOnClickListener(this);
        ll_item6.setOnClickListener(this);

        // The banner stays empty until getData's response arrives.
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);//顶部广告栏
        getData();

    }

    /**********************************************************
     * @Note: 获取顶部广告栏的列表
     **********************************************************/
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            // The request body holds the token and a type field with the value 2.
            jsonObject.put("type", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", jsonObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.
                MAIN_BANNER_URL, jsonObject,
                new Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());

                        try {
                            // Anything other than code 200, or a null returnValue, leaves the
                            // banner without pages.
                            int code = JsonUtil.getIntValue(response, "code", "-1");

                            if (code == 200) {
                                if (!response.isNull("returnValue")) {
                                    JSONArray jsonArray = response.getJSONArray("returnValue");
                                    // Final so the banner click listener can index into it. It
                                    // holds the rows in ORDER-based positions.
                                    final List<Map<String, Object>> localImages = new ArrayList<Map<String, Object>>();

                                    // getInt and getString throw when ORDER, PIC or PICLINK is
                                    // missing. The exception skips setPages, so one bad row leaves
                                    // the whole banner unset.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        // 顺序
                                        int order = jsonArray.getJSONObject(i).getInt("ORDER");
                                        // 图片url
                                        String pic = jsonArray.getJSONObject(i).getString("PIC");
                                        // 图片链接
                                        String piclink = jsonArray.getJSONObject(i).getString("PICLINK");

                                        Map<String, Object> map = new HashMap<String, Object>();


                                        // Lowercase keys are stored; the click handler reads
                                        // "piclink" back by this name.
                                        map.put("order", order);
                                        map.put("pic", pic);
                                        map.put("piclink", piclink);

                                        // ORDER is treated as 1-based and used as the list index,
                                        // kept within the rows added so far: ORDER 1,2,3 gives
                                        // indexes 0,1,2, ORDER 2 then 1 puts 1 first, and a gap or
                                        // an ORDER of 0 adds the row at the nearest end.
                                        localImages.add(Math.max(0, Math.min(order - 1, localImages.size())), map);


                                    }
                                    // Pages are passed in localImages order, so a page position
                                    // equals its index in that list.
                                    convenientBanner
                                            .setPages(
                                                    new CBViewHolderCreator<LocalImageHolderView>() {
                                                        @Override
                                                        public LocalImageHolderView createHolder() {
                                                            return new LocalImageHolderView();
                                                        }
                                                    }, localImages)
                                            .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap
                                                    .ic_page_indicator_focused})
                                            //设置指示器的方向
                                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.
                                                    ALIGN_PARENT_RIGHT);

                                    // The banner advances every 5000 ms, that is once every five
                                    // seconds.
                                    convenientBanner.startTurning(5000);
                                    convenientBanner.setOnItemClickListener(new OnItemClickListener() {

                                        @Override
                                        public void onItemClick(int position) {
                                            // position indexes localImages, which matches the
                                            // pages given to setPages.
                                            String piclink = "" + localImages.get(position).get("piclink");
                                            // 跳转到webview
                                            if (!StringUtils.isEmpty(piclink)) {
                                                Intent intent = new Intent(StayVillageWorkActivity.this, BannerNewsActivity
                                                        .class);
                                                intent.putExtra("piclink", piclink);
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and no banner pages are set.
                Log.e("aaa", error.toString());
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // One Intent is reused; only branches that call setClass start an activity with it.
        int id = v.getId();
        Intent intent = new Intent();
        // 非党长且未配置驻村地区时，搜索和考勤没有权限
        if ((id == R.id.ll_item13 || id == R.id.ll_item4) && !"1".equals(userBean.getZcpcLeader()) && StringUtils.isBlank
                (userBean.getZcarea())) {
            dialogHelper.toast("对不起，您没有权限!", Toast.LENGTH_SHORT);
        } else {
            switch (id) {
                case R.id.ll_item13:
                    // Roles are checked before the leader flag. Roles 5 to 9 open search and 1 to
                    // 4 open StayVillageActivity. Only a user whose role matches none of these but
                    // has zcpcLeader "1" reaches the leader list; any other user gets no screen.
                    if (userIdentity.equals("5") || userIdentity.equals("6") || userIdentity.equals("7") ||
                            userIdentity.equals("8") || userIdentity.equals("9")) {
                        // 搜索
                        intent.setClass(this, StayVillageSearchActivity.class);
                        startActivity(intent);

                    } else if (userIdentity.equals("2") || userIdentity.equals("3") || userIdentity.equals("4")||userIdentity.equals("1")) {
                        //驻村入口
                        intent.setClass(this, StayVillageActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(userBean.getZcpcLeader())) {
                        //党长查看列表
                        intent.setClass(this, StayVillageSearchForPCLeaderActivity.class);
                        startActivity(intent);
                    }

                    break;
                case R.id.ll_item12:
                    // 工作动态
                    intent.setClass(this, MainWebActivity.class);
                    // The user id is appended as a query parameter to the page shown in the web
                    // view.
                    intent.putExtra("url", TwoLearnConstant.STAYVILLAGE_DYNAMIC_URL + "?userId=" + (userBean
                            .getId()));
                    intent.putExtra("title", "工作动态");
                    startActivity(intent);
                    break;
                case R.id.ll_item4:
                    // 考勤

                    if ("0".equals(userBean.getZctutor()) || "9".equals(userBean.getZcrole()) ||
                            "1".equals(userBean.getZcpcLeader())) {
                        dialogHelper.toast("对不起，您没有权限!", Toast.LENGTH_SHORT);
                    } else if (userIdentity.equals("2") || userIdentity.equals("3") || userIdentity.equals("4")) {
                        // 考勤管理
                        showPopupWindowAttendanceManage(v);
                    } else if (userIdentity.equals("1")) {
                        // 请假

                        intent.setClass(this, AttendanceManageActivity.class);
                        startActivity(intent);
                    } else {
                        // 审核
                        intent.setClass(this, AttendanceApprovalManageActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_item9:// 互动交流
                    // Refused only when both zcarea and zctutor are blank; either one being set is
                    // enough.
                    if (StringUtils.isBlank(userBean.getZcarea()) && StringUtils.isBlank(userBean.getZctutor())) {
                        dialogHelper.toast("对不起，您没有权限!", Toast.LENGTH_SHORT);
                    } else {
                        intent.setClass(this, StayVillageInteractionActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_item5:
                    // 驻村辅导
                    if ("0".equals(userBean.getZctutor())) {
                        intent.setClass(this, StayVillageCoachTutorActivity.class);
                    } else if ("1".equals(userBean.getZctutor())) {
                        intent.setClass(this, StayVillageCoachLeaderActivity.class);
                    } else {
                        intent.setClass(this, StayVillageCoachNomalActivity.class);
                    }
                    startActivity(intent);
                    break;
                case R.id.ll_item6:
                    // 政策文件
                    intent.setClass(this, MainWebActivity.class);
                    // Built the same way as the work-dynamics URL, with the user id as a query
                    // parameter.
                    intent.putExtra("url", TwoLearnConstant.STAYVILLAGE_ZCFILE_URL + "?userId=" + (userBean.getId()));
                    intent.putExtra("title", "政策文件");
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * @Note: 驻村考勤管理
     **/
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPopupWindowAttendanceManage(View view) {
        // Inflates the attendance choice popup, opened only for zcrole 2 to 4 from onClick.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_more_stay_village, null);
        LinearLayout statistics_ll = (LinearLayout) contentView.findViewById(R.id.statistics_ll);
        LinearLayout manager_ll = (LinearLayout) contentView.findViewById(R.id.manager_ll);
        LinearLayout manager_ask_for_leave = (LinearLayout) contentView.findViewById(R.id.manager_ask_for_leave);
        // With the statistics row hidden, only the approval and leave rows can be tapped.
        statistics_ll.setVisibility(View.GONE);
        manager_ll.setVisibility(View.VISIBLE);
        manager_ask_for_leave.setVisibility(View.VISIBLE);

        manager_ll.setBackgroundResource(R.color.list_bg);
        manager_ask_for_leave.setBackgroundResource(R.color.list_bg);

        // Display width from the window manager sizes the popup.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The popup spans the full display width.
        int width = wm.getDefaultDisplay().getWidth();
        // 创建弹出窗口对象
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams
                .WRAP_CONTENT,
                true);
        // 初始化弹出窗口点击事件
        View.OnClickListener filterLinster = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the chosen screen starts, for every row.
                popupWindow.dismiss();
                switch (v.getId()) {
                    case R.id.statistics_ll:
                        nextActivity(SinceTheListingActivity.class);
                        break;
                    case R.id.manager_ll:
                        // 审核
                        Intent intent1 = new Intent(StayVillageWorkActivity.this, AttendanceApprovalManageActivity
                                .class);
                        startActivity(intent1);
                        break;
                    case R.id.manager_ask_for_leave:
                        // 请假
                        Intent intent = new Intent(StayVillageWorkActivity.this, AttendanceManageActivity.class);
                        startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        };
        statistics_ll.setOnClickListener(filterLinster);
        manager_ll.setOnClickListener(filterLinster);
        manager_ask_for_leave.setOnClickListener(filterLinster);
        // 设置弹出窗口的属性
        popupWindow.setTouchable(true);
        // Returning false lets every touch continue to the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                // 这里如果返回true的话，touch事件将被拦截
                return false;
            }
        });

        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Shown at the bottom of the screen's root view with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.stay_village_work_main), Gravity.BOTTOM, 0, 0);

    }
}
