/*
 * Shows one village work record chosen by the "jsId" intent extra. initView reads the extras and
 * calls initData, which posts a JSON request; a successful response reaches the handler, which
 * fills the text views and starts one thread per image named in the record's photo field. Each
 * decoded bitmap is posted back to the handler, collected in mBitmaps and, once every image has
 * arrived, shown in an auto-scrolling banner whose pages open a full-screen dialog. The edit link
 * opens ChangeDocumentaryActivity, and an OK result clears the images and reloads the record.
 */
package com.eltelix.twolearnonedo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bm.library.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.eltelix.twolearnonedo.adapter.NetworkImageHolderView;
import com.eltelix.twolearnonedo.bean.StayVillageDetailBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.response.StayVillageDetailResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 驻村工作范例
 */
public class VillageWorkExampleActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = VillageWorkExampleActivity.class.getSimpleName();

    private ConvenientBanner convenientBanner;
    private DisplayImageOptions options;
    private TextView workContent;
    private TextView villageWorkChangeTv;
    private TextView villageWorkTypeTv;
    private TextView workData;
    private TextView tvTeamWorkData;
    /**
     * Image names split from the record's comma-separated photo field; its length is the count the
     * handler waits for before building the banner.
     */
    private String[] pictures;
    private int max;
    /**
     * Number of bitmaps loaded so far, shown on pbLoadingImage, whose max is set to the number of
     * image names.
     */
    private int progress = 0;
    private TextView tvUserInfo;
    private TextView tvJsDate;
    private LinearLayout teamworkDataLayout;
    private String zcgzjs;
    private String zcxczp;
    private String userIdentity;
    private int hjmd;
    private int zqzj;
    private int zfqz;
    private int pxdygb;
    private int bzmsl;
    private int xtxm;
    private int sjdwzj;
    private int jjknwt;
    private int blsjhs;
    private int type;
    private ProgressBar pbLoadingImage;
    private RelativeLayout pressBack;
    /**
     * Handler message codes: RESPONSE_JS_DATA carries the record bean and RESPONSE_JS_PICTURE
     * carries one decoded bitmap.
     */
    private static final int RESPONSE_JS_DATA = 1;
    private static final int RESPONSE_JS_PICTURE = 2;
    /**
     * Request code for the edit screen; it is compared only in onActivityResult, so sharing the
     * value 1 with RESPONSE_JS_DATA does not mix the two.
     */
    private static final int CHANGE_DOCUMENTARY = 1;
    /**
     * Latest record from the server, set only by the handler; it stays null until the first
     * successful response and is passed to the edit screen as is.
     */
    private StayVillageDetailBean stayVillageDetailBean;
    /**
     * Record id taken from the launching intent; initData sends no request when it is empty.
     */
    private String jsId;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on the main thread;
     * the network callback and the image threads both post here so that views and mBitmaps are
     * changed on one thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case RESPONSE_JS_DATA:
                    stayVillageDetailBean = (StayVillageDetailBean) msg.obj;
                    // A null bean leaves every view unchanged and starts no image loads.
                    if (null != stayVillageDetailBean) {
                        workContent.setText(stayVillageDetailBean.getZCGZJS());
                        villageWorkTypeTv.setText(stayVillageDetailBean.getTYPENAME());
                        // The edit link is made visible only when ZCEDIT equals "1"; no branch
                        // here hides it again.
                        if ("1".equals(stayVillageDetailBean.getZCEDIT())){
                            villageWorkChangeTv.setVisibility(View.VISIBLE);
                        }
                        String workGroupImage = stayVillageDetailBean.getZCXCZP();
                        Log.d(TAG, "handleMessage: -----------------------workGroupImage=" + workGroupImage);
                        if (!TextUtils.isEmpty(workGroupImage)) {
                            // For example "a.jpg,b.jpg" gives two names, so max is 2 and the bar
                            // fills after both loads succeed.
                            pictures = workGroupImage.split(",");
                            max = pictures.length;
                            pbLoadingImage.setMax(max);
                            for (int i = 0; i < pictures.length; i++) {
                                synchronized (VillageWorkExampleActivity.this) {
                                    // The loop index is copied into a final local because the
                                    // anonymous Runnable can only capture final variables.
                                    final int finalI = i;
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // loadImageSync blocks until the image is decoded,
                                            // which is why each name gets its own thread; the URL
                                            // is the download base constant followed by the name,
                                            // and options allow memory and disk caching.
                                            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + pictures[finalI],
                                                    options);
                                            // A failed load shows a toast and hides the bar on the
                                            // main thread; that bitmap is never posted, so
                                            // mBitmaps stays short of pictures.length and the
                                            // banner is not built.
                                            if (bitmap == null)
                                                VillageWorkExampleActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(VillageWorkExampleActivity.this, R.string.response_picture_cleared, Toast.LENGTH_SHORT)
                                                                .show();
                                                        pbLoadingImage.setVisibility(View.GONE);
                                                    }

                                                });
                                            else {
                                                progress++;
                                                pbLoadingImage.setProgress(progress);
                                                System.out.println(bitmap.toString());
                                                // The bitmap is handed to the handler instead of
                                                // being added to the list here, so the list is only
                                                // touched on the main thread.
                                                Message msg = new Message();
                                                msg.what = RESPONSE_JS_PICTURE;
                                                msg.obj = bitmap;
                                                handler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }
                            }
                        } else {
                            Toast.makeText(VillageWorkExampleActivity.this,R.string.toast_has_not_send_pic,Toast.LENGTH_SHORT).show();
                            pbLoadingImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                case RESPONSE_JS_PICTURE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Bitmaps are added in the order their threads finish, which need not match
                    // the order of names in pictures.
                    mBitmaps.add(bitmap);
                    System.out.println("bitmaps size==" + mBitmaps.size() + ",pictures length==" + pictures.length);
                    // The banner is built only when the count equals the number of names; with
                    // three names, the third arrival triggers it.
                    if (mBitmaps.size() == pictures.length) {
                        System.out.println("接收来自服务器的bitmap,size==" + mBitmaps.size());
                        setViewpagerData(mBitmaps);
                        pbLoadingImage.setVisibility(View.GONE);
                    }
                    break;
            }

        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_work_example);
        initView();
    }

    /**
     * Runs only when the application and its user bean exist, sends token, jsid and userid, and
     * turns a successful response into a RESPONSE_JS_DATA message; it is called at start-up and
     * again after an edit.
     */
    private void initData() {
        if (null != application && null != application.getUserBean()) {
            if (!TextUtils.isEmpty(jsId)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                    jsonObject.put("jsid", jsId);
                    jsonObject.put("userid", application.getUserBean().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "initData: ---------------------------------jsonObject=" + jsonObject.toString());
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_SITUATION_BY_USER_ID, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, "------------------------------------------response=" + response.toString());
                        StayVillageDetailResponse stayVillageDetailResponse = new StayVillageDetailResponse(response);
                        // An unsuccessful response posts nothing, so the views stay as they are
                        // and the bar is not hidden.
                        if (stayVillageDetailResponse.isSuccess()) {
                            Message msg = new Message();
                            msg.what = RESPONSE_JS_DATA;
                            msg.obj = stayVillageDetailResponse.getStayVillageDetailBean();
                            handler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error the user gets a network toast and the loading bar is
                        // hidden.
                        VillageWorkExampleActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VillageWorkExampleActivity.this, getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT).show();
                                pbLoadingImage.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
            } else {
                // Without a record id there is nothing to fetch, so the user is told and the
                // loading bar is hidden.
                Toast.makeText(this,R.string.donot_have_this_record,Toast.LENGTH_SHORT).show();
                pbLoadingImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initView() {
        if ((application.getUserBean() != null)) {
            userIdentity = application.getUserBean().getZcrole();
        }
        workContent = (TextView) findViewById(R.id.tv_work_content);
        workData = (TextView) findViewById(R.id.tv_work_data);
        tvTeamWorkData = (TextView) findViewById(R.id.tv_team_work_data);
        tvUserInfo = (TextView) findViewById(R.id.tv_user_info);
        tvJsDate = (TextView) findViewById(R.id.tv_js_date);
        teamworkDataLayout = (LinearLayout) findViewById(R.id.ll_team_work_data);
        pbLoadingImage = (ProgressBar) findViewById(R.id.pb_loading_img);
        pressBack = (RelativeLayout) findViewById(R.id.rl_press_back);
        pressBack.setOnClickListener(this);
        convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
        // Images are cached in memory and on disk, rotated by EXIF data, downsampled by powers of
        // two and decoded as RGB_565, which uses two bytes per pixel instead of four for
        // ARGB_8888.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

        villageWorkChangeTv = (TextView) findViewById(R.id.village_work_change_tv);
        villageWorkChangeTv.setOnClickListener(this);
        villageWorkTypeTv = (TextView) findViewById(R.id.village_work_type_tv);
        // Header text is built from three intent extras; string concatenation prints any missing
        // extra as "null".
        tvUserInfo.setText("姓名:"+getIntent().getStringExtra("USERNAME")+"    驻村职务:"+getIntent().getStringExtra("ZCZW")+"    派出单位职务:"+getIntent().getStringExtra("PCSZW"));
        jsId = getIntent().getStringExtra("jsId");
        // initData comes last because it needs jsId and the progress bar to be set first.
        initData();
    }

    /**
     * The same list object is given to the banner in setViewpagerData, so clearing it also empties
     * the banner's data.
     */
    private List<Bitmap> mBitmaps = new ArrayList<>();

    private void setViewpagerData(final List<Bitmap> bitmaps) {
        System.out.println("bitmaps size == " + bitmaps.size());
        // An empty list leaves the banner without pages or listeners.
        if (bitmaps.size() > 0) {
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView();
                }
            }, bitmaps).setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused}).setPageIndicatorAlign(ConvenientBanner
                    .PageIndicatorAlign.ALIGN_PARENT_RIGHT);

            // Pages turn on their own every 5000 ms.
            convenientBanner.startTurning(5000);
            convenientBanner.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(int position) {
                    System.out.println("position被点击了");
                    // The dialog is shown before its window is resized and its content is set,
                    // since its window attributes are changed after show.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VillageWorkExampleActivity.this,R.style.dialog);
                    final AlertDialog mAlertDialog = builder.show();

                    WindowManager m = getWindowManager();
                    Window dialogWindow = mAlertDialog.getWindow();
                    Display d = m.getDefaultDisplay();
                    //获取屏幕解析度
                    WindowManager.LayoutParams p = dialogWindow.getAttributes();
                    //获取对话框当前参数
                    p.height = d.getHeight();
                    p.width = d.getWidth();
                    //对话框尺寸设为屏幕大小
                    dialogWindow.setAttributes(p);
                    //通过 LayoutInflater解析器，调用xml中定义的布局
                    View view = LayoutInflater.from(VillageWorkExampleActivity.this).inflate(R.layout.image_show, null);
                    mAlertDialog.setContentView(view);
                    PhotoView image = (PhotoView) view.findViewById(R.id.image_dialog);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAlertDialog.dismiss();
                        }
                    });
                    // The page position indexes the same list given to setPages, so the tapped
                    // page opens its own bitmap.
                    image.setImageBitmap(bitmaps.get(position));
                    image.enable();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_press_back:
                finish();
                break;
            case R.id.village_work_change_tv:
                Bundle bundle = new Bundle();
                // The current bean is passed as is, so it is null if the record has not loaded
                // yet.
                bundle.putSerializable("stayVillageDetailBean",stayVillageDetailBean);
                nextActivityForCode(ChangeDocumentaryActivity.class,CHANGE_DOCUMENTARY,bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: --------------------------------requestCode="+requestCode);
        Log.d(TAG, "onActivityResult: --------------------------------resultCode="+resultCode);
        // Only an OK result from the edit screen reloads; the list is cleared first so the count
        // check starts from zero for the new image set, and notifyDataSetChanged makes the banner
        // reflect the emptied list.
        if (CHANGE_DOCUMENTARY==requestCode && resultCode==RESULT_OK){
            mBitmaps.clear();
            convenientBanner.notifyDataSetChanged();
            initData();
        }
    }
}
