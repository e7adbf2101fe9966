/*
 * Shows a person's village-stay profile, an editable short message, and a paged list of work
 * records, with links to record creation, record detail and management screens. onCreate runs
 * initView and then initData. initView wires the views, applies role-based visibility, sets up the
 * list with its refresh and load-more listeners, and registers for EventBus events. initData picks
 * a user id and, when the network is up, sends the profile request and the first list page.
 * Profile replies and save confirmations go through handler1 to the views, while list pages are
 * added to stayVillageAdapter straight from the Volley callbacks. pageno moves forward by one with
 * each page request, and oldTips keeps the last saved message so a cancelled or failed edit can
 * restore it.
 */
package com.eltelix.twolearnonedo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.bm.library.PhotoView;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.StayVillageAdapter;
import com.eltelix.twolearnonedo.adapter.StayVillageFilterAdapter;
import com.eltelix.twolearnonedo.bean.CountryBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;
import com.eltelix.twolearnonedo.util.ScreenUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驻村页面：个人信息、寄语与工作记实列表
 */
public class StayVillageActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

	private final static String TAG = StayVillageActivity.class.getSimpleName();
    private RelativeLayout rlBack, rlMore;
    private RelativeLayout createRecord, groupCreateRecord;
    private RelativeLayout callPhone;
    private RelativeLayout groupStayVillager;

    /**
     * Cleared on every swipe refresh; the rows shown on screen are held by stayVillageAdapter, not
     * by this list.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private InputMethodManager imm;
    /**
     * Created empty in initView and given exactly two entries by initData; their order must match
     * positions 0 and 1 in createFilterDialog.
     */
    private List<CountryBean> countyNames;
    /**
     * Role code from the logged-in user; initView compares it with "1" to "8" to choose which
     * action buttons appear.
     */
    private String userIdentity;
    private Button btStatistic, finishEditBtn;
    private UltimateRecyclerView recyclerView;
    private StayVillageAdapter stayVillageAdapter;
    private EditText editTips;
    private LinearLayout editTipsLayout;
    /**
     * Plain main-thread handler used only to stop the refresh spinner after a delay; server
     * replies are routed through handler1 instead.
     */
    private Handler handler;
    /**
     * Indeterminate progress toast built in initView; it is dismissed when list data is handled or
     * when the first network check fails.
     */
    private SuperActivityToast toast;
    /**
     * Message codes switched on in handler1; the profile reply, the list data and a successful
     * message save each use their own code.
     */
    private static final int RESPONSE_EMP_INFO = 1;
    private static final int RESPONSE_LIST_INFO = 2;
    private static final int RESPONSE_DATA = 3;
    private static final int EXTEND_TIPS = 4;
    private JSONArray jsonArray;
    private TextView tvStayVillageDays;
    /**
     * oldTips is the last message known to be on the server and is what cancel and failure paths
     * restore; tips is the text just submitted, or the text loaded from the server.
     */
    private String phoneNumber, name, pcsDuty, villageDuty,oldTips,tips,transUserId;
    private TextView userName, villageJobName, policeStationJob, status,tv_station_sex;
    private CircleImageView profileImage;
    /**
     * Filled on a worker thread after the profile loads, and reused by the full-screen photo
     * dialog; it stays null until then, so the dialog falls back to the default image.
     */
    private Bitmap userPicBitmap;
    private String sex;
    private String areaId;
    private DialogHelper dialogHelper;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Whose records are shown: the intent's USERID when viewing someone else, otherwise the
     * logged-in user's id; the requests and the list load are skipped while it is empty.
     */
    private String userId;
    /**
     * hasResponseUserInfos makes later refreshes skip the profile request once a profile reply has
     * been handled; the second flag marks a list refresh so load-more is re-enabled when that
     * refresh completes.
     */
    private boolean hasResponseUserInfos,isRefreshCallRequestForsListInofs;
    private List<Map<String, String>> leaderList;

    /**
     * Maps the server's status code to a label and a badge background: "1" on duty, "2" on
     * business, "3" on leave. For "2" and "3" both create-record buttons are also made unclickable
     * and shown selected. Any other code returns an empty string and leaves the badge unchanged.
     */
    public String SetStatue(String statues) {
        String ss = "";
        if (statues.equals("1")) {
            ss = getString(R.string.status_online);
            status.setBackgroundResource(R.drawable.on_guard_shape);

        } else if (statues.equals("2")) {
            ss = getString(R.string.status_on_business);
            status.setBackgroundResource(R.drawable.on_business_bg_shape);
            createRecord.setClickable(false);
            createRecord.setSelected(true);
            
            groupCreateRecord.setSelected(true);
            groupCreateRecord.setClickable(false);
        } else if (statues.equals("3")) {
            ss = getString(R.string.status_on_leave);
            status.setBackgroundResource(R.drawable.leave_bg_shape);
            createRecord.setClickable(false);
            createRecord.setSelected(true);
            groupCreateRecord.setSelected(true);
            groupCreateRecord.setClickable(false);
        }
        return ss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_village);
        // initView must run before initData, because initData uses countyNames, transUserId, toast
        // and the list views that initView creates.
        initView();
        initData();
    }

    @Override
	protected void onDestroy() {
        super.onDestroy();
    	// Matches the register call in initView, so this activity stops receiving the
    	// create-finished and load-more events once destroyed.
    	EventBus.getDefault().unregister(this);
	}

    private void initData() {
        // These two entries are the options in createFilterDialog; entry 0 becomes a record with
        // timeType "0" and entry 1 one with timeType "1".
        CountryBean countryBean1 = new CountryBean();
        countryBean1.setNAME(getString(R.string.stay_village_create_record));
        CountryBean countryBean2 = new CountryBean();
        countryBean2.setNAME(getString(R.string.collection_documentary));
        countyNames.add(countryBean1);
        countyNames.add(countryBean2);
		// A USERID passed in the intent means another person's page is being viewed; only for the
		// logged-in user's own page is areaId also set.
		if (transUserId!=null) {
			userId = transUserId;
		}else {
			if(application.getUserBean()!=null){
			areaId = application.getUserBean().getZcarea();
			userId = application.getUserBean().getId();
			}
		}
		// Without a user id nothing is requested and the header and list stay empty.
		if (!TextUtils.isEmpty(userId)) {
			JSONObject json = new JSONObject();
			try {
				json.put("token", TwoLearnConstant.TOKEN);
				json.put("userid", userId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 优先检测网络
			if (NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
				// The profile and the first list page are requested together; neither waits for
				// the other, and replies may arrive in any order.
				requestUserInfos(json);
				refreshListData();
			} else {
				showToast(getString(R.string.toast_please_check_network));
				// Hides the loading toast so it does not stay on screen after a failed network
				// check.
				if (toast.isShowing()) {
					Log.d("StayVillageActivity", "network erro,dismiss toast...");
					toast.dismiss();
				}
			}
		}
    }


    /**
     * POSTs the token and user id. On code 200 with a non-null returnValue it keeps the phone,
     * name, sex and duty fields and passes the returned object to handler1 to update the header.
     */
    private void requestUserInfos(JSONObject jsonObject) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.SEARCH_USER_BY_ID, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---eee",response.toString());
                try {
                    // Reads the reply's "code" with "-1" supplied as the default; only 200 counts
                    // as success.
                    int respCode = JsonUtil.getIntValue(response, "code", "-1");
                    if (respCode == 200) {
                        if (!response.isNull("returnValue")) {
                            JSONObject jsonObject = response.getJSONObject("returnValue");
                            // getString throws JSONException when a key is missing, which skips
                            // the rest of this block and the handler message, so the header stays
                            // unfilled.
                            phoneNumber = jsonObject.getString("MOBILE");
                            name = jsonObject.getString("USERNAME");
                            sex = jsonObject.getString("SEX");
                            villageDuty = jsonObject.getString("ZCZW");
                            pcsDuty = jsonObject.getString("PCDW");
                            Message msg = new Message();
                            msg.what = RESPONSE_EMP_INFO;
                            msg.obj = jsonObject;
                            // Volley delivers responses on the main thread, but the view updates
                            // are still routed through handler1.
                            handler1.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Failures are ignored here; because hasResponseUserInfos stays false, the next swipe
            // refresh or create-finished event asks for the profile again.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * 处理返回的数据
     */
	private Handler handler1 = new Handler( ) {  
	     // handler1 is built with the no-argument Handler while the activity is being constructed
	     // on the main thread, so this method runs on the main thread and can change views.
	     @Override  
	     public void handleMessage( Message msg) {  
	          switch (msg.what) {  
	          case RESPONSE_EMP_INFO:  
               // Fills the header from the profile object: avatar, message, name, status badge,
               // days this month and the two duty lines.
               JSONObject jsonObject = (JSONObject) msg.obj;
	          // 拿到服务器图片地址后显示图片
               System.out.println("handler处理的JsonObject："+jsonObject.toString());
               try {
                   // IMAGEURL is a relative path appended to the download base URL; an empty value
                   // means the default avatar is shown at once.
                   String imageUrl = jsonObject.getString("IMAGEURL");
                   if(!TextUtils.isEmpty(imageUrl)){
                       // loadImageSync blocks until the image is fetched or fails, so it runs on a
                       // new thread and only the view update is posted back to the UI thread.
                       new Thread(new Runnable() {
                           @Override
                           public void run() {
                               userPicBitmap = imageLoader.loadImageSync(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL + imageUrl, options);
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       // A null bitmap means the load failed, and the default
                                       // avatar is used instead.
                                       if (userPicBitmap != null) {
                                           profileImage.setImageBitmap(userPicBitmap);
                                       } else {
                                           profileImage.setImageResource(R.mipmap.default_user_img);
                                       }
                                   }
                               });
                           }
                       }).start();

                   }else {
                       profileImage.setImageResource(R.mipmap.default_user_img);
                   }
                   // Saved as the restore point for cancelled or failed edits, even when it is
                   // empty.
                   oldTips = jsonObject.getString("WXD");
                   if (!TextUtils.isEmpty(jsonObject.getString("WXD"))) {
                	   tips = jsonObject.getString("WXD");
                       System.out.println("tips=="+tips);
                       editTips.setText(tips.toCharArray(), 0, tips.toCharArray().length);
				}else {
                    System.out.println("transUserId=="+transUserId);

                    // When viewing another user with no message set, a gray placeholder is shown;
                    // on one's own page the field is left empty so it can be typed into.
                    if(transUserId!=null){
                    	String string = getString(R.string.stay_village_notips);
                    	editTips.setText(string.toCharArray(), 0, string.length());
                    	editTips.setTextColor(getResources().getColor(R.color.villager_name_gray));
                    }
                   
				}
                 
                    
                    userName.setText(jsonObject.getString("USERNAME"));
                    // SetStatue also locks the create-record buttons for the on-business and
                    // on-leave codes.
                    status.setText(SetStatue(jsonObject.getString("KQLX")));



                    // With MONTHJS "12" the text is 本月记实12天 (length 7): 实 is at index 3 and 天 at
                    // index 6. Spans cover 0–3 (本月记), 4–7 (12天, white) and 6–7 (天), so 实 gets no
                    // span and 天 falls under two spans.
                    String days = "本月记实" + jsonObject.getString("MONTHJS")+"天";
                    int i = days.indexOf("实");
                    int j=days.indexOf("天");
                    SpannableStringBuilder ss=new SpannableStringBuilder(days);

                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.stay_village_days_text_color)), 0, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.white)), i+1,j+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.stay_village_days_text_color)), j, days.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    tvStayVillageDays.setText(ss);

                    // An empty duty field is shown as the "none" string rather than a bare label.
                    String villageJob = "";
                    String policeStationJobStr = "";
                    if (TextUtils.isEmpty(jsonObject.getString("ZCZW"))) {
                    	villageJob= getString(R.string.none);
                    }else {
                    	villageJob= jsonObject.getString("ZCZW");
                    }
                    if (TextUtils.isEmpty(jsonObject.getString("PCDW"))) {
                    	policeStationJobStr= getString(R.string.none);
                    }else {
                    	policeStationJobStr= jsonObject.getString("PCDW");
                    }
                    villageJobName.setText("驻村职务:"+villageJob);
                    policeStationJob.setText("派出单位:"+policeStationJobStr);
                    // optString returns an empty string for a missing PCDWZW, so unlike the other
                    // fields it cannot throw.
                    tv_station_sex.setText("派出单位职务:"+jsonObject.optString("PCDWZW"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
               // Set after the try block, so it becomes true even when a missing key cut the
               // update short, and later refreshes then skip the profile request.
               hasResponseUserInfos = true;
               break;  
             case RESPONSE_LIST_INFO:   	
    			// Sorts the items newest first by ZCJSDATE, then hands them to the adapter and
    			// resets the swipe and load-more state.
    			List<Map<String, Object>> mListItems = (List<Map<String, Object>>) msg.obj;
    			Collections.sort(mListItems, new Comparator<Map<String, Object>>() {

    				@Override
    				public int compare(Map<String, Object> beforeday, Map<String, Object> nextday) {

    					// This pattern matches the text updataList writes into ZCJSDATE, so
    					// entries parse back to dates for comparison.
    					SimpleDateFormat s = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    					Date aDate = null;
    					Date nDate = null;
    					try {
    						aDate =s.parse((String)beforeday.get("ZCJSDATE"));
    						nDate =s.parse((String)nextday.get("ZCJSDATE"));
    					} catch (ParseException e) {
    						e.printStackTrace();
    					}
    					
    					// Returns -1 when the first entry is later, so a later record sorts ahead
    					// of an earlier one.
    					return aDate.getTime()>nDate.getTime()?-1:1;
    				}
    			});

    			// An empty list leaves the adapter's current data in place.
    			if (mListItems.size() > 0){
					stayVillageAdapter.setData(mListItems);
				}
                recyclerView.enableDefaultSwipeRefresh(true);
                if(toast.isShowing()){
                    toast.dismiss();
                }
    			recyclerView.setRefreshing(false);
    			// Load-more is switched back on only after a refresh, then the flag is cleared so
    			// later list handling leaves load-more alone.
    			if(isRefreshCallRequestForsListInofs){
                    recyclerView.reenableLoadmore();
                    isRefreshCallRequestForsListInofs=false;
                }
	              break; 
              case EXTEND_TIPS: 
				// Runs after the server accepted the new message: closes the progress dialog,
				// locks the field and shows the saved text.
				dialogHelper.dismissProgressDialog();
				editTips.setFocusable(false);
				showToast(getString(R.string.toast_finish_edit_tips));
				 editTips.setText(tips.toCharArray(), 0, tips.toCharArray().length);
				// From here on, cancelling an edit restores this newly saved text instead of the
				// previous one.
				oldTips = tips;
	              break; 
	          default:
	              break;  
	          }  
	     }  
	       
	};

	
	/**
	 * Next page number to request; refreshListData sets it to 1 and each updataList call sends it
	 * and then increments it.
	 */
	private int pageno = 0;
	/**
	 * Six records per page.
	 */
	private int pagesize = 6;
	/**
	 * Starts over from page 1: re-enables load-more, clears the adapter's rows, then fetches the
	 * first page. Does nothing when there is no user id.
	 */
	private void  refreshListData(){
		    if (!StringUtils.isEmpty(userId)) {
                // Re-enabled here because an earlier empty page or a failed request may have
                // disabled load-more.
                recyclerView.reenableLoadmore();
                pageno = 1;//每次刷新置为第一页
                stayVillageAdapter.clearData();//清空数据
                updataList(false);//界面数据设置
						      }
	}

    /**
     * Fetches one page of records and appends each as a map to the adapter. isLoadMore only
     * changes what happens on an empty page: for load-more it turns load-more off, for a refresh
     * it just adds nothing.
     */
    private void updataList(Boolean isLoadMore) {

        JSONObject json = new JSONObject();
        try {
            json.put("token", TwoLearnConstant.TOKEN);
            json.put("userid", userId);
            // Post-increment: after a refresh sets pageno to 1, this request sends 1 and leaves 2,
            // so the next load-more asks for page 2, then 3, and so on.
            json.put("pageno", pageno++);
            json.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "userid:" + userId);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_ZCJS_BY_USER_ID, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "response:" + response.toString());
                // Stops the pull-to-refresh spinner as soon as any reply arrives, before the reply
                // is checked.
                recyclerView.setRefreshing(false);
                try {
                    int respCode = JsonUtil.getIntValue(response, "code", "-1");
                    if (respCode == 200) {
                        if (!response.isNull("returnValue")) {
                            JSONArray jsonArray = response.getJSONArray("returnValue");
                            // An empty page during load-more means there are no more records, so
                            // the load-more footer is switched off.
                            if (isLoadMore && jsonArray.length() == 0) {
                                recyclerView.disableLoadmore();
                            } else {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Log.d("---aaa","工作记实=="+jsonObject.getString("ZCJSDATE"));
                                    Map<String, Object> item = new HashMap<>();
                                    item.put("ZCTITLE", jsonObject.getString("ZCTITLE"));
                                    item.put("DZ", jsonObject.getString("DZ"));
                                    // ZCXCZP is a comma-separated list of pictures and only the
                                    // first is kept: "a.jpg,b.jpg" gives "a.jpg". An empty value
                                    // splits to one empty string, so no ZCXCZP key is stored.
                                    String[] pics = jsonObject.getString("ZCXCZP").split(",");
                                    String firstPic = pics[0];
                                    if (!TextUtils.isEmpty(firstPic)) {
                                        item.put("ZCXCZP", firstPic);
                                    }
                                    // Converts "yyyy-MM-dd HH:mm" from the server into the
                                    // Chinese-style text shown in the list and passed to the
                                    // detail screens.
                                    String date = jsonObject.getString("ZCJSDATE");
                                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date d = sf.parse(date);
                                    SimpleDateFormat sf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                                    String d1 = sf1.format(d);
                                    item.put("ZCJSDATE", d1);
                                    item.put("ID", jsonObject.getString("ID"));
                                    item.put("DATATYPE", jsonObject.getString("DATATYPE"));
                                    item.put("TIMETYPE", jsonObject.getString("TIMETYPE"));
                                    // Rows are added one at a time as they are parsed, so a bad
                                    // field leaves the rows before it in the list.
                                    stayVillageAdapter.addData(item);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing key or an unparsable date ends the loop at that record; rows
                    // already added stay and the rest of the page is dropped.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On failure the spinner stops and load-more is disabled until a refresh or the
            	// Integer event re-enables it.
            	dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                recyclerView.enableDefaultSwipeRefresh(true);
                recyclerView.setRefreshing(false);
                recyclerView.disableLoadmore();
            }
        });
        // Turns off Volley's response cache so each page request goes to the server rather than
        // reusing a stored reply.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void initView() {
        // Binds the header views and listeners, builds the progress toast and image options, sets
        // button visibility by role, and configures the record list. It must finish before
        // initData runs.
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        rlMore = (RelativeLayout) findViewById(R.id.rl_more);
        btStatistic = (Button) findViewById(R.id.bt_statistic);
        tvStayVillageDays = (TextView) findViewById(R.id.tv_stay_village_days);
        countyNames = new ArrayList<>();
        rlBack.setOnClickListener(this);
        rlMore.setOnClickListener(this);
        btStatistic.setOnClickListener(this);
        imageLoader = ImageLoader.getInstance();
        // Read before the role checks below, which show different buttons when another user's page
        // is open.
        transUserId = getIntent().getStringExtra("USERID");
        // Registers for the onEventMainThread methods below; it happens before recyclerView is
        // assigned, which is why the Integer handler checks for null.
        EventBus.getDefault().register(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        dialogHelper = new DialogHelper(this);
        // Progress toast with no set end, shown until code dismisses it.
        toast = new SuperActivityToast(this, SuperToast.Type.PROGRESS);
        toast.setAnimations(SuperToast.Animations.FADE);
        toast.setIndeterminate(true);
        toast.setBackground(R.color.blue_normal);
        toast.setText(getString(R.string.loading));

        userName = (TextView) findViewById(R.id.tv_user_name);
        villageJobName = (TextView) findViewById(R.id.tv_village_job);
        tv_station_sex = (TextView) findViewById(R.id.tv_station_sex);
        policeStationJob = (TextView) findViewById(R.id.tv_police_station_job);
        status = (TextView) findViewById(R.id.tv_online_status);
        status.setOnClickListener(this);

        editTips = (EditText) findViewById(R.id.et_tips);
        // Focus changes toggle the keyboard and finish button, text changes enforce the length
        // limit, and clicks make the field editable.
        editTips.setOnFocusChangeListener(this);
        editTips.addTextChangedListener(this);
        finishEditBtn = (Button) findViewById(R.id.bt_finish_edit);
        finishEditBtn.setOnClickListener(this);
        editTips.setOnClickListener(this);
        editTipsLayout = (LinearLayout) findViewById(R.id.ll_edit_tips);

        createRecord = (RelativeLayout) findViewById(R.id.rl_create_record);
        createRecord.setOnClickListener(this);
        callPhone = (RelativeLayout) findViewById(R.id.rl_call_phone);
        callPhone.setOnClickListener(this);
        profileImage = (CircleImageView) findViewById(R.id.profile_image);
        profileImage.setOnClickListener(this);
        
    	  groupCreateRecord = (RelativeLayout) findViewById(R.id.rl_group_create_record);
          groupCreateRecord.setOnClickListener(this);
  
      

        // Display settings for the avatar load: the default image while loading, for an empty
        // address or on failure, with memory and disk caching and RGB_565 decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_user_img) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.default_user_img)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.default_user_img)  //设置图片加载/解码过程中错误时候显示的图片
                .delayBeforeLoading(200)//延迟多少毫秒开始加载
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .displayer(new RoundedBitmapDisplayer(20))//是否设置为圆角，弧度为多少
                .displayer(new FadeInBitmapDisplayer(200))//是否图片加载好后渐入的动画时间
                .build();//构建完成
        // 根据用户角色显隐控件
        groupStayVillager = (RelativeLayout) findViewById(R.id.rl_group_stay_villager);
        groupStayVillager.setOnClickListener(this);
        // Roles "5" to "8" may only call; roles "2" to "4" call when viewing someone else and
        // otherwise get group record creation and the member list; role "1" may create records; a
        // unit leader who matches none of these may only call.
        if (application.getUserBean() != null) {
            userIdentity = application.getUserBean().getZcrole();
            if("5".equals(userIdentity)||"6".equals(userIdentity)
            		||"7".equals(userIdentity)||"8".equals(userIdentity) ){
            	 // 只能拨打电话，不能编辑寄语
                callPhone.setVisibility(View.VISIBLE);
                callPhone.setClickable(true);
                // Making the message field unclickable and unfocusable means it cannot be edited.
                editTips.setClickable(false);
                editTips.setFocusable(false);
                editTips.setFocusableInTouchMode(false);
            }else if("2".equals(userIdentity)||"3".equals(userIdentity)
            		||"4".equals(userIdentity)){
                // 组长：查看组员时显示拨打电话，否则可新建记实并查看组员列表
            	System.out.println("组长transUserId=="+transUserId);
                // A team leader who opened a member's page sees the call button; on their own page
                // they get the group creation and member-list entries.
                if(transUserId!=null){
                    callPhone.setVisibility(View.VISIBLE);
                    callPhone.setClickable(true);
                }else{
                    groupCreateRecord.setVisibility(View.VISIBLE);
                    groupCreateRecord.setClickable(true);
                    groupStayVillager.setVisibility(View.VISIBLE);
                    groupStayVillager.setClickable(true);
                }
            }else if("1".equals(userIdentity)){
				// 可以点击新增按钮
                createRecord.setVisibility(View.VISIBLE);
                createRecord.setClickable(true);
           
                
            }else if("1".equals(application.getUserBean().getZcpcLeader())){
				// 派出单位领导：只能拨打电话，不能编辑寄语
                callPhone.setVisibility(View.VISIBLE);
                callPhone.setClickable(true);
                editTips.setClickable(false);
                editTips.setFocusable(false);
                editTips.setFocusableInTouchMode(false);
            }
        }

        recyclerView = (UltimateRecyclerView) findViewById(R.id.stay_village_content);


        // Bound to the main thread; used below to stop the spinner two seconds after a refresh
        // attempt without network.
        handler = new Handler();
        stayVillageAdapter = new StayVillageAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(StayVillageActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        // The empty layout replaces the list content while the adapter has no rows.
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        recyclerView.setAdapter(stayVillageAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        // Pull-to-refresh: when online, re-requests the profile if it has not been handled yet and
        // reloads from page 1; offline, it shows a toast and stops the spinner after a delay.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.d(TAG, recyclerView.isLoadMoreEnabled() + "------");
                if (NetworkHelper.isNetworkAvailable(StayVillageActivity.this) && NetworkHelper.checkNetState(StayVillageActivity.this)) {
                    listItems.clear();
                    // Has no effect on the page sent, since refreshListData sets pageno to 1
                    // before requesting.
                    pageno = 0;
                    if(!TextUtils.isEmpty(userId)){
	                    // Retries the profile only if no reply has been handled, for example after
	                    // an earlier request failed.
	                    if(!hasResponseUserInfos){
		                    JSONObject json = new JSONObject();
		                    try {
		                        json.put("token", TwoLearnConstant.TOKEN);
		                        json.put("userid", userId);
		                    } catch (JSONException e) {
		                        e.printStackTrace();
		                    }
		                    requestUserInfos(json);
	                    }
	                    isRefreshCallRequestForsListInofs=true;
	                    refreshListData();
					}
                } else {
                    // The spinner is kept for two seconds so the offline gesture gives visible
                    // feedback before it stops.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setRefreshing(false);
                        }
                    }, 2000);
                    showToast(getString(R.string.toast_please_check_network));
                    recyclerView.enableDefaultSwipeRefresh(true);
                }
            }
        });
        // Load-more must be turned on in the adapter and given a footer view before the listener
        // below can fire.
        stayVillageAdapter.enableLoadMore(true);
        recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);

        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("=====loadMore", "loadMore=======");
                // Requests the next page using the current pageno.
                updataList(true);
            }
        });
