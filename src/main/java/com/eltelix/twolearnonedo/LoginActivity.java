/*
 * Collects an account and password, posts them with the token and channel id to the login
 * endpoint, and on success does four things: it stores the user in the application, saves the
 * credentials to the LOGIN_USER preferences, refreshes the account history and opens MainActivity.
 * The history popup copies entries from UserHistoryListPrefs into historyList, which
 * HistoryAdapter renders. Tapping a row fills both fields, and a row's delete removes the entry
 * from storage and from the list. sp is opened in onCreate before initView, which prefills the
 * fields from it. The login button is disabled while a request runs, and both callbacks re-enable
 * it.
 */
package com.eltelix.twolearnonedo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.common.UserHistoryListPrefs;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.NetworkHelper;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面：账号、密码、历史账号下拉列表；登录成功后保存自动登录信息并进入主界面。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_account;
    private EditText et_login_password;
    private TextView tv_login_history;
    private Button btn_login;
    private TextView tv_login_skip;

    /**
     * Holds ACCOUNT, PASSWORD and AUTOLOGIN; in this class it is written only in loginSuccess.
     */
    private SharedPreferences sp;
    /**
     * Built on the first showHistory call that finds entries and reused afterwards, together with
     * historyAdapter.
     */
    private PopupWindow historyPopup;
    private HistoryAdapter historyAdapter;
    // 历史账号，每项是 UserHistoryListPrefs 保存的 JSON 字符串
    private List<String> historyList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Opened before initView, which reads the saved account and password from it.
        sp = getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("用户登录", false, -1);

        et_login_account = (EditText) findViewById(R.id.et_login_account);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        tv_login_history = (TextView) findViewById(R.id.tv_login_history);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_login_skip = (TextView) findViewById(R.id.tv_login_skip);

        // 上次登录的账号（退出登录后密码已被清空）
        et_login_account.setText(sp.getString("ACCOUNT", ""));
        et_login_password.setText(sp.getString("PASSWORD", ""));

        tv_login_history.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        tv_login_skip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_history:
                showHistory();
                break;
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.tv_login_skip:
                // 不登录，只能浏览首页
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * 登录方法
     */
    private void attemptLogin() {
        final String account = et_login_account.getText().toString().trim();
        final String password = et_login_password.getText().toString().trim();
        // The checks run account, then password, then network, and stop at the first failure with
        // a toast; both fields are trimmed, so " abc " is sent as "abc".
        if (StringUtils.isEmpty(account)) {
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both network helpers must report true, otherwise no request is made.
        if (!(NetworkHelper.isNetworkAvailable(this) && NetworkHelper.checkNetState(this))) {
            Toast.makeText(this, "无法进行登录,请检查您的网络设置!", Toast.LENGTH_SHORT).show();
            return;
        }

        // A JSONException while filling is only logged, and the request still goes out.
        JSONObject userinfo = new JSONObject();
        try {
            userinfo.put("account", account);
            userinfo.put("password", password);
            userinfo.put("token", TwoLearnConstant.TOKEN);
            userinfo.put("channelId", application.getChannelId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Disabled before queueing so a second tap can't send a duplicate login; both callbacks
        // re-enable it.
        btn_login.setEnabled(false);
        showProgressToast("正在登录...", R.color.main_tab_selected_color);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Method.POST, TwoLearnConstant.LOGIN, userinfo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("---bbb", response.toString());
                        cancelProgressToast();
                        btn_login.setEnabled(true);
                        try {
                            // Success needs code 200 and a non-null returnValue. That object
                            // becomes the UserBean, and the typed password is set on it because
                            // loginSuccess adds this bean to the history, whose rows later read
                            // PWD.
                            if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {
                                JSONObject jsonObject = response.getJSONObject("returnValue");
                                UserBean userBean = new UserBean(jsonObject);
                                userBean.setPassword(password);
                                loginSuccess(account, password, userBean);
                            } else {
                                // 服务器拒绝登录：显示服务器给出的原因
                                String error = JsonUtil.getStringValue(response, "error", "");
                                // An empty or missing error falls back to the generic
                                // wrong-credentials text.
                                Toast.makeText(LoginActivity.this,
                                        StringUtils.isEmpty(error) ? "登录失败，账号或密码错误" : error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Reached when returnValue can't be read as a JSON object, among other
                            // JSON failures; the button was already re-enabled above.
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("aaa", error.toString());
                        cancelProgressToast();
                        btn_login.setEnabled(true);
                        Toast.makeText(LoginActivity.this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
        jsonObjectRequest.setShouldCache(false);
        // A 10-second timeout with one retry and a backoff multiplier of 1.0, so there are at most
        // two attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 保存自动登录信息和历史账号，进入主界面（主界面按账号打开本地数据库）
     */
    private void loginSuccess(String account, String password, UserBean userBean) {
        // Set first so the application holds the user before this screen finishes.
        TwoLearnApplication.getInstance().setUserBean(userBean);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ACCOUNT", account);
        editor.putString("PASSWORD", password);
        editor.putBoolean("AUTOLOGIN", true);
        // commit writes synchronously, so the credentials are stored before the activity switch.
        editor.commit();

        // 同一账号只保留一条历史记录
        if (StringUtils.isEmpty(userBean.getAccount())) {
            // Fills in the account when the server left it out, so the stored history entry has
            // one to match and to show.
            userBean.setAccount(account);
        }
        // Matches on the typed account, so each older entry for it is removed before the fresh
        // bean is added; with two saved entries for abc, both go and one new one remains.
        for (String user : UserHistoryListPrefs.getUserList()) {
            if (account.equals(getHistoryValue(user, UserHistoryListPrefs.ACCOUNT))) {
                UserHistoryListPrefs.removeUser(user);
            }
        }
        UserHistoryListPrefs.addUser(userBean);

        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Parses one stored history entry and returns the value at key; malformed JSON and a missing
     * key both give an empty string.
     */
    private static String getHistoryValue(String user, String key) {
        try {
            return new JSONObject(user).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 在账号输入框下方弹出历史账号列表
     */
    private void showHistory() {
        // Reloaded on each open so entries added or deleted since the last open show up.
        historyList.clear();
        historyList.addAll(UserHistoryListPrefs.getUserList());
        // With nothing stored, only a toast appears and no popup is built.
        if (historyList.size() == 0) {
            Toast.makeText(this, "暂无历史账号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The first open builds the list, adapter and popup; later opens only refresh the adapter,
        // which reads the same historyList.
        if (historyPopup == null) {
            ListView listView = new ListView(this);
            historyAdapter = new HistoryAdapter();
            listView.setAdapter(historyAdapter);
            listView.setBackgroundColor(getResources().getColor(R.color.screens_white));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String user = historyList.get(position);
                    et_login_account.setText(getHistoryValue(user, UserHistoryListPrefs.ACCOUNT));
                    et_login_password.setText(getHistoryValue(user, UserHistoryListPrefs.PWD));
                    historyPopup.dismiss();
                }
            });
            // Focusable, so the popup takes key and touch input; the background drawable and the
            // outside-touchable flag let a tap outside dismiss it.
            historyPopup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            historyPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.screens_white)));
            historyPopup.setOutsideTouchable(true);
        } else {
            historyAdapter.notifyDataSetChanged();
        }
        // 与账号输入框同宽（尚未布局时占满一行）
        int width = et_login_account.getWidth();
        historyPopup.setWidth(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT);
        historyPopup.showAsDropDown(et_login_account);
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity goes away would be reported as a leaked window,
        // so it is dismissed first.
        if (historyPopup != null && historyPopup.isShowing()) {
            historyPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 历史账号列表：显示姓名和账号，可删除
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text and the delete listener are reset on every call for
            // this position's entry.
            if (convertView == null) {
                convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_login_history, parent, false);
            }
            TextView tv_account = (TextView) convertView.findViewById(R.id.tv_login_history_account);
            TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_login_history_delete);
            final String user = historyList.get(position);
            String name = getHistoryValue(user, UserHistoryListPrefs.USERNAME);
            String account = getHistoryValue(user, UserHistoryListPrefs.ACCOUNT);
            // Shows the name with the account in full-width parentheses, e.g. N（abc）, or just the
            // account when the name is empty.
            tv_account.setText(StringUtils.isEmpty(name) ? account : name + "（" + account + "）");
            tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry from storage and from the local list; removing the last
                    // one closes the popup, otherwise the list redraws.
                    UserHistoryListPrefs.removeUser(user);
                    historyList.remove(user);
                    if (historyList.size() == 0) {
                        historyPopup.dismiss();
                    } else {
                        notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }
}
