/*
 * Runs the topic community screen, which has three parts: a two-page pager for all topics and the
 * user's own, a full-screen photo viewer, and one comment input bar shared by every topic. Through
 * the OnItemListener methods, showPhoto opens the viewer, showInputBox records which topic and
 * comment container the next comment goes to and reveals the bar, and addCommentWidget sizes and
 * fills a container's rows. Sending a comment adds it locally, redraws it and posts it; a failed
 * post takes it out again through unsend. Comment rows removed from a registered container go to a
 * static pool through onChildViewRemoved, and addCommentWidget reuses them until onDestroy clears
 * the pool.
 */
package com.eltelix.twolearnonedo;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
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
import com.eltelix.twolearnonedo.adapter.MyPagerAdapter;
import com.eltelix.twolearnonedo.adapter.TopicCommunityAllAdapter;
import com.eltelix.twolearnonedo.bean.CommentInfo;
import com.eltelix.twolearnonedo.bean.MomentsInfo;
import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.fragment.TopicCommunityAllFragment;
import com.eltelix.twolearnonedo.fragment.TopicCommunityMineFragment;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.eltelix.twolearnonedo.ui.CommentWidget;
import com.eltelix.twolearnonedo.ui.DotIndicator;
import com.eltelix.twolearnonedo.ui.HackyViewPager;
import com.eltelix.twolearnonedo.util.InputMethodUtils;
import com.eltelix.twolearnonedo.util.JsonUtil;
import com.eltelix.twolearnonedo.util.PhotoPagerManager;
import com.eltelix.twolearnonedo.util.ScreenUtil;
import com.eltelix.twolearnonedo.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题社区：全部话题 / 我的话题两页，图片全屏查看，底部评论输入框。
 */
public class TopicCommunityActivity extends BaseFragmentActivity implements View.OnClickListener, TopicCommunityAllAdapter.OnItemListener, ViewGroup.OnHierarchyChangeListener {

    private TextView topic_all_tab;
    private TextView topic_all_tab_line;
    private TextView topic_mine_tab;
    private TextView topic_mine_tab_line;
    private ViewPager mViewPager;
    private LinearLayout mInputLayout;
    private EditText mInputBox;
    private TextView mSend;
    private TextView show_input_bg;
    private UserBean userBean;
    private PhotoPagerManager mPhotoPagerManager;
    // 正在评论的话题和它的评论区
    private MomentsInfo info;
    private LinearLayout comment_layout;

