/*
 * Hosts an interaction-sharing screen with two fragment pages in a ViewPager, a full-screen photo
 * viewer and a pop-up comment input. Callbacks from InteractionAllAdapter.OnItemListener drive it:
 * showInputBox records which post and comment container the next send targets, showPhoto opens the
 * viewer, and addCommentWidget draws comment rows. Rows are CommentWidgets recycled through a
 * static pool: the container's hierarchy listener returns each removed row to the pool, and adding
 * takes from the pool before creating a new row. Sending draws the comment at once and posts it; a
 * refused or failed post removes it again through unsend. Back closes the photo viewer first when
 * it is visible.
 */
package com.eltelix.twolearnonedo;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.eltelix.twolearnonedo.adapter.InteractionAllAdapter;
import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.bean.CommentInfo;
import com.eltelix.twolearnonedo.bean.MomentsInfo;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.InteractionAllFragment;
import com.eltelix.twolearnonedo.fragment.InteractionMineFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.ui.CommentWidget;
import com.eltelix.twolearnonedo.ui.DotIndicator;
import com.eltelix.twolearnonedo.ui.HackyViewPager;
import com.eltelix.twolearnonedo.util.InputMethodUtils;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.PhotoPagerManager;
import com.eltelix.twolearnonedo.util.ScreenUtil;
import com.eltelix.twolearnonedo.util.StringUtils;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-callback and hierarchy listener, so comment rows, tabs and input
 * controls all route back to this class.
 */
public class StayVillageInteractionActivity extends BaseFragmentActivity implements View.OnClickListener, InteractionAllAdapter.OnItemListener, ViewGroup.OnHierarchyChangeListener {

