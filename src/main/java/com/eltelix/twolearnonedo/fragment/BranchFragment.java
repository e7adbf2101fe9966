/*
 * Shows the signed-in user's profile above a list of people in the same department, and can switch
 * the profile area to any listed person. It uses two request paths through
 * BaseFragment.sendPostRequest. The person list is handled by this fragment's own HttpHelper
 * listeners, which pass the result to the adapter. One person's details are handled by the inner
 * HttpHelperImpl, which fills the profile views and stores four extra fields. The flag field
 * records whose data is on screen: 0 for the user, 1 after a list item is clicked. The "more"
 * popup reads flag to pick either the user's extra fields or the stored ones.
 */
package com.eltelix.twolearnonedo.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.BranchAdapter;
import com.eltelix.twolearnonedo.bean.BranchBean;
import com.eltelix.twolearnonedo.bean.BranchDetailBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.response.BranchDetailResponse;
import com.eltelix.twolearnonedo.response.BranchResponse;
import com.eltelix.twolearnonedo.util.ImageLoaderUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.eltelix.twolearnonedo.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchFragment extends BaseFragment implements View.OnClickListener, HttpHelper {

    private CircleImageView civBranchUserImage;//同支部用户头像

    private TextView tvBranchNameAndAccount;//同支部用户姓名和账号
    private TextView tvBranchPosition;
    private TextView tvBranchNational;
    private TextView tvBranchJoinPartyTime;

    private TextView tvBranchSGDZ;
    private TextView tvBranchCNJN;
    private TextView tvBranchDYSFG;
    private TextView tvBranchDYZRQ;

    private LinearLayout llMore;//更多

    private UltimateRecyclerView ContactsRecyclerview;
    private BranchAdapter branchAdapter;
    private List<BranchBean> listContacts;
    private UserBean userBean;
    private String TAG = "BranchFragment";

    private Handler handler;

    private int flag = 0;   //更多详情判断标志，0为自己，非0为其他人

    /**
     * These four values are filled by the detail response and shown in the popup only while flag
     * is non-zero.
     */
    private String otherSGDZ;
    private String otherCNJN;
    private String otherDYSFG;
    private String otherDYZRQ;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View branchView = inflater.inflate(R.layout.fragment_branch, container, false);
        // initView must run first, because initData writes to the views and reads the userBean it
        // loads.
        initView(branchView);
        initData();
        return branchView;

    }

    /**
     * 初始化控件
     * @param branchView
     */


    private void initView(View branchView) {

        // userBean is read once, when the view is created; Refresh and the list requests reuse
        // this copy.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        civBranchUserImage = (CircleImageView) branchView.findViewById(R.id.branch_user_image_title);

        tvBranchNameAndAccount = (TextView) branchView.findViewById(R.id.branch_name_account);
        tvBranchNational = (TextView) branchView.findViewById(R.id.branch_national);
        tvBranchPosition = (TextView) branchView.findViewById(R.id.branch_position);
        tvBranchJoinPartyTime = (TextView) branchView.findViewById(R.id.branch_join_party_time);

        llMore = (LinearLayout) branchView.findViewById(R.id.fragment_branch_more_pll);
        llMore.setOnClickListener(this);

        ContactsRecyclerview = (UltimateRecyclerView) branchView.findViewById(R.id.branch_contacts_urv);
        handler = new Handler();

        // Data reaches the adapter through setData in the list success listener, not through this
        // list reference.
        branchAdapter = new BranchAdapter(getContext(), listContacts);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        ContactsRecyclerview.setLayoutManager(linearLayoutManager);
        ContactsRecyclerview.setAdapter(branchAdapter);
        ContactsRecyclerview.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL, UltimateRecyclerView.STARTWITH_OFFLINE_ITEMS);
        ContactsRecyclerview.enableDefaultSwipeRefresh(true);
        ContactsRecyclerview.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // A pull to refresh fetches the whole list again for the same user.
                getSameBranchData(userBean.getId());

                // This timer stops the spinner after 2 s even when no response arrives or the list
                // comes back empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ContactsRecyclerview.setRefreshing(false);
                    }
                }, 2000);
            }
        }); // 刷新

        // Adding Load more
        // 包含一个默认加载更多的ProgressBar
        ContactsRecyclerview.reenableLoadmore();
        branchAdapter.enableLoadMore(true);
        branchAdapter.setCustomLoadMoreView(LayoutInflater.from(getContext()).inflate(R.layout.custom_bottom_progressbar, null));
        ContactsRecyclerview.setLoadMoreView(R.layout.custom_bottom_progressbar);
        ContactsRecyclerview.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {

                // Load more sends the same full-list request, not a next page.
                getSameBranchData(userBean.getId());
                Log.e("=====loadMore", "loadMore=======");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load more is turned off 2 s later whatever the outcome, so it fires at
                        // most once until re-enabled.
                        ContactsRecyclerview.disableLoadmore();
                    }
                }, 2000);
            }
        });///////加载更多获取数据

        //列表item点击事件
        branchAdapter.setmOnItemClickListener(new BranchAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Only BranchBean items open details; clicks on any other item type are ignored.
                if (data instanceof BranchBean) {
                    BranchBean bean = (BranchBean) data;
                    String userID = bean.getID();
                    getDetailData(userID);

                    // flag is set when the request is sent, not when it returns. Opening the popup
                    // before the response arrives shows the values from the previous response.
                    flag = 1;//表示列表详情

                }
            }
        });
    }

    /*
    更新数据
     */
    public void Refresh(){
        Log.d(TAG,"更新");
        // Resetting flag makes the popup show the user's own extra fields again.
        flag = 0;
        initData();
    }
    //显示自己的信息

    private void initData() {

        // Without a userBean, nothing is displayed and no list is requested.
        if (userBean != null) {
            // Falls back to the bundled default image when the photo URL is empty.
            if (!StringUtils.isEmpty(userBean.getPhoto())) {
                Log.d(TAG, "------------------------------userBean.getPhoto()=" + userBean.getPhoto());
                ImageLoaderUtil.displayImage(userBean.getPhoto(), civBranchUserImage);
            } else {
                civBranchUserImage.setImageResource(R.mipmap.default_user_img);
            }
            tvBranchNameAndAccount.setText(String.format(getString(R.string.branch_account), userBean.getUserName(), userBean.getAccount()));
            tvBranchPosition.setText(userBean.getNational());
            tvBranchNational.setText(userBean.getSex());
            tvBranchJoinPartyTime.setText(userBean.getDuty());

            getSameBranchData(userBean.getId());
        }
    }

    //网络请求
    //请求个人信息
    private void getDetailData(String id) {
        JSONObject jsonObjectdetail = new JSONObject();
        try {
            jsonObjectdetail.put("userid", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The progress toast is dismissed by both listeners of HttpHelperImpl, on success and on
        // error.
        showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);

        // A separate helper is used so the detail response fills the profile, while the list
        // response goes to this fragment's own listeners.
        sendPostRequest(TwoLearnConstant.GET_USEER_DETAIL, new HttpHelperImpl(), jsonObjectdetail);
    }

    private class HttpHelperImpl implements HttpHelper {

        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    // The toast is cancelled before the success check, so it also disappears when
                    // the server reports failure.
                    cancelProgressToast();
                    BranchDetailResponse branchDetailResponse = new BranchDetailResponse(response);
                    if (branchDetailResponse.isSuccess()) {
                        BranchDetailBean branchDetailBean = branchDetailResponse.getBranchDetailBean();
                        String imgUrl = branchDetailBean.getIMAGEURL();
                        Log.d(TAG, "-----------------------imgUrl=" + imgUrl);
                        if (!StringUtils.isEmpty(imgUrl)) {
                            ImageLoaderUtil.displayImage(imgUrl, civBranchUserImage);
                        } else {
                            civBranchUserImage.setImageResource(R.mipmap.default_user_img);
                        }

                        tvBranchNameAndAccount.setText(String.format(getString(R.string.branch_account), branchDetailBean.getUSERNAME(), branchDetailBean.getACCOUNT()));
                        tvBranchNational.setText(branchDetailBean.getSEX());
                        tvBranchPosition.setText(branchDetailBean.getNATIONAL());
                        tvBranchJoinPartyTime.setText(branchDetailBean.getPOSITION());
                        // The extra fields are kept for the popup, which reads them while flag is
                        // non-zero.
                        otherSGDZ = branchDetailBean.getEXTEND_SGDZ();
                        otherCNJN = branchDetailBean.getEXTEND_CNJN();
                        otherDYSFG = branchDetailBean.getEXTEND_DYSFG();
                        otherDYZRQ = branchDetailBean.getEXTEND_DYZRQ();
                    } else {
                        // Reached when the response parses but reports failure; the profile views
                        // keep their earlier contents.
                        ToastUtil.showToast(getActivity(), R.color.red_error, R.string.request_error);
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
                    ToastUtil.showToast(getActivity(), R.color.red_error, R.string.server_error);
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    }


    //请求同支部人员列表

    private void getSameBranchData(String userid) {

        // listContacts is replaced by a new empty list on each call; fetched people go to the
        // adapter through setData instead.
        listContacts = new ArrayList<BranchBean>();

        JSONObject jsonObject = new JSONObject();

        // The department id comes from userBean, so without it no request is sent.
        if (userBean != null) {
            try {
                jsonObject.put("deptid", userBean.getDeptid());
                jsonObject.put("userid", userid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Passing this routes the response to the fragment's own reqSuccessListener and
            // reqErrorListener below.
            sendPostRequest(TwoLearnConstant.PERSON_LIST, this, jsonObject);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_branch_more_pll:

                // The popup must be built first, because it assigns the four text view fields
                // written below.
                showPopupWindowMore(v);
                // When flag is 0 the user's own fields come from userBean; otherwise the four
                // values stored from the last detail response are used.
                if (flag == 0) {
                    if (userBean != null) {
                        tvBranchCNJN.setText(userBean.getCnjn());
                        tvBranchDYSFG.setText(userBean.getDysfg());
                        tvBranchDYZRQ.setText(userBean.getDyzrq());
                        tvBranchSGDZ.setText(userBean.getSgdz());
                    }
                } else {
                    tvBranchSGDZ.setText(otherSGDZ);
                    tvBranchCNJN.setText(otherCNJN);
                    tvBranchDYSFG.setText(otherDYSFG);
                    tvBranchDYZRQ.setText(otherDYZRQ);
                }
                break;
            default:
                break;
        }
    }

    private void showPopupWindowMore(View anchorView) {
        // A new popup is inflated on each click, and the four text view fields are re-pointed at
        // this popup's views.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_more_branch, null);
        tvBranchCNJN = (TextView) view.findViewById(R.id.popup_more_branch_party_promise_tv);
        tvBranchDYSFG = (TextView) view.findViewById(R.id.popup_more_branch_party_vanguard_tv);
        tvBranchDYZRQ = (TextView) view.findViewById(R.id.popup_more_branch_party_duty_tv);
        tvBranchSGDZ = (TextView) view.findViewById(R.id.popup_more_branch_zgdz_tv);
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.base_info_anim_style);
        popupWindow.setTouchable(true);
        // Returning false consumes no touches, so the popup's normal touch handling still runs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        // 设置好参数之后再show
        popupWindow.showAsDropDown(anchorView, 0, 20);
    }


    @Override
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "--------------------------response=" + response.toString());
                BranchResponse branchResponse = new BranchResponse(response);
                // A failed or empty response leaves the list unchanged; the 2 s timers then stop
                // the spinner and load more.
                if (branchResponse.isSuccess() && branchResponse.getBranchBeensSize() > 0) {
                    branchAdapter.setData(branchResponse.getBranchBeens());
                    ContactsRecyclerview.setRefreshing(false);
                    // Load more is disabled once data arrives, so the list is not fetched again by
                    // scrolling.
                    ContactsRecyclerview.disableLoadmore();
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This dismisses the shared unkeyed toast, which may be one shown by a detail
                // request still pending.
                cancelProgressToast();
                if (error != null) {
                    error.printStackTrace();
                }
            }
        };
    }


}
