/*
 * Shows text in a collapsible TextView with a toggle below it. setText first shows all lines, then
 * after layout checks the line count. When the text has more than four lines, it limits the view
 * to four and reveals the toggle. Each tap on the toggle switches between all lines and four lines
 * and flips the label.
 */
package com.eltelix.twolearnonedo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelix.twolearnonedo.R;

/**
 * 动态正文：超过 MAX_LINES 行时先折叠，下方显示“全文”，点击展开后变为“收起”。
 */
public class ClickShowMoreLayout extends LinearLayout implements View.OnClickListener {

    private static final int MAX_LINES = 4;

    private TextView contentText;
    private TextView toggleText;
    private boolean expanded = false;

    public ClickShowMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ui_click_show_more, this, true);
        contentText = (TextView) findViewById(R.id.click_show_more_content);
        toggleText = (TextView) findViewById(R.id.click_show_more_toggle);
        toggleText.setOnClickListener(this);
    }

    /**
     * 设置正文，重新回到折叠状态；是否需要“全文”要等排版后才知道行数。
     */
    public void setText(String text) {
        expanded = false;
        // The limit is lifted before the text is set so that getLineCount reports the real number
        // of lines, not a count capped by the previous text's limit.
        contentText.setMaxLines(Integer.MAX_VALUE);
        contentText.setText(text == null ? "" : text);
        toggleText.setVisibility(View.GONE);
        // getLineCount is only valid after layout, so the check runs in a posted Runnable.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                if (contentText.getLineCount() > MAX_LINES) {
                    contentText.setMaxLines(MAX_LINES);
                    toggleText.setText(R.string.adapters_show_more);
                    toggleText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
        toggleText.setText(expanded ? R.string.adapters_show_less : R.string.adapters_show_more);
    }
}
