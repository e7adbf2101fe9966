/*
 * Lets a user write a work record with a title, body text, a type chosen from a server list, a
 * time (only when timeType is not "0") and one to nine photos, then submit it. On submit, onClick
 * checks the fields and uploadPhoto queues one upload task per photo on the shared thread pool.
 * Each upload result comes back as a JSONObject event to onEventMainThread, which joins the
 * returned ids into photoid and counts successes in filenum. When that count equals the number of
 * selected photos, getData posts the whole record through Volley. Time options come from getBlTime
 * through an RxJava observer, and type options from getJsType through findjstypeHttpHelper.
 * Because the type request sends the chosen time, picking a new time clears the type.
 */
package com.eltelix.twolearnonedo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryAdapter;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryGridViewAdapter;
import com.eltelix.twolearnonedo.adapter.CreateDocumentaryTypeAdapter;
import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.bean.BlTimeBean;
import com.eltelix.twolearnonedo.bean.DocumentartTypeBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.network.Network;
import com.eltelix.twolearnonedo.response.BaseResponse;
import com.eltelix.twolearnonedo.response.DocumentartTypeResponse;
import com.eltelix.twolearnonedo.task.UploadFileRunnable;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetWorkUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.eltelix.twolearnonedo.util.ToastUtil;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 创建驻村工作纪实
 */
public class CreateDocumentaryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TimePickerDialog.OnTimeSetListener {
    private ImageView ivCreatdocumentaryAddPhoto; // 添加照片
    private ImageView ivCreateDocumentaryPerson, ivCreatDocumentaryGroup; // 添加人物,活动
    private GridView gvCreatDocumentaryShowPhoto; // 显示已选择照片
    private HorizontalScrollView hsCreatDocumentary; // 显示已选择人物活动或活动的列表
    private EditText etCreatDocumentaryContent; // 工作纪实内容
    private RelativeLayout rlCreatDocumentary; // 发送工作纪实
    private String TAG = "CreateDocumentaryActivity";
    /**
     * Paths of the selected photos. The picker receives it as the preselection and
     * onActivityResult replaces it. Its size is the success count uploads must reach, and grid
     * positions index into it.
     */
    private ArrayList<String> defaultDataArray = new ArrayList<String>();

    /**
     * True while the person list is hidden, so the next click opens it; each click flips it.
     */
    private boolean isShowListPerson = true;// 判断人物图片要切换的资源2
    /**
     * Same toggle as isShowListPerson, but for the group list.
     */
    private boolean isShowList = true; // 判断活动图片要切换的资源2
    /**
     * 50x50 thumbnails for the grid, cleared and rebuilt from defaultDataArray on each picker
     * result.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    private InputMethodManager imm;
    /**
     * A quarter of the screen width in pixels. For example, a 1080-pixel-wide screen gives 270.
     */
    private int LIEWIDTH;
    private DisplayMetrics dm;
    /**
     * Upper limit on how many photos the picker lets the user select.
     */
    public static final int MaxFileNum = 9;
    private Bitmap myBitmap;
    /**
     * Progress dialog for the submit flow. It is shown before uploads start and closed by a size
     * error, fail(), or a successful submit.
     */
    private DialogHelper progressDialog = new DialogHelper(this);
    /**
     * Registered in initView and unregistered in onDestroy; upload results reach onEventMainThread
     * through it.
     */
    private EventBus eventBus;
    /**
     * Comma-separated ids of photos uploaded in the current submit, reset by uploadPhoto and sent
     * as zcxczp.
     */
    private StringBuffer photoid = new StringBuffer();
    /**
     * Set to true and posted through EventBus once the server accepts the record.
     */
    private Boolean finishCreate;
    private Intent intent;
    private UserBean userBean;
    /**
     * Successful uploads in the current submit, compared with defaultDataArray.size() to decide
     * when to submit.
     */
    private int filenum;
    /**
     * The check reads the value and then increments it, so errors seen at 0, 1 and 2 are re-queued
     * and the fourth error in one submit calls fail().
     */
    private int uploadRetries;// failed uploads queued again for this submit
    private EditText etNumber;
    /**
     * Used by the time observer for its error toast, separately from progressDialog.
     */
    private DialogHelper dialogHelper;
    private TextView createDocumentaryTv;
    /**
     * Title from the starting intent, shown in the title bar and, when timeType is not "0", on the
     * submit label.
     */
    private String title;
    private TextView createDocumentaryTypeTv;
    private TextView createDocumentaryTimeTv;
    private PercentRelativeLayout createDocumentaryTimeRl;
    private PercentRelativeLayout createDocumentaryTypeRl;
    /**
     * Intent extra sent with every request. "0" hides the time row and uses the plain submit
     * label.
     */
    private String timeType;
    private String GroupPower;
    /**
     * Type options from the last findjstype response; dialog positions index into this list.
     */
    private List<DocumentartTypeBean> createDocumentaryTypes;
    private EditText createDocumentaryTitleEt;
    /**
     * Id of the chosen type as a string. It is empty until a type is picked and reset to ""
     * whenever a new time is picked; submit refuses an empty id.
     */
    private String createDocumentaryTypeId;

