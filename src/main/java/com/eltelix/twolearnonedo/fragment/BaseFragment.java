/*
 * Provides shared plumbing for the app's fragments: a base class that sends Volley GET and POST
 * requests, manages progress toasts, and releases an Rx subscription. Both request methods read
 * TwoLearnConstant.TOKEN on every call and attach it when it is not blank. For GET the token goes
 * into the URL; for POST it goes into the JSON body. The request is then queued on the
 * EduVolleyManager singleton, and the HttpHelper passed in supplies the success and error
 * listeners. Progress toasts come in two kinds: a single unkeyed one, and any number kept in a map
 * by caller-chosen keys.
 */
package com.eltelix.twolearnonedo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.http.CustomRequest;
import com.eltelix.twolearnonedo.http.HttpHelper;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.util.RequestUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * The context the fragment is attached to; null until onAttach.
     */
    protected Context context = getActivity();
    /**
     * Subclasses assign this field; it is released in onDestroyView through unsubscribe.
     */
    protected Subscription subscription;
    /**
     * Holds the single unkeyed progress toast; each unkeyed show replaces it.
     */
    private SuperActivityToast mProgressToast;
    /**
     * The map is created in onCreate, so the keyed toast methods rely on onCreate having run.
     */
    private Map<String, SuperActivityToast> mProgressToastMap;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressToastMap = new HashMap<String, SuperActivityToast>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default implementation returns null, so subclasses inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the Rx subscription together with the view, so its callbacks stop running against
        // views that no longer exist.
        unsubscribe();
    }

    protected void unsubscribe() {
        // The null check covers fragments that never subscribed; the isUnsubscribed check skips a
        // second unsubscribe.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    public void sendGetRequest(String url, HttpHelper helper) {
        // URL without the token, used for logging
        String logUrl = url;
        String token = TwoLearnConstant.TOKEN;
        if (!StringUtils.isBlank(token)) {
            Map<String, String> params = RequestUtil.URLRequest(url);
            Log.d(TAG, "--------------------------size=" + params.size());
            // The separator depends on the map RequestUtil.URLRequest returns. For example,
            // "…/a?x=1" gives one entry, so "&token=…" is appended; "…/a" gives none, so
            // "?token=…" is appended.
            if (params.size() > 0) {
                url += "&token=" + token;
            } else {
                url += "?token=" + token;
            }
        }

        // GET sends no body, so the body is null; both listeners come from the same helper.
        CustomRequest myReq = new CustomRequest(Request.Method.GET,
                url, null,
                helper.reqSuccessListener(),
                helper.reqErrorListener());
        // Sets a 10 s initial timeout with one retry. With a backoff multiplier of 1.0, Volley
        // adds the current timeout again, so the retry waits 20 s.
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        // Keeps responses out of Volley's cache, so each call goes to the server.
        myReq.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(myReq);

        // Logs logUrl, so the token appended above never reaches the log.
        Log.d(TAG, "--------------------------url=" + logUrl);
    }

    public void sendPostRequest(String url, HttpHelper helper, JSONObject params) {
        String token = TwoLearnConstant.TOKEN;
        if (!StringUtils.isBlank(token)){
            try {
                // Writes the token into the caller's own JSONObject, so that object still carries
                // it after this call.
                params.put("token",token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        CustomRequest myReq = new CustomRequest(Request.Method.POST, url,
                params,
                helper.reqSuccessListener(),
                helper.reqErrorListener());
        myReq.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
        myReq.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(myReq);

        // The URL logged here has no token, because for POST the token travels in the body.
        Log.d(TAG, "--------------------------url=" + url);
    }

    public void showProgressToast(int strId, int colorId) {
        showProgressToast(getString(strId), colorId);
    }

    public void showProgressToast(String str, int colorId) {
        // A toast that is still showing is dismissed first, so two unkeyed progress toasts never
        // stack.
        if (mProgressToast != null && mProgressToast.isShowing()) {
            mProgressToast.dismiss();
            mProgressToast = null;
        }
        // Needs the fragment to be attached, because getActivity supplies the host for the toast.
        mProgressToast = new SuperActivityToast(getActivity(), SuperToast.Type.PROGRESS);
        mProgressToast.setAnimations(SuperToast.Animations.FADE);
        mProgressToast.setIndeterminate(true);
        mProgressToast.setBackground(colorId);
        mProgressToast.setText(str);
        mProgressToast.show();
    }

    public void cancelProgressToast() {
        Activity activity = getActivity();
        // Dismissal is skipped when the activity is gone or finishing; the reference is kept
        // either way.
        if (mProgressToast != null && activity != null && !activity.isFinishing()) {
            mProgressToast.dismiss();
        }
    }

    public void showProgressToast(String key, int strId, int colorId) {
        showProgressToast(key, getString(strId), colorId);
    }

    public void showProgressToast(String key, String str, int colorId) {
        // A toast still showing under the same key is dismissed before the map entry is replaced.
        cancelProgressToast(key);
        SuperActivityToast progressToast = new SuperActivityToast(getActivity(), SuperToast.Type.PROGRESS);
        progressToast.setAnimations(SuperToast.Animations.FADE);
        progressToast.setIndeterminate(true);
        progressToast.setBackground(colorId);
        progressToast.setText(str);
        progressToast.show();
        // Entries are never removed from the map.
        mProgressToastMap.put(key, progressToast);
    }

    public void cancelProgressToast(String key) {
        Activity activity = getActivity();
        // An unknown key returns null, so cancelling it does nothing.
        SuperActivityToast progressToast = mProgressToastMap.get(key);
        if (progressToast != null && activity != null && !activity.isFinishing()) {
            progressToast.dismiss();
        }
    }
}
