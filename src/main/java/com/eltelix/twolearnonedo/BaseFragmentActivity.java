/*
 * Provides the same base services as BaseActivity for FragmentActivity screens: a title bar filled
 * by initView and setTitleBar, navigation helpers, token-carrying Volley requests, single and
 * keyed progress toasts, and the TwoLearnApplication UserBean kept across recreation through the
 * instance-state bundle. Here the title bar can be hidden and shown again, and its right-hand
 * button only takes an icon. initView must run after setContentView and before any title-bar call.
 * A subscription stored by a subclass is released in onDestroy.
 */
package com.eltelix.twolearnonedo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.CustomRequest;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.RequestUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class BaseFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    private TextView mTitle;
    private ViewStub mTitleBar;
    private RelativeLayout mBack;
    public RelativeLayout mMore;
    private ImageView mIvMore;

    /**
     * The single unnamed toast, replaced on each two-argument showProgressToast call.
     */
    private SuperActivityToast mProgressToast;

    /**
     * Keyed toasts, built in onCreate, so keyed calls before onCreate fail on a null map.
     */
    private Map<String, SuperActivityToast> mProgressToastMap;
    /**
     * Set by subclasses and released through unsubscribe() when the activity is destroyed.
     */
    protected Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the stored user is written back to the application
        // before subclass code that runs after super.onCreate.
        if (savedInstanceState != null) {
            TwoLearnApplication.getInstance().setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
        }
        mProgressToastMap = new HashMap<String, SuperActivityToast>();
    }

    /**
     * Needs a layout with the titlebar ViewStub. Calling it twice fails because the first inflate
     * detaches the stub.
     */
    public void initView() {

        mTitleBar = (ViewStub) findViewById(R.id.titlebar);
        mTitleBar.inflate();
        mTitleBar.setVisibility(View.VISIBLE);
    
        mBack = (RelativeLayout) findViewById(R.id.rl_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMore = (RelativeLayout) findViewById(R.id.rl_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the MobclickAgent.onPause call so Umeng analytics can track this screen's
        // visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops subscription callbacks from reaching the activity after it is destroyed.
        unsubscribe();
    }

    protected void unsubscribe(){
        // Safe to call again: with no subscription, or one already released, nothing happens.
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("savestate", "savestate------------");
        // The same "userBean" key is read in onCreate and onRestoreInstanceState, and the value
        // must be Serializable.
        outState.putSerializable("userBean", TwoLearnApplication.getInstance().getUserBean());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d("restorestate", "restorestate------------");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Duplicates the onCreate restore. The framework only calls this with a saved bundle.
            TwoLearnApplication.getInstance().setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
        }
    }

    //设置标题栏
    public void setTitleBar(int titleResId, boolean isBackShow, int moreResId) {
        // Resolves the string resource and hands off to the String overload.
        setTitleBar(getString(titleResId), isBackShow, moreResId);
    }


    public void hideTitleBar(){
        // After initView, the stub forwards visibility to the inflated bar, so this hides the
        // whole bar. Before initView, mTitleBar is null and this throws.
        mTitleBar.setVisibility(View.GONE);
    }

    public void showTitleBar(){
        // Undoes hideTitleBar. On a stub that has not been inflated, making it visible inflates
        // it.
        mTitleBar.setVisibility(View.VISIBLE);
    }

    //设置标题栏
    public void setTitleBar(String title, boolean isBackShow, int moreResId) {
        // Requires initView. The title, back and more views are null before it.
        mTitle.setText(title);
        if (isBackShow) {
            mBack.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
        }
        // A negative id hides the right-hand button, while 0 or any positive id shows it. Example:
        // -1 hides it, a drawable id shows that icon.
        if (moreResId < 0) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
            // Sets the icon as the image source, where BaseActivity sets it as the background.
            mIvMore.setImageResource(moreResId);
        }
    }


    /**
     * @param clazz
     * @category 打开activity
     */
    public void nextActivity(Class<?> clazz) {
        try {
            Intent intent = new Intent(this, clazz);
            // If the target activity is already in the task, CLEAR_TOP finishes everything above
            // it and reuses it rather than pushing a duplicate.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // An unresolvable target only prints the trace, and no screen opens.
            e.printStackTrace();
        }
    }

    /**
     * @param clazz
     * @category 打开activity
     */
    public void nextActivity(Class<?> clazz, Bundle bundle) {
        // No CLEAR_TOP flag here, and an ActivityNotFoundException propagates to the caller.
        Intent intent = new Intent();
        intent.setClass(this, clazz);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * @param clazz
     * @param requestCode
     * @category 打开activity
     */
    protected void nextActivityForCode(Class<?> clazz, int requestCode) {
        try {
            Intent intent = new Intent(this, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The started screen's result comes back through onActivityResult under requestCode.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param clazz
     * @param requestCode
     * @category 打开activity
     */
    protected void nextActivityForCode(Class<?> clazz, int requestCode, Bundle bundle) {
        try {
            Intent intent = new Intent(this, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Extras are attached only when a bundle is given.
            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds the token to the URL, then queues an uncached GET whose outcome reaches helper's
     * listeners.
     */
    public void sendGetRequest(String url, HttpHelper helper) {
        String token = TwoLearnConstant.TOKEN;
        if(!StringUtils.isBlank(token)){
            Map<String, String> params = RequestUtil.URLRequest(url);
            Log.d(TAG, "--------------------------size=" + params.size() );
            // The separator depends on whether the query map parsed from the URL is empty. Example
            // with token T: "a?x=1" becomes "a?x=1&token=T" and "a" becomes "a?token=T". A blank
            // token skips this step.
            if(params.size() > 0 ){
                url = url + "&token=" + token;
            }else{
                url = url + "?token=" + token;
            }
        }
        CustomRequest myReq = new CustomRequest(Request.Method.GET, url, null, helper.reqSuccessListener(), helper.reqErrorListener());
        // 10000 ms per attempt, with Volley's default retry count and a multiplier of 1.0, so the
        // timeout stays fixed between retries.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        myReq.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(myReq);
        // The token text in the logged URL is replaced with "***".
        Log.d(TAG, "--------------------------url=" + (StringUtils.isBlank(token) ? url : url.replace(token, "***")));
    }

    /**
     * Writes the token into the passed JSONObject, changing the caller's object. A null params
     * throws NullPointerException when a token is present.
     */
    public void sendPostRequest(String url, HttpHelper helper, JSONObject params) {
        String token = TwoLearnConstant.TOKEN;
        if(!StringUtils.isBlank(token)){
            try {
                params.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CustomRequest myReq = new CustomRequest(Request.Method.POST, url, params, helper.reqSuccessListener(), helper.reqErrorListener());
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        myReq.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(myReq);
        Log.d(TAG, "--------------------------url=" + url);
    }

    //显示进度框
    public void showProgressToast(int strId, int colorResId) {
        showProgressToast(getString(strId), colorResId);
    }

    //显示进度框
    public void showProgressToast(String str, int colorResId) {
        // Dismisses a still-visible unnamed toast so that only the new one remains.
        if (mProgressToast != null && mProgressToast.isShowing()) {
            mProgressToast.dismiss();
            mProgressToast = null;
        }
        mProgressToast = new SuperActivityToast(this, SuperToast.Type.PROGRESS);
        mProgressToast.setAnimations(SuperToast.Animations.FADE);
        mProgressToast.setIndeterminate(true);
        mProgressToast.setBackground(colorResId);
        mProgressToast.setText(str);
        mProgressToast.show();
    }

    public void cancelProgressToast() {
        // Skipped while the activity is finishing. The field is not cleared.
        if (mProgressToast != null && !isFinishing()) {
            mProgressToast.dismiss();
        }
    }

    //显示进度框
    public void showProgressToast(String key, int strId, int colorResId) {
        showProgressToast(key, getString(strId), colorResId);
    }
    //显示进度框
    public void showProgressToast(String key, String str, int colorResId) {
        // The new toast is stored under key, and the map holds the latest toast for each key.
        SuperActivityToast progressToast = new SuperActivityToast(this, SuperToast.Type.PROGRESS);
        progressToast.setAnimations(SuperToast.Animations.FADE);
        progressToast.setIndeterminate(true);
        progressToast.setBackground(colorResId);
        progressToast.setText(str);
        progressToast.show();
        mProgressToastMap.put(key, progressToast);
    }

    public void cancelProgressToast(String key) {
        // Does nothing for an unknown key or while finishing. The map entry is kept after
        // dismissal.
        SuperActivityToast progressToast = mProgressToastMap.get(key);
        if (progressToast != null && !isFinishing()) {
            progressToast.dismiss();
        }
    }

    /**
     * The public single-View signature lets an android:onClick layout attribute bind a click to
     * this method, which finishes the activity.
     */
    public void rl_back_click(View view) {
        finish();
    }

}