    private PercentLinearLayout interaction_ll;
    private TextView meet_content_tab;
    private TextView meet_content_tab_line;
    private TextView meet_person_tab;
    private TextView meet_person_tab_line;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments;
    private ViewPager mViewPager;
    private LinearLayout mInputLayout;
    private EditText mInputBox;
    private TextView mSend;
    private TextView show_input_bg;
    private UserBean userBean ;
    private PhotoPagerManager mPhotoPagerManager;
    /**
     * Post that the next send targets; only showInputBox sets it, and btn_send uses it, so the
     * input must be opened through showInputBox before sending.
     */
    private MomentsInfo info;
    /**
     * Static, shared by every instance and emptied when one is destroyed; it holds at most 35
     * rows.
     */
    private static final CommentPool COMMENT_TEXT_POOL = new CommentPool(35);
    /**
     * Comment row container of the post in info; set together with it in showInputBox.
     */
    private LinearLayout comment_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stayvillageinteraction);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Third argument is the drawable for the title bar's right-hand button.
        setTitleBar("互动分享", true, R.drawable.send_interaction_selector);
        //获取用户信息
       userBean = TwoLearnApplication.getInstance().getUserBean();

        interaction_ll = (PercentLinearLayout) findViewById(R.id.interaction_ll);
        meet_content_tab = (TextView) findViewById(R.id.meet_content_tab);
        meet_content_tab_line = (TextView) findViewById(R.id.meet_content_tab_line);
        meet_person_tab = (TextView) findViewById(R.id.meet_person_tab);
        meet_person_tab_line = (TextView) findViewById(R.id.meet_person_tab_line);
        //点击事件监听
        meet_content_tab.setOnClickListener(this);
        meet_person_tab.setOnClickListener(this);
        // Starting tab state matches page 0, which the ViewPager shows first.
        meet_content_tab.setSelected(true);
        meet_person_tab_line.setVisibility(View.GONE);

        mFragments = new ArrayList<Fragment>();
        mFragmentManager = getSupportFragmentManager();
        mViewPager = (ViewPager)findViewById(R.id.meet_viewpager);


        mFragments.add(new InteractionAllFragment());
        mFragments.add(new InteractionMineFragment());
        // Page index 0 is InteractionAllFragment and 1 is InteractionMineFragment; the tab
        // handlers and onPageSelected rely on this order.
        mViewPager.setAdapter(new MyPagerAdapter(mFragmentManager,mFragments));
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // The photo viewer uses its own pager, container and dot indicator; its container's
        // visibility is what the back handling checks.
        mPhotoPagerManager = PhotoPagerManager.create(this,
                (HackyViewPager) findViewById(R.id.photo_pager),
                findViewById(R.id.photo_container),
                (DotIndicator) findViewById(R.id.dot_indicator));
        mInputLayout = (LinearLayout) findViewById(R.id.ll_input);
        mInputBox = (EditText) findViewById(R.id.ed_input);
        mSend = (TextView) findViewById(R.id.btn_send);
        // Backdrop shown together with the input bar; tapping it closes the input.
        show_input_bg = (TextView) findViewById(R.id.show_input_bg);
        show_input_bg.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }

    /**
     * 发布互动分享
     */
    public void rl_more_click(View v) {
        // The posting screen receives the target URL through the url extra.
        startActivity(new Intent(this, SendCommentActivity.class).putExtra("url", TwoLearnConstant.SEND_INTERACTION_CONTENT));
    }
    @Override
    public void rl_back_click(View v) {
        // Back in the title bar closes the photo viewer first, and leaves the screen only when the
        // viewer is hidden.
        if (findViewById(R.id.photo_container).getVisibility() == View.VISIBLE) {
            mPhotoPagerManager.hidePhoto();
        } else {
            super.rl_back_click(v);
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    @Override
    protected void onDestroy() {
        // Releases the photo viewer before the activity goes.
        mPhotoPagerManager.destroy();
        // The pooled rows belong to this screen; the next one starts with an empty pool.
        COMMENT_TEXT_POOL.clearPool();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meet_content_tab:
                // Tapping a tab changes the page, and onPageSelected then applies the same tab
                // state again.
                mViewPager.setCurrentItem(0);
                meet_person_tab.setSelected(false);
                meet_content_tab_line.setVisibility(View.VISIBLE);
                meet_content_tab.setSelected(true);
                meet_person_tab_line.setVisibility(View.GONE);
                break;
            case R.id.meet_person_tab:
                mViewPager.setCurrentItem(1);
                meet_person_tab.setSelected(true);
                meet_content_tab_line.setVisibility(View.GONE);
                meet_content_tab.setSelected(false);
                meet_person_tab_line.setVisibility(View.VISIBLE);
                break;
            case R.id.show_input_bg:
                // Closing the input hides the bar, the keyboard and the backdrop together.
                if (mInputLayout.getVisibility() == View.VISIBLE) {
                    mInputLayout.setVisibility(View.GONE);
                    InputMethodUtils.hideInputMethod(mInputBox);
                    show_input_bg.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_send:

                String content = mInputBox.getText().toString().trim();

                // The current user is set as author so the locally drawn row can show who wrote
                // it.
                CommentInfo commentInfo=new CommentInfo();
                commentInfo.userA=userBean;
                commentInfo.content= content;
                // The comment is added to the local list and drawn at once, before the server
                // confirms it; the request below takes it back out if it fails.
                info.commentList.add(commentInfo);
                // The single-row overload appends one row without rebinding the rows already
                // shown.
                addCommentWidget(comment_layout, commentInfo);
                if (mInputLayout.getVisibility() == View.VISIBLE) {

                    // The box is cleared only while the bar is showing, right before the bar is
                    // hidden.
                    mInputBox.setText("");
                    mInputLayout.setVisibility(View.GONE);
                    InputMethodUtils.hideInputMethod(mInputBox);
                    show_input_bg.setVisibility(View.GONE);
                }
                // The post's dynamicId is sent as the topic id.
                addComment(info.dynamicInfo.dynamicId,content);
                break;

        }
    }
    /**
     * Posts a comment on a topic. It returns without sending when there is no logged-in user id,
     * but the comment has already been shown locally. A refused or failed send takes the shown
     * comment back.
     */
    private void addComment(String topicid,String content) {
        if(userBean == null || StringUtils.isEmpty(userBean.getId())){
            return;
        }
        // Captured into finals because a later showInputBox can replace the fields before the
        // reply arrives; the rollback must hit the post that was actually sent.
        final MomentsInfo commented = info;
        final LinearLayout commentLayout = comment_layout;
        // Takes the last comment in the list, which is the one btn_send just appended; this holds
        // only while addComment runs straight after that append.
        final CommentInfo sent = commented.commentList.get(commented.commentList.size() - 1);
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid",userBean.getId() );
            jsonObject.put("topicid", topicid);
            // The text is URL-encoded as UTF-8 before being placed in the JSON body.
            jsonObject.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject",jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SEND_COMMENT_INTERACTION, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb",response.toString());
                try {
                    // Any code other than 200 rolls the comment back; an exception during this
                    // check is only logged and rolls nothing back.
                    if (JsonUtil.getIntValue(response, "code", "-1") != 200) {
                        unsend(commented, commentLayout, sent, "评论失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa",error.toString());
                // A network failure also rolls the comment back, with a message that points at the
                // network.
                unsend(commented, commentLayout, sent, "评论失败，请检查网络");
            }
        });
        // Caching is off so the same comment body is never answered from a cached reply.
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /** Takes a comment that did not reach the server back off its post, and says so. */
    private void unsend(MomentsInfo commented, LinearLayout commentLayout, CommentInfo sent, String tip) {
        // Removes the sent comment object from the post's list.
        commented.commentList.remove(sent);
        // Re-syncs the rows with the shorter list. Example: three rows shown and the third failed
        // gives a two-item list, so removeViews(2, 1) drops the last row and the other two are
        // rebound.
        if (commented.commentList.size() > 0) {
            addCommentWidget(commentLayout, commented.commentList);
        } else {
            // Needed because the list overload returns early on an empty list and would leave the
            // failed row showing.
            commentLayout.removeAllViews();
        }
        // The tip is the message chosen by the caller.
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPhoto(@NonNull ArrayList<String> photoAddress, @NonNull ArrayList<Rect> originViewBounds, int curSelectedPos) {
        // Forwards to the viewer, which opens at curSelectedPos.
        mPhotoPagerManager.showPhoto(photoAddress, originViewBounds, curSelectedPos);
    }

    @Override
    public void showInputBox(int currentDynamicPos, CommentWidget commentWidget, MomentsInfo info,LinearLayout comment_layout) {
        // Records the target post and container that btn_send and addComment later use.
        this.comment_layout=comment_layout;
        this.info=info;
        mInputLayout.setVisibility(View.VISIBLE);
        InputMethodUtils.showInputMethod(mInputBox);
        show_input_bg.setVisibility(View.VISIBLE);
    }

    public void addCommentWidget(LinearLayout commentLayout, CommentInfo commentInfo) {
        // Registering here makes rows removed later from this container go back into the pool.
        commentLayout.setOnHierarchyChangeListener(this);

        // A pooled row already carries the layout params, padding and line spacing set when it was
        // created, so only a new row needs that setup.
        CommentWidget commentWidget = COMMENT_TEXT_POOL.get();
        if (commentWidget == null) {
            commentWidget = new CommentWidget(this);

            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) lp).topMargin = 1;
            ((LinearLayout.LayoutParams) lp).bottomMargin = 1;
            commentWidget.setLayoutParams(lp);
            commentWidget.setPadding(0, 0, ScreenUtil.dip2px(this, 8), 0);
            commentWidget.setLineSpacing(4F, 1F);
        }
        // Background and click listener are set again on every reused row.
        commentWidget.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_widget));
        commentWidget.setOnClickListener(this);
        commentLayout.addView(commentWidget);

        if (commentWidget != null) {
            // Binds the new comment to the row just appended at the end of the container.
            commentWidget.setCommentText(commentInfo);
        }
    }

    @Override
    public void addCommentWidget(LinearLayout commentLayout, List<CommentInfo> commentList) {
        // An empty or null list leaves the existing rows untouched.
        if (commentList == null || commentList.size() == 0) {
            return;
        }

        int childCount = commentLayout.getChildCount();
        commentLayout.setOnHierarchyChangeListener(this);

        // Grows or shrinks the container to the list size, then rebinds by index. Example: 2 rows
        // and 5 comments adds 3 rows; 5 rows and 2 comments removes the last 3.
        if (childCount < commentList.size()) {
            int subCount = commentList.size() - childCount;

            for (int i = 0; i < subCount; i++) {
                CommentWidget commentWidget = COMMENT_TEXT_POOL.get();
                if (commentWidget == null) {
                    commentWidget = new CommentWidget(this);

                    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((LinearLayout.LayoutParams) lp).topMargin = 1;
                    ((LinearLayout.LayoutParams) lp).bottomMargin = 1;
                    commentWidget.setLayoutParams(lp);
                    commentWidget.setPadding(0, 0, ScreenUtil.dip2px(this, 8), 0);
                    commentWidget.setLineSpacing(4F, 1F);
                }
                commentWidget.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_widget));
                commentWidget.setOnClickListener(this);
                commentLayout.addView(commentWidget);
            }
        } else if (childCount > commentList.size()) {
            // Rows removed here reach the pool through onChildViewRemoved.
            commentLayout.removeViews(commentList.size(), childCount - commentList.size());
        }

        // Every row is rebound, because a reused row still holds the text of its last comment.
        for (int j = 0; j < commentList.size(); j++) {
            // The cast expects every child of the container to be a CommentWidget.
            CommentWidget commentWidget = (CommentWidget) commentLayout.getChildAt(j);
            if (commentWidget != null) {
                commentWidget.setCommentText(commentList.get(j));
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Only comment rows are pooled; when the pool is full, put returns false and the row is
        // not kept.
        if (child instanceof CommentWidget) {
            COMMENT_TEXT_POOL.put((CommentWidget) child);
        }
    }

    /**
     * ViewPager变化监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // Tab state here mirrors the tab click handling, so a swipe and a tap end in
                    // the same look.
                    mViewPager.setCurrentItem(0);
                    meet_person_tab.setSelected(false);
                    meet_content_tab_line.setVisibility(View.VISIBLE);
                    meet_content_tab.setSelected(true);
                    meet_person_tab_line.setVisibility(View.GONE);
                    break;
                case 1:
                    mViewPager.setCurrentItem(1);
                    meet_person_tab.setSelected(true);
                    meet_content_tab_line.setVisibility(View.GONE);
                    meet_content_tab.setSelected(false);
                    meet_person_tab_line.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Hardware back is handled like the title bar back: it closes the photo viewer first and
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.photo_container).getVisibility() == View.VISIBLE) {
                mPhotoPagerManager.hidePhoto();
                result = true;
            } else {
                result =  super.onKeyDown(keyCode, event);
            }
        } else {
            result =  super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Fixed-size stack of spare comment rows; curPointer is the index of the top row and -1 means
     * empty.
     */
    static class CommentPool {
        private CommentWidget[] CommentPool;
        private int size;
        private int curPointer = -1;

        public CommentPool(int size) {
            this.size = size;
            CommentPool = new CommentWidget[size];
        }

        /**
         * Pops the top row and clears its slot; returns null when empty, and callers then create a
         * new row.
         */
        public synchronized CommentWidget get() {
            CommentWidget commentTextView = null;

            if (curPointer != -1 && curPointer <= CommentPool.length) {
                commentTextView = CommentPool[curPointer];
                CommentPool[curPointer] = null;
                curPointer--;
            }
            return commentTextView;
        }

        public synchronized boolean put(CommentWidget commentTextView) {
            boolean addSuccessful = false;

            // Full when the top index reaches length - 1. Example: with size 35, slots 0 to 34
            // fill, and the 36th put returns false.
            if ((curPointer != -1 && curPointer >= CommentPool.length - 1)) {
                addSuccessful = false;
            } else {
                curPointer++;
                CommentPool[curPointer] = commentTextView;
                addSuccessful = true;
            }
            return addSuccessful;
        }

        /**
         * Nulls every slot so pooled rows are no longer held, and marks the pool empty.
         */
        public void clearPool() {
            for (int i = 0; i < CommentPool.length; i++) {
                CommentPool[i] = null;
            }
            curPointer = -1;
        }
    }
}