    // 与互动分享共用同一种评论行缓存
    private static final StayVillageInteractionActivity.CommentPool COMMENT_TEXT_POOL = new StayVillageInteractionActivity.CommentPool(35);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_community);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("话题社区", true, -1);
        // Read once; when there is no user or no id, addComment posts nothing.
        userBean = TwoLearnApplication.getInstance().getUserBean();

        topic_all_tab = (TextView) findViewById(R.id.topic_all_tab);
        topic_all_tab_line = (TextView) findViewById(R.id.topic_all_tab_line);
        topic_mine_tab = (TextView) findViewById(R.id.topic_mine_tab);
        topic_mine_tab_line = (TextView) findViewById(R.id.topic_mine_tab_line);
        topic_all_tab.setOnClickListener(this);
        topic_mine_tab.setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new TopicCommunityAllFragment());
        fragments.add(new TopicCommunityMineFragment());
        mViewPager = (ViewPager) findViewById(R.id.topic_viewpager);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener fires only on page changes, so the first tab is marked by hand.
        selectTab(0);

        // Hands the pager, its container and the dot indicator to one manager that shows and hides
        // full-screen photos.
        mPhotoPagerManager = PhotoPagerManager.create(this,
                (HackyViewPager) findViewById(R.id.photo_pager),
                findViewById(R.id.photo_container),
                (DotIndicator) findViewById(R.id.dot_indicator));
        mInputLayout = (LinearLayout) findViewById(R.id.ll_input);
        mInputBox = (EditText) findViewById(R.id.ed_input);
        mSend = (TextView) findViewById(R.id.btn_send);
        // Overlay behind the input bar; tapping it hides the bar and the keyboard.
        show_input_bg = (TextView) findViewById(R.id.show_input_bg);
        show_input_bg.setOnClickListener(this);
        mSend.setOnClickListener(this);
    }

    // 标签高亮和下划线跟随当前页
    private void selectTab(int position) {
        // Exactly one tab is highlighted; INVISIBLE keeps the other underline's space so the tabs
        // don't shift.
        topic_all_tab.setSelected(position == 0);
        topic_all_tab_line.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        topic_mine_tab.setSelected(position == 1);
        topic_mine_tab_line.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides the bar, the keyboard and the overlay together so none of them is left showing alone.
     */
    private void hideInputBox() {
        mInputLayout.setVisibility(View.GONE);
        InputMethodUtils.hideInputMethod(mInputBox);
        show_input_bg.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_all_tab:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.topic_mine_tab:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.show_input_bg:
                hideInputBox();
                break;
            case R.id.btn_send:
                // Relies on showInputBox having set info and comment_layout; the order is local
                // add, redraw, clear, hide, then post.
                String content = mInputBox.getText().toString().trim();
                // 先在本地显示这条评论，再提交到服务器
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.userA = userBean;
                commentInfo.content = content;
                // Appended last on purpose: addComment treats the list's last entry as the comment
                // being sent.
                info.commentList.add(commentInfo);
                addCommentWidget(comment_layout, info.commentList);
                mInputBox.setText("");
                hideInputBox();
                addComment(info.dynamicInfo.dynamicId, content);
                break;
        }
    }

    /**
     * 提交对话题的评论；没有发出去的评论从本地撤回
     */
    private void addComment(String topicid, String content) {
        if (userBean == null || StringUtils.isEmpty(userBean.getId())) {
            return;
        }
        // Captured in finals so that a later showInputBox, which replaces info and comment_layout,
        // can't redirect a rollback to another topic.
        final MomentsInfo commented = info;
        final LinearLayout commentLayout = comment_layout;
        // The last entry is the comment that onClick just appended.
        final CommentInfo sent = commented.commentList.get(commented.commentList.size() - 1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", TwoLearnConstant.TOKEN);
            jsonObject.put("userid", userBean.getId());
            jsonObject.put("topicid", topicid);
            // The text is URL-encoded as UTF-8 inside the JSON, so "a b&c" is sent as "a+b%26c".
            jsonObject.put("content", URLEncoder.encode(content, "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("---jsonObject", jsonObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, TwoLearnConstant.SEND_COMMENT_INTERACTION, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("---bbb", response.toString());
                // Any code other than 200, including a missing one, rolls the comment back;
                // success needs no action because the comment is already shown.
                if (JsonUtil.getIntValue(response, "code", "-1") != 200) {
                    unsend(commented, commentLayout, sent, "评论失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("aaa", error.toString());
                unsend(commented, commentLayout, sent, "评论失败，请检查网络");
            }
        });
        jsonObjectRequest.setShouldCache(false);
        EduVolleyManager.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /** 把没有发出去的评论从话题上撤回，并提示 */
    private void unsend(MomentsInfo commented, LinearLayout commentLayout, CommentInfo sent, String tip) {
        // When comments remain, addCommentWidget trims the extra row; when none remain it would
        // return early on the empty list, so the rows are removed here directly.
        commented.commentList.remove(sent);
        if (commented.commentList.size() > 0) {
            addCommentWidget(commentLayout, commented.commentList);
        } else {
            commentLayout.removeAllViews();
        }
        Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showPhoto(@NonNull ArrayList<String> imgUrls, @NonNull ArrayList<Rect> rects, int position) {
        // Delegates to the photo manager with the image urls, their on-screen rects and the
        // starting index.
        mPhotoPagerManager.showPhoto(imgUrls, rects, position);
    }

    @Override
    public void showInputBox(int type, CommentWidget widget, MomentsInfo info, LinearLayout comment_layout) {
        // Stores the topic and container that the next send appends to; a later call replaces
        // them.
        this.info = info;
        this.comment_layout = comment_layout;
        mInputLayout.setVisibility(View.VISIBLE);
        show_input_bg.setVisibility(View.VISIBLE);
        mInputBox.requestFocus();
        InputMethodUtils.showInputMethod(mInputBox);
    }

    /**
     * 让评论区的行数与评论数一致，行视图从缓存中取、移除时放回缓存
     */
    @Override
    public void addCommentWidget(LinearLayout comment_embody, List<CommentInfo> commentInfoList) {
        // A null container or list, or an empty list, changes nothing, which is why unsend clears
        // an emptied container itself.
        if (comment_embody == null || commentInfoList == null || commentInfoList.size() == 0) {
            return;
        }
        // Registering this activity means every row removed from the container goes back to the
        // pool.
        comment_embody.setOnHierarchyChangeListener(this);
        int childCount = comment_embody.getChildCount();
        if (childCount < commentInfoList.size()) {
            for (int i = childCount; i < commentInfoList.size(); i++) {
                // Takes a pooled row when there is one; only a newly built row is given layout
                // params, padding and line spacing here.
                CommentWidget commentWidget = COMMENT_TEXT_POOL.get();
                if (commentWidget == null) {
                    commentWidget = new CommentWidget(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 1;
                    lp.bottomMargin = 1;
                    commentWidget.setLayoutParams(lp);
                    // 8 dp of right padding, converted to pixels for this screen.
                    commentWidget.setPadding(0, 0, ScreenUtil.dip2px(this, 8), 0);
                    commentWidget.setLineSpacing(4F, 1F);
                }
                // Set on new and pooled rows alike.
                commentWidget.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_comment_widget));
                comment_embody.addView(commentWidget);
            }
        } else if (childCount > commentInfoList.size()) {
            // Removes the extra rows from index size onward: with 5 rows and 3 comments, rows 3
            // and 4 go, and each returns to the pool through onChildViewRemoved.
            comment_embody.removeViews(commentInfoList.size(), childCount - commentInfoList.size());
        }
        // Every row is rebound, so row j shows comment j after a grow, a shrink or a rollback.
        for (int j = 0; j < commentInfoList.size(); j++) {
            CommentWidget commentWidget = (CommentWidget) comment_embody.getChildAt(j);
            if (commentWidget != null) {
                commentWidget.setCommentText(commentInfoList.get(j));
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // Only comment rows are pooled; other children are ignored.
        if (child instanceof CommentWidget) {
            COMMENT_TEXT_POOL.put((CommentWidget) child);
        }
    }

    @Override
    public void rl_back_click(View v) {
        // 先关闭全屏图片
        if (findViewById(R.id.photo_container).getVisibility() == View.VISIBLE) {
            mPhotoPagerManager.hidePhoto();
        } else {
            super.rl_back_click(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the photo viewer first, then the input bar, and only then falls through to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById(R.id.photo_container).getVisibility() == View.VISIBLE) {
                mPhotoPagerManager.hidePhoto();
                return true;
            }
            if (mInputLayout.getVisibility() == View.VISIBLE) {
                hideInputBox();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        mPhotoPagerManager.destroy();
        // The pool is static, so it is emptied here rather than left holding rows.
        COMMENT_TEXT_POOL.clearPool();
        super.onDestroy();
    }
}
