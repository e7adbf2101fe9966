/*
 * Shows the files of one meeting with their download progress. When the view is created, the
 * meeting id comes from the fragment arguments, and getData posts it with the token to the
 * file-list endpoint. Each returned FILEID is looked up among stored DownloadBean rows by ResId;
 * if none is found, an unsaved bean is built with progress 0 and a download URL, and the list goes
 * to MeetFileAdapter. Download updates arrive as DownloadBean events off the main thread and are
 * passed through a Message to the handler: status 6 reloads the whole list, and other statuses
 * patch the visible row and the list entry. The fragment is subscribed to EventBus from onCreate
 * until onDestroy.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.adapter.MeetFileAdapter;
import com.eltelix.twolearnonedo.constants.DownloadConstant;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.DownloadBean;
import com.eltelix.twolearnonedo.dao.DownloadBeanDao;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetFileFragment extends BaseFragment implements View.OnClickListener {

    private UltimateRecyclerView recyclerView;
    private MeetFileAdapter meetFileAdapter;
    /**
     * Read from the arguments in initData and sent again when the handler reloads the list on
     * status 6.
     */
    private String meetingid;
    /**
     * Created empty in initData before the first request; getData clears and refills it, and the
     * handler swaps single entries in it before handing it back to the adapter.
     */
    private List<DownloadBean> listItems;
    private DownloadBeanDao downloadBeanDao;
    private EventBus eventBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration starts in onCreate, before onCreateView runs initView and initData, and
        // lasts until onDestroy.
        eventBus  = EventBus.getDefault();
        eventBus.register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    //============================解决事件异步分发===========================
    //在子线程接收事件
    public void onEventAsync(DownloadBean downloadBean) {
        // EventBus calls this method on a background thread, so the bean is not applied to views
        // here; it is packed under the key "downloadBean" and queued to the handler, which reads
        // it back by the same key.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadBean",downloadBean);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    //创建Handler类,等待主线程分发事件消息
    private Handler handler = new Handler() {
        // A Handler built with no argument binds to the looper of the thread that constructs the
        // fragment, so handleMessage runs there; each message it gets is one queued by
        // onEventAsync.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadBean downloadBean = (DownloadBean) msg.getData().getSerializable("downloadBean");
            Log.i("DownloadBean",downloadBean.toString());
            //获取id
            Long id = downloadBean.getId();
            int progress = downloadBean.getProgress();
            int status = downloadBean.getStatus();
            //单文件中已经下载的大小
            String downloadPerSize = downloadBean.getDownloadPerSize();
            //根据id来获取ViewHolder
            View view = getViewHolder(id);
            // Status 6 is not patched in place: a fresh request rebuilds listItems, so every entry
            // is looked up in the database by ResId again.
            if(status == 6){
                //将此文件重新获取
                //重新加载数据
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("token", TwoLearnConstant.TOKEN);
                    jsonObject.put("meetingid",meetingid);
                    getData(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                // Only rows on screen that were bound with the stored id carry it as their tag; the
                // others, and a row whose file was not stored yet, get it from the updated list.
                if (view != null) {
                    //获取相应的控件，然后赋值
                    ProgressBar download_process = (ProgressBar) view.findViewById(R.id.download_process);
                    TextView tvDownloadPerSize = (TextView) view.findViewById(R.id.tvDownloadPerSize);
                    download_process.setProgress(progress);
                    tvDownloadPerSize.setText(downloadPerSize);
                }
                //重新获取Data
                for (int i = 0; i < listItems.size(); i++) {
                    // Entries are matched by ResId, which both stored beans and the unsaved ones
                    // built in getData carry; every entry with that ResId is replaced by the
                    // incoming bean.
                    if (listItems.get(i).getResId().equals(downloadBean.getResId())) {
                        listItems.set(i, downloadBean);
                    }
                }
                // Handing the updated list back to the adapter is what reaches rows off screen,
                // which the tag lookup above cannot find.
                meetFileAdapter.setData(listItems);
            }


        }
    };



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_file, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // Looked up once here; getData uses it for every ResId query.
        downloadBeanDao = DaoManager.getInstance().getDaoSession(getActivity().getApplicationContext()).getDownloadBeanDao();
        meetFileAdapter = new MeetFileAdapter(getActivity());
        recyclerView = (UltimateRecyclerView)view.findViewById(R.id.meet_person);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(meetFileAdapter);
        // R.layout.empty is shown while the adapter has no items, which holds until the first
        // reply fills the list, or after a reply with no files.
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
    }

    private void initData() {
        listItems = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();

        // The fragment must be created with an arguments bundle; if "meetingid" is absent,
        // getString yields null.
        meetingid = getArguments().getString("meetingid");
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("meetingid", meetingid);
            getData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData(JSONObject jsonObject){
        Log.e("---jsonObject", "meetingid=" + jsonObject.optString("meetingid"));
        // POST with the JSON body; the reply comes back through one of the two listeners below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.MEET_FILE_LIST,
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                try {
                    // Success needs code 200 and a non-null returnValue; a missing code reads as
                    // -1, so any other reply ends in the failure toast.
                    if (JsonUtil.getIntValue(response, "code", "-1") == 200 && !response.isNull("returnValue")) {

                        // The list is cleared before refilling so that a reload after status 6
                        // replaces the entries instead of appending a second copy.
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        //清空原先的数据
                        listItems.clear();
                        for (int i = 0;i<jsonArray.length();i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String fileId = jsonObject.getString("FILEID");
                            String fileName = jsonObject.getString("FILENAME");
                            //查询或创建DownloadBean
                            DownloadBean downloadBean = downloadBeanDao.queryBuilder()
                                    .where(DownloadBeanDao.Properties.ResId.eq(fileId)).build().unique();
                            // unique() gives null when no stored row has this ResId; the bean
                            // built then is only kept in the list, not inserted.
                            if(downloadBean == null){
                                downloadBean = new DownloadBean();
                                downloadBean.setResId(fileId);
                                downloadBean.setFilename(fileName);
                                downloadBean.setProgress(0);
                                downloadBean.setDownloadPerSize("等待下载");
                                // For fileId "42" the URL is MEET_FILE_DOWNLOAD_URL followed
                                // directly by "42".
                                downloadBean.setUrl(TwoLearnConstant.MEET_FILE_DOWNLOAD_URL+fileId);
                                downloadBean.setLocalPath(DownloadConstant.DIR);
                            }
                            listItems.add(downloadBean);
                        }
                        meetFileAdapter.setData(listItems);
                    } else {
                        fail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        // Caching is off so each load, including a status-6 reload, goes to the server.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    private void fail() {
        // Volley delivers on the main thread, so the runOnUiThread hop is harmless; a reply that
        // comes after the fragment is detached shows nothing.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "会议材料获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据文件ID来获取ViewHolder
     * @param id 文件ID
     * @return 返回的View
     */
    private View getViewHolder(Long id){
        // Rows are found by a tag equal to the bean id; findViewWithTag compares with equals, and
        // it returns null for a null tag, so an id of null finds no row.
        return recyclerView.findViewWithTag(id);
    }


    @Override
    public void onClick(View v) {

    }
}