    /**
     * The layout must be set before initView looks up views, and initData relies on the intent,
     * timeType and userBean that initView stores.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creatdocumentary);
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        dialogHelper = new DialogHelper(this);
        intent = getIntent();
        timeType = intent.getStringExtra("timeType");
        title = intent.getStringExtra("title");
        setTitleBar(title, true, -1);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        GroupPower = userBean.getZcrole();
        createDocumentaryTypes = new ArrayList<>();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        ivCreatdocumentaryAddPhoto = (ImageView) findViewById(R.id.create_documentary_photo);
        ivCreatdocumentaryAddPhoto.setOnClickListener(this);
        ivCreateDocumentaryPerson = (ImageView) findViewById(R.id.create_documentary_image1);
        ivCreatDocumentaryGroup = (ImageView) findViewById(R.id.create_documentary_image2);
        gvCreatDocumentaryShowPhoto = (GridView) findViewById(R.id.create_documentary_gridview);
        gvCreatDocumentaryShowPhoto.setOnItemClickListener(this);
        hsCreatDocumentary = (HorizontalScrollView) findViewById(R.id.create_documentary_horizontalscrollview);
        etCreatDocumentaryContent = (EditText) findViewById(R.id.create_documentary_edittext);
        rlCreatDocumentary = (RelativeLayout) findViewById(R.id.create_documentary_rl); // 创建工作纪实
        rlCreatDocumentary.setOnClickListener(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer division. A 1080-pixel screen gives 270, which onActivityResult multiplies by
        // the photo count to size the grid.
        LIEWIDTH = dm.widthPixels / 4;
        hsCreatDocumentary.setHorizontalScrollBarEnabled(false);
        createDocumentaryTitleEt = (EditText) findViewById(R.id.create_documentary_title_et);
        createDocumentaryTypeRl = (PercentRelativeLayout) findViewById(R.id.create_documentary_type_rl);
        createDocumentaryTypeTv = (TextView) findViewById(R.id.create_documentary_type_tv);
        createDocumentaryTimeRl = (PercentRelativeLayout) findViewById(R.id.create_documentary_time_rl);
        createDocumentaryTimeTv = (TextView) findViewById(R.id.create_documentary_time_tv);
        createDocumentaryTypeRl.setOnClickListener(this);
        createDocumentaryTimeRl.setOnClickListener(this);
        createDocumentaryTv = (TextView) findViewById(R.id.create_documentary_tv);
    }

    /**
     * Sets the submit label and the time row from timeType. It can also ask the server whether the
     * "more" icon should appear in the title bar.
     */
    private void initData() {
        // Calling equals on the literal stays safe when the extra is missing; a null timeType
        // falls to the else branch and shows the time row.
        if ("0".equals(timeType)) {
            createDocumentaryTv.setText(getString(R.string.submit_documentary));
            createDocumentaryTimeRl.setVisibility(View.GONE);
        } else {
            createDocumentaryTv.setText(title);
            createDocumentaryTimeRl.setVisibility(View.VISIBLE);
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("timetype", timeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "onResponse: -----------------------jsonObject=" + jsonObject.toString());
        // The extra defaults to 0, so the team check runs only when the caller passes 1;
        // teamvalidHttpHelper handles the reply.
        if (intent.getIntExtra("persionType", 0) == 1) {
            sendPostRequest(TwoLearnConstant.ZCGZ_TEAMVALID, teamvalidHttpHelper, jsonObject);
        }
    }

    /**
     * Asks for the types that match the user, timeType and the time currently shown. The reply
     * opens the type dialog in findjstypeHttpHelper.
     */
    private void getJsType() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("timetype", timeType);
            jsonObject.put("bltime", createDocumentaryTimeTv.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendPostRequest(TwoLearnConstant.ZCGZ_FINDJSTYPE, findjstypeHttpHelper, jsonObject);
    }

    /**
     * Builds the final record and posts it. It is called only from onEventMainThread once every
     * selected photo has uploaded, so photoid already holds all their ids.
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            String title = createDocumentaryTitleEt.getText().toString().trim();
            String content = etCreatDocumentaryContent.getText().toString().trim();
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid", userBean.getId());
            // Title and body are URL-encoded as UTF-8 before being put in the JSON. For example,
            // "a b" becomes "a+b" and non-ASCII characters become %XX bytes.
            jsonObject.put("zctitle", URLEncoder.encode(title, "utf-8"));
            jsonObject.put("zcgzjs", URLEncoder.encode(content, "utf-8"));
            jsonObject.put("zcregion", userBean.getZcarea());
            // Sends the joined upload ids, for example "12,15,20" for three photos.
            jsonObject.put("zcxczp", photoid == null ? "" : photoid.toString());
            jsonObject.put("type", createDocumentaryTypeId);
            jsonObject.put("timetype", timeType);
            jsonObject.put("bltime", createDocumentaryTimeTv.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getData: ----------------------------jsonObject=" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.CREAT_DOCUMENTARY, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                // Success needs both code 200 and a non-null returnValue. Any other response, or a
                // missing JSID, goes to fail(), which shows a toast and closes the progress dialog.
                if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                    try {
                        // The JSID is read only so it can be logged; a missing key throws
                        // JSONException and is reported through fail().
                        final String jsid = response.getJSONObject("returnValue").getString("JSID");
                        finishCreate = true;

                        // Posts a Boolean event; any subscriber with a Boolean event method
                        // receives it, which this activity does not have.
                        EventBus.getDefault().post(finishCreate);

                        // runOnUiThread runs the block at once on the main thread and posts it
                        // otherwise. finish() comes after the dismiss so the dialog is closed
                        // before the screen goes.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.showToast(CreateDocumentaryActivity.this, getString(R.string.creat_documentary_success));
                                progressDialog.dismissProgressDialog();
                                finish();
                            }
                        });

                        Log.d(TAG, jsid + "----" + photoid + "====" + filenum + "userid" + userBean.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fail();
                    }

                } else {
                    fail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Adds the HTTP status code to the log only when the error carries a network
                // response.
                Log.e(TAG, "error:" + error.toString() + (error.networkResponse != null ? error.networkResponse.statusCode : ""));
                fail();
            }
        });
        // Caching is off so every submit reaches the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 跳转到图片选择
     */
    private void goImageSelect() {
        // 启动图片资源获取器（自定义的）
        Intent intent = new Intent(CreateDocumentaryActivity.this, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 最大可选择图片数量
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MaxFileNum);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        // 默认选择
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, defaultDataArray);

        // REQUEST_IMAGE (3) sends the result to onActivityResult. Passing the current selection
        // makes the picker reopen with those photos already checked.
        startActivityForResult(intent, REQUEST_IMAGE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A grant opens the picker right away, so the user doesn't have to tap again.
                    // A denial only logs.
                    goImageSelect();

                    Log.i(TAG, "user granted the permission!");
                } else {

                    Log.i(TAG, "user denied the permission!");
                }
                return;
            }

        }
    }


    /**
     * 请求失败时吐司提示
     */
    private void fail() {
        // Network callbacks and the EventBus handler both call this, so the toast and dismiss are
        // moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CreateDocumentaryActivity.this, R.string.creat_documentary_fail, Toast.LENGTH_SHORT).show();
                progressDialog.dismissProgressDialog();
            }
        });
    }

    /**
     * Links the picker launch in goImageSelect to the check in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 3;

    @Override
    public void onClick(View v) {
        // Sets the process-wide Java property that turns off persistent HttpURLConnection
        // connections, before every click is handled.
        System.setProperty("http.keepAlive", "false");
        switch (v.getId()) {
            case R.id.create_documentary_photo:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Opens the picker only when read access to storage is already granted. Otherwise
                // it asks for it, and onRequestPermissionsResult continues.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    goImageSelect();
                } else {
                    // 申请READ_EXTERNAL_STORAGE权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }

                break;
            case R.id.create_documentary_rl:// 发送工作纪实
                // Checks run in order: title, type, time (only while the time row is visible),
                // body text, then at least one photo. The first failure shows a toast and stops.
                String title = createDocumentaryTitleEt.getText().toString().trim();
                if (StringUtils.isEmpty(title)) {
                    ToastUtil.showToast(this, getString(R.string.title_null));
                    return;
                }
                if (StringUtils.isEmpty(createDocumentaryTypeId)) {
                    ToastUtil.showToast(this, getString(R.string.select_type));
                    return;
                }
                if (createDocumentaryTimeRl.getVisibility() == View.VISIBLE && StringUtils.isEmpty(createDocumentaryTimeTv.getText().toString())) {
                    ToastUtil.showToast(this, getString(R.string.select_time));
                    return;
                }
                String documentary = etCreatDocumentaryContent.getText().toString().trim();
                if (StringUtils.isEmpty(documentary)) {
                    ToastUtil.showToast(this, getString(R.string.work_documentary_null));
                    return;
                }
                // At least one photo is required, so the upload count always has a non-zero target
                // to reach.
                if (defaultDataArray.size() == 0) {
                    ToastUtil.showToast(this, getString(R.string.uplode_photo_error));
                    return;
                }

                // When the network is available, the dialog opens first and uploadPhoto starts the
                // uploads. Offline, only a red toast appears and nothing is sent.
                if (NetWorkUtil.isNetworkAvailable(this)) {
                    // The progress dialog is shown before the uploads start, so a photo that
                    // uploadPhoto refuses can close it again.
                    progressDialog.showProgressDialog(true, getString(R.string.photo_uploding));
                    uploadPhoto();
                } else {
                    ToastUtil.showToast(this, R.color.red, getString(R.string.server_error));
                }


                break;
            case R.id.create_documentary_person_data:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Opening builds a new adapter over personData each time and swaps the icon.
                // Closing hides the list and restores the icon.
                if (isShowListPerson) {
                    creatDocumentaryAdapterPerson = new CreatDocumentaryAdapter(this, personData);
                    lvCreatDocumentaryPerson.setAdapter(creatDocumentaryAdapterPerson);
                    lvCreatDocumentaryPerson.setVisibility(View.VISIBLE);
                    ivCreateDocumentaryPerson.setImageResource(R.drawable.creat_documentary_person_selector2);
                    isShowListPerson = false;
                } else {
                    ivCreateDocumentaryPerson.setImageResource(R.drawable.creat_documentary_person_selector);
                    lvCreatDocumentaryPerson.setVisibility(View.GONE);
                    isShowListPerson = true;
                }
                break;
            case R.id.create_documentary_group_data:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Same open and close toggle as the person list, over groupData.
                if (isShowList) {
                    creatDocumentaryAdapterGroup = new CreatDocumentaryAdapter(this, groupData);
                    ivCreatDocumentaryGroup.setImageResource(R.drawable.creat_documentary_person_selector2);
                    lvCreatDocumentaryGroup.setAdapter(creatDocumentaryAdapterGroup);
                    lvCreatDocumentaryGroup.setVisibility(View.VISIBLE);
                    isShowList = false;
                } else {
                    ivCreatDocumentaryGroup.setImageResource(R.drawable.creat_documentary_person_selector);
                    lvCreatDocumentaryGroup.setVisibility(View.GONE);
                    isShowList = true;
                }
                break;
            case R.id.create_documentary_parent:
                // A tap on the parent view only hides the keyboard.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.create_documentary_type_rl:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // When the time row is shown, a time must be chosen first, because getJsType sends
                // it as bltime. Adding "" turns the CharSequence into a String.
                if (createDocumentaryTimeRl.getVisibility() == View.VISIBLE && StringUtils.isEmpty(createDocumentaryTimeTv.getText() + "")) {
                    ToastUtil.showToast(this, getString(R.string.select_time));
                    return;
                }

                getJsType();

                break;
            case R.id.create_documentary_time_rl:
                // Uses the user id from the application instance to load the time options from the
                // server.
                getBlTime(TwoLearnApplication.getInstance().getUserBean().getId());
                break;
        }
    }

    /**
     * Time options from the last getBltime reply; positions in the time dialog index into this
     * array.
     */
    private String[] times;

    /**
     * Receives the getBltime reply on the main thread, as set in getBlTime. Both outcomes first
     * cancel the progress toast shown before the request.
     */
    Observer<BlTimeBean> observer = new Observer<BlTimeBean>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Log.d("Throwable", e.toString());
            cancelProgressToast();
            dialogHelper.toast("数据加载失败", Toast.LENGTH_SHORT);
        }

        @Override
        public void onNext(final BlTimeBean blTimeBean) {
            cancelProgressToast();
            // One slot per returnValue item; for example, three items give a three-entry array
            // filled from their TIME fields.
            times = new String[blTimeBean.returnValue.size()];
            for (int i = 0; i < blTimeBean.returnValue.size(); i++) {
                times[i] = blTimeBean.returnValue.get(i).TIME;
            }
            DataSelectAdapter data = new DataSelectAdapter(CreateDocumentaryActivity.this, true, times);
            DialogPlus timedialog = DialogPlus.newDialog(CreateDocumentaryActivity.this)
                    .setAdapter(data)
                    .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // Picking a time clears the type text and id, because the type list
                            // depends on the time, so the user must pick the type again.
                            createDocumentaryTimeTv.setText(times[position]);
                            createDocumentaryTypeTv.setText("");
                            createDocumentaryTypeId = "";
                            dialog.dismiss();
                        }
                    })
                    .setExpanded(false)
                    .create();
            timedialog.show();
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        ThreadPoolManager.getInstance().stop();
    }

    /**
     * 取得EventBus返回的JOSN数据
     *
     * @param obj
     */
    public void onEventMainThread(JSONObject obj) {

        // Only events with fileType 2 are handled, which matches the type UploadFileRunnable
        // receives in uploadPhoto; any other event is ignored.
        int fileType = JsonUtil.getIntValue(obj, "fileType", "");
        if (fileType == 2) {
            String state = JsonUtil.getStringValue(obj, "fileState", "");
            // Only a success adds a comma-separated id, so a failed attempt leaves no empty slot.
            if (state.equals("success")) {
                // A comma goes before every id except the first. For example, ids 7 then 9 give
                // "7,9".
                if (photoid.length() > 0) {
                    photoid.append(",");
                }
                photoid.append(JsonUtil.getStringValue(obj, "fileid", ""));
                filenum++;
                Log.d(TAG, "onEventMainThread: -----" + filenum);
            } else if (state.equals("error") && uploadRetries++ < 3) {
                // The failed path is taken from the event itself and given to a new task of the
                // same type.
                ThreadPoolManager.getInstance().addAsyncTask(
                        new UploadFileRunnable(CreateDocumentaryActivity.this, JsonUtil.getStringValue(obj, "filepath", ""), 2)); //上传失败后开启新的任务重新上传
            } else if (state.equals("error")) {
                fail();
            }

            // Submission starts only once every selected photo has reported success, because
            // filenum counts successes only. A failed upload is queued again, up to three times
            // for each submit; after that the submit fails and the progress dialog closes.
            if (defaultDataArray.size() == filenum) {
                // For example, with three photos the third success event makes filenum 3 and
                // submits, while an error event between them leaves the count unchanged.
                getData();
            }
        }
    }


    // 上传选中的图片
    public void uploadPhoto() {
        // A new submit counts and collects its own uploads.
        filenum = 0;
        uploadRetries = 0;
        photoid.setLength(0);
        // Checks and queues each non-null path in order. Each file runs as its own task on the
        // shared pool, and its result comes back through onEventMainThread.
        for (int j = 0; j < defaultDataArray.size(); j++) {
            String filePath = defaultDataArray.get(j);
            if (filePath != null) {
                File file = new File(filePath);
                // Size checks run only for a path that names an existing file; any other path
                // skips them and is decoded below.
                if (file.exists()) {
                    Long fileSize = file.length();
                    Log.i(TAG, "选择文件大小:" + fileSize + "," + (fileSize > 20 * 1024 * 1024));
                    // The limit is 20 * 1024 * 1024 = 20,971,520 bytes. One oversized or empty
                    // file stops the loop with a toast and closes the progress dialog, but uploads
                    // already queued for earlier files keep running.
                    if (fileSize > 20 * 1024 * 1024) {
                        Toast.makeText(this, R.string.file_size_error, Toast.LENGTH_LONG).show();
                        progressDialog.dismissProgressDialog();
                        return;
                    } else if (fileSize == 0) {
                        Toast.makeText(this, R.string.file_size_error_null, Toast.LENGTH_LONG).show();
                        progressDialog.dismissProgressDialog();
                        return;
                    }
                }
                try {
                    // A path that names no file is URL-decoded; a file that exists is uploaded
                    // under the path the checks above used.
                    filePath = file.exists() ? filePath : URLDecoder.decode(filePath, "UTF-8");//解码
                    // Each task gets this activity, the path and type 2; that type is how
                    // onEventMainThread picks out these results.
                    ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(CreateDocumentaryActivity.this, filePath, 2));
                    Log.d(TAG, getString(R.string.photo_uploding));

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, "选择文件Path:" + filePath);
            }
        }
    }

    /**
     * 选中图片之后的返回值
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds the thumbnails from the picker result and sizes the grid as one row with one
        // column per photo.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Only a picked result replaces the thumbnails; a cancelled picker keeps them.
            bitmaps.clear();
            List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            // The returned list replaces the selection, so photos left unchecked in the picker are
            // no longer uploaded.
            defaultDataArray = (ArrayList<String>) path;

            ImageLoader imageLoader = ImageLoader.getInstance();
            String filehead = "file://";
            for (int i = 0; i < defaultDataArray.size(); i++) {
                // Each picture is decoded synchronously on this thread at a 50x50 target size.
                ImageSize imageSize = new ImageSize(50, 50); // width, height
                Bitmap bmp = imageLoader.loadImageSync(filehead + defaultDataArray.get(i), imageSize);
                myBitmap = bmp;
                bitmaps.add(myBitmap);
            }

            CreatDocumentaryGridViewAdapter cdgva = new CreatDocumentaryGridViewAdapter(CreateDocumentaryActivity.this, bitmaps);
            gvCreatDocumentaryShowPhoto.setAdapter(cdgva);
            // Grid width is photo count times LIEWIDTH. For example, four photos on a 1080-pixel
            // screen give 4 * 270 = 1080 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cdgva.getCount() * LIEWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 5, 0, 0);
            gvCreatDocumentaryShowPhoto.setLayoutParams(params);
            // Columns match the add-photo button's width and don't stretch, so thumbnails line up
            // with the button.
            gvCreatDocumentaryShowPhoto.setColumnWidth(ivCreatdocumentaryAddPhoto.getWidth());
            gvCreatDocumentaryShowPhoto.setStretchMode(GridView.NO_STRETCH);
            int count = cdgva.getCount();
            // One column per photo keeps every thumbnail in a single scrollable row.
            gvCreatDocumentaryShowPhoto.setNumColumns(count);
        }
    }

    private CreatDocumentaryAdapter creatDocumentaryAdapterPerson;
    private CreatDocumentaryAdapter creatDocumentaryAdapterGroup;
    private ListView lvCreatDocumentaryPerson;
    private ListView lvCreatDocumentaryGroup;
    /**
     * Rows for the person list; onItemClick stores the entered count under the key "number".
     */
    private ArrayList<HashMap<String, Object>> personData;
    /**
     * Rows for the group list, with the same "number" key as personData.
     */
    private ArrayList<HashMap<String, Object>> groupData;

    /**
     * GridView或ListView条目点击的监听事件：查看大图，或记录条目中填写的数量
     *
     * @param parent   GridView or listView
     * @param view     点击的条目视图(重用的)
     * @param position 当前条目索引
     * @param id       当前条目
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.create_documentary_gridview:
                String filehead = "file://";
                if (defaultDataArray != null) {
                    new DialogHelper(this).imgaeShow(filehead + defaultDataArray.get(position));
                }
                break;
            case R.id.create_documentary_person_list:
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterPerson.notifyDataSetChanged();
                // Stores the number as typed, even when empty, under "number" for that position.
                personData.get(position).put("number", etNumber.getText().toString());
                break;
            case R.id.create_documentary_group_list:
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterGroup.notifyDataSetChanged();
                // Same as the person list, for groupData.
                groupData.get(position).put("number", etNumber.getText().toString());
                break;
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Log.d(TAG, "-------------------------------------hourOfDay=" + hourOfDay);
        Log.d(TAG, "-------------------------------------minute=" + minute);
        // Formats the hour and minute through a string resource; for example, 9 and 5 are passed
        // as ints to the resource's pattern.
        createDocumentaryTimeTv.setText(String.format(getString(R.string.create_documentary_time_str), hourOfDay, minute));
    }

    public void rl_more_click(View v) {
        // Opens CreateWorkGroupDataActivity and passes timeType under the key "timetype".
        Bundle bundle = new Bundle();
        bundle.putString("timetype", timeType);
        nextActivity(CreateWorkGroupDataActivity.class, bundle);
    }

    /**
     * 获取服务器时间
     *
     * @param uid
     */
    private void getBlTime(String uid) {
        // The progress toast shown here is cancelled by whichever observer callback runs.
        showProgressToast("获取数据中...", R.color.main_tab_selected_color);
        JsonObject gson = new JsonObject();
        gson.addProperty("token", TwoLearnConstant.TOKEN);
        gson.addProperty("userid", uid);
        // 创建一个RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toString());
        // The request runs on the IO scheduler and delivers on the main thread, so the observer
        // can change views directly.
        subscription = Network.getStayVillageWorkApi().getBltime(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }



    /**
     * On a successful reply, replaces the type list and opens a dialog. Picking a row sets the
     * type text and its id. A reply that isn't a success does nothing.
     */
    private HttpHelper findjstypeHttpHelper = new HttpHelper() {
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    DocumentartTypeResponse documentartTypeResponse = new DocumentartTypeResponse(response);
                    if (documentartTypeResponse.isSuccess()) {
                        createDocumentaryTypes.clear();
                        createDocumentaryTypes.addAll(documentartTypeResponse.getDocumentartTypeBeens());
                        CreateDocumentaryTypeAdapter stayVillageFilterAdapter = new CreateDocumentaryTypeAdapter(CreateDocumentaryActivity.this, createDocumentaryTypes);
                        DialogPlus categorydialog = DialogPlus.newDialog(CreateDocumentaryActivity.this)
                                .setAdapter(stayVillageFilterAdapter)
                                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        createDocumentaryTypeTv.setText(createDocumentaryTypes.get(position).getTYPENAME());
                                        // The id is turned into a string, so that onClick's empty
                                        // check can tell whether a type was picked.
                                        createDocumentaryTypeId = createDocumentaryTypes.get(position).getID() + "";
                                        dialog.dismiss();
                                    }
                                })
                                .setExpanded(false)
                                .create();
                        categorydialog.show();
                    }
                }
            };
        }

        @Override
        public Response.ErrorListener reqErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed type request only cancels the progress toast and logs the error.
                    cancelProgressToast();
                    if(error!=null){
                        error.printStackTrace();
                    }
                }
            };
        }
    };
    /**
     * Checks whether this user may see the "more" action. Only a successful reply with
     * returnValue.result set to true replaces the title bar icon.
     */
    private HttpHelper teamvalidHttpHelper = new HttpHelper() {
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    BaseResponse baseResponse = new BaseResponse(response);
                    if (baseResponse.isSuccess()) {
                        // optJSONObject returns null when returnValue is missing or not an object,
                        // so such replies leave the title bar unchanged.
                        JSONObject jsonObject = baseResponse.json.optJSONObject("returnValue");
                        if (jsonObject != null) {
                            // optBoolean returns false when "result" is missing, so the icon
                            // appears only when the server says true.
                            if (jsonObject.optBoolean("result")) {
                                setTitleBar(title, true, R.mipmap.more);
                            }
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
                    cancelProgressToast();
                    // Only logs a non-null error after cancelling the progress toast.
                    if(error!=null){
                        error.printStackTrace();
                    }
                }
            };
        }
    };
}
