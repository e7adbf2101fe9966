/*
 * Binds question maps into item_tutor_answer rows through the bind hook of MapRowAdapter:
 * ImageLoaderUtil loads the asker's avatar from ASKUSERIMAGE, while name, time and content go into
 * three TextViews. TutorIsAnswerAdapter inherits this binding as is.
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
 * 指导员未回答的问题：每行是一个 Map（ASKUSERIMAGE、ASKUSER、ASKCONTENT、ASKTIME、ID、ISFINISH），
 * 显示提问人头像、姓名、提问时间和问题；点击时把这一行的 Map 交给监听。
 */
public class TutorNoAnswerAdapter extends MapRowAdapter {

    public TutorNoAnswerAdapter(Context context) {
        super(context, R.layout.item_tutor_answer);
    }

    @Override
    protected void bind(View row, Map<String, Object> data) {
        // All four keys must be present and non-null because toString is called on each lookup;
        // the time is shown exactly as received.
        ImageLoaderUtil.displayImage(data.get("ASKUSERIMAGE").toString(), (ImageView) row.findViewById(R.id.item_tutor_answer_image));
        ((TextView) row.findViewById(R.id.item_tutor_answer_name)).setText(data.get("ASKUSER").toString());
        ((TextView) row.findViewById(R.id.item_tutor_answer_time)).setText(data.get("ASKTIME").toString());
        ((TextView) row.findViewById(R.id.item_tutor_answer_content)).setText(data.get("ASKCONTENT").toString());
    }
}
