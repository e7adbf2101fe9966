/*
 * Shows the signed-in user's profile from the user object held by the application: the avatar, a
 * name and account line, three text fields, an editable phone number and two lists that expand and
 * collapse. Changes go out as JSON POSTs through a shared Volley queue. Leaving the phone field
 * sends the mobile number. Picking an avatar queues a background upload whose result comes back as
 * an EventBus event, and the returned file id is then posted. The fragment listens on the default
 * EventBus from onCreate to onDestroy, and its other rows open the password or about screens or
 * log out.
 */
package com.eltelix.twolearnonedo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltelix.twolearnonedo.AboutActivity;
import com.eltelix.twolearnonedo.EditPasswordActivity;
import com.eltelix.twolearnonedo.LoginActivity;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.PersonalInfoAdapter;
import com.eltelix.twolearnonedo.adapter.PersonalInfoEditAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.UploadFileRunnable;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so one onClick switch on the view id serves the avatar,
 * both list headers and the three action rows.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "MeFragment";

    private PercentLinearLayout me_frag_ll;
    private CircleImageView me_user_image;
    private TextView me_name_account, me_national, me_position, me_joinparty_date;

    private RelativeLayout me_personal_info_rl;
    private ImageView me_personal_info_expand_icon;
    private ListView me_personal_info_list;
    /**
     * True means the next tap on the header expands the list. The list starts GONE, and the flag
     * only becomes true again in the hide animation's end callback.
     */
    private boolean isShowList = true;
    private PersonalInfoAdapter personalInfoAdapter;
    /**
     * Each row is a map with a "title" key and a "content" key. The "content" key is present only
     * when the matching user field is non-empty, so the adapter has to cope when it is absent.
     */
    private List<Map<String, Object>> list;

    private RelativeLayout me_personal_info2_rl;
    private ImageView me_personal_info2_expand_icon;
    private ListView me_personal_info2_list;
    private boolean isShowList2 = true;
    private PersonalInfoEditAdapter personalInfoAdapter2;
    private List<Map<String, Object>> list2;

    /**
     * Both lists share these two Animation instances. A listener set on hideAnimation for one list
     * therefore replaces the listener set for the other.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    private RelativeLayout me_phone_rl;
    private EditText me_phone_et;

    private RelativeLayout me_edit_password_rl;
    private RelativeLayout me_about_rl;
    private RelativeLayout loginout_rl;

    /**
     * Fetched from the application in initView and may be null. When it is null, initData leaves
     * the views unfilled and the phone and avatar handlers send nothing.
     */
    private UserBean userBean;

    /**
     * Request code for the image picker, checked again in onActivityResult. The storage permission
     * request uses its own code, 1.
     */
    private static final int REQUEST_IMAGE = 3;
    private int uploadRetries;// times the avatar picked last was queued again
    /**
     * Passed to the picker as EXTRA_SELECT_COUNT. onActivityResult still loops over every path
     * that comes back.
     */
    public static final int MaxFileNum = 1;

    private EventBus eventBus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData reads userBean and the two adapters
        // that initView sets up.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus finds the onEventMainThread methods by name and calls them on the main thread.
        // The unregister in onDestroy ends delivery.
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * Upload results arrive here as JSON posted on the event bus; only fileType 1 (the avatar) is
     * handled. On "success" the new file id is stored in the cached user and sent to the server;
     * on "error" the same path is queued for upload again, up to three times for each picked
     * image, so a file that always fails stops re-uploading.
     */
    public void onEventMainThread(JSONObject jsonObject) {
        int fileType = JsonUtil.getIntValue(jsonObject, "fileType", "");
        // Type 1 matches the type passed to UploadFileRunnable for avatar uploads, both on pick
        // and on retry. Events with any other type fall through untouched.
        if(fileType == 1){
            String state = JsonUtil.getStringValue(jsonObject, "fileState", "");
            if (state.equals("success")) {
                final String fileId = JsonUtil.getStringValue(jsonObject, "fileid", "");
                if (!StringUtils.isEmpty(fileId)) {
                    JSONObject subjson = new JSONObject();
                    if (userBean != null) {
                        try {
                            // The new id is stored before the POST is sent. A later initData
                            // therefore builds the avatar URL from it whatever the server replies.
                            userBean.setPhoto(fileId);
                            subjson.put("token", TwoLearnConstant.TOKEN);
                            subjson.put("userid", userBean.getId());//1	是	用户ID
                            subjson.put("imageid", fileId);

                            submitData(subjson, TwoLearnConstant.SUBMIT_USER_IMAGE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (state.equals("error") && uploadRetries++ < 3) {
                // The path to retry is read back from the event's "filepath" field; the fragment
                // does not store it.
                ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(getActivity(),
                        JsonUtil.getStringValue(jsonObject, "filepath", ""), 1));
            }
        }
    }

    // 订阅数据
    public void onEventMainThread(TwoLearnConstant.COMMANDS command) {
        // Only UPDATE_MEINFO is handled, and it re-reads the cached user into the three text
        // views. Other commands are ignored.
        switch (command) {
            case UPDATE_MEINFO:
                if (userBean != null) {
                    me_national.setText(userBean.getSex());
                    me_position.setText(userBean.getNational());
                    me_joinparty_date.setText(userBean.getDuty());
                }
                break;
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void initView(View view) {
        me_frag_ll = (PercentLinearLayout) view.findViewById(R.id.me_frag_ll);
        me_user_image = (CircleImageView) view.findViewById(R.id.me_user_image);
        me_personal_info_expand_icon = (ImageView) view.findViewById(R.id.me_personal_info_expand_icon);
        me_personal_info2_expand_icon = (ImageView) view.findViewById(R.id.me_personal_info2_expand_icon);
        me_name_account = (TextView) view.findViewById(R.id.me_name_account);
        me_national = (TextView) view.findViewById(R.id.me_national);
        me_position = (TextView) view.findViewById(R.id.me_position);
        me_joinparty_date = (TextView) view.findViewById(R.id.me_joinparty_date);

        me_personal_info_rl = (RelativeLayout) view.findViewById(R.id.me_personal_info_rl);
        me_personal_info2_rl = (RelativeLayout) view.findViewById(R.id.me_personal_info2_rl);
        me_personal_info_list = (ListView) view.findViewById(R.id.me_personal_info_list);
        me_personal_info2_list = (ListView) view.findViewById(R.id.me_personal_info2_list);

        me_phone_rl = (RelativeLayout) view.findViewById(R.id.me_phone_rl);
        me_phone_et = (EditText) view.findViewById(R.id.me_phone_et);

        me_edit_password_rl = (RelativeLayout) view.findViewById(R.id.me_edit_password_rl);
        me_about_rl = (RelativeLayout) view.findViewById(R.id.me_about_rl);
        loginout_rl = (RelativeLayout) view.findViewById(R.id.loginout_rl);

        me_user_image.setOnClickListener(this);
        me_personal_info_rl.setOnClickListener(this);
        me_personal_info2_rl.setOnClickListener(this);

        me_edit_password_rl.setOnClickListener(this);
        me_about_rl.setOnClickListener(this);
        loginout_rl.setOnClickListener(this);

        // Giving focus to the root layout at start keeps the phone EditText from taking focus and
        // opening the keyboard.
        me_frag_ll.setFocusable(true);
        me_frag_ll.setFocusableInTouchMode(true);
        me_frag_ll.requestFocus();
        // A touch on the background moves focus to the layout. That makes the phone field lose
        // focus, which triggers its submit listener, and the keyboard is then hidden. Returning
        // false leaves the touch unconsumed.
        me_frag_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                me_frag_ll.setFocusable(true);
                me_frag_ll.setFocusableInTouchMode(true);
                me_frag_ll.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(me_phone_et.getWindowToken(), 0);
                return false;
            }
        });

        me_phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A request is sent only when focus leaves and the trimmed text differs from the
                // trimmed stored mobile, with null treated as "". Example: stored "138 " and typed
                // "138" compare equal, so nothing is sent.
                if (!hasFocus && userBean != null
                        && !(userBean.getMobile() == null ? "" : userBean.getMobile().trim()).equals(me_phone_et.getText().toString().trim())) {
                    JSONObject jsonObject = new JSONObject();
                    if (userBean != null) {
                        try {
                            jsonObject.put("token", TwoLearnConstant.TOKEN);
                            jsonObject.put("userid", userBean.getId());//1	是	用户ID
                            // The text is sent as typed, untrimmed. The trim above is used only
                            // for the change check.
                            jsonObject.put("mobile", me_phone_et.getText().toString());//1	是	手机号码

                            submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_MOBILE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        userBean = TwoLearnApplication.getInstance().getUserBean();

        personalInfoAdapter = new PersonalInfoAdapter(getActivity());
        me_personal_info_list.setAdapter(personalInfoAdapter);
        // Both lists start GONE to match their isShowList flags starting true.
        me_personal_info_list.setVisibility(View.GONE);

        personalInfoAdapter2 = new PersonalInfoEditAdapter(getActivity());
        me_personal_info2_list.setAdapter(personalInfoAdapter2);
        me_personal_info2_list.setVisibility(View.GONE);

        showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_info_show_anim);
        hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_info_hide_anim);
    }

    /**
     * Posts the JSON to the given URL on the shared queue without waiting for the result. The code
     * 200 branch is empty, and errors are only logged, so the UI never changes from the reply and
     * nothing is retried.
     */
    private void submitData(JSONObject jsonObject, String url) {
        Log.e("---jsonObject", url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                if (JsonUtil.getIntValue(response, "code", "-1") == 200) { // 上报成功

                }
            }
        },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("aaa", error.toString());
                    }
                });
        // With caching off, each submission reaches the network instead of being answered from
        // Volley's cache.
        jsonObjectRequest.setShouldCache(false); // 设置不保存缓存
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void toast(final String str) {
        // Posting through runOnUiThread lets this be called from any thread. It needs the fragment
        // to still be attached, so that getActivity is non-null.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initData() {
        if (userBean != null) {
            // Joins the user name, a fixed label and the account into one line. A null field would
            // print as "null".
            me_name_account.setText(userBean.getUserName() + " 党员ID " + userBean.getAccount());
            me_national.setText(userBean.getSex());
            if (!StringUtils.isEmpty(userBean.getPhoto())) {
                // The avatar URL is the download base URL with the stored photo file id appended.
                ImageLoader.getInstance().displayImage(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + userBean.getPhoto(), me_user_image);
            }
            me_position.setText(userBean.getNational());
            me_joinparty_date.setText(userBean.getDuty());
            if (!StringUtils.isEmpty(userBean.getMobile())) {
                me_phone_et.setText(userBean.getMobile());
            }

            // First list: four fixed titles, each with its own user field as content.
            list = new ArrayList<>();
            Map<String, Object> map1 = new HashMap<>();
            map1.put("title", "设岗定责");
            if (!StringUtils.isEmpty(userBean.getSgdz())) {
                map1.put("content", userBean.getSgdz());
            }
            list.add(map1);

            Map<String, Object> map2 = new HashMap<>();
            map2.put("title", "承诺践诺");
            if (!StringUtils.isEmpty(userBean.getCnjn())) {
                map2.put("content", userBean.getCnjn());
            }
            list.add(map2);

            Map<String, Object> map3 = new HashMap<>();
            map3.put("title", "党员示范岗");
            if (!StringUtils.isEmpty(userBean.getDysfg())) {
                map3.put("content", userBean.getDysfg());
            }
            list.add(map3);

            Map<String, Object> map4 = new HashMap<>();
            map4.put("title", "党员责任区");
            if (!StringUtils.isEmpty(userBean.getDyzrq())) {
                map4.put("content", userBean.getDyzrq());
            }
            list.add(map4);

            personalInfoAdapter.setData(list);

            // Second list: five rows (sex, ethnicity, birth date, party-joining date, work unit),
            // built the same way as the first.
            list2 = new ArrayList<>();
            Map<String, Object> map5 = new HashMap<>();
            map5.put("title", "性别");
            if (!StringUtils.isEmpty(userBean.getSex())) {
                map5.put("content", userBean.getSex());
            }
            list2.add(map5);

            Map<String, Object> map6 = new HashMap<>();
            map6.put("title", "民族");
            if (!StringUtils.isEmpty(userBean.getNational())) {
                map6.put("content", userBean.getNational());
            }
            list2.add(map6);

            Map<String, Object> map7 = new HashMap<>();
            map7.put("title", "出生日期");
            if (!StringUtils.isEmpty(userBean.getBirthday())) {
                map7.put("content", userBean.getBirthday());
            }
            list2.add(map7);

            Map<String, Object> map8 = new HashMap<>();
            map8.put("title", "入党时间");
            if (!StringUtils.isEmpty(userBean.getPartydate())) {
                map8.put("content", userBean.getPartydate());
            }
            list2.add(map8);

            Map<String, Object> map9 = new HashMap<>();
            map9.put("title", "工作单位");
            if (!StringUtils.isEmpty(userBean.getWorkUnit())) {
                map9.put("content", userBean.getWorkUnit());
            }
            list2.add(map9);

            personalInfoAdapter2.setData(list2);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is made on each click, but only the password and about cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.me_user_image: // 用户头像
                // Without the storage permission, the request goes out and the picker opens later
                // from onRequestPermissionsResult if the user grants it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
                } else {
                    goImageSelect();
                }
                break;
            case R.id.me_personal_info_rl: // 设岗定责
                // Expanding shows the list first and then animates it in. Collapsing animates
                // first and hides the list in onAnimationEnd, since hiding it first would leave
                // nothing visible to animate.
                if (isShowList) {
                    me_personal_info_list.setVisibility(View.VISIBLE);
                    me_personal_info_expand_icon.setImageResource(R.drawable.creat_documentary_person_selector2);
                    isShowList = false;
                    me_personal_info_list.startAnimation(showAnimation);
                } else {
                    me_personal_info_list.startAnimation(hideAnimation);

                    // The end callback comes on a later frame, so a listener set right after
                    // startAnimation still receives it.
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            me_personal_info_expand_icon.setImageResource(R.drawable.creat_documentary_person_selector);
                            me_personal_info_list.setVisibility(View.GONE);
                            isShowList = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

                break;
            case R.id.me_personal_info2_rl: // 基本信息
                if (isShowList2) {
                    me_personal_info2_list.setVisibility(View.VISIBLE);
                    me_personal_info2_expand_icon.setImageResource(R.drawable.creat_documentary_person_selector2);
                    isShowList2 = false;
                    me_personal_info2_list.startAnimation(showAnimation);
                } else {
                    me_personal_info2_list.startAnimation(hideAnimation);

                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            me_personal_info2_expand_icon.setImageResource(R.drawable.creat_documentary_person_selector);
                            me_personal_info2_list.setVisibility(View.GONE);
                            isShowList2 = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                break;
            case R.id.me_edit_password_rl: // 修改密码
                intent.setClass(getActivity(), EditPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.me_about_rl: // 关于
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            // Logging out clears the in-memory user, blanks the saved password and turns off
            // auto-login. commit writes synchronously, so LoginActivity reads the updated values.
            // Finishing the host activity removes this screen from the back stack.
            case R.id.loginout_rl: // 退出登录
                TwoLearnApplication.getInstance().setUserBean(null);
                SharedPreferences sp = getActivity().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("PASSWORD", "");
                editor.putBoolean("AUTOLOGIN", false);
                editor.commit();

                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
                break;
        }
    }

    /**
     * Opens the picker with the camera option, a selection limit of MaxFileNum and multi mode. The
     * result returns to onActivityResult under REQUEST_IMAGE.
     */
    private void goImageSelect() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MaxFileNum);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // The length check covers an empty result array before index 0 is read. A denial
                // only logs, and the picker stays closed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goImageSelect();
                    Log.i(TAG, "user granted the permission!");
                } else {
                    Log.i(TAG, "user denied the permission!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) { // 选择头像图片
            if (resultCode == Activity.RESULT_OK) {
                // Assumes data and the result list are non-null whenever the result is RESULT_OK.
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                for (int j = 0; j < path.size(); j++) {
                    String filePath = path.get(j);

                    if (filePath != null) {
                        File file = new File(filePath);
                        // Size limits apply only to a path that exists as given. The upper limit
                        // is 20 * 1024 * 1024 = 20971520 bytes, so a 25 MB file is refused. Either
                        // refusal returns from the whole method, which also skips any later paths.
                        if (file.exists()) {
                            Long fileSize = file.length();
                            Log.i(TAG, "选择文件大小:" + fileSize + "," + (fileSize > 20 * 1024 * 1024));

                            if (fileSize > 20 * 1024 * 1024) {
                                Toast.makeText(getActivity(), "上传文件不可以超过20M....", Toast.LENGTH_LONG).show();
                                return;
                            } else if (fileSize == 0) {
                                Toast.makeText(getActivity(), "上传文件大小不能为0..", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        try {
                            // Only a path that does not exist as given is URL-decoded; its case
                            // is kept, so the upload and preview use the file picked.
                            filePath = file.exists() ? filePath : URLDecoder.decode(filePath, "UTF-8");// 解决路径中含有中文的，需要解析后才能看到文件
                            // The counter is reset for each newly picked image, so every pick gets
                            // its own three retries in onEventMainThread.
                            uploadRetries = 0;
                            ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(getActivity(), filePath, 1));

                            ImageLoader.getInstance().displayImage("file://" + filePath, me_user_image);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
