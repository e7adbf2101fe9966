/*
 * Shows the people who attend one meeting. When the view is built, it posts the token and the
 * meeting id from the fragment arguments to the join-person endpoint through the shared Volley
 * queue, then fills the recycler view's adapter from the reply. Each element of the reply's
 * returnValue array becomes a map of display strings. A code other than 200, a null returnValue, a
 * missing field and a network error all end in the same failure toast.
 */
package com.eltelix.twolearnonedo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.adapter.MeetPersonAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 会议参会人员
 */
public class MeetPersonFragment extends BaseFragment implements View.OnClickListener {

    private UltimateRecyclerView recyclerView;
    /**
     * One map per attendee, rebuilt from each reply and handed to the adapter as a whole after the
     * loop.
     */
    private List<Map<String, Object>> listItems;

    private MeetPersonAdapter meetPersonAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meet_person, container, false);
        // initView has to run first, because the reply handler in getData writes into
        // meetPersonAdapter, which initView creates.
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        // The adapter starts with no data and gets its rows only through setData in the reply
        // handler.
        meetPersonAdapter = new MeetPersonAdapter(getActivity());
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.meet_person);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(meetPersonAdapter);
        recyclerView.setEmptyView(R.layout.empty, UltimateRecyclerView.EMPTY_CLEAR_ALL);
    }

    private void initData() {
        listItems = new ArrayList<Map<String, Object>>();
        JSONObject jsonObject = new JSONObject();
        // getArguments() must not be null, or this line throws; if "meetingid" is absent, a null
        // id is passed on, and JSONObject.put with a null value removes the key instead of storing
        // it.
        String meetingid = getArguments().getString("meetingid");

        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("meetingid", meetingid);
            // The request is sent only when both puts succeed; a JSONException here is just
            // printed, with no toast.
            getData(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getData(JSONObject jsonObject) {
        listItems.clear();
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                TwoLearnConstant.GET_JOINMEET_PERSON, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                try {
                    // Success needs both code 200 and a returnValue that is present and not JSON
                    // null (isNull is true for either case); anything else goes to fail().
                    int code = JsonUtil.getIntValue(response,"code","-1");
                    if (code == 200 && !response.isNull("returnValue")) {
                        JSONArray jsonArray = response.getJSONArray("returnValue");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // getString throws when a key is missing, which stops the loop; rows
                            // added so far stay in listItems, setData is skipped, and fail() runs
                            // from the catch.
                            String id = jsonObject.getString("ID");
                            String account = jsonObject.getString("ACCOUNT");
                            String mobile = jsonObject.getString("MOBILE");
                            String position = jsonObject.getString("POSITION");
                            String username = jsonObject.getString("USERNAME");

                            Map<String, Object> map = new HashMap<String, Object>();
                            // Values carry their labels, so ID 17 is stored as "ID:17"; USERNAME
                            // alone is stored without a label.
                            map.put("ID", "ID:" + id);
                            map.put("ACCOUNT", "账号:" + account);
                            map.put("MOBILE", "电话：" + mobile);
                            map.put("POSITION", "职务：" + position);
                            map.put("USERNAME",username);
                            listItems.add(map);
                        }
                        // An empty array reaches this line and gives an empty list, not a failure
                        // toast.
                        meetPersonAdapter.setData(listItems);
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
        // With caching off, every call goes to the network, so each visit shows the current
        // attendees.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    private void fail() {
        // Posting to the UI thread lets fail be called from any callback; the toast needs an
        // attached activity, so a reply that comes after the user has left the screen is dropped.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), "参会人员获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Required by View.OnClickListener; no view in this fragment does anything on a click.
     */
    @Override
    public void onClick(View v) {

    }

}
