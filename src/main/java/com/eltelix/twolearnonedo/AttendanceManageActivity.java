/*
 * Hosts a two-page form for filing a leave request (page 0) or a business-trip request (page 1),
 * and submits the page on screen. A click on the visible submit button takes a field map from the
 * current page's fragment. sendRequest checks that map and stores its values in fields, then
 * uploadPhoto queues one background upload per attached file. Upload results arrive as JSONObject
 * events on EventBus, and onEventMainThread collects the returned ids until every file is done.
 * getData then posts the stored values with Volley, so the shared fields, counters and id buffer
 * must be filled in that order.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.LeaveManageFragment;
import com.eltelix.twolearnonedo.fragment.OnBusinessManageFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.UploadFileRunnable;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on the default EventBus in initViews and unregisters in onDestroy, so upload
 * results reach onEventMainThread only while the activity lives.
 */
public class AttendanceManageActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout pressBack, rlAskForLeave, rlAskForBusiness,rlCancel,rlSelfLeaveRecords;
    /**
     * Index of the page last reported by onPageSelected. It starts at 0, which matches the page
     * initViews shows, and onClick uses it to pick the fragment to cast for a submit.
     */
    private int currentPosition;

    private FragmentManager mFragmentManager;
    /**
     * Holds the leave fragment at index 0 and the business fragment at index 1; onClick casts by
     * these indices.
     */
    private List<Fragment> mFragments;
    private ViewPager mViewPager;
    private TextView askForLeaveText, onBusinessText, leaveTabLine, onBusinessTabLine;
    private ImageView leaveTabImg, onBusinessTabImg;
    private RelativeLayout askForLeave, onBusiness;
    /**
     * Passed to sendRequest to choose whether the type check runs and which progress text is
     * shown.
     */
    private static final int SUBMIT_TYPE_LEAVE = 1;
    private static final int SUBMIT_TYPE_BUSINESS = 2;

    /**
     * A single progress toast reused for both kinds of submit. The response listeners dismiss it,
     * and so does onEventMainThread once upload retries run out.
     */
    private SuperActivityToast toast;
    /**
     * These form values are copied from the fragment map by sendRequest and read later by getData,
     * which may run on a later upload event.
     */
    private String remarks;
    private String startTime;
    private String endTime;
    private String leaveType;
    private String type;
    /**
     * Count of successful uploads for the current submit; getData runs when it equals
     * defaultDataArray's size.
     */
    private int filenum;
    private int uploadRetries;// failed uploads queued again for this submit
    private List<String> defaultDataArray;

    /**
     * Server ids of uploaded files in the order their success events arrive, later sent as
     * pictureid.
     */
    private StringBuffer photoid = new StringBuffer();
    private static final String TAG = "Attendance";

    private EventBus eventBus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_manage);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops upload events from reaching a destroyed activity.
        eventBus.unregister(this);
        // Calls stop on the shared pool that runs the upload tasks queued by uploadPhoto and
        // onEventMainThread.
        ThreadPoolManager.getInstance().stop();
        if (toast != null && !isFinishing()) {
            toast.dismiss();
        }
    }

    private void initViews() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);

        // sendRequest only swaps this toast's text, so both progress messages share its animation,
        // duration and colour.
        toast = new SuperActivityToast(this, SuperToast.Type.STANDARD);
        toast.setAnimations(SuperToast.Animations.POPUP);
        toast.setDuration(1500);
        toast.setBackground(R.color.blue_normal);

        pressBack = (RelativeLayout) findViewById(R.id.rl_attendance_manage_back);
        pressBack.setOnClickListener(this);
        rlAskForLeave = (RelativeLayout) findViewById(R.id.rl_ask_for_leave);
        rlAskForLeave.setOnClickListener(this);
        rlAskForBusiness = (RelativeLayout) findViewById(R.id.rl_ask_for_business);
        rlAskForBusiness.setOnClickListener(this);
        rlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
        rlCancel.setOnClickListener(this);
        rlSelfLeaveRecords = (RelativeLayout) findViewById(R.id.rl_self_leave_records);
        rlSelfLeaveRecords.setOnClickListener(this);

        mFragmentManager = getSupportFragmentManager();
        mFragments = new ArrayList<>();

        mViewPager = (ViewPager) findViewById(R.id.attendance_manage_content);
        askForLeave = (RelativeLayout) findViewById(R.id.rl_leave);
        onBusiness = (RelativeLayout) findViewById(R.id.rl_on_business);
        askForLeave.setOnClickListener(this);
        onBusiness.setOnClickListener(this);
        askForLeaveText = (TextView) findViewById(R.id.tv_leave);
        onBusinessText = (TextView) findViewById(R.id.tv_on_business);
        leaveTabLine = (TextView) findViewById(R.id.leave_tab_line);
        onBusinessTabLine = (TextView) findViewById(R.id.on_business_tab_line);
        leaveTabImg = (ImageView) findViewById(R.id.iv_leave);
        onBusinessTabImg = (ImageView) findViewById(R.id.iv_on_business);

        // The order of adding fixes the page indices that onClick and onPageSelected rely on:
        // leave is page 0, business is page 1.
        mFragments.add(new LeaveManageFragment());
        mFragments.add(new OnBusinessManageFragment());
        mViewPager.setAdapter(new MyPagerAdapter(mFragmentManager, mFragments));
        mViewPager.setCurrentItem(0);
        // The page listener is attached only afterwards, so it is never told about the starting
        // page; the leave tab's look is set here by hand instead.
        askForLeaveText.setSelected(true);
        leaveTabImg.setSelected(true);
        onBusinessTabImg.setSelected(false);
        leaveTabLine.setVisibility(View.VISIBLE);

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        // Created for every click but used only by the records branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_attendance_manage_back:
                finish();
                break;
            case R.id.rl_self_leave_records:
                intent.setClass(this, AttendanceApprovalManagePersonActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cancel:
                finish();
                break;
            case R.id.rl_ask_for_leave:
                Log.d(TAG, "--------------------------------currentPosition=" + currentPosition);
                // The cast relies on the leave page being current. onPageSelected shows and
                // enables this button only on page 0.
                LeaveManageFragment leaveManageFragment = (LeaveManageFragment) mFragments.get(currentPosition);
                Map<String, Object> listData = leaveManageFragment.getLeaveManageData();
                System.out.println(listData.toString());
                sendRequest(listData, SUBMIT_TYPE_LEAVE);
                break;
            case R.id.rl_ask_for_business:
                // Same rule as the leave case: this button is visible and clickable only while
                // page 1 is current.
                OnBusinessManageFragment onBusinessManageFragment = (OnBusinessManageFragment) mFragments.get(currentPosition);
                Map<String, Object> onBusinessData = onBusinessManageFragment.getOnBusinessData();
                System.out.println(onBusinessData.toString());
                sendRequest(onBusinessData, SUBMIT_TYPE_BUSINESS);
                break;
            case R.id.rl_leave:
                // A tab click only moves the pager. currentPosition and the submit buttons change
                // when onPageSelected reports the new page.
                mViewPager.setCurrentItem(0);
                askForLeaveText.setSelected(true);
                leaveTabLine.setVisibility(View.VISIBLE);
                leaveTabImg.setSelected(true);
                onBusinessTabImg.setSelected(false);
                onBusinessText.setSelected(false);
                onBusinessTabLine.setVisibility(View.GONE);
                break;
            case R.id.rl_on_business:
                mViewPager.setCurrentItem(1);
                onBusinessText.setSelected(true);
                onBusinessTabLine.setVisibility(View.VISIBLE);
                leaveTabImg.setSelected(false);
                onBusinessTabImg.setSelected(true);
                askForLeaveText.setSelected(false);
                leaveTabLine.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the form entries by fixed keys, validates them in order and starts the upload step.
     * Only the first failing check shows its toast, and nothing is sent. For example, a business
     * map with an empty starttime and empty remarks shows only the start-time message. For a leave
     * submit the "type" entry is checked before the times.
     */
    private void sendRequest(Map<String, Object> listData, int submitType) {
        // These fields are overwritten on every submit, even one that then fails validation.
        remarks = (String) listData.get("remarks");
        startTime = (String) listData.get("starttime");
        endTime = (String) listData.get("endtime");
        leaveType = (String) listData.get("leavetype");
        type = (String) listData.get("type");
        // A copy without null entries, so the count that onEventMainThread waits for is the
        // number of uploads that uploadPhoto queues.
        defaultDataArray = new ArrayList<String>((List<String>) listData.get("defaultDataArray"));
        defaultDataArray.removeAll(Collections.singleton(null));
        if (submitType == SUBMIT_TYPE_LEAVE && TextUtils.isEmpty(type)) {
            failToSendRequest(getString(R.string.toast_leavetype_connot_null));
        } else if (TextUtils.isEmpty(startTime)) {
            failToSendRequest(getString(R.string.toast_starttime_connot_null));
        } else if (TextUtils.isEmpty(endTime)) {
            failToSendRequest(getString(R.string.toast_endtime_connot_null));
        } else if (TextUtils.isEmpty(remarks)) {
            failToSendRequest(getString(R.string.toast_reason_connot_null));
        } else {
            if (submitType == SUBMIT_TYPE_LEAVE) {
                toast.setText(getString(R.string.on_submitting_leave_request));
            } else if (submitType == SUBMIT_TYPE_BUSINESS) {
                toast.setText(getString(R.string.on_submitting_business_request));
            }
            toast.show();
            // The request itself goes out from uploadPhoto when nothing is attached, otherwise
            // later from onEventMainThread.
            uploadPhoto();
        }
    }

    /**
     * Queues one upload per attached path. With no attachments it posts the request at once;
     * otherwise getData runs later from onEventMainThread, once every upload has reported success.
     * The count and ids of an earlier attempt are cleared first.
     */
    public void uploadPhoto() {
        filenum = 0;
        uploadRetries = 0;
        photoid.setLength(0);
        if (defaultDataArray.size() > 0) {
            for (int j = 0; j < defaultDataArray.size(); j++) {
                String filePath = defaultDataArray.get(j);
                if (filePath != null) {
                    File file = new File(filePath);

                    /* 取得文件大小 */
                    if (file.exists()) {
                        Long fileSize = file.length();
                        Log.i(TAG, "选择文件大小:" + fileSize + "," + (fileSize > 20971520));
                        // 20971520 bytes is 20 × 1024 × 1024. A file above that size or of zero
                        // length ends the loop at its own path. Paths earlier in the list have
                        // already been queued and stay queued.
                        if (fileSize > 20971520) {
                            Toast.makeText(this, "上传文件不可以超过20M....", Toast.LENGTH_LONG).show();
                            return;
                        } else if (fileSize == 0) {
                            Toast.makeText(this, "上传文件大小不能为0....", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    try {
                        // A path that names no file is URL-decoded before it goes to the upload
                        // task; a file that exists is sent under the path as given.
                        filePath = file.exists() ? filePath : URLDecoder.decode(filePath, "UTF-8");
                        // The same 2 is passed when an upload is retried, and onEventMainThread
                        // handles only events whose fileType is 2.
                        ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(this, filePath, 2));
                        Log.d(TAG, "图片上传中");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.v(TAG, "选择文件Path:" + filePath);
                }
            }
        } else {
            getData();
        }
    }

    /**
     * Called on the main thread for each upload result. Events of other file types do nothing. A
     * success adds its id to photoid, comma-separated, and raises filenum. On "error" the same
     * path is queued again, up to three times for each submit; after that the submit fails with
     * the network toast. The request is sent once filenum equals the number of paths.
     */
    public void onEventMainThread(JSONObject jsonObject) {
        // Any JSONObject posted on the default bus arrives here, so the fileType filter keeps
        // other events out of the counters.
        int fileType = JsonUtil.getIntValue(jsonObject, "fileType", "");
        if (fileType == 2) {
            String state = JsonUtil.getStringValue(jsonObject, "fileState", "");
            if (state.equals("success")) {
                if (photoid.length() > 0) {
                    photoid.append(",");
                }
                photoid.append(JsonUtil.getStringValue(jsonObject, "fileid", ""));
                filenum += 1;
            } else if (state.equals("error") && uploadRetries++ < 3) {
                // The retry uses the path carried in the event rather than an entry from
                // defaultDataArray.
                ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(this, JsonUtil.getStringValue(jsonObject, "filepath", ""), 2));
            } else if (state.equals("error")) {
                Toast.makeText(this, R.string.toast_error_network_to_submit, Toast.LENGTH_SHORT).show();
                if (toast.isShowing()) {
                    toast.dismiss();
                }
            }
            // This runs after every fileType 2 event, not only after successes. Example: three
            // paths whose events are success, error, success, success give filenum 1, 1, 2, 3, so
            // getData runs on the fourth event.
            if (defaultDataArray.size() == filenum) {
                System.out.println("图片ids：" + photoid);
                getData();
            }
        }
    }

    /**
     * 请假获取数据接口
     */
    private void getData() {
        // The sender's identity and region come from the user bean held by TwoLearnApplication.
        String userId = TwoLearnApplication.getInstance().getUserBean().getId();
        String userName = TwoLearnApplication.getInstance().getUserBean().getUserName();
        String region = TwoLearnApplication.getInstance().getUserBean().getZcarea();
        String isGroup;
        // issj is "1" when the user's zcrole is "2", and "0" for any other role.
        if (TwoLearnApplication.getInstance().getUserBean().getZcrole().equals("2")) {
            isGroup = "1";
        } else {
            isGroup = "0";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid", userId);
            // username and remarks are URL-encoded as UTF-8 before they go into the JSON; the
            // other values go in as stored.
            jsonObject.put("username", URLEncoder.encode(userName, "utf-8"));
            jsonObject.put("issj", isGroup);
            jsonObject.put("remarks", URLEncoder.encode(remarks, "utf-8"));
            jsonObject.put("starttime", startTime);
            jsonObject.put("endtime", endTime);
            jsonObject.put("leavetype", leaveType);
            jsonObject.put("type", type);
            jsonObject.put("region", region);
            // Carries the comma-separated upload ids collected in onEventMainThread.
            jsonObject.put("pictureid", photoid);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Leave and business submits are both posted to TwoLearnConstant.CREATE_NEW_LEAVE and are
        // told apart only by the body's fields.
        JsonObjectRequest leaveRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.CREATE_NEW_LEAVE, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("请假成功？：" + response.toString());
                        if (toast.isShowing()) {
                            toast.dismiss();
                        }
                        // Only a response with code 200 and a returnValue is read. STATUS "1"
                        // means success and "0" means failure. Any other reply just closes the
                        // progress toast with no message.
                        if (response.optInt("code") == 200 && !response.isNull("returnValue")) {
                            String status = response.optJSONObject("returnValue").optString("STATUS");
                            if ("1".equals(status)) {
                                Toast.makeText(AttendanceManageActivity.this, R.string.toast_succeed_submit_request, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(AttendanceManageActivity.this, AttendanceApprovalManagePersonActivity.class);
                                startActivity(intent);

                                // The Integer 1 does not match onEventMainThread's JSONObject
                                // parameter, so only subscribers elsewhere can receive it.
                                EventBus.getDefault().post(1);
                                AttendanceManageActivity.this.finish();
                            } else if ("0".equals(status)) {
                                Toast.makeText(AttendanceManageActivity.this, R.string.toast_fail_submit_request, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors show the same network toast as running out of upload retries.
                Toast.makeText(AttendanceManageActivity.this, R.string.toast_error_network_to_submit, Toast.LENGTH_SHORT).show();
                if (toast.isShowing()) {
                    toast.dismiss();
                }
            }
        });
        // The response is not stored in Volley's cache.
        leaveRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(leaveRequest);
    }

    /**
     * Shows a validation message and changes nothing else, so the user can correct the form and
     * submit again.
     */
    private void failToSendRequest(String failTip) {
        Toast.makeText(this, failTip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps currentPosition, the tab look and the submit buttons in step with the page shown, for
     * swipes and tab clicks alike.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public MyOnPageChangeListener() {

        }

        /**
         * The scroll callbacks only log.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "--------------------onPageScrolled-----position" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "-----------------onPageSelected--------position" + position);
            // The only place currentPosition changes, so both swipes and tab clicks reach it here.
            currentPosition = position;
            switch (position) {
                case 0:
                    mViewPager.setCurrentItem(0);
                    askForLeaveText.setSelected(true);
                    leaveTabLine.setVisibility(View.VISIBLE);
                    leaveTabImg.setSelected(true);
                    onBusinessTabImg.setSelected(false);
                    onBusinessText.setSelected(false);
                    onBusinessTabLine.setVisibility(View.GONE);
                    // Only this page's submit button is visible and clickable, which keeps
                    // onClick's cast to the current fragment's type valid.
                    rlAskForLeave.setVisibility(View.VISIBLE);
                    rlAskForLeave.setClickable(true);
                    rlAskForBusiness.setVisibility(View.GONE);
                    rlAskForBusiness.setClickable(false);
                    break;
                case 1:
                    mViewPager.setCurrentItem(1);
                    onBusinessText.setSelected(true);
                    onBusinessTabLine.setVisibility(View.VISIBLE);
                    leaveTabImg.setSelected(false);
                    onBusinessTabImg.setSelected(true);
                    askForLeaveText.setSelected(false);
                    leaveTabLine.setVisibility(View.GONE);
                    // Mirror of page 0: the leave button is hidden and disabled and the business
                    // button takes its place.
                    rlAskForLeave.setVisibility(View.GONE);
                    rlAskForLeave.setClickable(false);
                    rlAskForBusiness.setVisibility(View.VISIBLE);
                    rlAskForBusiness.setClickable(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.d(TAG, "-------------------------state=" + state);
        }
    }
}
