/*
 * Popup with two actions shown beside an anchor view. Callers set the item, the like-count
 * TextView, the comment layout and a listener before calling showPopupWindow. A click dismisses
 * the popup and passes the item and the matching view to onLikeClick or onCommentClick. The
 * content is measured once in the constructor so its size is known for positioning.
 */
package com.eltelix.twolearnonedo.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.bean.MomentsInfo;

/**
 * 动态的“赞 / 评论”小菜单，显示在评论按钮左侧。点击后把当前动态、点赞数控件和评论区交给监听器。
 */
public class CommentPopup extends PopupWindow implements View.OnClickListener {

    private MomentsInfo dynamicInfo;
    private TextView textView;
    private LinearLayout comment_layout;
    private OnCommentPopupClickListener onCommentPopupClickListener;
    /**
     * Reused buffer for the anchor's screen position, x then y.
     */
    private int[] location = new int[2];

    public CommentPopup(Activity context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.ui_comment_popup, null);
        contentView.findViewById(R.id.comment_popup_like).setOnClickListener(this);
        contentView.findViewById(R.id.comment_popup_comment).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable with a non-null background lets a tap outside or
        // the back key dismiss the popup. Colour 0 makes that background fully transparent.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        // Measuring with UNSPECIFIED specs gives the content its natural size, which
        // showPopupWindow needs before the popup has ever been laid out.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    public void setDynamicInfo(MomentsInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    /** 显示点赞数的控件 */
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** 该动态的评论区 */
    public void setComment_layout(LinearLayout comment_layout) {
        this.comment_layout = comment_layout;
    }

    public void setOnCommentPopupClickListener(OnCommentPopupClickListener listener) {
        this.onCommentPopupClickListener = listener;
    }

    /**
     * 在 anchorView 左侧、与它垂直居中的位置显示。
     */
    public void showPopupWindow(View anchorView) {
        View contentView = getContentView();
        anchorView.getLocationOnScreen(location);
        // x puts the popup's right edge at the anchor's left edge, and y centres the two
        // vertically. For example, an anchor at y 500 that is 40 high, with a popup 60 high, gives
        // y = 500 - (60 - 40) / 2 = 490.
        int x = location[0] - contentView.getMeasuredWidth();
        int y = location[1] - (contentView.getMeasuredHeight() - anchorView.getHeight()) / 2;
        showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, x, y);
    }

    @Override
    public void onClick(View v) {
        // The popup closes on any click, even when there is no listener or item to report to.
        dismiss();
        if (onCommentPopupClickListener == null || dynamicInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.comment_popup_like:
                onCommentPopupClickListener.onLikeClick(v, dynamicInfo, textView);
                break;
            case R.id.comment_popup_comment:
                onCommentPopupClickListener.onCommentClick(v, dynamicInfo, comment_layout);
                break;
            default:
                break;
        }
    }

    public interface OnCommentPopupClickListener {
        void onLikeClick(View v, MomentsInfo info, TextView textView);

        void onCommentClick(View v, MomentsInfo info, LinearLayout comment_layout);
    }
}
