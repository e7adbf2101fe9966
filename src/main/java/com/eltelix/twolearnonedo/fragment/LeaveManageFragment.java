/*
 * Runs a leave-request form: the user picks a leave kind from a popup, a start and end day from
 * date pickers, types a reason and attaches gallery images. Once both days are known, they are
 * posted to the server as yyyy-MM-dd strings, and the reply comes back through a Handler to fill
 * in the duration category. Picked image paths return through onActivityResult, are decoded to
 * small bitmaps on a worker thread, and are then shown as one horizontal row in a grid. The chosen
 * values stay in fields until getLeaveManageData gathers them into a map, where any value not yet
 * chosen is null.
 */
package com.eltelix.twolearnonedo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.DatePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.LeaveManageListPicAdapter;
import com.eltelix.twolearnonedo.adapter.LeaveTypeAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;
import com.eltelix.twolearnonedo.util.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假申请界面
 */
public class LeaveManageFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener{
    private String userIdentity;//身份

    private RelativeLayout rlSelectType;//选择请假类型
    private TextView tvSelectedType;//已选择的请假类型

    private RelativeLayout selectStartTime;//选择开始日期
    private TextView selectedStartTimeText;//已选择的开始日期

    private RelativeLayout selectEndTime;//选择结束日期
    private TextView selectedEndTimeText;//已选择的结束日期

    private TextView tvLeaveType;//请假时长

    private EditText etLeaveReason;//请假原因
    /**
     * Holds the paths returned by the image picker, in the same order as bitmapList, so a grid
     * position maps straight to its file path.
     */
    private List<String> defaultDataArray = new ArrayList<>();//选择的图库图片路径
    /**
     * Request code passed to startActivityForResult; onActivityResult handles only results that
     * carry this code.
     */
    public static final int REQUEST_IMAGE = 3;//源自从图库
    private ImageView selectPicture;//选择图片
    private RelativeLayout selectedPicLayout;
    private GridView listSelectedPictureGridView;//显示选择图片的GridView
    private HorizontalScrollView mHScrollView;
    private LeaveManageListPicAdapter listPictureAdapter;//显示选择图片的适配器
    private List<Bitmap> bitmapList = new ArrayList<>();//选择图片的集合
    private DisplayMetrics dm;
    /**
     * A quarter of the screen width in pixels, used as the width of each picture cell. For
     * example, a 1080 px wide screen gives 270 px per picture.
     */
    private int LIEWIDTH;
    private DialogHelper dialogHelper;

    private TextView tvGroup,tvCaptain,tvLeader;
    private View mView;

    /**
     * Defaults to today in initViews, so a start day always exists when the end picker compares
     * against it.
     */
    private Date startDate;//开始时间
    private Date endDate;//结束时间

    /**
     * Only set once, in initViews, so both date pickers open on the day the view was built, not on
     * the last pick.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;

    private int hour = 0;
    private int minute = 0;
    private SimpleDateFormat sdf;

    /**
     * Comes from the server's LEAVETYPE reply and is never chosen by the user; it stays null until
     * a reply arrives.
     */
    private String leavetype; //1 三天以内  2 四到七天  3 七天以上
    private String remarks; //请假理由
    private String starttime; //请假起始时间
    private String endtime;// 请假结束时间
    /**
     * Set by the popup list: position 0 gives "1", 1 gives "2" and 2 gives "6"; it stays null
     * until a pick.
     */
    private String type; //请假类型

