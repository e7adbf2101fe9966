/*
 * Shows one question and its answer, loaded from the server by the askid passed in the launching
 * intent, and lets the asker rate the answer or withdraw the question. onCreate reads the intent
 * and prepares image options, then binds views and sends the details request. That request's
 * callback fills the views, sets strTime and strIsFinish, and then calls initReQuestion, which
 * reads those two fields to decide whether the withdraw row appears. A rating goes through
 * showDialog and commit_data and, on success, reloads the details; a withdrawal goes through a
 * confirm dialog and revoke_question, which posts an EventBus event and closes the screen. Every
 * request is a JSON POST carrying the token and askid, queued on EduVolleyManager.
 */
package com.eltelix.twolearnonedo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailsActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "QuestionDetailsActivity";
    private TextView tv_username = null;
    private TextView tv_answer_time = null;
    private TextView tv_answer_title = null;
    private TextView tv_tutor_name = null;
    private TextView tv_ask_time = null;
    private TextView tv_ask_title = null;
    private CircleImageView profile_image = null;
    private LinearLayout ll_answer_view = null;
    /**
     * Ask time text from the details response, later parsed by initReQuestion; it stays null until
     * a details response has been read, and initReQuestion treats null as not loaded.
     */
    private String strTime = null;
    /**
     * ISFINISH value from the details response; null until loaded, and it gates both the answer
     * section and the withdraw row.
     */
    private String strIsFinish = null;
    private String questionContent = null;
    /**
     * Overwritten in initdata by the intent extra and then sent as askid in every request this
     * screen makes.
     */
    private String askid = "";
    /**
     * True only when the opener passed isMyAnswer; it suppresses the hit count and is required
     * before the rating buttons or the withdraw row can appear.
     */
    private Boolean isMyAnswer = false;
    private LinearLayout ll_evaluate_view = null;
    private Button bt_satisfied = null; //满意
    private Button bt_general_satisfied = null;//基本满意
    private Button bt_dissatisfied = null;//不满意
    private RelativeLayout rl_evalaute_show = null;
    private TextView tv_evalaute = null;
    /**
     * Only ever set to VISIBLE, in initReQuestion; nothing in this class hides it again.
     */
    private RelativeLayout rl_revoke = null; //撤销提问

    /**
     * Built once in initdata, before any details request, so every avatar load uses the same
     * placeholder, cache and decode settings.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initdata must run before initView, because initView starts the details request and its
        // callback needs askid and options.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_details);
        initdata();
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initdata(){
        askid = getIntent().getStringExtra("askid");
        // getBooleanExtra yields false when the extra is absent, so an opener that omits it is
        // treated as a viewer who is not the asker.
        isMyAnswer =  getIntent().getBooleanExtra("isMyAnswer",false);  //是否是我的回答
        // The hit-count request is fire-and-forget: its result is only logged, and it does not
        // touch any view.
        if (!isMyAnswer){
            updataHitNum(); //异步，更新点击量 ，点击量+1
        }

        // The default user image is shown while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk and decoded as RGB_565 with power-of-two subsampling,
        // which keeps the bitmap memory low.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img) // resource or drawable
                .showImageForEmptyUri(R.mipmap.default_user_img) // resource or drawable
                .showImageOnFail(R.mipmap.default_user_img) // resource or drawable
                .delayBeforeLoading(200)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(200))
                .build();
    }

    @Override
    public void initView() {
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_answer_time = (TextView) findViewById(R.id.tv_answer_time);
        tv_answer_title = (TextView) findViewById(R.id.tv_answer_title);
        tv_tutor_name = (TextView) findViewById(R.id.tv_tutor_name);
        tv_ask_time = (TextView) findViewById(R.id.tv_ask_time);
        tv_ask_title = (TextView) findViewById(R.id.tv_ask_title);
        ll_answer_view = (LinearLayout) findViewById(R.id.ll_answer_view);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        ll_evaluate_view = (LinearLayout) findViewById(R.id.ll_evaluate_view);

        bt_satisfied = (Button) findViewById(R.id.bt_satisfied);
        bt_general_satisfied = (Button) findViewById(R.id.bt_general_satisfied);
        bt_dissatisfied = (Button) findViewById(R.id.bt_dissatisfied);

        // All three rating buttons and the withdraw row share this activity's onClick, which
        // switches on the view id.
        bt_satisfied.setOnClickListener(this);
        bt_general_satisfied.setOnClickListener(this);
        bt_dissatisfied.setOnClickListener(this);

        rl_evalaute_show = (RelativeLayout) findViewById(R.id.rl_evalaute_show);
        tv_evalaute = (TextView) findViewById(R.id.tv_evalaute);

        rl_revoke = (RelativeLayout) findViewById(R.id.rl_revoke);
        rl_revoke.setOnClickListener(this);

        // Views are bound before this call so that the response callback can write into them.
        updataQuestionDetails();//异步，更新问答详情

    }

    /**
     * Decides whether to show the withdraw row. This needs a loaded question, the viewer as asker,
     * an unanswered state and an age under thirty minutes.
     */
    void initReQuestion(){
        if (strTime == null || strIsFinish == null) { //详情未加载成功
            return;
        }
        try {
            // parse reads the text in the device's default time zone. Text that does not match the
            // pattern throws ParseException, which leaves the row hidden.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long nowTime = System.currentTimeMillis(); //当前时间毫秒数据
            long questionTime = sdf.parse(strTime).getTime();//提问时间
            // 1800000 ms is 30 minutes. A question asked at 10:00 and opened at 10:20 gives
            // 1200000, which is under the limit, so the row shows if strIsFinish is "0". Opened at
            // 10:31, it gives 1860000 and the row stays hidden.
            if (nowTime - questionTime < 1800000 && strIsFinish.equals("0") && isMyAnswer){  //时间小于半个小时 && 未被回复
                rl_revoke.setVisibility(View.VISIBLE);  //显示撤销按钮
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_revoke: { //撤销提问
                // A new helper is made for each click. The first listener withdraws the question
                // and closes the dialog; the second only closes it.
                final DialogHelper dialogHelper = new DialogHelper(QuestionDetailsActivity.this);
                dialogHelper.showRemoveConfirm("撤销提问", "取消", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        revoke_question();  //异步，撤销提问
                        dialogHelper.dismissProgressDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogHelper.dismissProgressDialog();
                    }
                });
                break;
            }
            case R.id.bt_satisfied: //满意
                // The second argument becomes answersupport in commit_data: 1, 2 or 3, the same
                // codes the details callback maps back to labels.
                showDialog("满意", "1");
                break;
            case R.id.bt_general_satisfied://基本满意
                showDialog("基本满意", "2");
                break;
            case R.id.bt_dissatisfied://不满意
                showDialog("不满意", "3");
                break;
            default:
                break;
        }
    }

    /**
     * Sends the withdraw request as the current user. The screen closes only when the server
     * reports success.
     */
    private void revoke_question() { //撤销提问
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("askid", askid);
            jsonObject.put("askuser", TwoLearnApplication.getInstance().getUserBean().getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.COMMIT_REVOKE, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancelProgressToast();
                // Only code 200 with a non-null returnValue object shows the server's MSG and
                // closes the screen; any other successful response leaves it open with no message.
                if (JsonUtil.getIntValue(response, "code", "-1") == 200) {
                    if (!response.isNull("returnValue")) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("returnValue");
                            showToast(jsonObject.getString("MSG"));
                            // Subscribers on the default EventBus receive UPDATE_ANSWER before
                            // this activity finishes.
                            EventBus.getDefault().post(TwoLearnConstant.STAYVILLAGECOACH.UPDATE_ANSWER); //通知刷新数据
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                // Network or HTTP failures show a commit-error toast and keep the screen open, so
                // the user can try again.
                showToast(getString(R.string.error_network_to_commit));
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
    }

    /**
     * evalaute is the 1, 2 or 3 code chosen in showDialog, sent with the asker's id as
     * answersupport.
     */
    private void commit_data(String evalaute) { //提交评价
        JSONObject jsonCommitEvalaute = new JSONObject();
        try {
            jsonCommitEvalaute.put("token", TwoLearnConstant.TOKEN);
            jsonCommitEvalaute.put("askid", askid);
            jsonCommitEvalaute.put("askuser", TwoLearnApplication.getInstance().getUserBean().getId());
            jsonCommitEvalaute.put("answersupport", evalaute);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.COMMIT_EVALAUTE, jsonCommitEvalaute, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancelProgressToast();
                if (JsonUtil.getIntValue(response, "code", "-1") == 200) {
                    if (!response.isNull("returnValue")) {
                        try {
                            String result = response.getString("returnValue");
                            // Only the exact string success counts; any other returnValue shows
                            // the commit-error toast.
                            if (result.equals("success")) { //成功
                                // Reloading fetches the new ANSWERSUPPORT so the rating row shows
                                // the chosen label; the buttons were already hidden by showDialog.
                                updataQuestionDetails();//异步，更新问答详情
                                showToast(getResources().getString(R.string.success_network_to_commit));
                            } else {  //失败
                                showToast(getResources().getString(R.string.error_network_to_commit));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                showToast(getString(R.string.error_network_to_commit));
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
    }

    private void updataHitNum() {
        JSONObject jsonHitNum = new JSONObject();
        try {
            jsonHitNum.put("token", TwoLearnConstant.TOKEN);
            jsonHitNum.put("askid", askid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.COMMIT_HITNUM, jsonHitNum, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // cancelProgressToast runs here too, even though this request is sent without any
                // visible progress of its own.
                cancelProgressToast();
                if (JsonUtil.getIntValue(response, "code", "-1") == 200) {
                    if (!response.isNull("returnValue")) {
                        try {
                            String result = response.getString("returnValue");
                            if (result.equals("success")) { //成功
                                Log.d(TAG,"点击量 +1");
                            } else { //失败
                                Log.d(TAG,"请求失败，点击量不变");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG,"网络错误，点击量无增加");
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
    }

    /**
     * Fetches the question and fills the screen; it runs on first load and again after a
     * successful rating.
     */
    private void updataQuestionDetails() {
        JSONObject jsonGetDetails = new JSONObject();
        try {
            jsonGetDetails.put("token", TwoLearnConstant.TOKEN);
            jsonGetDetails.put("askid", askid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_ANSWER_DETAIL, jsonGetDetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                cancelProgressToast();
                // Any code other than 200, or a null returnValue, leaves the views unchanged but
                // still reaches initReQuestion below.
                if (JsonUtil.getIntValue(response, "code", "-1") == 200) {
                    if (!response.isNull("returnValue")) {
                        try {
                            JSONObject jsonobject = response.getJSONObject("returnValue");
                            String imageUrl = jsonobject.getString("ASKUSERIMAGE");
                            // The ASKUSERIMAGE path is appended to MEET_FILE_DOWNLOAD_URL; a
                            // failed load falls back to the default image set in options.
                            ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + imageUrl, profile_image, options);
                            tv_username.setText(jsonobject.getString("ASKUSER"));
                            // strTime is set before ISFINISH is read, so a response missing
                            // ISFINISH can leave strTime set while strIsFinish stays null, and
                            // initReQuestion then returns early.
                            strTime = jsonobject.getString("ASKTIME");
                            tv_ask_time.setText(strTime);
                            questionContent = jsonobject.getString("ASKCONTENT");
                            tv_ask_title.setText(questionContent);
                            strIsFinish = jsonobject.getString("ISFINISH"); //是否已回复(0：未回复，1：已回复)
                            // Any value other than "1" leaves the answer section and rating
                            // controls as they were.
                            if (strIsFinish.equals("1")){ //已被回复
                                tv_tutor_name.setText(jsonobject.getString("ANSWERUSER")); //回答人姓名
                                tv_answer_time.setText(jsonobject.getString("ANSWERTIME"));  //回答时间
                                tv_answer_title.setText(jsonobject.getString("ANSWERCONTENT")); //回答内容
                                ll_answer_view.setVisibility(View.VISIBLE);

                                String ANSWERSUPPORT = jsonobject.getString("ANSWERSUPPORT");  //评价结果

                                // An empty ANSWERSUPPORT means not yet rated. For example, "2"
                                // shows 基本满意; a value outside 1 to 3 still shows the row, with
                                // empty text.
                                if (!ANSWERSUPPORT.equals("")) {//评价显示
                                    String str_satis_state = "";
                                    if(ANSWERSUPPORT.equals("1")) { //(1：满意，2：基本满意，3：不满意)
                                        str_satis_state ="满意";
                                    } else if(ANSWERSUPPORT.equals("2")) {
                                        str_satis_state ="基本满意";
                                    } else if(ANSWERSUPPORT.equals("3")) {
                                        str_satis_state ="不满意";
                                    }
                                    rl_evalaute_show.setVisibility(View.VISIBLE);
                                    tv_evalaute.setText(str_satis_state);
                                }

                                // The buttons appear only for the asker and only while no rating
                                // exists, so a rated answer cannot be rated again from this
                                // screen.
                                if (isMyAnswer && ANSWERSUPPORT.equals("")) {//如果是我的问答，显示评价按钮
                                    ll_evaluate_view.setVisibility(View.VISIBLE);
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Runs after every successful HTTP response, whatever its code; if no details have
                // loaded yet, the null fields make initReQuestion return at once.
                initReQuestion();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                cancelProgressToast();
                showToast(getString(R.string.toast_please_check_network));
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
    }

    /**
     * The message goes through runOnUiThread, so the toast is shown on the UI thread whichever
     * thread calls this.
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(QuestionDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * title is the label shown in the confirm dialog; support is the code that commit_data sends
     * if the first listener fires.
     */
    private void showDialog(String title, final String support) {
        final DialogHelper dialogHelper = new DialogHelper(QuestionDetailsActivity.this);
        dialogHelper.showRemoveConfirm(title, "取消", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are hidden before the request is sent, so a second rating cannot be
                // started while it is pending; nothing here shows them again if the request fails.
                ll_evaluate_view.setVisibility(View.GONE);
                commit_data(support);
                dialogHelper.dismissProgressDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismissProgressDialog();
            }
        });
    }

}
