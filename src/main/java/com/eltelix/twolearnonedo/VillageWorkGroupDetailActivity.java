/*
 * Shows one village-stationed worker's summary. onResume reads the intent extras, fills the user
 * line, and posts token, jsid and user id through sendPostRequest. The activity passes itself as
 * the HttpHelper whose listeners are defined below. A successful reply is parsed into a
 * StayVillageGroupDetailBean and handed to the handler. The handler writes one long summary of
 * counts and reveals the edit link when the bean's zcedit flag is "1". The bean it stores is what
 * the edit link later forwards to ChangeWorkGroupDataActivity, and that field stays null until the
 * first successful reply.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.eltelix.twolearnonedo.bean.StayVillageGroupDetailBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.response.StayVillageGroupDetailResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VillageWorkGroupDetailActivity extends BaseActivity implements HttpHelper, View.OnClickListener {
    private static final String TAG = VillageWorkGroupDetailActivity.class.getSimpleName();
    /**
     * Message code for a parsed detail bean delivered from the success listener to the handler.
     */
    private static final int RESPONSE_JS_DATA = 1;
    private RelativeLayout pressBack;
    private String date;
    private UserBean userBean;
    private TextView tvUserInfo;
    private TextView tvJsDate;
    private TextView tv_user_info;
    private TextView tv_team_work_data;
    private StayVillageGroupDetailBean stayVillageDetailBean;
    private TextView village_work_change_tv;

    /**
     * A Handler built with no Looper binds to the thread that creates it. For this activity's
     * field that is the main thread, so the view updates in handleMessage run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE_JS_DATA:
                    // Kept in the field so onClick can forward it. The success listener's local
                    // variable of the same name is a different variable.
                    stayVillageDetailBean = (StayVillageGroupDetailBean) msg.obj;
                    StringBuffer content = new StringBuffer();
                    // Each value is concatenated between its label and a unit plus comma, so the
                    // text always ends with a comma. For example, getPxgb() giving 12 produces the
                    // label, then "12人次,". A getter returning null would show the word null
                    // through string concatenation.
                    content.append("培训党员干部群众")
                            .append(stayVillageDetailBean.getPxgb() + "人次,")
                            .append("召开调研座谈会")
                            .append(stayVillageDetailBean.getZth() + "次,")
                            .append("帮助谋思路出点子")
                            .append(stayVillageDetailBean.getMdz() + "条,")
                            .append("协调解决资金")
                            .append(stayVillageDetailBean.getXtzj() + "万元,")
                            .append("解决困难问题")
                            .append(stayVillageDetailBean.getJjkn() + "个,")
                            .append("协调项目")
                            .append(stayVillageDetailBean.getXtxm() + "个,")
                            .append("办实事好事")
                            .append(stayVillageDetailBean.getBhs() + "件,")
                            .append("化解矛盾纠纷")
                            .append(stayVillageDetailBean.getMdjj() + "起,")
                            .append("走访弱势群体(贫困户)")
                            .append(stayVillageDetailBean.getZfrs_pkh() + "人,")
                            .append("走访弱势群体(低保户)")
                            .append(stayVillageDetailBean.getZfrs_dbh() + "人,")
                            .append("走访弱势群体(留守儿童)")
                            .append(stayVillageDetailBean.getZfrs_lset() + "人,")
                            .append("走访弱势群体(空巢老人)")
                            .append(stayVillageDetailBean.getZfrs_kclr() + "人,")
                            .append("走访弱势群体(孤残人员)")
                            .append(stayVillageDetailBean.getZfrs_dcry() + "人,")
                            .append("走访弱势群体(军烈属)")
                            .append(stayVillageDetailBean.getZfrs_jls() + "人,")
                            .append("走访重点人群(上访户)")
                            .append(stayVillageDetailBean.getZfzd_sfh() + "人,")
                            .append("走访重点人群(征地拆迁户)")
                            .append(stayVillageDetailBean.getZfzd_cqh() + "人,")
                            .append("走访重点人群(刑满释放人员)")
                            .append(stayVillageDetailBean.getZfzd_xmsf() + "人,")
                            .append("走访重点人群(其它)")
                            .append(stayVillageDetailBean.getZfzd_qt() + "人,")
                            .append("走访农村能人(种养殖大户)")
                            .append(stayVillageDetailBean.getZfnc_yzdh() + "人,")
                            .append("走访农村能人(创业带富人员)")
                            .append(stayVillageDetailBean.getZfnc_cydf() + "人,")
                            .append("走访农村能人(其它)")
                            .append(stayVillageDetailBean.getZfnc_qt() + "人,");
                    tv_team_work_data.setText(content.toString());
                    // Only the exact string "1" reveals the link. Calling equals on the constant
                    // means a null flag simply leaves visibility unchanged.
                    if ("1".equals(stayVillageDetailBean.getZcedit())) {
                        village_work_change_tv.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_village_work_group_detail);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running initData on every resume reloads the summary each time the screen returns to the
        // foreground, including after the edit screen closes.
        initData();
    }

    @Override
    public void initView() {
        userBean = TwoLearnApplication.getInstance().getUserBean();
        pressBack = (RelativeLayout) findViewById(R.id.rl_press_back);
        tvJsDate = (TextView) findViewById(R.id.tv_js_date);
        tv_user_info = (TextView) findViewById(R.id.tv_user_info);
        tv_team_work_data = (TextView) findViewById(R.id.tv_team_work_data);
        village_work_change_tv = (TextView) findViewById(R.id.village_work_change_tv);
        pressBack.setOnClickListener(this);
        village_work_change_tv.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        date = intent.getStringExtra("ZCJSDATE");
        long time = 0;
        // The ZCJSDATE extra must match this pattern. A mismatch throws ParseException, which is
        // printed and leaves time at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm");
        try {
            time = System.currentTimeMillis() - sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String userName = intent.getStringExtra("USERNAME");
        String zczw = intent.getStringExtra("ZCZW");
        String pcszw = intent.getStringExtra("PCSZW");

        // A missing extra appears as the text null here. zczw and pcszw are joined with no
        // separator.
        tv_user_info.setText("姓名:" + userName + "    驻村职务:" + zczw + pcszw);

        String jsId = getIntent().getStringExtra("jsId");

        // Without a logged-in user bean no request is sent and the summary stays empty.
        if (userBean != null) {
            JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty("jsId")) {
                try {
                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                    jsonObject.put("jsid", jsId);
                    jsonObject.put("userid", userBean.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "initData: -----------------------------url=" + TwoLearnConstant.GET_SITUATION_GROUP_BY_USER_ID);
            Log.d(TAG, "initData: -----------------------------param=" + jsonObject.toString());

            // Replies arrive through reqSuccessListener or reqErrorListener below.
            sendPostRequest(TwoLearnConstant.GET_SITUATION_GROUP_BY_USER_ID, this, jsonObject);
        }
    }

    @Override
    public Response.Listener<JSONObject> reqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "------------------------------------------response=" + response.toString());
                StayVillageGroupDetailResponse stayVillageGroupDetailResponse = new StayVillageGroupDetailResponse(response);
                // A failed status or a null bean is dropped silently, so the screen keeps whatever
                // it showed before.
                if (stayVillageGroupDetailResponse.isSuccess()) {
                    StayVillageGroupDetailBean stayVillageDetailBean = stayVillageGroupDetailResponse.getStayVillageGroupDetailBean();
                    if (stayVillageDetailBean != null) {
                        Message msg = new Message();
                        msg.what = RESPONSE_JS_DATA;
                        msg.obj = stayVillageGroupDetailResponse.getStayVillageGroupDetailBean();
                        // Sending through the handler moves the view update into handleMessage,
                        // where the bean is also stored for the edit link.
                        handler.sendMessage(msg);
                    }
                }
            }
        };
    }

    @Override
    public Response.ErrorListener reqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path cancels the progress toast; the success path here does not call
                // it.
                cancelProgressToast();
                if (error != null)
                    error.printStackTrace();
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_press_back:
                finish();
                break;
            case R.id.village_work_change_tv:
                Bundle bundle = new Bundle();
                // Bundle.putSerializable accepts null, so a tap before any reply forwards a null
                // bean.
                bundle.putSerializable("stayVillageDetailBean", stayVillageDetailBean);
                nextActivity(ChangeWorkGroupDataActivity.class, bundle);
                break;
        }
    }

}
