/*
 * Collects a business-trip request form: a start day, an end day, a reason text and up to nine
 * attached pictures. Picking a day checks it against the other day and, once both exist, POSTs the
 * two days to the server. The reply comes back through handler and is shown as a duration band in
 * tvLeaveDays. Chosen pictures return in onActivityResult, are decoded to thumbnails on a worker
 * thread and posted back to the main thread to rebuild a one-row grid. getOnBusinessData reads the
 * shared fields when it is called, so an end day or duration code not yet set goes out as null.
 */
package com.eltelix.twolearnonedo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.DialogHelper;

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

public class OnBusinessManageFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Created in initViews and shared by both pickers, so no picker may run before initViews; the
     * day part before its space is the form the server receives.
     */
    private SimpleDateFormat sdf;
    private RelativeLayout selectStartTime;
    private TextView selectedStartTimeText;
    /**
     * Full start instant, compared by timestamp against endDate when an end day is picked.
     */
    private Date startDate;

    private RelativeLayout selectEndTime;
    private TextView selectedEndTimeText;
    private Date endDate;

    private TextView tvLeaveDays;
    private EditText etLeaveReasons;
    private DialogHelper dialogHelper;

    private TextView tvGroup;
    private TextView tvCaptain;
    private TextView tvLeader;

    /**
     * Today's date and time captured in initViews, with month 0-based as in Calendar; picks never
     * write these fields, so both pickers always open on today.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;

    /**
     * Duration code from the last successful reply, kept as the server's string; null until one
     * arrives.
     */
    private String leavetype;
    private String remarks;
    /**
     * Day-only "yyyy-MM-dd" strings; starttime defaults to today, while endtime stays null until
     * an end day is accepted and goes back to null when the duration request fails.
     */
    private String starttime;
    private String endtime;

    /**
     * Sent unchanged under the "type" key by getOnBusinessData; nothing here alters it.
     */
    private String type = "4";

    private String userIdentity;

    /** Request code of the image selector */
    public static final int REQUEST_IMAGE = 3;

    /** Message code of the Get Leave Type response */
    private static final int RESPONSE_LEAVE_TYPE = 1;

    /** ImageView that call the album to select image */
    private ImageView selectPicture;

    /** Layout that has been selected Picture */
    private RelativeLayout selectedPicLayout;

    /** HorizontalScrollView that contains GridView component */
    private HorizontalScrollView mHScrollView;

    /** Grid View that list all selected pictures */
    private GridView listSelectedPictureGridView;

    private DisplayMetrics dm;
    // Width of one picture: a quarter of the screen width
    private int LIEWIDTH;

    /**
     * Paths of the chosen pictures in selection order; replaced by the selector's result and
     * handed back to it, so earlier picks reopen as selected, and its indices match the thumbnails
     * in bitmapList.
     */
    private List<String> defaultDataArray = new ArrayList<String>();

    /**
     * Thumbnails shown by the grid adapter; cleared and refilled only inside the Runnable posted
     * to handler.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

    private LeaveManageListPicAdapter listPictureAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_business_manage, container, false);
        initViews(view);
        return view;
    }


    private void initViews(View view){
        userIdentity = TwoLearnApplication.getInstance().getUserBean().getZcrole();

        selectStartTime = (RelativeLayout) view.findViewById(R.id.rl_start_time);
        selectStartTime.setOnClickListener(this);
        selectedStartTimeText = (TextView) view.findViewById(R.id.tv_selected_start_time);
        selectEndTime = (RelativeLayout) view.findViewById(R.id.rl_end_time);
        selectEndTime.setOnClickListener(this);
        selectedEndTimeText = (TextView) view.findViewById(R.id.tv_selected_end_time);

        tvLeaveDays = (TextView) view.findViewById(R.id.tv_leave_days);
        etLeaveReasons = (EditText) view.findViewById(R.id.et_leave_reason);
        dialogHelper = new DialogHelper(getActivity());

        tvGroup = (TextView) view.findViewById(R.id.tv_on_business_group);
        tvCaptain = (TextView) view.findViewById(R.id.tv_on_business_captain);
        tvLeader = (TextView) view.findViewById(R.id.tv_on_business_leader);

        // mark now as the default start time
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        startDate = calendar.getTime();
        // Splitting the "yyyy-MM-dd HH:mm" text on its space keeps only the day, the form used by
        // the server request and by the string comparison in the start picker.
        starttime = sdf.format(startDate).split(" ")[0];
        selectedStartTimeText.setText(sdf.format(calendar.getTime()));

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // initialize picture relative components
        selectPicture = (ImageView) view.findViewById(R.id.iv_select_pic);
        selectPicture.setOnClickListener(this);
        listSelectedPictureGridView = (GridView) view.findViewById(R.id.gv_list_selected_picture);
        listSelectedPictureGridView.setOnItemClickListener(this);
        selectedPicLayout = (RelativeLayout) view.findViewById(R.id.rl_select_picture);
        mHScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_list_picture);
        // Calculate the picture width dynamically
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // On a 1080-pixel-wide screen each picture gets 270 pixels, so three pictures make an
        // 810-pixel grid.
        LIEWIDTH = dm.widthPixels / 4;
        mHScrollView.setHorizontalScrollBarEnabled(false);

        tvGroup.setText(R.string.lfm_group);
        tvCaptain.setText(R.string.lfm_smaller_captain);
        tvLeader.setText(R.string.lfm_small_captain);
    }

    @Override
    public void onClick(View v) {
        // The picture icon opens the image selector; each time row opens its own year-month-day
        // picker.
        switch (v.getId()) {
            case R.id.iv_select_pic:
                Intent intent = new Intent(getActivity().getApplicationContext(), MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
                // The selector offers the camera and allows at most nine pictures.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
                intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, (ArrayList<String>) defaultDataArray);
                startActivityForResult(intent, REQUEST_IMAGE);
                break;
            case R.id.rl_start_time:
                DatePicker picker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH_DAY);
                // The picker counts months from 1 while Calendar counts from 0, hence the +1 here
                // and the -1 when a pick is read back.
                picker.setSelectedItem(year, month + 1, day);
                picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Log.e("datepicker=====", year + "-" + month + "-" + day);
                        Calendar calendar = Calendar.getInstance();
                        // Calendar.set changes only the date fields, so the picked day keeps the
                        // time of day at which it was picked.
                        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                        // A start after the chosen end day is refused; a new start asks for the
                        // leave type again.
                        if (endtime != null && sdf.format(calendar.getTime()).split(" ")[0].compareTo(endtime) > 0) {
                            Toast.makeText(getActivity(), R.string.toast_start_bigger_than_end, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        startDate = calendar.getTime();
                        selectedStartTimeText.setText(sdf.format(startDate));
                        starttime = sdf.format(startDate).split(" ")[0];
                        // Without an end day there is nothing to ask the server yet; the request
                        // waits for the end picker.
                        if (endtime != null) {
                            tvLeaveDays.setText(R.string.on_calculating_time);
                            requestLeaveType(starttime, endtime);
                        }
                    }
                });
                picker.show();
                break;

            case R.id.rl_end_time:
                DatePicker endpicker = new DatePicker(getActivity(), DatePicker.YEAR_MONTH_DAY);
                endpicker.setSelectedItem(year, month + 1, day);
                endpicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        Log.e("datepicker=====", year + "-" + month + "-" + day);
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
                        endDate = calendar.getTime();
                        // Whole timestamps are compared here, not day strings; a refused pick
                        // leaves endDate changed but endtime and the shown end text as they were.
                        if (startDate.getTime() > endDate.getTime()) {
                            Toast.makeText(getActivity(), R.string.toast_start_bigger_than_end, Toast.LENGTH_SHORT).show();
                        } else {
                            tvLeaveDays.setText(R.string.on_calculating_time);

                            selectedEndTimeText.setText(sdf.format(endDate));
                            endtime = sdf.format(endDate).split(" ")[0];

                            // Full formatted strings go in here, while the start picker passes the
                            // day-only starttime; requestLeaveType cuts both forms down to the
                            // day.
                            requestLeaveType(sdf.format(startDate), sdf.format(endDate));
                        }
                    }
                });
                endpicker.show();
                break;
        }
    }


    /**
     * Posts the token and the two days to GET_LEAVE_DAYS; a reply is forwarded to handler, and a
     * failure clears the end day so the user has to pick it again.
     */
    private void requestLeaveType(String startDate, String endDate) {
        // A bare "yyyy-MM-dd" has no space and comes back whole from the split, so both input
        // forms end up as the day alone.
        String startDateString = startDate.split(" ")[0];
        String endDateString = endDate.split(" ")[0];

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("starttime", startDateString);
            jsonObject.put("endtime", endDateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest leaveTypeRequest = new JsonObjectRequest(
                Request.Method.POST, TwoLearnConstant.GET_LEAVE_DAYS,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply is wrapped in a Message so its parsing runs in handleMessage
                        // on the handler's thread.
                        Message msg = new Message();
                        msg.what = RESPONSE_LEAVE_TYPE;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that comes after the user has left the screen is dropped.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), R.string.toast_please_check_network,
                        Toast.LENGTH_SHORT).show();
                tvLeaveDays.setText(R.string.failed_to_get_leavetype);
                // With endtime null, a later start pick sends no request with the failed end day.
                selectedEndTimeText.setText("");
                endtime = null;
            }
        });
        // Caching is off so every pick asks the server afresh.
        leaveTypeRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(leaveTypeRequest);
    }

    /**
     * Built without a Looper, so it binds to the thread that constructs the fragment and runs both
     * the duration replies and the thumbnail update there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESPONSE_LEAVE_TYPE:
                    // A reply that comes after the user has left the screen is dropped.
                    if (!isAdded()) {
                        break;
                    }
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    System.out.println(jsonObject.toString());

                    try {
                        // Expects a "returnValue" object holding "LEAVETYPE"; a missing key throws
                        // JSONException, which is only printed and leaves tvLeaveDays on the
                        // calculating text.
                        JSONObject result = jsonObject.getJSONObject("returnValue");
                        leavetype = result.getString("LEAVETYPE");

                        String leaveTotalTime = null;
                        int returnLeaveType = Integer.parseInt(leavetype);

                        // 1 means up to three days, 2 four to seven, 3 more than seven; any other
                        // number leaves leaveTotalTime null, so the label shows empty.
                        switch (returnLeaveType) {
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

                        tvLeaveDays.setText(leaveTotalTime);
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

        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {

            // Get the list include all selected pictures and put them into defaultDataArray
            defaultDataArray = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);

            // Load a thumbnail for each selected picture off the main thread; the shown list is
            // only replaced once they are ready, and a cancelled pick keeps it.
            final String headFile = "file://";
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    // Reads the field replaced just above; 80 by 80 is the size ImageLoader
                    // decodes each picture toward, keeping the thumbnails small.
                    for (String resultPath : defaultDataArray) {
                        String imageUri = headFile + resultPath; // file path
                        ImageSize imageSize = new ImageSize(80, 80);
                        bitmaps.add(imageLoader.loadImageSync(imageUri, imageSize));
                    }
                    // handler.post runs the update on the handler's thread, where views may be
                    // touched, and the isAdded check drops it if the fragment has gone meanwhile.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            bitmapList.clear();
                            bitmapList.addAll(bitmaps);
                            listPictureAdapter = new LeaveManageListPicAdapter(getActivity().getApplicationContext(), bitmapList);
                            listSelectedPictureGridView.setAdapter(listPictureAdapter);

                            // Confirm how long the grid will be
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(listPictureAdapter.getCount() * LIEWIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
                            listSelectedPictureGridView.setLayoutParams(params);
                            // Confirm the width of a single picture
                            listSelectedPictureGridView.setColumnWidth(selectedPicLayout.getHeight() - 5);
                            listSelectedPictureGridView.setStretchMode(GridView.NO_STRETCH);
                            listSelectedPictureGridView.setNumColumns(listPictureAdapter.getCount());
                        }
                    });
                }
            }).start();
        }
    }


    // Handle what will happen if users click on the selected picture list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A grid position indexes defaultDataArray directly because the thumbnails were built in
        // that list's order.
        if (defaultDataArray != null) {
            String imagePath = "file://" + defaultDataArray.get(position);
            dialogHelper.imgaeShow(imagePath);
        }
    }


    /**
     * Reads the reason text at call time and bundles it with the day strings, duration code, fixed
     * type and picture paths; endtime and leavetype are null if never set.
     */
    public Map<String, Object> getOnBusinessData(){
        remarks = etLeaveReasons.getText().toString();

        Map<String,Object> map=new HashMap<>();
        map.put("remarks",remarks);
        map.put("starttime",starttime);
        map.put("endtime",endtime);
        map.put("leavetype",leavetype);
        map.put("type",type);
        map.put("defaultDataArray",defaultDataArray);

        return map;

    }

}