    /**
     * The message code the Volley listener uses to hand the duration reply to the handler.
     */
    private static final int RESPONSE_LEAVE_TYPE = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_manage,container,false);
        // Kept so showTypePopupWindow can find its anchor view after creation.
        mView = view;
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        userIdentity = TwoLearnApplication.getInstance().getUserBean().getZcrole();

        rlSelectType = (RelativeLayout) view.findViewById(R.id.rl_select_type);
        rlSelectType.setOnClickListener(this);
        tvSelectedType = (TextView) view.findViewById(R.id.tv_selected_type);

        selectStartTime = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        selectStartTime.setOnClickListener(this);
        selectedStartTimeText = (TextView) view.findViewById(R.id.tv_selected_start_time);

        selectEndTime = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        selectEndTime.setOnClickListener(this);
        selectedEndTimeText = (TextView) view.findViewById(R.id.tv_selected_end_time);

        tvLeaveType = (TextView) view.findViewById(R.id.tv_leave_type);

        etLeaveReason = (EditText) view.findViewById(R.id.et_leave_reason);

        dialogHelper=new DialogHelper(getActivity());

        tvGroup = (TextView) view.findViewById(R.id.tv_leave_fragment_group);
        tvCaptain = (TextView) view.findViewById(R.id.tv_leave_fragment_captain);
        tvLeader = (TextView) view.findViewById(R.id.tv_leave_fragment_leader);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Both pickers and the server request use this day-only pattern. Because the text is
        // zero-padded and of fixed width, comparing two strings orders them the same way as the
        // dates they hold.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        selectedStartTimeText.setText(sdf.format(calendar.getTime()));
        startDate = calendar.getTime();
        // The pattern has no space, so the split leaves the whole date string in element 0.
        starttime = sdf.format(startDate).split(" ")[0];
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        selectPicture = (ImageView) view.findViewById(R.id.iv_select_pic);
        selectPicture.setOnClickListener(this);
        listSelectedPictureGridView = (GridView) view.findViewById(R.id.gv_list_selected_picture);
        listSelectedPictureGridView.setOnItemClickListener(this);
        selectedPicLayout = (RelativeLayout) view.findViewById(R.id.rl_select_picture);

        mHScrollView= (HorizontalScrollView) view.findViewById(R.id.hsv_list_picture);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width of one thumbnail cell; onActivityResult multiplies it by the picture count to size
        // the grid.
        LIEWIDTH=dm.widthPixels/4;
        mHScrollView.setHorizontalScrollBarEnabled(false);

        tvGroup.setText(R.string.lfm_group);
        tvCaptain.setText(R.string.lfm_smaller_captain);
        tvLeader.setText(R.string.lfm_small_captain);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.rl_select_type:
                showTypePopupWindow(v);
                break;
            case R.id.rl_start_time:
                DatePicker picker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH_DAY);
                // Calendar.MONTH counts from zero while the picker counts from one, so a stored 2
                // (March) is passed as 3.
                picker.setSelectedItem(year,month + 1,day);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Log.e("datepicker=====", year + "-" +
                                month+ "-" + day);
                        Calendar calendar = Calendar.getInstance();
                        // The picker's one-based month is turned back to Calendar's zero-based
                        // one, e.g. "3" becomes 2. The time of day stays at the current time.
                        calendar.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
                        // A start after the chosen end day is refused; a new start asks for the
                        // duration category again.
                        if (endtime != null && sdf.format(calendar.getTime()).compareTo(endtime) > 0) {
                            Toast.makeText(getActivity(), R.string.toast_start_bigger_than_end, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startDate = calendar.getTime();
                        selectedStartTimeText.setText(sdf.format(startDate));
                        // The server call is made only once an end day also exists; until then,
                        // only the start is stored.
                        starttime = sdf.format(startDate).split(" ")[0];
                        if (endtime != null) {
                            tvLeaveType.setText(R.string.on_calculating_time);
                            requestLeaveType(starttime, endtime);
                        }
                    }
                });
                picker.show();
                break;

            case R.id.rl_end_time:
                DatePicker endpicker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH_DAY);
                // Opens on the same initial day as the start picker, since it reads the same year,
                // month and day fields.
                endpicker.setSelectedItem(year,month + 1,day);
                endpicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Log.e("datepicker=====", year + "-" +
                                month+ "-" + day);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Integer.parseInt(year),Integer.parseInt(month)-1,Integer.parseInt(day));
                        endDate = calendar.getTime();
                        // Compares full timestamps, including the current time of day set by
                        // Calendar.getInstance. When the start is later than the end, the end text
                        // and endtime keep their old values.
                        if (startDate.getTime() > endDate.getTime()) {
                            Toast.makeText(getActivity(), R.string.toast_start_bigger_than_end, Toast.LENGTH_SHORT).show();
                        } else {
                            tvLeaveType.setText(R.string.on_calculating_time);
                            selectedEndTimeText.setText(sdf.format(endDate));
                            endtime = sdf.format(endDate).split(" ")[0];
                            // A later change of the start date asks for the category again.
                            requestLeaveType(sdf.format(startDate),sdf.format(endDate));
                        }
                    }
                });
                endpicker.show();

                break;
            case R.id.iv_select_pic:

                // The multi-image selector is given the current paths as its default selection, so
                // reopening it shows earlier picks already ticked, up to nine in all.
                Intent intent = new Intent(getActivity().getApplicationContext(),MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                // 选择模式
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, (ArrayList<String>) defaultDataArray);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
        }
    }

    /**
     * Builds a focusable popup listing the three leave kinds; a tap stores the matching code in
     * type, shows its label and closes the popup.
     */
    private void showTypePopupWindow(View v) {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_select_type,null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_popup);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The popup is 30% of the display width, e.g. 324 px on a 1080 px screen.
        int width = (int) (wm.getDefaultDisplay().getWidth() * 0.3);
        final PopupWindow popupWindow = new PopupWindow(contentView,width, WindowManager.LayoutParams.WRAP_CONTENT,true);

        List<String> popupList = new ArrayList<>();
        popupList.add(getActivity().getString(R.string.lmf_do_stuff));
        popupList.add(getActivity().getString(R.string.lmf_sick));
        popupList.add(getActivity().getString(R.string.lfm_offholiday));
        LeaveTypeAdapter adapter = new LeaveTypeAdapter(getActivity(),popupList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedTypeString = null;
                // The list order here must match the order of popupList above, since the code is
                // chosen by position.
                switch (position){
                    case 0:
                        type = "1";
                        selectedTypeString = getActivity().getString(R.string.lmf_do_stuff);
                        break;
                    case 1:
                        type = "2";
                        selectedTypeString = getActivity().getString(R.string.lmf_sick);
                        break;
                    case 2:
                        type = "6";
                        selectedTypeString =getActivity().getString(R.string.lfm_offholiday);
                        break;
                }
                tvSelectedType.setText(selectedTypeString);
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);

        // Returning false lets every touch go on to the popup's normal handling; the listener only
        // logs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("kdev", "onTouch : ");
                return false;
            }
        });
        // A transparent background means only the inflated list is visible around its rows.
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));


        // The popup is placed on the right edge of the window, with its offsets converted from dp
        // to pixels for the screen's density.
        popupWindow.showAtLocation((View) mView.findViewById(R.id.rl_select_type_item), Gravity.RIGHT,
                ScreenUtil.dip2px(getActivity(),8),ScreenUtil.dip2px(getActivity(),-90));
    }

    /**
     * Posts the token and both days to the server and hands the reply to the handler. On failure,
     * it clears the end day so no end remains without a known duration category.
     */
    private void requestLeaveType(String startTime, String endTime) {
        // Takes the part before any space, so a value with a time part still sends only the day.
        String startDateString = startTime.split(" ")[0];
        String endDateString = endTime.split(" ")[0];
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("starttime",startDateString);
            jsonObject.put("endtime",endDateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Volley runs the network call off the main thread; both listeners below are then invoked
        // back from its queue.
        JsonObjectRequest leaveTypeRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.GET_LEAVE_DAYS,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply is passed on to the handler instead of being parsed here, so all
                // parsing and view updates happen in handleMessage.
                Message msg = new Message();
                msg.what = RESPONSE_LEAVE_TYPE;
                msg.obj = response;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the end date is cleared so the form cannot be submitted with an end
                // date whose duration category is unknown. A reply that comes after the user has left
                // the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.toast_please_check_network, Toast.LENGTH_SHORT).show();
                tvLeaveType.setText(R.string.failed_to_get_leavetype);
                selectedEndTimeText.setText("");
                endtime = null;
            }
        });
        // Caching is off, so a repeated pair of days is always sent to the server again.
        leaveTypeRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(leaveTypeRequest);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; it handles both the duration
     * replies and the posted thumbnail update.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case RESPONSE_LEAVE_TYPE:
                    // A reply that comes after the user has left the screen is dropped.
                    if (!isAdded()) {
                        break;
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    System.out.println(jsonObject.toString());
                    try {
                        // Expects a returnValue object holding LEAVETYPE as a numeric string. A
                        // missing key throws JSONException and leaves the view showing the
                        // calculating text.
                        JSONObject result = jsonObject.getJSONObject("returnValue");
                        leavetype = result.getString("LEAVETYPE");
                        int returnLeaveType = Integer.parseInt(leavetype);
                        String leaveTotalTime = null;
                        // Server codes 1, 2 and 3 map to within three days, four to seven days,
                        // and over seven days. Any other code sets the text to null, which empties
                        // the view while leavetype keeps the raw value.
                        switch (returnLeaveType){
                            case 1:
                                leaveTotalTime = getActivity().getString(R.string.within_three_days);
                                break;
                            case 2:
                                leaveTotalTime = getActivity().getString(R.string.four_to_seven_days);
                                break;
                            case 3:
                                leaveTotalTime = getActivity().getString(R.string.above_seven_days);
                                break;
                        }

                        tvLeaveType.setText(leaveTotalTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**
         * 处理图库选择的照片
         */
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // 获取返回的图片列表
            final List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            //这个list用来保存从图库选中的图片
            defaultDataArray = path;
            // The picker returns plain file paths, and this prefix turns each into a file URI for
            // ImageLoader and the large-image viewer.
            final String headFile="file://";

            // The dialog stays up until the posted runnable below has fitted the grid, or until it
            // returns early because the fragment is gone.
            dialogHelper.showProgressDialog(getActivity().getString(R.string.on_loading_image));
            // The thumbnails are decoded off the main thread, so the dialog shows meanwhile; the
            // shown list is only replaced once they are ready, and a cancelled pick keeps it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Bitmaps are collected in a local list and only moved into bitmapList on the
                    // handler's thread, so the adapter's list is never changed from the worker
                    // thread.
                    final List<Bitmap> bitmaps = new ArrayList<>();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    for (String resultPath: path) {
                        String imageUri =headFile+resultPath;

                        // Asks ImageLoader for roughly 80 by 80 pixel decodes, so nine pictures
                        // stay small in memory.
                        ImageSize  imageSize =  new ImageSize(80, 80);
                        bitmaps.add(imageLoader.loadImageSync(imageUri,imageSize));
                    }
                    // Posting through the handler moves the adapter and layout changes back to the
                    // thread that owns the views.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been removed while images were decoding; in
                            // that case, neither the views nor the dialog are touched.
                            if (!isAdded()) {
                                return;
                            }
                            bitmapList.clear();
                            bitmapList.addAll(bitmaps);
                            // A new adapter is made for each pick, with the application context,
                            // wrapping the shared bitmapList.
                            listPictureAdapter=new LeaveManageListPicAdapter(getActivity().getApplicationContext(),bitmapList);
                            listSelectedPictureGridView.setAdapter(listPictureAdapter);
                            dialogHelper.dismissProgressDialog();

                            // The grid is made exactly as wide as its cells, e.g. 3 pictures × 270
                            // px = 810 px, so the enclosing HorizontalScrollView scrolls it as one
                            // row.
                            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
                                    listPictureAdapter.getCount()*LIEWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
                            listSelectedPictureGridView.setLayoutParams(params);
                            // Each column is set to the picture area's height less 5 px, while the
                            // grid's total width still comes from LIEWIDTH.
                            listSelectedPictureGridView.setColumnWidth(selectedPicLayout.getHeight()-5);
                            listSelectedPictureGridView.setStretchMode(GridView.NO_STRETCH);
                            // One column per picture keeps everything in a single row rather than
                            // wrapping.
                            listSelectedPictureGridView.setNumColumns(listPictureAdapter.getCount());
                        }
                    });
                }
            }).start();
        }
    }


    /*
    查看大图
    */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the tapped thumbnail at full size; the grid position indexes defaultDataArray
        // because the bitmaps were built from those paths in order.
        String imagePath;
        switch (parent.getId()) {
            case R.id.gv_list_selected_picture:
                if (defaultDataArray != null) {
                    // Adds the same file-URI prefix used when loading the thumbnails.
                    imagePath = "file://" + defaultDataArray.get(position);
                    dialogHelper.imgaeShow(imagePath);
                }
                break;

        }
    }

    /**
     * Gathers the form into a map for the caller that submits the leave request. The reason is
     * read from the text box at call time, and any value not yet chosen is null.
     */
    public Map<String,Object> getLeaveManageData(){
        remarks = etLeaveReason.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("remarks", remarks);//请假理由
        map.put("starttime", starttime);//开始日期
        map.put("endtime",endtime);//结束日期
        map.put("leavetype", leavetype);//1 三天以内  2 四到七天  3 七天以上
        map.put("type", type);//请假类型
        // Stores the path list itself, so a later image pick that replaces defaultDataArray does
        // not change a map that was already returned.
        map.put("defaultDataArray",defaultDataArray);//所选图片
        return map;
    }
}
