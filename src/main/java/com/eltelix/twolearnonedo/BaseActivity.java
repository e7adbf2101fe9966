/*
 * Gives screens that extend it a shared title bar, navigation helpers, Volley requests that carry
 * the global token, and progress toasts. initView must run after the subclass sets a layout
 * containing the titlebar stub, because every setTitleBar overload reads the views it looks up.
 * The UserBean held by TwoLearnApplication is written into the saved-state bundle and put back
 * when the activity is recreated. Progress toasts come in two forms: one unnamed toast kept in a
 * field, and named toasts kept in a map under caller-chosen keys. A subscription stored by a
 * subclass is released in onDestroy.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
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

public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    private TextView mTitle;
    private ViewStub mTitleBar;
    private RelativeLayout mBack;
    public RelativeLayout mMore;
    private ImageView mIvMore;
    private TextView mTvMore;

    /**
     * Holds at most one unnamed toast, because the two-argument showProgressToast dismisses a
     * still-showing one before it creates the next.
     */
    private SuperActivityToast mProgressToast;

    /**
     * Created in onCreate, so keyed show or cancel calls made before onCreate hit a null map.
     */
    private Map<String, SuperActivityToast> mProgressToastMap;

    protected TwoLearnApplication application;
    /**
     * Subclasses may store an RxJava subscription here; unsubscribe() releases it from onDestroy.
     */
    protected Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = TwoLearnApplication.getInstance();
        // A non-null bundle means the activity is being recreated, so the user stored by
        // onSaveInstanceState is put back into the application. A subclass that calls
        // super.onCreate first sees it. A null entry sets the application's user to null.
        if (savedInstanceState != null) {
            application.setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
        }
        mProgressToastMap = new HashMap<String, SuperActivityToast>();
    }


    /**
     * Must run after setContentView with a layout that has a ViewStub with id titlebar. Otherwise
     * findViewById returns null and inflate throws. A second call also fails, because
     * ViewStub.inflate removes the stub from its parent.
     */
    public void initView() {

        mTitleBar = (ViewStub) findViewById(R.id.titlebar);
        mTitleBar.inflate();
        // Once the stub is inflated, ViewStub forwards setVisibility to the inflated bar.
        mTitleBar.setVisibility(View.VISIBLE);
    
        mBack = (RelativeLayout) findViewById(R.id.rl_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMore = (RelativeLayout) findViewById(R.id.rl_more);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mTvMore = (TextView) findViewById(R.id.tv_more);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the Umeng analytics SDK can record when this screen
        // is in the foreground.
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
        // Releasing here keeps subscription callbacks from reaching a destroyed activity.
        unsubscribe();
    }

    protected void unsubscribe(){
        // The null check covers subclasses that never subscribed, and isUnsubscribed makes
        // repeated calls harmless.
        if(subscription!=null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // putSerializable needs a Serializable value, so UserBean has to implement it. The same
        // key is read back in onCreate and onRestoreInstanceState.
        outState.putSerializable("userBean", TwoLearnApplication.getInstance().getUserBean());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Repeats the restore done in onCreate. The framework calls this only when a saved
            // bundle exists, after onStart.
            TwoLearnApplication.getInstance().setUserBean((UserBean) savedInstanceState.getSerializable("userBean"));
        }
    }

    //设置标题栏
    public void setTitleBar(int titleResId, boolean isBackShow, int moreResId) {
        setTitleBar(getString(titleResId), isBackShow, moreResId);
    }

    //设置标题栏
    public void setTitleBar(String title, boolean isBackShow, int moreResId) {
        // Throws NullPointerException if initView has not run yet.
        mTitle.setText(title);
        if (isBackShow) {
            mBack.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
        }
        // A negative id hides the right-hand button. Any other value, 0 included, shows it as an
        // icon and hides its text. Example: -1 hides it, while a drawable id shows it.
        if (moreResId < 0) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
            mTvMore.setVisibility(View.GONE);
            // The drawable is set as the ImageView background, not as its image source.
            mIvMore.setBackgroundResource(moreResId);
        }
    }

    //设置标题栏
    public void setTitleBar(int titleResId, boolean isBackShow, String moreTv) {
        setTitleBar(getString(titleResId), isBackShow, moreTv);
    }

    //设置标题栏
    public void setTitleBar(String title, boolean isBackShow, String moreTv) {
        mTitle.setText(title);
        if (isBackShow) {
            mBack.setVisibility(View.VISIBLE);
        } else {
            mBack.setVisibility(View.GONE);
        }
        // The reverse of the int overload: empty text hides the button, and otherwise the text is
        // shown while the icon is hidden.
        if (StringUtils.isEmpty(moreTv)) {
            mMore.setVisibility(View.GONE);
        } else {
            mMore.setVisibility(View.VISIBLE);
            mIvMore.setVisibility(View.GONE);
            mTvMore.setText(moreTv);
        }
    }

    /**
     * @param clazz
     * @category 打开activity
     */
    public void nextActivity(Class<?> clazz) {
        try {
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP: if the target already runs in this task, the activities above it are
            // finished and it is brought forward instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If the target cannot be resolved, the stack trace is printed and the method returns
            // without navigating.
            e.printStackTrace();
        }
    }

    /**
     * @param clazz
     * @category 打开activity
     */
    public void nextActivity(Class<?> clazz, Bundle bundle) {
        // Unlike the one-argument form, this sets no CLEAR_TOP flag and does not catch
        // ActivityNotFoundException, which therefore reaches the caller.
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
            // The result is delivered to onActivityResult along with requestCode.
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
            // With a null bundle the intent is sent without extras.
            if (bundle != null)
                intent.putExtras(bundle);
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the global token to the URL, queues a GET on the shared Volley queue and leaves the
     * success and error handling to the listeners from helper.
     */
    public void sendGetRequest(String url, HttpHelper helper) {
        String token = TwoLearnConstant.TOKEN;
        if(!StringUtils.isBlank(token)){
            Map<String, String> params = RequestUtil.URLRequest(url);
            Log.d(TAG, "--------------------------size=" + params.size() );
            // RequestUtil.URLRequest parses the URL's query, and the token is appended as another
            // parameter or as the start of the query. Example with token T: "list?page=1" becomes
            // "list?page=1&token=T" and "list" becomes "list?token=T". A blank token leaves the
            // URL unchanged.
            if(params.size() > 0 ){
                url = url + "&token=" + token;
            }else{
                url = url + "?token=" + token;
            }
        }
        CustomRequest myReq = new CustomRequest(Request.Method.GET, url, null, helper.reqSuccessListener(), helper.reqErrorListener());
        // Each attempt times out after 10000 ms, and Volley's default retry count applies. The
        // backoff multiplier of 1.0 keeps that timeout the same between retries.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Nothing is cached, so every call goes to the server.
        myReq.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(myReq);
        // Each occurrence of the token text in the logged URL is replaced with "***".
        Log.d(TAG, "--------------------------url=" + (StringUtils.isBlank(token) ? url : url.replace(token, "***")));
    }

    /**
     * The token is put into the caller's own JSONObject, which keeps that key after the call. A
     * null params throws NullPointerException whenever a token is set.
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
        // The logged body has the token text masked in the same way as the GET URL.
        Log.d(TAG, "----------------------------------params=" + (StringUtils.isBlank(token) ? params.toString() : params.toString().replace(token, "***")));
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
        // Dismissing the old toast first keeps a single unnamed toast on screen. One that is no
        // longer showing is simply replaced.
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
        // Nothing is dismissed while the activity is finishing, and the field keeps its reference
        // in both cases.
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
        // A toast still showing under the same key is dismissed before the map entry is replaced.
        cancelProgressToast(key);
        SuperActivityToast progressToast = new SuperActivityToast(this, SuperToast.Type.PROGRESS);
        progressToast.setAnimations(SuperToast.Animations.FADE);
        progressToast.setIndeterminate(true);
        progressToast.setBackground(colorResId);
        progressToast.setText(str);
        progressToast.show();
        // put replaces any earlier entry for the same key.
        mProgressToastMap.put(key, progressToast);
    }

    public void cancelProgressToast(String key) {
        SuperActivityToast progressToast = mProgressToastMap.get(key);
        // An unknown key or a finishing activity does nothing. The entry stays in the map after it
        // is dismissed.
        if (progressToast != null && !isFinishing()) {
            progressToast.dismiss();
        }
    }

    /**
     * A public method taking a single View is the signature an android:onClick layout attribute
     * needs, so a layout can bind a click, such as the back button's, to this finish.
     */
    public void rl_back_click(View view) {
        finish();
    }
}