//        把事件处理委托给adapter
        stayVillageAdapter.setOnItemClickListener(new StayVillageAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                Intent intent = new Intent();

                String datatype = (String) ((Map<String, Object>)data).get("DATATYPE");
                Log.d(TAG, "onItemClick: ------------------------------datatye="+datatype);
                // DATATYPE "2" opens the group detail screen; any other value, including a missing
                // one, opens the single-record screen.
                if("2".equals(datatype)){
                    intent.setClass(StayVillageActivity.this, VillageWorkGroupDetailActivity.class);
                }else {
                    intent.setClass(StayVillageActivity.this, VillageWorkExampleActivity.class);
                }
                String jsId = (String) ((Map<String, Object>) data).get("ID");
                intent.putExtra("jsId", jsId);
                intent.putExtra("ZCJSDATE", (String) ((Map<String, Object>) data).get("ZCJSDATE"));
                System.out.println("点击记实日期:"+(String) ((Map<String, Object>) data).get("ZCJSDATE"));
                // Name and duties come from the profile reply and are null if it has not arrived
                // yet.
                intent.putExtra("USERNAME", name);
                intent.putExtra("ZCZW", villageDuty);
                intent.putExtra("PCSZW", pcsDuty);
                startActivity(intent);
            }
        });
    }

    /**
     * One handler for every clickable view registered in initView, chosen by view id.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.bt_statistic:
                nextActivity(SinceTheListingActivity.class);
                break;
            case R.id.rl_more:
                showPopupWindow_more(v);
                break;
            case R.id.rl_create_record:
                createFilterDialog(0);
                break;
            case R.id.rl_call_phone:
                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                Uri telUri = Uri.parse("tel:" + phoneNumber);
                Intent intent = new Intent(Intent.ACTION_DIAL, telUri);
                startActivity(intent);
                break;
            case R.id.tv_online_status:
                // Status details are fetched only when the badge does not show the on-duty label,
                // i.e. for business, leave or an unset status.
                if (!getString(R.string.status_online).equals(status.getText())){

                    dialogHelper.showProgressDialog("获取数据中...");
                    // 优先检测网络
                    if (NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
                        getStatusDetail();
                    } else {
                        dialogHelper.dismissProgressDialog();
                        showToast(getString(R.string.erro_network_to_submit_tips));

                    }
                }
                break;
            case R.id.bt_finish_edit:
            	// The text is copied into tips before sending, so the EXTEND_TIPS case can show it
            	// once the server confirms.
            	String str = editTips.getText().toString();
                tips = str;
            	dialogHelper.showProgressDialog(getString(R.string.on_updating_tips));
                // 优先检测网络
				if (NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
					extendTips(tips);
				} else {
                    dialogHelper.dismissProgressDialog();
                    showToast(getString(R.string.erro_network_to_submit_tips));
				}
                break;
            case R.id.et_tips:
                // The first tap on an unfocused field decides its mode: read-only when viewing
                // another user, otherwise focusable and focused, which shows the keyboard through
                // onFocusChange.
                if (!editTips.isFocused()) {
                	System.out.println("组长mUserId2=="+transUserId);
                    if(transUserId!=null){
                        editTips.setClickable(false);
                        editTips.setFocusable(false);
                        editTips.setFocusableInTouchMode(false);
                    }else{
                        editTips.setFocusable(true);
                        editTips.setFocusableInTouchMode(true);
                        editTips.requestFocus();
                    }

				}
            	break;
            case R.id.profile_image:
				// 创建Dialog并设置样式主题
				AlertDialog.Builder builder = new AlertDialog.Builder(StayVillageActivity.this,R.style.dialog);
				// The dialog is shown first so that its window exists, then resized and given the
				// photo layout.
				final AlertDialog mAlertDialog = builder.show();
				WindowManager m = getWindowManager();
				Window dialogWindow = mAlertDialog.getWindow();
				Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
				WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
				// Uses the full display height and width, so the photo dialog covers the screen.
				p.height = (int) (d.getHeight() * 1.0); // 对话框铺满屏幕
				p.width = (int) (d.getWidth() * 1.0);
				dialogWindow.setAttributes(p);
				LayoutInflater inflater = LayoutInflater.from(StayVillageActivity.this);
				View view = inflater.inflate(R.layout.image_show, null);
				mAlertDialog.setContentView(view);
				PhotoView image = (PhotoView)view.findViewById(R.id.image_dialog);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Tapping the photo closes the dialog.
                        mAlertDialog.dismiss();
                    }
                });
				 if (userPicBitmap!=null) {
					 image.setImageBitmap(userPicBitmap);
				}else {
                     image.setImageResource(R.mipmap.default_user_img);
				}
				// Turns on PhotoView's zoom and pan gestures.
				image.enable();
            	break;
            case R.id.rl_group_create_record:
                // Same option list as the single create button, but passes 1 as persionType.
                createFilterDialog(1);
                break;
                
            case R.id.rl_group_stay_villager:
            	Intent intent1 = new Intent(this, StayVillageSearchActivity.class);
                startActivity(intent1);
            	break;
        }
    }

    /**
     * Shows the two creation options from countyNames. The chosen position sets the title and
     * timeType passed to CreateDocumentaryActivity; persionType is 0 from the personal button and
     * 1 from the group button.
     */
    private void createFilterDialog(final int persionType) {
        StayVillageFilterAdapter countryFilterAdapter = new StayVillageFilterAdapter(this, countyNames);
        DialogPlus countrydialog = DialogPlus.newDialog(this)
                .setAdapter(countryFilterAdapter)
                .setContentHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        Intent intent = new Intent(StayVillageActivity.this, CreateDocumentaryActivity.class);
                        // Position 0 is a new record (timeType "0") and position 1 a collected
                        // record (timeType "1"); these match the order initData adds the entries.
                        if (position == 0) {
                            intent.putExtra("title", getString(R.string.new_documentary));
                            intent.putExtra("timeType", "0");
                        } else if (position == 1) {
                            intent.putExtra("title", getString(R.string.collection_documentary));
                            intent.putExtra("timeType", "1");
                        }
                        intent.putExtra("persionType", persionType);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setExpanded(false)
                .create();
        countrydialog.show();
    }

	/**
	 * 提交修改后的寄语
	 */
	private void extendTips(String tips) {
        // Sends the edited message for userId and, on success, lets handler1 lock the field and
        // record the new text as oldTips.
        JSONObject json = new JSONObject();
        try {
            json.put("token", TwoLearnConstant.TOKEN);
            // The message is URL-encoded as UTF-8 before it goes into the JSON body, so the server
            // receives percent-encoded text.
            json.put("extend_wxd", URLEncoder.encode(tips,"utf-8"));
            json.put("userid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.EXTEND_WXD, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response.toString());
                int respCode = JsonUtil.getIntValue(response, "code", "-1");
                // A non-200 code, or a null returnValue, is a failed update, handled as the error
                // listener handles it.
                if (respCode == 200 && !response.isNull("returnValue")) {
                    Message msg = new Message();
                    msg.what = EXTEND_TIPS;
                    handler1.sendMessage(msg);
                } else {
                    dialogHelper.dismissProgressDialog();
                    showToast(getString(R.string.erro_network_to_submit_tips));
                    // Puts back the last saved text and locks the field, which drops focus and
                    // hides the keyboard and finish button.
                    editTips.setText(oldTips);
                    editTips.setFocusable(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	dialogHelper.dismissProgressDialog();
            	showToast(getString(R.string.erro_network_to_submit_tips));
            	// oldTips is null until the user info has loaded; the field is then emptied.
            	editTips.setText(oldTips);
	            editTips.setFocusable(false);
            }
        });
        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
    }


    /**
	 * 状态详情
	 */
	private void getStatusDetail() {
	       // Asks the server for the current status details of userId and shows them in a dialog;
	       // the progress dialog opened by the caller is closed on both success and failure.
	       JSONObject json = new JSONObject();
	        try {
	            json.put("token", TwoLearnConstant.TOKEN);
	            json.put("userid", userId);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        Log.e("====jsonObject", "userid:" + userId);
	        JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST,
					TwoLearnConstant.CET_STATUSDETAIL_BYUSERID, json, new Response.Listener<JSONObject>() {
	            @Override
	            public void onResponse(JSONObject response) {
	            	// Dismissed first so the progress dialog is gone whatever the reply holds.
	            	dialogHelper.dismissProgressDialog();
                    Log.e("====response", response.toString());
	                int respCode = JsonUtil.getIntValue(response, "code", "-1");
	                if (respCode == 200) {
	                    if (!response.isNull("returnValue")) {
	                    	try {
	                    		JSONObject jsonObject = response.getJSONObject("returnValue");
	                    		// A non-200 code or a null returnValue closes the progress dialog
	                    		// without showing anything.
	                    		dialogHelper.showStatusDetail(jsonObject);
							} catch (JSONException e) {
								e.printStackTrace();
							}
	                    }
	                }
	            }
	        }, new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	            	dialogHelper.dismissProgressDialog();
	            	showToast("详情获取失败");
	            }
	        });
	        EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
		
	}

    /**
     * 显示更多菜单
     */
    private void showPopupWindow_more(View view) {
        // Builds the top-right menu with three entries: statistics list, notices and stay-days
        // management; each entry closes the popup before opening its screen.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_more_stay_village2, null);

        LinearLayout statistics_ll = (LinearLayout) contentView.findViewById(R.id.statistics_ll);
        LinearLayout manager_notice = (LinearLayout) contentView.findViewById(R.id.manager_notice);
        LinearLayout manager_stayvillage_days = (LinearLayout) contentView.findViewById(R.id.manager_stayvillage_days);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The popup takes 35% of the screen width: on a 1080-pixel-wide display that is 378
        // pixels.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.35);
        // The last argument makes the popup focusable, so it takes key and touch focus while open.
        final PopupWindow popupWindow = new PopupWindow(contentView, width,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // 菜单项的点击事件
        android.view.View.OnClickListener filterLinster = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.statistics_ll:
                        popupWindow.dismiss();
                        // 跳转至统计列表
                        nextActivity(SinceTheListingActivity.class);
                        break;
                    case R.id.manager_notice:
                        popupWindow.dismiss();
                        // 跳转至通知
                        nextActivity(StayVillageNoticeActivity.class);
                        break;
                    case R.id.manager_stayvillage_days:
                        popupWindow.dismiss();
                        // 跳转至驻村天数管理
                        nextActivity(StayVillageDaysActivity.class);
                        break;
                }
            }
        };
        statistics_ll.setOnClickListener(filterLinster);
        manager_notice.setOnClickListener(filterLinster);
        manager_stayvillage_days.setOnClickListener(filterLinster);

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        // A background drawable is set so that touches outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Anchored to the top-right of the root layout, 8 dp from the right and 70 dp from the
        // top, converted to pixels.
        popupWindow.showAtLocation((View) findViewById(R.id.pl_village_root), Gravity.TOP | Gravity.RIGHT,
                ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 70));
    }


    public void showToast(final String str) {
        // Posts to the UI thread, so it can be called from Volley callbacks or worker threads.
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StayVillageActivity.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Cancels a message edit when a new touch starts outside the edit area while the field has
     * focus: the field loses focus and the last saved text comes back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
//        获取当前触摸动作
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The bounds checked are the whole edit row, so taps on the finish button do not
            // cancel the edit.
            View view = editTipsLayout;
            //点击到了输入区域外侧
            if (isShouldHideEditText(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && editTips.isFocused()) {
                    // 取消编辑并恢复原寄语
                    editTips.setFocusable(false);
                    // Restores oldTips, then returns false so this touch does not reach the views
                    // below; later events of the same gesture still pass through the last line.
                    editTips.setText(oldTips);
                    return false;

                }
            }
            // Touches inside the edit area, or with the field not focused, follow normal dispatch.
            return super.dispatchTouchEvent(ev);
        }
        // Moves and ups are passed straight to the window and then to onTouchEvent, the same path
        // the default dispatch takes.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * True when the touch lies outside the view's on-screen rectangle. Example: a row at left 0,
     * top 400, 1080 wide and 200 high gives false for y 450 and true for y 650. A null or
     * non-LinearLayout view always gives false.
     */
    private boolean isShouldHideEditText(View view, MotionEvent ev) {
        if (view != null && (view instanceof LinearLayout)) {
            int[] leftTop = {0, 0};
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Strict comparisons mean a touch exactly on an edge counts as outside.
            if (ev.getX() > left && ev.getX() < right &&
                    ev.getY() > top && ev.getY() < bottom) {
//                点击到了输入区域，不隐藏
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //创建完记实回来重新请求列表
    public void onEventMainThread(Boolean isFinishCreate){
        // A true Boolean event, delivered on the main thread, means a record was created: when
        // online the list reloads from page 1, and the profile is requested again if none has been
        // handled.
        if(isFinishCreate){
            if (NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this)) {
                System.out.println("创建完成，更新列表");
                // refreshListData sets pageno to 1 before the request, so this value is not sent.
                pageno = 0;
                if (!TextUtils.isEmpty(userId)) {
                    if (!hasResponseUserInfos) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("token", TwoLearnConstant.TOKEN);
                            json.put("userid", userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        requestUserInfos(json);
                    }
                    isRefreshCallRequestForsListInofs = true;
                    refreshListData();
                }
            } else {
                showToast(getString(R.string.toast_please_check_network));
            }
        }
    }

    /**
     * Integer event 1 re-enables load-more; other values are ignored.
     */
    public void onEventMainThread(Integer state){
		if(state==1){
			// Guards against events arriving before initView assigns recyclerView.
			if(recyclerView!=null){
				recyclerView.reenableLoadmore();
			}
		}
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only the message field is handled; focus decides whether the keyboard and the finish
        // button are visible.
        switch (v.getId()) {
            case R.id.et_tips:
                if (hasFocus) {
                    // SHOW_FORCED asks for the keyboard to appear even when focus came from code,
                    // such as requestFocus after a tap.
                    imm.showSoftInput(editTips, InputMethodManager.SHOW_FORCED);
                    finishEditBtn.setVisibility(View.VISIBLE);

                } else {
                    imm.hideSoftInputFromWindow(editTips.getWindowToken(), 0);
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift when editing ends.
                    finishEditBtn.setVisibility(View.INVISIBLE);

                }
                break;



        }


        
    }

    /**
     * Shows a short toast on the UI thread; callable from any thread.
     */
    private void failedToSearch(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(StayVillageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = editTips.getText();
        // Caps the message at 69 characters: pasting to 75 cuts it back to the first 69 and shows
        // a toast.
        if (editTips.length() > 69) {
            int selEndIndex = Selection.getSelectionEnd(editable);
            String str = editable.toString();
            //截取新字符串
            String newStr = str.substring(0, 69);
            // setText fires this listener again, but the new length is 69, so the check fails and
            // the call does not repeat.
            editTips.setText(newStr);
            editable = editTips.getText();
            //新字符串的长度
            int newLen = editable.length();
            //旧光标位置超过字符串长度
            if (selEndIndex > newLen) {
                // A cursor past the cut, for example at 75, is moved to the new end at 69; a
                // cursor inside the kept text stays where it was.
                selEndIndex = editable.length();
            }
            //设置新光标所在的位置
            Selection.setSelection(editable, selEndIndex);
            Toast.makeText(this, R.string.toast_max_words_number, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
