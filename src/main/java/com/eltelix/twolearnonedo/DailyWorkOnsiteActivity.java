/*
 * Shows the signed-in user's daily work log list with pull-to-refresh and paging, and links to log
 * writing, summary, task and duty screens. onCreate registers with the default EventBus and calls
 * initView, which sets the title bar and then runs assignViews. assignViews wires the views and
 * the adapter and triggers the first refreshListData. refreshListData resets paging, clears the
 * adapter and calls updataList, which posts token, uid, pageno and pagesize through Volley and
 * appends each returned entry to the adapter as a map. Load-more calls updataList directly so that
 * pages are appended, while the duty view fetches a position description through an Rx observable
 * and shows it in a dialog.
 */
package com.eltelix.twolearnonedo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.DailyWorkOnsiteAdapter;
import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.bean.WorkDailySelfIndroctionBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.network.Network;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.ScreenUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DailyWorkOnsiteActivity extends BaseActivity implements View.OnClickListener {

    private UltimateRecyclerView mLogContent;
    private RelativeLayout mRlLog;
    private RelativeLayout mRlSummarize;
    private TextView mWorkOnsiteDuty;
    private CircleImageView mWorkOnsiteUserImage;
    private UserBean userBean;
    private TextView mTrackTv;
    private DailyWorkOnsiteAdapter dailyWorkOnsiteAdapter;
    /**
     * Next page number to request. It starts at 1, refreshListData resets it to 1, and each
     * updataList call post-increments it when the request is built, before any response arrives.
     */
    private volatile int pageno = 1;
    /**
     * Page size sent with every list request; nothing here changes it.
     */
    private volatile int pagesize = 10;
    private static final String TAG = "DailyWorkOnsiteActivity";
    /**
     * Choices for the dialog opened from rl_log; index 0 and index 1 map to the two
     * LogWriteActivity launches in onClick.
     */
    private  String[] logType = {"日志填写", "日志补录"};
    private EventBus eventBus;
    private DialogHelper dialogHelper;

    private void assignViews() {
        // May be null; refreshListData then returns early and no list request is sent.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        dialogHelper = new DialogHelper(this);
        mWorkOnsiteUserImage = (CircleImageView) findViewById(R.id.work_onsite_user_image);
        mWorkOnsiteDuty = (TextView) findViewById(R.id.work_onsite_duty);
        mLogContent = (UltimateRecyclerView) findViewById(R.id.log_content);
        mRlLog = (RelativeLayout) findViewById(R.id.rl_log);
        mRlSummarize = (RelativeLayout) findViewById(R.id.rl_summarize);
        mTrackTv = (TextView) findViewById(R.id.track_tv);
        mRlLog.setOnClickListener(this);
        mRlSummarize.setOnClickListener(this);
        mWorkOnsiteDuty.setOnClickListener(this);

        dailyWorkOnsiteAdapter = new DailyWorkOnsiteAdapter(this);
        mLogContent.setLayoutManager(new LinearLayoutManager(this));
        // The empty layout replaces the list whenever the adapter holds no items, for example
        // after a first page that comes back empty.
        mLogContent.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
        mLogContent.setAdapter(dailyWorkOnsiteAdapter);
        mLogContent.enableDefaultSwipeRefresh(true);
        // Pull-to-refresh always reloads from page 1 and drops the rows already shown.
        mLogContent.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshListData();
            }
        });
        // Load-more starts enabled. updataList turns it off when a load-more page is empty or any
        // request fails, and refreshListData turns it back on.
        dailyWorkOnsiteAdapter.enableLoadMore(true);
        mLogContent.setLoadMoreView(R.layout.custom_bottom_progressbar);
        mLogContent.reenableLoadmore();
        mLogContent.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // Passes true so that an empty page ends load-more; pageno already points at the
                // next unrequested page.
                updataList(true);
            }
        });
        dailyWorkOnsiteAdapter.setOnItemClickListener(new DailyWorkOnsiteAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                // Items are the maps built in updataList, so LogId is always present; the
                // concatenation turns it into a String for the bundle.
                Map map = (Map) data;
                Bundle bundle = new Bundle();
                bundle.putString("LogId", "" + map.get("LogId"));
                nextActivity(DailyLogDetailActivity.class, bundle);
            }
        });
        // Loads the first page as soon as the views are wired.
        refreshListData();
    }
    //刷新
    private void refreshListData() {
        // Without a user id nothing is sent, and the list keeps its current rows and load-more
        // state.
        if (userBean == null || StringUtils.isEmpty(userBean.getGbuid())) {
            return;
        }
        // Pulling is disabled while the first-page request is in flight, and the Volley callbacks
        // re-enable it, so a second pull cannot start an overlapping page-1 load.
        mLogContent.enableDefaultSwipeRefresh(false);
        mLogContent.reenableLoadmore();

        // Resetting before the request means the request carries pageno 1 and leaves it at 2 for
        // the first load-more.
        pageno = 1;
        dailyWorkOnsiteAdapter.clearData();
        updataList(false);
    }

    /**
     * Builds and queues one page request. pageno advances when the request is built, not when it
     * succeeds. isLoadMore only changes how an empty page is treated.
     */
    private void updataList(Boolean isLoadMore) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("uid", userBean.getGbuid());
            // Post-increment: sends the current value, for example 3, and leaves pageno at 4 for
            // the next call.
            jsonObject.put("pageno", pageno++);
            jsonObject.put("pagesize", pagesize);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "jsonObject:" + jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                TwoLearnConstant.GET_DIARYLOG_LIST,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d(TAG, "response:" + response.toString());

                        // Stops the pull spinner whatever the response holds.
                        mLogContent.setRefreshing(false);
                        try {
                            // code falls back to -1 when it is missing, so only an explicit 200
                            // with a non-null returnValue adds rows. Any other response adds
                            // nothing but still re-enables pulling below.
                            int code = JsonUtil.getIntValue(response, "code", "-1");
                            if (code == 200 && !response.isNull("returnValue")) {
                                JSONArray jsonArray = response.getJSONArray("returnValue");
                                // An empty first page is left to the empty view. Only during
                                // load-more does an empty page mean the end, so load-more is
                                // switched off and the callback returns before the loop.
                                if (isLoadMore && jsonArray.length() == 0) {
                                    mLogContent.disableLoadmore();
                                    return;
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();

                                    // getString throws when a key is missing. The catch then ends
                                    // the loop, so rows before the bad entry stay in the adapter
                                    // and later ones are not added.
                                    map.put("LogId", jsonObject.getString("LogId"));
                                    map.put("SpecificWorkContent", jsonObject.getString("SpecificWorkContent"));
                                    map.put("PlannedWorkContent", jsonObject.getString("PlannedWorkContent"));
                                    map.put("WorkHours", jsonObject.getString("WorkHours"));
                                    map.put("AddTime", jsonObject.getString("AddTime"));
                                    map.put("WhichDay", jsonObject.getString("WhichDay"));
                                    dailyWorkOnsiteAdapter.addData(map);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached after rows are added and after a parse failure, re-enabling the
                        // pull disabled in refreshListData.
                        mLogContent.enableDefaultSwipeRefresh(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On any network or server error, shows a toast, restores pulling and
                        // stops load-more until the next refresh turns it back on.
                        dialogHelper.toast(getString(R.string.toast_please_check_network), Toast.LENGTH_SHORT);
                        mLogContent.enableDefaultSwipeRefresh(true);
                        mLogContent.setRefreshing(false);
                        mLogContent.disableLoadmore();
                    }
                }
        );
        // Caching is off so each page, including page 1 after a refresh, comes from the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_work_onsite);
        eventBus = EventBus.getDefault();
        // Registration here pairs with unregister in onDestroy, so events reach this activity only
        // while it exists.
        eventBus.register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted command; only
     * UPDATE_DAILYWORK_LOGLIST reloads the list from page 1, and other commands are ignored.
     */
    public void onEventMainThread(TwoLearnConstant.COMMANDS command) {
        switch (command) {
            case UPDATE_DAILYWORK_LOGLIST:
                refreshListData();
                break;
        }
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("每日工作记实", true, R.mipmap.more);
        // Runs after the title bar is set up, so view wiring and the first load come last.
        assignViews();
    }

    public void rl_more_click(View view) {
        showPopupWindow_more(view);
    }

    /**
     * Shows a menu popup at the top right, offset 8 dp and 70 dp converted to pixels by
     * ScreenUtil. Each item opens its screen and then dismisses the popup. mTrackTv is visible
     * only while the popup is showing.
     */
    private void showPopupWindow_more(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_more_daily_work_onsite, null);
        LinearLayout work_task_ll = (LinearLayout) contentView.findViewById(R.id.work_task_ll);
        LinearLayout function_duty_ll = (LinearLayout) contentView.findViewById(R.id.function_duty_ll);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The width is 35% of the display width; for a 1080 px display, 1080 * 0.35 = 378.0,
        // truncated to 378 px.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.35);
        // Focusable popup; together with the background drawable set below, this lets a touch
        // outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        View.OnClickListener popupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.work_task_ll:
                        nextActivity(WorkTaskActivity.class);
                        popupWindow.dismiss();
                        break;
                    case R.id.function_duty_ll:
                        nextActivity(ResponsibilityActivity.class);
                        popupWindow.dismiss();
                        break;
                }
            }
        };
        work_task_ll.setOnClickListener(popupListener);
        function_duty_ll.setOnClickListener(popupListener);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");
                // Returning false lets every touch pass on to the popup's normal handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));

        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, ScreenUtil.dip2px(this, 8), ScreenUtil.dip2px(this, 70));

        // Shown here and hidden again only by the dismiss listener, so it tracks the popup's
        // visibility.
        mTrackTv.setVisibility(View.VISIBLE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTrackTv.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_log:
                DataSelectAdapter logTypeAdapter = new DataSelectAdapter(this, true, logType);
                DialogPlus dialog = DialogPlus.newDialog(this)
                        .setAdapter(logTypeAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------postion=" + position);
                                Bundle bundle = new Bundle();
                                // Both choices open LogWriteActivity: position 0 with isBack false
                                // and position 1 with isBack true. The dialog closes after either
                                // choice.
                                switch (position) {
                                    case 0:
                                        bundle.putBoolean("isBack", false);
                                        nextActivity(LogWriteActivity.class, bundle);
                                        break;
                                    case 1:
                                        bundle.putBoolean("isBack", true);
                                        nextActivity(LogWriteActivity.class, bundle);
                                        break;

                                }
                                dialog.dismiss();
                            }
                        })
                        .setExpanded(false)
                        .create();
                dialog.show();
                break;
            case R.id.rl_summarize:
                nextActivity(SummarizeActivity.class);
                break;
            case R.id.work_onsite_duty://职责

                // Reads the user from the application at click time, not from the userBean field.
                search(TwoLearnApplication.getInstance().getUserBean().getGbuid());
                break;

        }
    }

    /**
     * Shows a progress toast and posts token and uid as a JSON body. The call runs on the io
     * scheduler and delivers its result to the shared observer on the main thread.
     */
    private void search(final String uid) {
        showProgressToast("获取数据中...", R.color.main_tab_selected_color);
        rx.Observable<WorkDailySelfIndroctionBean> observable = null;

        JsonObject params = new JsonObject();
        params.addProperty("token", TwoLearnConstant.TOKEN);
        params.addProperty("uid", uid);

        okhttp3.RequestBody body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), params.toString());
        observable = Network.getWorkDailyApi()
                .selfIndroction(body);
        subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Shared by every search call. Both onNext and onError close the progress toast; onCompleted
     * needs no action because onNext has already shown the result.
     */
    Observer<WorkDailySelfIndroctionBean> observer = new Observer<WorkDailySelfIndroctionBean>() {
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
        public void onNext(WorkDailySelfIndroctionBean workDailySelfIndroctionBean) {
            cancelProgressToast();
            // Shows only the Position of the returned value in a dialog.
            dialogHelper.showWorkDailyPositionDetail(workDailySelfIndroctionBean.returnValue.Position);
        }
    };
}
