/*
 * Edits an existing stay-in-village work record passed in through the "stayVillageDetailBean"
 * extra. The form is prefilled from that record, its stored photos are fetched by id in the
 * background, and the user may replace them with up to nine local pictures. Submitting checks the
 * title and the content, then either posts the edit at once or first queues one upload per picked
 * file on the shared thread pool. Upload results come back as JSONObject events through EventBus
 * to onEventMainThread. That method collects the returned file ids into photoid and calls getData
 * once the success count equals the number of picked files. getData sends the record to the edit
 * endpoint and, on success, posts true on the default bus, sets RESULT_OK and finishes; request
 * failures and exhausted upload retries end in fail().
 */
package com.eltelix.twolearnonedo;

import android.Manifest;
import android.content.Context;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryAdapter;
import com.eltelix.twolearnonedo.adapter.CreatDocumentaryGridViewAdapter;
import com.eltelix.twolearnonedo.adapter.CreateDocumentaryTypeAdapter;
import com.eltelix.twolearnonedo.bean.DocumentartTypeBean;
import com.eltelix.twolearnonedo.bean.StayVillageDetailBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 还驻村劳动页面
 */
public class ChangeDocumentaryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
        , com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener {
    private String TAG = ChangeDocumentaryActivity.class.getSimpleName();
    //选择图片
    private static final int REQUEST_IMAGE = 3;
    /**
     * Passed to the picker as EXTRA_SELECT_COUNT; this class does not check the returned list
     * against it.
     */
    public static final int MaxFileNum = 9;
    // 自己的名字容器
    private ArrayList<HashMap<String, Object>> personData;
    // 全组的名字容器
    private ArrayList<HashMap<String, Object>> groupData;
    /**
     * Absolute paths of the last picked pictures. It is handed back to the picker as the
     * preselected set and is the list uploadPhoto works through. Its size is the number of
     * successful uploads onEventMainThread waits for before calling getData. It stays empty until
     * a pick returns RESULT_OK.
     */
    private ArrayList<String> defaultDataArray = new ArrayList<String>();

    private ImageView ivCreatdocumentaryAddPhoto;// 添加照片
    private ImageView ivCreateDocumentaryPerson, ivCreatDocumentaryGroup;// 自己的名字列表是否显示；//全组的名字列表是否显示
    private EditText etNumber;// 输入人X的工分数
    private ListView lvCreatDocumentaryPerson, lvCreatDocumentaryGroup;// 自己的名字列表；班级名字列表
    private boolean isShowListPerson = true, isShowList = true;// 自己的名字列表是否显示；全班的名字列表是否显示
    private CreatDocumentaryAdapter creatDocumentaryAdapterPerson, creatDocumentaryAdapterGroup;// 自己的名字适配器

    private HorizontalScrollView hsCreatDocumentary;// 选择照片的HorizontalScrollView
    private InputMethodManager imm;
    private GridView gvCreatDocumentaryShowPhoto;//选择照片的gridview
    /**
     * Thumbnails shown in the photo grid, filled either with the server photos by initData or with
     * the local picks by onActivityResult, which clears it first.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Pixels reserved per thumbnail, a quarter of the screen width. The grid is made LIEWIDTH
     * times the item count wide so the HorizontalScrollView can scroll it. For example, a 1080 px
     * screen gives 270, so three photos make an 810 px grid.
     */
    private int LIEWIDTH;
    private Bitmap myBitmap;
    private DisplayMetrics dm;
    private RelativeLayout rlCreatDocumentary;
    private EditText etCreatDocumentaryContent;//学习心得
    private DialogHelper progressDialog = new DialogHelper(this);
    /**
     * Set true as soon as the add-photo button is tapped, even if the picker is then cancelled.
     * From then on, submit requires picked files and uploads them, and getData sends the new ids
     * instead of the record's original ZCXCZP.
     */
    private boolean isChangeImages;
    /**
     * Comma-joined ids of the files uploaded for the current submit, in the order their success
     * events arrive; uploadPhoto empties it.
     */
    private StringBuffer photoid = new StringBuffer();
    private String GroupPower;
    private EventBus eventBus;
    private Boolean finishCreate;
    private UserBean userBean;    //用户对象
    /**
     * Count of success events for the current submit, compared with defaultDataArray.size() to
     * decide when getData runs.
     */
    private int filenum;
    /**
     * The limit is shared by all files of one submit, not counted per file. The counter is
     * incremented on every error event, so the fourth error takes it from 3 to 4 and ends in
     * fail().
     */
    private int uploadRetries;// failed uploads queued again for this submit
    private PercentRelativeLayout createDocumentaryTypeRl;
    private TextView createDocumentaryTypeTv;
    private List<DocumentartTypeBean> createDocumentaryTypes;
    private EditText createDocumentaryTitleEt;
    private PercentRelativeLayout createDocumentaryTimeRl;
    private TextView createDocumentaryTimeTv;
    private Intent intent;
    private String timeType;
    private TextView createDocumentaryTv;
    /**
     * Holds the chosen type's ID as a string; getData sends the record's own TYPE and does not
     * read this field.
     */
    private String createDocumentaryTypeId;
    /**
     * initData tolerates null here, but getData reads its ID, TYPE and ZCXCZP, so a submit needs
     * the extra to have been passed.
     */
    private StayVillageDetailBean stayVillageDetailBean;
    private String title;

    // 获取驻村类型，成功后校验团队权限
    private HttpHelper findjstypeHttpHelper = new HttpHelper() {
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    DocumentartTypeResponse documentartTypeResponse = new DocumentartTypeResponse(response);
                    // Only a successful response replaces the type list shown by the type dialog.
                    // The team check that follows runs only when the launching intent's
                    // "persionType" extra is 1, and it sends the user id and the timeType extra.
                    if (documentartTypeResponse.isSuccess()) {
                        createDocumentaryTypes.clear();
                        createDocumentaryTypes.addAll(documentartTypeResponse.getDocumentartTypeBeens());
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("userid", userBean.getId());
                            jsonObject.put("timetype", timeType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onResponse: -----------------------jsonObject=" + jsonObject.toString());
                        if (intent.getIntExtra("persionType", 0) == 1) {
                            sendPostRequest(TwoLearnConstant.ZCGZ_TEAMVALID, teamvalidHttpHelper, jsonObject);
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
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    };

    // 校验团队权限，有权限时在标题栏显示更多按钮
    private HttpHelper teamvalidHttpHelper = new HttpHelper() {
        @Override
        public Response.Listener<JSONObject> reqSuccessListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "--------------------------response=" + response.toString());
                    BaseResponse baseResponse = new BaseResponse(response);
                    if (baseResponse.isSuccess()) {
                        JSONObject jsonObject = baseResponse.json.optJSONObject("returnValue");
                        // A true returnValue.result rebuilds the title bar with the stored title
                        // and the more icon; a false result or a missing object leaves the title
                        // bar unchanged.
                        if (jsonObject != null && jsonObject.optBoolean("result")) {
                            setTitleBar(title, true, R.mipmap.more);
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
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            };
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creatdocumentary);
        // initView must run first: it reads the intent extras and binds the views that initData
        // fills.
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        intent = getIntent();
        // timeType is reused by the team check and passed on to the next screen by rl_more_click.
        timeType = intent.getStringExtra("timeType");
        stayVillageDetailBean = (StayVillageDetailBean) getIntent().getSerializableExtra("stayVillageDetailBean");

        //设置标题栏名称
        setTitleBar(R.string.change_documentary, true, -1);

        eventBus = EventBus.getDefault();
        // Registering is what lets onEventMainThread receive the upload results; onDestroy
        // unregisters.
        eventBus.register(this);
        userBean = TwoLearnApplication.getInstance().getUserBean();
        GroupPower = userBean.getZcrole();
        createDocumentaryTypes = new ArrayList<>();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ivCreatdocumentaryAddPhoto = (ImageView) findViewById(R.id.create_documentary_photo);
        ivCreatdocumentaryAddPhoto.setOnClickListener(this);
        ivCreateDocumentaryPerson = (ImageView) findViewById(R.id.create_documentary_image1);
        ivCreatDocumentaryGroup = (ImageView) findViewById(R.id.create_documentary_image2);
        // 展示选择照片的gridview初始化
        gvCreatDocumentaryShowPhoto = (GridView) findViewById(R.id.create_documentary_gridview);
        gvCreatDocumentaryShowPhoto.setOnItemClickListener(this);
        hsCreatDocumentary = (HorizontalScrollView) findViewById(R.id.create_documentary_horizontalscrollview);
        etCreatDocumentaryContent = (EditText) findViewById(R.id.create_documentary_edittext);// 获取输入的学习内容
        rlCreatDocumentary = (RelativeLayout) findViewById(R.id.create_documentary_rl);
        rlCreatDocumentary.setOnClickListener(this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LIEWIDTH = dm.widthPixels / 4;

        // 去掉水平的滚动条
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

    private void initData() {
        // Without a record, the form stays empty and the type row stays visible. With one, the
        // text fields are prefilled and the type row is hidden, because getData sends the type
        // unchanged from the record.
        if (stayVillageDetailBean != null) {
            createDocumentaryTitleEt.setText(stayVillageDetailBean.getZCTITLE());
            createDocumentaryTypeTv.setText(stayVillageDetailBean.getTYPE());
            etCreatDocumentaryContent.setText(stayVillageDetailBean.getZCGZJS());

            String zcxczp = stayVillageDetailBean.getZCXCZP();
            // ZCXCZP is a comma-separated list of file ids, empty when the record has no photos.
            // Each id is appended to MEET_FILE_DOWNLOAD_URL and loaded at 50x50 on a worker
            // thread; the grid is filled on the UI thread once all are loaded.
            final String[] images = StringUtils.isEmpty(zcxczp) ? new String[0] : zcxczp.split(",");
            // For a ZCXCZP of "12,34", two URLs are built: MEET_FILE_DOWNLOAD_URL followed by
            // "12", and the same followed by "34". The loading runs off the UI thread because
            // loadImageSync blocks until each bitmap is decoded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Bitmap> loaded = new ArrayList<Bitmap>();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    String filehead = TwoLearnConstant.MEET_FILE_DOWNLOAD_URL;
                    for (int i = 0; i < images.length; i++) {
                        ImageSize imageSize = new ImageSize(50, 50);
                        Bitmap bmp = imageLoader.loadImageSync(filehead+images[i], imageSize);
                        myBitmap = bmp;
                        loaded.add(myBitmap);
                    }
                    // Views may only be touched on the UI thread, so the finished list is handed
                    // over with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Photos picked in the meantime are kept.
                            if (isFinishing() || !bitmaps.isEmpty()) {
                                return;
                            }
                            // isFinishing keeps a closing screen from having its grid rebuilt.
                            bitmaps.addAll(loaded);
                            CreatDocumentaryGridViewAdapter cdgva = new CreatDocumentaryGridViewAdapter(ChangeDocumentaryActivity.this, bitmaps);
                            gvCreatDocumentaryShowPhoto.setAdapter(cdgva);

                            // The grid width is LIEWIDTH per item, so it grows inside the
                            // HorizontalScrollView; NO_STRETCH with one column per item keeps all
                            // thumbnails in a single row.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LIEWIDTH * cdgva.getCount(), LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 5, 0, 0);
                            gvCreatDocumentaryShowPhoto.setLayoutParams(params);
                            // The column width is taken from the add-photo button; getWidth() is 0
                            // if it has not been laid out yet.
                            gvCreatDocumentaryShowPhoto.setColumnWidth(ivCreatdocumentaryAddPhoto.getWidth());
                            gvCreatDocumentaryShowPhoto.setStretchMode(GridView.NO_STRETCH);
                            int count = cdgva.getCount();
                            gvCreatDocumentaryShowPhoto.setNumColumns(count);
                        }
                    });
                }
            }).start();
            createDocumentaryTypeRl.setVisibility(View.GONE);
        }
        // The submit label reads as an edit whether or not a record was passed.
        createDocumentaryTv.setText(getString(R.string.change_documentary));

    }

    /**
     * 获取填写的与驻村有关的信息，然后发送请求
     */
    private void getData() {
        JSONObject jsonObject = new JSONObject();
        try {
            String title = createDocumentaryTitleEt.getText().toString().trim();
            String content = etCreatDocumentaryContent.getText().toString().trim();
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("jsid", stayVillageDetailBean.getID());
            jsonObject.put("type", stayVillageDetailBean.getTYPE());
            // Title and body are URL-encoded as UTF-8 before going into the JSON; for example, "a
            // b&c" becomes "a+b%26c".
            jsonObject.put("zctitle", URLEncoder.encode(title,"utf-8"));
            jsonObject.put("zcgzjs", URLEncoder.encode(content,"utf-8"));

            // When the images were changed, only the newly uploaded ids are sent, so the record's
            // earlier photos are not carried over; otherwise the original id list goes back as it
            // came.
            if (isChangeImages) {
                jsonObject.put("zcxczp", photoid == null ? "" : photoid.toString());
            } else {
                jsonObject.put("zcxczp", stayVillageDetailBean.getZCXCZP());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getData: ----------------------------jsonObject=" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.ZCGZ_EDITJS, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, response.toString());
                        int code = JsonUtil.getIntValue(response, "code", "-1");
                        // Success needs code 200 and a returnValue object carrying JSID. A missing
                        // JSID makes getString throw JSONException, which is handled as a failure.
                        if (code == 200 && !response.isNull("returnValue")) {
                            try {
                                JSONObject returnValue = response.getJSONObject("returnValue");
                                returnValue.getString("JSID");
                                finishCreate = true;
                                // Posts Boolean true on the default bus so subscribers to Boolean
                                // events can react to the finished edit.
                                EventBus.getDefault().post(finishCreate);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(ChangeDocumentaryActivity.this, getString(R.string.change_documentary_success));
                                        progressDialog.dismissProgressDialog();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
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
                // networkResponse is null when no HTTP reply arrived, as on a timeout, so the
                // status code is appended only when present.
                Log.e(TAG, "error:" + error.toString() + (error.networkResponse != null ? String.valueOf(error.networkResponse.statusCode) : ""));
                fail();
            }
        });
        // Keeps Volley from caching the response to this POST.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void goImageSelect() {
        // Opens the multi-select picker with a camera entry, up to MaxFileNum pictures and the
        // previous picks preselected; the result returns to onActivityResult under REQUEST_IMAGE.
        Intent intent = new Intent(ChangeDocumentaryActivity.this, MultiImageSelectorActivity.class);
// whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
// max select image amount
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, MaxFileNum);
// select mode (MultiImageSelectorActivity.MODE_SINGLE OR MultiImageSelectorActivity.MODE_MULTI)
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
// default select images (support array list)
        intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, defaultDataArray);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 is the one the add-photo click uses when READ_EXTERNAL_STORAGE is
            // missing; a grant goes straight on into the picker.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
     * Shows the failure toast and dismisses the progress dialog opened on submit.
     */
    private void fail() {
        // runOnUiThread lets network callbacks and event handlers call fail from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChangeDocumentaryActivity.this, R.string.change_documentary_fail, Toast.LENGTH_SHORT).show();
                progressDialog.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in the order title, content, picked photos, and only the first one that
            // fails shows a toast.
            case R.id.create_documentary_rl://完成
                String title = createDocumentaryTitleEt.getText().toString().trim();
                if (StringUtils.isEmpty(title)) {
                    ToastUtil.showToast(ChangeDocumentaryActivity.this,getString(R.string.title_null));
                    return;
                }
                String documentary = etCreatDocumentaryContent.getText().toString().trim();
                if (StringUtils.isEmpty(documentary)) {
                    ToastUtil.showToast(ChangeDocumentaryActivity.this,getString(R.string.work_documentary_null));
                    return;
                }
                if (isChangeImages && defaultDataArray.size() == 0) {
                    //如果修改照片，但是没有添加照片
                    ToastUtil.showToast(ChangeDocumentaryActivity.this, getString(R.string.uplode_photo_error));
                    return;
                }

                if (NetWorkUtil.isNetworkAvailable(this)) {
                    // The progress dialog opened here is closed by the success path in getData, by
                    // fail(), or by the size checks in uploadPhoto.
                    progressDialog.showProgressDialog(true, getString(R.string.photo_uploding));
                    if (isChangeImages) {
                        //上传图片
                        uploadPhoto();
                    } else {
                        getData();
                    }
                } else {
                    ToastUtil.showToast(ChangeDocumentaryActivity.this, R.color.red, getString(R.string.server_error));
                }
                break;
            case R.id.create_documentary_parent://取消输入框焦点
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.create_documentary_photo://为驻农志愿者在当天插入照片
                // The flag is set before the permission check, so it stays set even if permission
                // is denied or the picker is cancelled.
                isChangeImages = true;
                //开始判断6.0权限
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                int permission = ContextCompat.checkSelfPermission(ChangeDocumentaryActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);

                if (permission == PackageManager.PERMISSION_GRANTED) {
// We can now safely use the API we requested access to
                    goImageSelect();
                } else {
// Permission was missing and must be requested.
                    ActivityCompat.requestPermissions(ChangeDocumentaryActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                }
                //结束判断6.0权限
                break;
            case R.id.create_documentary_person_data://记录自己的工分
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // isShowListPerson being true means the list is hidden. Each showing rebuilds the
                // adapter from personData, and each tap flips the flag and the icon.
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
            case R.id.create_documentary_group_data://记录全组的同学工分
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Same toggle as the personal list, using isShowList and groupData.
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

            case R.id.create_documentary_type_rl:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The dialog lists createDocumentaryTypes, which is empty until
                // findjstypeHttpHelper's success listener fills it.
                CreateDocumentaryTypeAdapter stayVillageFilterAdapter = new CreateDocumentaryTypeAdapter(this, createDocumentaryTypes);
                DialogPlus categorydialog = DialogPlus.newDialog(this)
                        .setAdapter(stayVillageFilterAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                // The position indexes createDocumentaryTypes directly, so the
                                // adapter must keep the list's order.
                                createDocumentaryTypeTv.setText(createDocumentaryTypes.get(position).getTYPENAME());
                                createDocumentaryTypeId = createDocumentaryTypes.get(position).getID() + "";
                                dialog.dismiss();
                            }
                        })
                        .setExpanded(false)
                        .create();

                categorydialog.show();
                break;
            case R.id.create_documentary_time_rl:
                // Starts at the current hour and minute, the last argument selects 24-hour mode,
                // and the chosen time arrives in onTimeSet.
                Calendar calendar = Calendar.getInstance();
                com.android.datetimepicker.time.TimePickerDialog timePickerDialog = com.android.datetimepicker.time.TimePickerDialog.newInstance(this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), true);
                timePickerDialog.show(getFragmentManager(), "timePicker");
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, EventBus would keep a reference to this destroyed activity and
        // keep delivering upload results to it.
        eventBus.unregister(this);
        ThreadPoolManager.getInstance().stop();
    }

    /**
     * Receives JSONObject events on the main thread. Only fileType 2, the type the uploads here
     * are queued with, is handled; other events are ignored.
     */
    public void onEventMainThread(JSONObject object) {
        int filetype = JsonUtil.getIntValue(object, "fileType", "");
        if (filetype == 2) {
            String filestate = JsonUtil.getStringValue(object, "fileState", "");
            if (filestate.equals("success")) {
                // The comma goes in only between ids; for example, ids 7 then 9 give "7,9".
                if (photoid.length() > 0) {
                    photoid.append(",");
                }
                photoid.append(JsonUtil.getStringValue(object, "fileid", ""));
                filenum++;
                Log.d(TAG, "onEventMainThread: -----" + filenum);
            } else if (filestate.equals("error") && uploadRetries++ < 3) {
                // A failed upload is queued again with the same path and type 2, up to three
                // times for each submit; after that the edit fails and the dialog closes.
                ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(ChangeDocumentaryActivity.this, JsonUtil.getStringValue(object, "filepath", ""), 2));
            } else if (filestate.equals("error")) {
                fail();
            }

            // Checked after every handled event, so the edit is sent as soon as the success count
            // reaches the picked count. For example, three picks with one retried failure send
            // getData on the third success.
            if (defaultDataArray.size() == filenum) {//上传完成，提交修改
                getData();
            }
        }
    }

    //选择图片上传
    public void uploadPhoto() {
        // A new submit counts and collects its own uploads.
        filenum = 0;
        uploadRetries = 0;
        photoid.setLength(0);
        // Each picked path is checked and queued in turn, and null entries are skipped.
        for (int j = 0; j < defaultDataArray.size(); j++) {
            String filepath = defaultDataArray.get(j);
            if (filepath != null) {
                File file = new File(filepath);
                if (file.exists()) {
                    Long filesize = file.length();
                    Log.i(TAG, "选择文件大小:" + filesize + "," + (filesize > 20 * 1024 * 1024));

                    // 20 * 1024 * 1024 = 20,971,520 bytes. The first file over this size, or the
                    // first empty file, stops the loop and closes the progress dialog. Files
                    // earlier in the list have already been queued by then, and later files are
                    // never started.
                    if (filesize > 20 * 1024 * 1024) {
                        Toast.makeText(this, R.string.file_size_error, Toast.LENGTH_LONG).show();
                        progressDialog.dismissProgressDialog();
                        return;
                    } else if (filesize == 0) {
                        Toast.makeText(this, R.string.file_size_error_null, Toast.LENGTH_LONG).show();
                        progressDialog.dismissProgressDialog();
                        return;
                    }
                }

                try {
                    // A path that names no file is URL-decoded before it is queued; a file that
                    // exists is uploaded under the path size-checked above.
                    filepath = file.exists() ? filepath : URLDecoder.decode(filepath, "UTF-8");
                    // Each upload is queued with type 2, which onEventMainThread filters on;
                    // completion is reported through events, not through this loop.
                    ThreadPoolManager.getInstance().addAsyncTask(new UploadFileRunnable(ChangeDocumentaryActivity.this, filepath, 2));
                    Log.d(TAG, getString(R.string.photo_uploding));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.v(TAG, "选择文件Path:" + filepath);
            }
        }


    }

    // 选择图片返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Only a picked result replaces the thumbnails; a cancelled picker keeps them.
                bitmaps.clear();
                List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                // Replacing the list also makes these paths the preselection for the next pick and
                // the files uploadPhoto queues.
                defaultDataArray = (ArrayList<String>) path;
                ImageLoader imageLoader = ImageLoader.getInstance();
                String filehead = "file://";
                for (int i = 0; i < defaultDataArray.size(); i++) {
                    ImageSize imageSize = new ImageSize(50, 50);
                    Bitmap bmp = imageLoader.loadImageSync(filehead + defaultDataArray.get(i), imageSize);
                    myBitmap = bmp;
                    bitmaps.add(myBitmap);
                }
                CreatDocumentaryGridViewAdapter cdgva = new CreatDocumentaryGridViewAdapter(ChangeDocumentaryActivity.this, bitmaps);
                gvCreatDocumentaryShowPhoto.setAdapter(cdgva);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LIEWIDTH * cdgva.getCount(), LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 5, 0, 0);
                gvCreatDocumentaryShowPhoto.setLayoutParams(params);
                gvCreatDocumentaryShowPhoto.setColumnWidth(ivCreatdocumentaryAddPhoto.getWidth());
                gvCreatDocumentaryShowPhoto.setStretchMode(GridView.NO_STRETCH);
                int count = cdgva.getCount();
                gvCreatDocumentaryShowPhoto.setNumColumns(count);
            }
        }

    }

    // 点击展示图片的GridView获取点击的那张照片
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.create_documentary_gridview:
                String filehead = "file://";
                // Only picked local files can be enlarged; positions beyond defaultDataArray, such
                // as server thumbnails shown before any pick, are ignored.
                if (defaultDataArray != null && position < defaultDataArray.size()) {
                    new DialogHelper(this).imgaeShow(filehead + defaultDataArray.get(position));
                }
                break;
            case R.id.create_documentary_group_list://记录全组的同学工分
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterGroup.notifyDataSetChanged();
                // Stores the text typed in the tapped row's number field under "number" in that
                // row's map of groupData.
                groupData.get(position).put("number", etNumber.getText().toString());
                break;
            // 记录自己（任课老师或辅导员）的工分
            case R.id.create_documentary_person_list:
                etNumber = (EditText) view.findViewById(R.id.create_documentary_cet_number);
                etNumber.setFocusable(true);
                etNumber.setFocusableInTouchMode(true);
                creatDocumentaryAdapterPerson.notifyDataSetChanged();
                // Same as the group case, writing into personData at the tapped position.
                personData.get(position).put("number", etNumber.getText().toString());
                break;
        }
    }


    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        Log.d(TAG, "-------------------------------------hourOfDay=" + hourOfDay);
        Log.d(TAG, "-------------------------------------minute=" + minute);
        // The format string from resources receives the hour, then the minute; for example, 9 and
        // 5 for a 09:05 pick.
        createDocumentaryTimeTv.setText(String.format(getString(R.string.create_documentary_time_str), hourOfDay, minute));
    }

    public void rl_more_click(View v) {
        // Opens CreateWorkGroupDataActivity with the timeType extra under the lower-case key
        // "timetype".
        Bundle bundle = new Bundle();
        bundle.putString("timetype", timeType);
        nextActivity(CreateWorkGroupDataActivity.class, bundle);
    }
}
