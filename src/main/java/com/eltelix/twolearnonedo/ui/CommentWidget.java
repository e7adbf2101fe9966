/*
 * TextView that renders one comment as the commenter's name, then an optional reply phrase and the
 * replied-to name, then ": " and the content. Each name is coloured by a foreground span.
 */
package com.eltelix.twolearnonedo.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.bean.CommentInfo;

/**
 * 动态下面的一条评论：“评论人: 内容”，回复时为“评论人 回复 被回复人: 内容”，名字用蓝色显示。
 */
public class CommentWidget extends TextView {

    public CommentWidget(Context context) {
        super(context);
        setTextColor(ContextCompat.getColor(context, R.color.adapters_comment_text));
        setTextSize(14);
    }

    public void setCommentText(CommentInfo info) {
        if (info == null) {
            setText("");
            return;
        }
        int nameColor = ContextCompat.getColor(getContext(), R.color.adapters_comment_name);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A missing first user shows as an empty name, so the line then starts with ": " and the
        // content.
        appendName(builder, info.userA == null ? null : info.userA.getUserName(), nameColor);
        if (info.userB != null) {
            builder.append(getContext().getString(R.string.adapters_comment_reply));
            appendName(builder, info.userB.getUserName(), nameColor);
        }
        builder.append(": ");
        builder.append(info.content == null ? "" : info.content);
        setText(builder);
    }

    private void appendName(SpannableStringBuilder builder, String name, int color) {
        if (name == null) {
            name = "";
        }
        int start = builder.length();
        builder.append(name);
        // The span covers exactly the characters just appended. EXCLUSIVE_EXCLUSIVE stops it from
        // spreading over text appended after the name.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
