/*
 * Binds a fixed five-row personal-info edit list and sends each changed value to the server as
 * soon as it is picked or typed. Rows 0 and 1 open a DialogPlus list (sex, ethnicity), rows 2 and
 * 3 open a year-month-day DatePicker, and row 4 is a free-text EditText sent when it loses focus.
 * Each change builds a JSON body with the token, the user id and the new value as "info", and
 * submitData posts it to the row's own URL through the EduVolleyManager queue. Sex and ethnicity
 * picks also change the shared UserBean and post UPDATE_MEINFO on EventBus, so behaviour depends
 * on the data list being in exactly this row order.
 */
package com.eltelix.twolearnonedo.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoEditAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Options for row 0; the dialog's clicked index is used directly as an index into this array.
     */
    private String[] sex = new String[]{"男", "女"};
    /**
     * Options for row 1, passed to the same DataSelectAdapter, so the dialog index and this array
     * stay aligned only while the array is not reordered.
     */
    private String[] national = new String[]{"汉族", "穿青人", "苗族", "布依族", "侗族", "土家族", "彝族", "仡佬族", "水族", "白族", "回族",
            "羌族", "柯尔克孜族", "独龙族", "普米族", "景颇族", "瑶族", "怒族", "京族", "东乡族", "锡伯族", "纳西族", "基诺族", "德昂族", "乌孜别克族", "仫佬族",
            "傣族", "维吾尔族", "赫哲族", "达斡尔族", "佤族", "蒙古族", "朝鲜族", "土族", "门巴族", "哈萨克族", "毛南族", "哈尼族", "布朗族", "塔塔尔族",
            "满族", "保安族", "塔吉克族", "珞巴族", "高山族", "傈僳族", "鄂温克族", "阿昌族", "裕固族", "俄罗斯族", "拉祜族", "撒拉族", "藏族",
            "鄂伦春族", "黎族", "畲族", "壮族"};
    /**
     * One map per row, each holding String values under "title" and "content"; the row's meaning
     * comes from its index, not from the map.
     */
    private List<Map<String, Object>> data;
    /**
     * Read once in the constructor from the application; the pickers change this shared instance
     * in place, and row 4 compares its text against it.
     */
    private UserBean userBean;
    /**
     * The context must be an Activity, because rows 2 and 3 cast it when building the DatePicker.
     */
    public PersonalInfoEditAdapter(Context context) {
        this.context = context;
        userBean = TwoLearnApplication.getInstance().getUserBean();
        layoutInflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }
    /**
     * Keeps the caller's list reference, not a copy, so the row.put calls in getView write into
     * that same list.
     */
    public void setData(List<Map<String, Object>> data){
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows zero rows instead of throwing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the focus, click and pick listeners created below can reach the row's views.
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_personal_info, null);
            viewHolder.me_bir_tv = (TextView) convertView
                    .findViewById(R.id.me_bir_tv);
            viewHolder.title = (TextView) convertView.findViewById(R.id.me_partymempromise_tv);
            viewHolder.content = (EditText) convertView.findViewById(R.id.me_partymempromise_et);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-String value under "title" or "content" throws ClassCastException here.
        viewHolder.title.setText((String)data.get(position).get("title"));
        viewHolder.content.setText((String)data.get(position).get("content"));
        // Each edit or pick is also written into the row's map, so a later rebind shows it.
        final Map<String, Object> row = data.get(position);
        // Set again on every bind, replacing the listener a recycled view carried from an earlier
        // row; every row gets it, but only row 4 acts on it.
        viewHolder.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = viewHolder.content.getText().toString().trim();
                switch (position){
                    case 4:
                        // Sends only when focus leaves the field and the trimmed text differs from
                        // getWorkUnit(). userBean is not updated afterwards, so each later blur with
                        // the same differing text sends it again.
                        if (!hasFocus&&!text.equals(userBean.getWorkUnit())){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token",TwoLearnConstant.TOKEN);
                                jsonObject.put("userid",userBean.getId());
                                jsonObject.put("info",text);
                                // Writes the trimmed text back so stray leading or trailing spaces
                                // vanish from the field after sending.
                                viewHolder.content.setText(text);
                                row.put("content", text);
                                submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_WORKUNIT);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                }
            }
        });
        // A recycled view may come from any row, so each case sets the visibility of both views
        // again instead of trusting the old state.
        switch (position){
            case 0:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.me_bir_tv.setVisibility(View.VISIBLE);
                viewHolder.me_bir_tv.setText((String)data.get(position).get("content"));
                viewHolder.me_bir_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataSelectAdapter dataSelectAdapter = new DataSelectAdapter(
                                context, true, sex);
                        DialogPlus dialog = DialogPlus.newDialog(context)
                                .setAdapter(dataSelectAdapter)
                                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        Log.d("PersonalInfoEditAdapter",
                                                "-------------------------postion="
                                                        + position);
                                        viewHolder.me_bir_tv.setText(sex[position]);
                                        row.put("content", sex[position]);
                                        userBean.setSex(sex[position]);
                                        // Posted before dismissing and submitting so other screens
                                        // listening for UPDATE_MEINFO redraw from the already
                                        // changed UserBean.
                                        EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_MEINFO);
                                        dialog.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("token",TwoLearnConstant.TOKEN);
                                            jsonObject.put("userid",userBean.getId());
                                            // The sex value goes into the JSON as plain text,
                                            // unlike the ethnicity and date values below.
                                            jsonObject.put("info",sex[position]);
                                            submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_SEX);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                })
                                .setExpanded(false)
                                .create();
                        dialog.show();
                    }
                });

                break;
            case 1:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.me_bir_tv.setVisibility(View.VISIBLE);
                viewHolder.me_bir_tv.setText((String)data.get(position).get("content"));
                viewHolder.me_bir_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataSelectAdapter dataSelectAdapter = new DataSelectAdapter(
                                context, true, national);
                        DialogPlus dialog = DialogPlus.newDialog(context)
                                .setAdapter(dataSelectAdapter)
                                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        Log.d("PersonalInfoEditAdapter",
                                                "-------------------------postion="
                                                        + position);
                                        viewHolder.me_bir_tv.setText(national[position]);
                                        row.put("content", national[position]);
                                        userBean.setNational(national[position]);
                                        EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_MEINFO);
                                        dialog.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("token",TwoLearnConstant.TOKEN);
                                            jsonObject.put("userid",userBean.getId());
                                            // The name is percent-encoded as UTF-8 before it is
                                            // put into the JSON, so the body carries the escaped
                                            // form rather than the characters themselves.
                                            jsonObject.put("info",URLEncoder.encode(national[position],"UTF-8"));
                                            submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_NATIONAL);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setExpanded(true)
                                .create();

                        dialog.show();
                    }
                });
                break;
            case 2:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.me_bir_tv.setVisibility(View.VISIBLE);
                viewHolder.me_bir_tv.setText((String)data.get(position).get("content"));
                viewHolder.me_bir_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-Activity context throws ClassCastException when the row is tapped.
                        final DatePicker datePicker = new DatePicker((Activity)context);
                        // The picker only offers years 1960 through 2016.
                        datePicker.setRange(1960, 2016);//年份范围
                        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                // The three strings are joined with hyphens as the picker returns
                                // them; for "1990", "05", "01" the text is "1990-05-01".
                                viewHolder.me_bir_tv.setText(year+"-"+month+"-"+day);
                                row.put("content", year+"-"+month+"-"+day);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("token",TwoLearnConstant.TOKEN);
                                    jsonObject.put("userid",userBean.getId());
                                    // URLEncoder leaves digits and "-" unchanged, so "1990-05-01"
                                    // is sent exactly as shown.
                                    jsonObject.put("info",URLEncoder.encode(year+"-"+month+"-"+day,"UTF-8"));
                                    submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_BIRTHDAY);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        datePicker.show();
                    }
                });
                break;
            // Same date flow as row 2, but the result goes to the join-date URL and not the
            // birthday URL.
            case 3:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.me_bir_tv.setVisibility(View.VISIBLE);
                viewHolder.me_bir_tv.setText((String)data.get(position).get("content"));
                viewHolder.me_bir_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final DatePicker datePicker = new DatePicker((Activity)context);
                        datePicker.setRange(1960, 2016);//年份范围
                        datePicker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                            @Override
                            public void onDatePicked(String year, String month, String day) {
                                viewHolder.me_bir_tv.setText(year+"-"+month+"-"+day);
                                row.put("content", year+"-"+month+"-"+day);
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                                    jsonObject.put("userid",userBean.getId());
                                    jsonObject.put("info",URLEncoder.encode(year+"-"+month+"-"+day,"UTF-8"));
                                    submitData(jsonObject, TwoLearnConstant.SUBMIT_USER_JOINDATE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        datePicker.show();

                    }
                });
                break;
            // Only this row shows the editable field; its value is sent by the focus listener set
            // above, not by a click.
            case 4:
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.me_bir_tv.setVisibility(View.GONE);
                break;
        }
        return convertView;
    }
    /**
     * Holds the three views of one inflated row so recycled views skip findViewById.
     */
    public static final class ViewHolder {
        public EditText content;
        public TextView title;
        public TextView me_bir_tv;
    }
    /**
     * Posts the JSON body to the given URL; the response's "code" is read with -1 as the fallback
     * when the field is missing, and failures are only logged.
     */
    private void submitData(JSONObject jsonObject, String url) {
        // 只记录提交内容，不记录 token
        Log.e("---jsonObject",jsonObject.optString("info"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb",response.toString());
                int code = JsonUtil.getIntValue(response, "code", "-1");
                if (code == 200) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa",error.toString());

            }
        });
        // Caching is off so each submission reaches the network instead of being answered from
        // Volley's cache.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
