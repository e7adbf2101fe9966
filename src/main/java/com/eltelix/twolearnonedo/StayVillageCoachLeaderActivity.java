/*
 * Shows summary figures (question count, reply count and two percentages) above a swipe-to-refresh
 * list of per-person rows. Both are fetched with Volley POSTs carrying the token and the current
 * user id. onCreate builds the view and calls refreshListData, and a pull-down calls it again; it
 * clears the adapter and sends the summary and list requests independently. The summary response
 * stops the refresh spinner, and the list response appends one map per JSON row. A failure of
 * either request shows a network toast.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.eltelix.twolearnonedo.adapter.AnswerLeaderAdapter;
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
 * 驻村辅导 导员页面
 *
 */
public class StayVillageCoachLeaderActivity extends BaseActivity {

	private UltimateRecyclerView recyclerView;
	private AnswerLeaderAdapter answerLeaderAdapter;
	List<Map<String,Object>> listItems=new ArrayList<>();
	/**
	 * Header labels filled only by updataView, from the QUESTCOUNT, HFCOUNT, HFL and MYL fields.
	 */
	private TextView tv_total_questions = null ;
	private TextView tv_action = null ;
	private TextView tv_hfl = null ;
	private TextView tv_myl = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stay_village_coach_leader);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		setTitleBar("驻村辅导", true, -1);

		tv_total_questions = (TextView) findViewById(R.id.tv_total_questions) ;
		tv_action = (TextView) findViewById(R.id.tv_action) ;
		tv_hfl = (TextView) findViewById(R.id.tv_hfl) ;
		tv_myl = (TextView) findViewById(R.id.tv_myl) ;
		recyclerView=(UltimateRecyclerView)findViewById(R.id.recycler_contect);

		answerLeaderAdapter=new AnswerLeaderAdapter(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setEmptyView(R.layout.empty,UltimateRecyclerView.EMPTY_CLEAR_ALL);
		recyclerView.setAdapter(answerLeaderAdapter);
		// Setting the Default SwipeToRefresh
		recyclerView.enableDefaultSwipeRefresh(true);
			// A pull-down reloads both the header figures and the list from scratch.
			recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshListData();

				}
		});

		recyclerView.setLoadMoreView(R.layout.custom_bottom_progressbar);
		recyclerView.reenableLoadmore();

		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, final int maxLastVisiblePosition) {
			}
		});

		answerLeaderAdapter.setOnItemClickListener(new AnswerLeaderAdapter.OnRecyclerViewItemClickListener(){
			@Override
			public void onItemClick(View view, Object data) {
			}
		});

		refreshListData();
	}

	/**
	 * The adapter is cleared and load-more re-enabled before the list request is queued, so new
	 * rows are appended to an empty adapter instead of after the old ones. The summary request is
	 * independent and may finish first or last.
	 */
	private void refreshListData(){
		updataView();
		recyclerView.reenableLoadmore();
		answerLeaderAdapter.clearData();
		updataList(false);
	}

	private void updataView(){
		JSONObject jsonObject = new JSONObject() ;
		try {
			jsonObject.put("token", TwoLearnConstant.TOKEN);
			jsonObject.put("userid", TwoLearnApplication.getInstance().getUserBean().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST,
				TwoLearnConstant.GET_UPDATA_LEADER, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The spinner is hidden as soon as any summary response arrives, even one
						// whose code is not 200.
						recyclerView.setRefreshing(false);
						try {
							// Only code 200 with a non-null returnValue updates the labels; any
							// other response leaves the previous text on screen.
							if(JsonUtil.getIntValue(response,"code","-1") == 200){
								if(!response.isNull("returnValue")){
									JSONObject jsonobject = response.getJSONObject("returnValue") ;
									// getString throws JSONException when a key is missing, which
									// ends the update there; labels already set keep their new
									// text.
									tv_total_questions.setText(jsonobject.getString("QUESTCOUNT"));
									tv_action.setText(jsonobject.getString("HFCOUNT"));
									// Percentages arrive without a sign, so an HFL of "85" is
									// shown as "85%".
									tv_hfl.setText(jsonobject.getString("HFL") + "%");
									tv_myl.setText(jsonobject.getString("MYL") + "%");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.toast_please_check_network));
			}
		});
		EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
	}

	/**
	 * isLoadMore changes only how an empty returnValue array is handled.
	 */
	private void updataList(final Boolean isLoadMore){

		JSONObject jsonObject = new JSONObject() ;
		try {
			jsonObject.put("token", TwoLearnConstant.TOKEN);
			jsonObject.put("userid", TwoLearnApplication.getInstance().getUserBean().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest extendRequest = new JsonObjectRequest(Request.Method.POST,
				TwoLearnConstant.GET_LEADER_TUTOR_COUNT, jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(JsonUtil.getIntValue(response,"code","-1") == 200){
								if(!response.isNull("returnValue")){
									JSONArray jsonArray = response.getJSONArray("returnValue") ;
									// With isLoadMore set, an empty array means the end of the
									// list: load-more is switched off and a finished toast is
									// shown. On a refresh, an empty array just leaves the adapter
									// empty.
									if(isLoadMore && jsonArray.length() == 0){
										recyclerView.disableLoadmore();
										showToast(getString(R.string.finish_loading_jslist));
									}else{
										for(int i = 0 ; i < jsonArray.length() ; i ++){
											JSONObject jsonObject = jsonArray.getJSONObject(i) ;
											// Each row is copied into a fresh map under eight
											// upper-case keys, every value as a string.
											Map<String,Object> map = new HashMap<String, Object>() ;
											map.put("IMAGEURL",jsonObject.getString("IMAGEURL"));
											map.put("MOBILE",jsonObject.getString("MOBILE"));
											map.put("POSITION",jsonObject.getString("POSITION"));
											map.put("QUESTCOUNT",jsonObject.getString("QUESTCOUNT"));
											map.put("USERNAME",jsonObject.getString("USERNAME"));
											map.put("WHFCOUNT",jsonObject.getString("WHFCOUNT"));
											map.put("DTL",jsonObject.getString("DTL"));
											map.put("ID",jsonObject.getString("ID"));
											// Rows are appended one at a time. If a later row
											// lacks a key, getString throws, and the rows already
											// added stay in the adapter.
											answerLeaderAdapter.addData(map);
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.toast_please_check_network));
				// On failure the spinner is stopped and the swipe gesture stays enabled, so a
				// pull-down can retry, while load-more is disabled.
				recyclerView.enableDefaultSwipeRefresh(true);
				recyclerView.setRefreshing(false);
				recyclerView.disableLoadmore();
			}
		});
		EduVolleyManager.getInstance().addToRequestQueue(extendRequest);
	}

	/**
	 * The Runnable is executed directly through run(), so the toast is made on whichever thread
	 * calls showToast.
	 */
	public void showToast(final String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(StayVillageCoachLeaderActivity.this, msg, Toast.LENGTH_SHORT)
						.show();
			}
		}).run();
	}
}
