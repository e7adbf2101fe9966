/*
 * Loads and shows a single HTML text block for the current user's area. initView posts the user's
 * getZcarea value as "areaid" with a progress toast and hands itself to sendPostRequest as the
 * HttpHelper. Its two listener factories build the callbacks that hide the toast and then either
 * render the content or show an error toast.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.eltelix.twolearnonedo.bean.SinceTheListingBean;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.response.SinceTheListingResponse;
import com.eltelix.twolearnonedo.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SinceTheListingActivity 
 * 
 *
 */
public class SinceTheListingActivity extends BaseActivity implements HttpHelper {
	private static final String TAG = SinceTheListingActivity.class
			.getSimpleName();
	private TextView mTvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_since_the_listing);
		initView();
	}

	/**
	 * 初始化控件
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		// Sets up the base activity's views before the title bar below is configured.
		super.initView();
		setTitleBar(R.string.since_the_listing, true, -1);
		mTvContent = (TextView) findViewById(R.id.tv_content);

		JSONObject jsonObject = new JSONObject();
		UserBean userBean = TwoLearnApplication.getInstance().getUserBean();
		try {
			// The area value is the only field in the request body.
			jsonObject.put("areaid", userBean.getZcarea());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		showProgressToast(R.string.data_loading, R.color.main_tab_selected_color);
		sendPostRequest(TwoLearnConstant.HUIMINTONG_LZQD, this, jsonObject);
	}

	@Override
	public Response.Listener<JSONObject> reqSuccessListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.d(TAG, "--------------------------response="
						+ response.toString());

				// Hidden before the success check, so the progress toast disappears on both
				// outcomes.
				cancelProgressToast();

				SinceTheListingResponse sinceTheListingResponse = new SinceTheListingResponse(
						response);
				if (sinceTheListingResponse.isSuccess()) {
					SinceTheListingBean sinceTheListingBean = sinceTheListingResponse
							.getSinceTheListingBean();
					// Html.fromHtml turns the returned HTML into styled text; it is the deprecated
					// call that the annotation on initView covers.
					mTvContent.setText(Html.fromHtml(sinceTheListingBean
							.getCONTENT()));
				} else {
					// A response that arrives but is not marked successful gets the request-error
					// message; transport failures use server_error below.
					ToastUtil.showToast(SinceTheListingActivity.this,
							R.color.red_error, R.string.request_error);
				}
			}
		};
	}

	@Override
	public Response.ErrorListener reqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelProgressToast();
				ToastUtil.showToast(SinceTheListingActivity.this,
						R.color.red_error, R.string.server_error);

				if (error != null) {
					error.printStackTrace();
				}
			}
		};
	}

}
