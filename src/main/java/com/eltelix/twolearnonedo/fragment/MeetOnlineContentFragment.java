/*
 * Runs the chat of one meeting, whose messages are cached in the local MessageBean table with To
 * equal to the meeting id. When the view is created, the cached rows are counted. With none,
 * updateDataFromServ fetches the whole log, stores each entry and then calls initData; otherwise
 * initData runs at once, loading the newest page of pageSize rows and scrolling to the end.
 * Pulling down prepends the page before the rows shown. A sent message is stored and appended once
 * the server answers success, and EventBus delivers incoming MessageBeans and the command that
 * hides the input bar.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.adapter.MeetMsgAdapter;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.ui.SimplePullToRefreshListView;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetOnlineContentFragment extends BaseFragment implements View.OnClickListener {

    private SimplePullToRefreshListView lvMessage;
    private MeetMsgAdapter meetMsgAdapter;
    private Button meet_send_send_btn;
    private LinearLayout meet_send_ll;
    private EditText meet_send_writebox_tv;
    private String meetingid;
    private UserBean userBean;
    private String message;
    /**
     * Rows per page; with 120 cached rows the first page is rows 70 to 119 of the query.
     */
    private int pageSize = 50;
    /**
     * Number of the next page to load, counted back from the end; initData and each refresh raise
     * it by one.
     */
    private int curPage = 1;
    /**
     * Cached row count for this meeting, taken in onCreateView and again in initData; refreshes,
     * sends and events do not update it.
     */
    private int totalCount = 0;
    /**
     * Scratch value that ends up as the query limit; the start row is computed separately.
     */
    private int offset = 0;
    private MessageBeanDao messageBeanDao;
    private List<MessageBean> messageBeanList;
    private EventBus eventBus;
    /**
     * Kept on the fragment, so a view rebuilt after the meeting ended still hides the input bar
     * (checked in initView).
     */
    private boolean isFinishMeet = false;
    /**
     * Lets the pre-draw listener jump to the last message only once.
     */
    private boolean isFirst = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_content, container, false);
        initView(view);

        messageBeanDao = DaoManager.getInstance().getDaoSession(getActivity().getApplicationContext())
                .getMessageBeanDao();
        // This count only chooses between the server load and the local load; initData counts
        // again after any server load.
        totalCount = (int) messageBeanDao.queryBuilder().where(MessageBeanDao.Properties.To.eq(meetingid)).count();

        //先在数据库中查询,如果有数据,则直接显示,如果没有数据,则到服务器上获取,然后缓存
        if (totalCount == 0) {
            updateDataFromServ();
        } else {
            initData();
        }
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before onCreateView; until initData, messageBeanList is the adapter's own
        // list, so a MessageBean event or a sent message goes there.
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }


    //==========================会议接收到指定指令(命令)============================
    public void onEventMainThread(TwoLearnConstant.COMMANDS commands) {
        switch (commands){
            case UPDATE_MEET_STATUE:
                // Hides the input bar at once; the flag keeps it hidden if initView runs again.
                meet_send_ll.setVisibility(View.GONE);
                isFinishMeet = true;
                break;
            default:
                break;
        }
    }

    //============================事件接收===========================
    public void onEventMainThread(MessageBean messageBean) {
        // 只显示本会议的消息，其他会议的已由推送存库，打开那个会议时再显示
        if (meetingid.equals(messageBean.getTo())) {
            messageBeanList.add(messageBean);
            meetMsgAdapter.notifyDataSetChanged();
        }
    }

    private void initView(View view) {
        // The current user decides which fetched messages are marked as my sends and supplies the
        // sender fields of each send.
        userBean = TwoLearnApplication.getInstance().getUserBean();
        meetingid = getArguments().getString("meetingid");
        lvMessage = (SimplePullToRefreshListView) view.findViewById(R.id.meet_msg_lv);
        meet_send_ll = (LinearLayout) view.findViewById(R.id.meet_send_ll);
        meet_send_send_btn = (Button) view.findViewById(R.id.meet_send_send_btn);
        meet_send_writebox_tv = (EditText) view.findViewById(R.id.meet_send_writebox_tv);
        meet_send_send_btn.setOnClickListener(this);
        meetMsgAdapter = new MeetMsgAdapter(getActivity(), userBean);
        messageBeanList = meetMsgAdapter.getData();
        lvMessage.setAdapter(meetMsgAdapter);
        if(isFinishMeet){
            meet_send_ll.setVisibility(View.GONE);
        }
        lvMessage.onRefreshComplete();
        /**
         * 下拉数据
         */
        lvMessage.setOnRefreshListener(new SimplePullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                /**
                 * 读取数据库中比上次多出的数据
                 */
                offset = totalCount - curPage * pageSize;
                // Trace with 120 rows: at curPage 2, 120-100=20 > 0, so the limit is 50 from row
                // 20; at curPage 3 it is -30, so the limit is 20 from row 0; at curPage 4 the
                // limit is 0.
                if (offset > 0) {
                    offset = pageSize;
                } else {
                    offset = offset + pageSize;
                }
                //加载比上次多出的数据到MessageBeanList
                // This is the page before the rows shown, counted back from the newest; with none left
                // the limit is 0.
                List<MessageBean> messageBeans = messageBeanDao.queryBuilder().offset(Math.max(totalCount - curPage * pageSize, 0))
                        .limit(Math.max(offset, 0)).where(MessageBeanDao.Properties.To.eq(meetingid)).build().list();
                // Raised even when nothing was loaded, so later refreshes keep returning an empty
                // page.
                curPage++;
                // Older rows go in at position 0, ahead of the ones already listed.
                messageBeanList.addAll(0,messageBeans);
                meetMsgAdapter.setData(messageBeanList);
                meetMsgAdapter.notifyDataSetChanged();
                // Selects position 50, which is the row that was on top before when a full page
                // was prepended; after a shorter page it lands further down.
                lvMessage.setSelection(pageSize);
                lvMessage.onRefreshComplete();
            }
        });
    }

    private void initData() {
        Log.d("initData","initData------------");
        // Counted again because updateDataFromServ may have just stored rows.
        totalCount = (int) messageBeanDao.queryBuilder().where(MessageBeanDao.Properties.To.eq(meetingid)).count();
        // With 30 rows, 30-50=-20, so the limit becomes 30 and the start clamps to 0, loading all
        // 30; with 0 rows the limit is 50 and the result is empty.
        offset = totalCount - curPage * pageSize;
        if (offset > 0) {
            offset = pageSize;
        } else {
            offset = offset + pageSize;
        }
        // The first page is the newest one: it starts pageSize rows before the end, or at 0.
        messageBeanList = messageBeanDao.queryBuilder().offset(Math.max(totalCount - curPage * pageSize, 0)).limit(offset)
                .where(MessageBeanDao.Properties.To.eq(meetingid)).build().list();
        if (messageBeanList.size() <= 0) {
            messageBeanList = new ArrayList<>();
        }
        // Moves to page 2 so the first refresh asks for the rows before this page.
        curPage++;
        meetMsgAdapter.setData(messageBeanList);
        lvMessage.setSelection(lvMessage.getBottom());

        // The listener is never removed; once the list is drawn in touch mode it selects the last
        // item a single time, and returning true lets every draw go ahead.
        lvMessage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (lvMessage.isInTouchMode() && isFirst) {
                    lvMessage.setSelection(meetMsgAdapter.getCount() - 1);
                    Log.i("setSelection", "setSelection:" + (meetMsgAdapter.getCount() - 1)
                            + lvMessage.isInTouchMode());
                    isFirst = false;
                }
                return true;
            }
        });
    }

    /**
     * 更新会议本地聊天数据
     */
    private void updateDataFromServ() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token",TwoLearnConstant.TOKEN);
            jsonObject.put("meetingid",meetingid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,TwoLearnConstant.GET_MEET_LOG,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                // Needs code 200 and a non-null returnValue; a missing code reads as -1 and leads
                // to the toast.
                if(JsonUtil.getIntValue(response, "code", "-1") == 200
                        && !response.isNull("returnValue")){
                    try {
                        // An entry that fails to parse throws out of the loop: entries stored
                        // before it stay, initData is not run and no toast is shown.
                        JSONArray messages = response.getJSONArray("returnValue");
                        for(int i = 0;i<messages.length();i++){
                            JSONObject message = messages.getJSONObject(i);
                            // A message is marked as mine when its USERID equals the logged-in
                            // user's id.
                            String fromid = message.optString("USERID");
                            MessageBean messageBean = new MessageBean();
                            messageBean.setTo(meetingid);
                            if(fromid.equals(userBean.getId())){
                                messageBean.setIsMySend(true);
                            }else {
                                messageBean.setIsMySend(false);
                            }
                            messageBean.setFrom(fromid);
                            messageBean.setFromNick(message.optString("USERNAME"));
                            messageBean.setIsSuccess(true);
                            messageBean.setMessage(message.optString("MESSAGE"));
                            messageBean.setPhoto(message.optString("IMAGE"));
                            messageBean.setReceiveTime(message.optString("SENDTIME"));
                            //缓存聊天记录
                            messageBeanDao.insertOrReplace(messageBean);
                        }
                        //再次来跑一遍刚刚的流程
                        initData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    fail();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                fail();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meet_send_send_btn:
                // The text is trimmed; an empty box or no logged-in user sends nothing.
                message = meet_send_writebox_tv.getText().toString().trim();
                if (userBean != null && !message.equals("")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("token",TwoLearnConstant.TOKEN);
                        jsonObject.put("meetingid",meetingid);
                        jsonObject.put("userid",userBean.getId());
                        // Name and text are URL-encoded as UTF-8 for the request only; the copy
                        // stored on success keeps the plain text.
                        jsonObject.put("username", URLEncoder.encode(userBean.getUserName(),"utf-8"));
                        jsonObject.put("image",userBean.getPhoto());
                        jsonObject.put("message",URLEncoder.encode(message,"utf-8"));
                        sendData(jsonObject);
                        // The box is cleared as soon as the request is queued, before any reply,
                        // so a failed send shows the toast with the text already gone.
                        meet_send_writebox_tv.setText("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                break;
            default:
                break;
        }

    }

    private void sendData(JSONObject jsonObject) {
        final String message = this.message;
        Log.e("---jsonObject", "meetingid=" + jsonObject.optString("meetingid"));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,TwoLearnConstant.MEET_SEND,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                // Success needs code 200 and returnValue "success"; a missing returnValue reads as
                // "error" and goes to fail.
                if(JsonUtil.getIntValue(response, "code", "-1") == 200
                        && JsonUtil.getStringValue(response,"returnValue","error").equals("success")){
                    MessageBean messageBean = new MessageBean();
                    messageBean.setTo(meetingid);
                    messageBean.setIsMySend(true);
                    messageBean.setFrom(userBean.getId());
                    messageBean.setFromNick(userBean.getUserName());
                    messageBean.setIsSuccess(true);
                    // The text of this send, kept when it was sent, so a second send before this
                    // reply arrives keeps its own.
                    messageBean.setMessage(message);
                    // The time stamp is the phone's local time when the reply arrives, in
                    // yyyy-MM-dd HH:mm:ss form, not a time from the server.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    messageBean.setReceiveTime(sdf.format(new Date()));
                    //缓存聊天记录
                    messageBeanDao.insertOrReplace(messageBean);
                    // Appended at the end of the list after storing, the same way incoming event
                    // messages are.
                    messageBeanList.add(messageBean);
                    meetMsgAdapter.notifyDataSetChanged();
                }else{
                    fail();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                fail();
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void fail() {
        // A reply that comes after the user has left the screen is dropped.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown for a failed load of the chat log as well as for a failed send.
                Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
