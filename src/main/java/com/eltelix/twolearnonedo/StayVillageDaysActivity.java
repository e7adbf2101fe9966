/*
 * Shows the logged-in user's village-stay day counts for one year: a total, a current-month figure
 * and twelve per-month counts. On creation it binds the text views, builds the selectable year
 * list from 2016 up to the current year, shows the current year and requests that year's figures.
 * Tapping the year label opens a DialogPlus list built from the same year list. Picking an entry
 * updates the label and calls getData again. Each POST reply is written straight into the bound
 * views, so assignViews must have run before any request is sent.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.adapter.YearSelectAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the yearly day counts; every figure it shows comes from the server reply handled in
 * getData.
 */
public class StayVillageDaysActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Year label that also opens the year picker, the only view here with a click listener.
     */
    private TextView mStayvillageDaysYear;
    private TextView mStayvillageDaysCount;
    private TextView mStayvillageCurrentmonthDays;
    private TextView mStayvillageJanDays;
    private TextView mStayvillageFebDays;
    private TextView mStayvillageMarDays;
    private TextView mStayvillageAprDays;
    private TextView mStayvillageMayDays;
    private TextView mStayvillageJunDays;
    private TextView mStayvillageJulDays;
    private TextView mStayvillageAugDays;
    private TextView mStayvillageSepDays;
    private TextView mStayvillageOctDays;
    private TextView mStayvillageNovDays;
    private TextView mStayvillageDecDays;
    private String TAG = "StayVillageDaysActivity";
    /**
     * First year offered in the picker; assignViews advances this field itself while building the
     * list, so afterwards it holds the last year added.
     */
    private int startYear = 2016;
    /**
     * Year strings in ascending order; an index here equals the position the picker dialog
     * reports.
     */
    private List<String> year;

    /**
     * Read once in assignViews; when it is null or has an empty id, getData sends nothing.
     */
    private UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay_village_days);
        // Everything, including the first request, starts from initView after the layout is set,
        // because findViewById needs the inflated layout.
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("驻村天数", true, -1);
        assignViews();
    }

    /**
     * Reads the user before the views are bound, because the getData call at the end needs it.
     */
    private void assignViews(){
        //获取用户信息
        userBean = TwoLearnApplication.getInstance().getUserBean();

        mStayvillageDaysYear = (TextView) findViewById(R.id.stayvillage_days_year);
        mStayvillageDaysCount = (TextView) findViewById(R.id.stayvillage_days_count);
        mStayvillageCurrentmonthDays = (TextView) findViewById(R.id.stayvillage_currentmonth_days);
        mStayvillageJanDays = (TextView) findViewById(R.id.stayvillage_jan_days);
        mStayvillageFebDays = (TextView) findViewById(R.id.stayvillage_feb_days);
        mStayvillageMarDays = (TextView) findViewById(R.id.stayvillage_mar_days);
        mStayvillageAprDays = (TextView) findViewById(R.id.stayvillage_apr_days);
        mStayvillageMayDays = (TextView) findViewById(R.id.stayvillage_may_days);
        mStayvillageJunDays = (TextView) findViewById(R.id.stayvillage_jun_days);
        mStayvillageJulDays = (TextView) findViewById(R.id.stayvillage_jul_days);
        mStayvillageAugDays = (TextView) findViewById(R.id.stayvillage_aug_days);
        mStayvillageSepDays = (TextView) findViewById(R.id.stayvillage_sep_days);
        mStayvillageOctDays = (TextView) findViewById(R.id.stayvillage_oct_days);
        mStayvillageNovDays = (TextView) findViewById(R.id.stayvillage_nov_days);
        mStayvillageDecDays = (TextView) findViewById(R.id.stayvillage_dec_days);

        mStayvillageDaysYear.setOnClickListener(this);

        Calendar mCalendar= Calendar.getInstance();
        mCalendar.setTime(new Date());
        // The current year is both the label's first value and the upper bound of the picker list.
        int m_year=mCalendar.get(Calendar.YEAR);// 获取当前的年份
        mStayvillageDaysYear.setText(String.valueOf(m_year));

        // Example: in 2019 the list becomes 2016, 2017, 2018, 2019; if the current year were
        // before 2016 the list would hold only 2016.
        year = new ArrayList<>();
        year.add(String.valueOf(startYear));
        while (m_year > startYear){
            startYear = startYear + 1;
            year.add(String.valueOf(startYear));
        }
        // The first load always uses the current year, matching the label set above.
        getData(String.valueOf(m_year));

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.stayvillage_days_year:
                // The adapter gets the same list object, so the position in the click callback
                // indexes year directly.
                YearSelectAdapter summarizeYearAdapter = new YearSelectAdapter(this, true, year);
                DialogPlus summarizeYearDialog = DialogPlus.newDialog(this)
                        .setAdapter(summarizeYearAdapter)
                        .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                Log.d(TAG, "-------------------------position="+position);
                                // The label and the request both use the picked entry, so the
                                // shown year and the figures stay in step.
                                mStayvillageDaysYear.setText(year.get(position));
                                getData(year.get(position));
                                // The dialog closes at once; the request answers later and fills
                                // the views then.
                                dialog.dismiss();
                            }
                        })
                        .setExpanded(true)  // This will enable the expand feature
                        .create();
                summarizeYearDialog.show();
                break;

        }
    }

    /**
     * Posts token, user id and year, then fills the total, the current-month figure and all twelve
     * month views from returnValue. Only a reply with code 200 and a non-null returnValue changes
     * the views; any other reply, or a network error, leaves them showing what they showed before.
     */
    private void getData(String year){
        if(userBean == null || StringUtils.isEmpty(userBean.getId())){
            return;
        }
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid",userBean.getId());
            jsonObject.put("year",year);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full request body, token included.
        Log.d(TAG,"jsonObject:"+jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.CET_STAYVLILLAGE_DAYS, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG,"response:"+response.toString());
                try {
                    // A reply that fails this check is ignored without any message to the user.
                    int code = JsonUtil.getIntValue(response, "code", "-1");
                    if (code == 200 && !response.isNull("returnValue")) {

                        JSONObject responseJSONObject = response.getJSONObject("returnValue");
                        // optString yields an empty string when TOTAL is missing, so the view then
                        // shows only the day suffix.
                        mStayvillageDaysCount.setText(responseJSONObject.optString("TOTAL")+"天");
                        // CURRENTMONTH is shown as sent, without the day suffix the other counts
                        // get.
                        mStayvillageCurrentmonthDays.setText(responseJSONObject.optString("CURRENTMONTH"));
                        // getJSONArray throws when MONTHS is missing; the catch below swallows it,
                        // leaving the total and current month updated but the month views
                        // unchanged.
                        JSONArray months = responseJSONObject.getJSONArray("MONTHS");
                        // A month the reply leaves out had no days in the chosen year.
                        for (TextView monthDays : new TextView[]{mStayvillageJanDays, mStayvillageFebDays,
                                mStayvillageMarDays, mStayvillageAprDays, mStayvillageMayDays, mStayvillageJunDays,
                                mStayvillageJulDays, mStayvillageAugDays, mStayvillageSepDays, mStayvillageOctDays,
                                mStayvillageNovDays, mStayvillageDecDays}) {
                            // Resetting first keeps a month missing from this reply from keeping
                            // the count of a previously shown year.
                            monthDays.setText("0天");
                        }
                        for(int i = 0; i < months.length(); i++){
                            JSONObject jsonObject = months.getJSONObject(i);
                            // MONTH arrives as a string; a non-numeric value throws and ends the
                            // loop through the outer catch. Example: [{MONTH:"3",COUNT:"5"}] gives
                            // March 5天 and every other month 0天.
                            int month = Integer.parseInt(jsonObject.getString("MONTH"));
                            // A month number outside 1 to 12 matches no case and is skipped.
                            switch (month){
                                case 1:
                                    mStayvillageJanDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 2:
                                    mStayvillageFebDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 3:
                                    mStayvillageMarDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 4:
                                    mStayvillageAprDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 5:
                                    mStayvillageMayDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 6:
                                    mStayvillageJunDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 7:
                                    mStayvillageJulDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 8:
                                    mStayvillageAugDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 9:
                                    mStayvillageSepDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 10:
                                    mStayvillageOctDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 11:
                                    mStayvillageNovDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;
                                case 12:
                                    mStayvillageDecDays.setText(jsonObject.getString("COUNT")+"天");
                                    break;

                            }
                        }

                    }

                } catch (Exception e) {
                    // Any parse failure is only logged; whatever views were already set keep their
                    // new text.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network failures are silent: no message, and the views keep their earlier values.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Caching is off so each year pick fetches fresh figures.
        jsonObjectRequest.setShouldCache(false);
        // Sent through the shared Volley queue held by EduVolleyManager.
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
