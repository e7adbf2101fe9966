/*
 * Fills each counselor statistics row from its Map, showing the avatar, name with position, phone,
 * and a formatted line of three counts.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.util.ImageLoaderUtil;

import java.util.Map;

/**
 * 导员看到的指导员统计：每行是一个 Map（IMAGEURL、USERNAME、POSITION、MOBILE、QUESTCOUNT 提问数、
 * WHFCOUNT 未回复数、DTL 答题率、ID），显示头像、姓名和职务、电话、三个数；点击时把这一行的 Map 交给监听。
 */
public class AnswerLeaderAdapter extends MapRowAdapter {

    /**
     * The layout id is handed to MapRowAdapter, which inflates it once per row holder.
     */
    public AnswerLeaderAdapter(Context context) {
        super(context, R.layout.item_answer_leader);
    }

    @Override
    protected void bind(View row, Map<String, Object> data) {
        // toString is called on IMAGEURL and MOBILE, so every row Map must hold both keys.
        // USERNAME and POSITION are concatenated as they are, so a missing value shows as the text
        // null.
        ImageLoaderUtil.displayImage(data.get("IMAGEURL").toString(), (ImageView) row.findViewById(R.id.item_answer_leader_image));
        ((TextView) row.findViewById(R.id.item_answer_leader_name)).setText(data.get("USERNAME") + "  " + data.get("POSITION"));
        ((TextView) row.findViewById(R.id.item_answer_leader_mobile)).setText(data.get("MOBILE").toString());
        ((TextView) row.findViewById(R.id.item_answer_leader_count)).setText(context.getString(
                R.string.adapters_leader_tutor_count, data.get("QUESTCOUNT"), data.get("WHFCOUNT"), data.get("DTL")));
    }
}
