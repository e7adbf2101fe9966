/*
 * Shows four editable profile fields as title and content rows, and posts a field to the server
 * when the user leaves it after changing it. The row maps come from setData, and the current user
 * is read once from the application in the constructor. Each getView binds the row's text and
 * installs a focus listener. On focus loss, the listener compares the trimmed text with the
 * matching UserBean value, builds a JSON body with the token, the user id and all four extend_
 * keys, and hands it to submitData, which queues a POST through the shared Volley manager.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;
    /**
     * Holds the values that edits are compared against; it is fetched once, in the constructor.
     */
    private UserBean userBean;

    public PersonalInfoAdapter(Context context){
        this.context = context;
        userBean = TwoLearnApplication.getInstance().getUserBean();
        layoutInflater = LayoutInflater.from(context);
        // Starts empty so that getCount returns 0 before setData is called.
        data = new ArrayList<>();
    }

    public void setData(List<Map<String, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // setData may store null, so null is counted as zero rows.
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
        final ViewHolder viewHolder;
        // Inflation and view lookup happen only for new rows; recycled rows get their holder back
        // from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView  = layoutInflater.inflate(R.layout.item_personal_info, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.me_partymempromise_tv);
            viewHolder.content = (EditText)convertView.findViewById(R.id.me_partymempromise_et);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each row map needs String entries under title and content.
        viewHolder.title.setText((String) data.get(position).get("title"));
        viewHolder.content.setText((String)data.get(position).get("content"));

        // The listener is set on every bind, not only at inflation, so it captures this call's
        // position and holder; setOnFocusChangeListener replaces the one left over from the row's
        // earlier use.
        viewHolder.content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = viewHolder.content.getText().toString().trim();

                // The position picks the field: 0 is sgdz, 1 is cnjn, 2 is dysfg and 3 is dyzrq;
                // rows past 3 never submit anything.
                switch (position){
                    case 0:
                        // Acts only when focus leaves the field and the trimmed text differs from
                        // the stored value, so gaining focus, or leaving an unchanged field, sends
                        // nothing.
                        if (!hasFocus && !text.equals(userBean.getSgdz())){
                            try {
                                // All four extend_ keys are always sent; only the edited one
                                // carries text, and the others are empty strings.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", TwoLearnConstant.TOKEN);
                                jsonObject.put("userid", userBean.getId());
                                // URL-encodes the text as UTF-8, so "a b" becomes "a+b" and
                                // non-ASCII characters become %XX sequences.
                                jsonObject.put("extend_sgdz", URLEncoder.encode(text, "UTF-8"));
                                jsonObject.put("extend_cnjn", "");
                                jsonObject.put("extend_dysfg", "");
                                jsonObject.put("extend_dyzrq", "");

                                // Writes the trimmed text back to the field and into the row map,
                                // so a later rebind shows the trimmed value; the map must
                                // therefore be mutable.
                                viewHolder.content.setText(text);
                                data.get(position).put("content", text);
                                submitData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        // Same steps as row 0, applied to the cnjn value.
                        if (!hasFocus && !text.equals(userBean.getCnjn())){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", TwoLearnConstant.TOKEN);
                                jsonObject.put("userid", userBean.getId());
                                jsonObject.put("extend_sgdz", "");
                                jsonObject.put("extend_cnjn", URLEncoder.encode(text, "UTF-8"));
                                Log.e("---text",text );
                                jsonObject.put("extend_dysfg", "");
                                jsonObject.put("extend_dyzrq", "");
                                viewHolder.content.setText(text);
                                data.get(position).put("content", text);
                                submitData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // Same steps as row 0, applied to the dysfg value.
                        if (!hasFocus && !text.equals(userBean.getDysfg())){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", TwoLearnConstant.TOKEN);
                                jsonObject.put("userid", userBean.getId());
                                jsonObject.put("extend_sgdz", "");
                                jsonObject.put("extend_cnjn", "");
                                jsonObject.put("extend_dysfg", URLEncoder.encode(text, "UTF-8"));
                                jsonObject.put("extend_dyzrq", "");
                                viewHolder.content.setText(text);
                                data.get(position).put("content", text);
                                submitData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        // Same steps as row 0, applied to the dyzrq value.
                        if (!hasFocus && !text.equals(userBean.getDyzrq())){
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("token", TwoLearnConstant.TOKEN);
                                jsonObject.put("userid", userBean.getId());
                                jsonObject.put("extend_sgdz", "");
                                jsonObject.put("extend_cnjn", "");
                                jsonObject.put("extend_dysfg", "");
                                jsonObject.put("extend_dyzrq", URLEncoder.encode(text, "UTF-8"));
                                viewHolder.content.setText(text);
                                data.get(position).put("content", text);
                                submitData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });

        return convertView;
    }

    /**
     * Sends the body as a POST to SUBMIT_USER_SLOGAN. The reply and any error arrive later on
     * Volley's listeners and are only logged; the text already written to the view and the map
     * stays as it is.
     */
    private void submitData(JSONObject jsonObject){
        // The request carries the auth token, so only the user id is logged
        Log.e("---jsonObject", "userid=" + jsonObject.optString("userid"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SUBMIT_USER_SLOGAN,jsonObject ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());
                        int code = JsonUtil.getIntValue(response, "code", "-1");
                        if (code == 200){

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("aaa", error.toString());
                    }
                }
        );
        // Turns off Volley's response cache for this request, so every submission goes to the
        // network.
        jsonObjectRequest.setShouldCache(false);
        // The request runs on the queue held by the EduVolleyManager singleton.
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Holder cached in each row's tag; being static, it keeps no reference to the adapter.
     */
    public static final class ViewHolder{
        /** 标题 */
        public TextView title;
        /** 内容 */
        public EditText content;
    }
}
