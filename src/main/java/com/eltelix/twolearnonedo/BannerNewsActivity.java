/*
 * Copies piclink into the url extra and sets the title before calling super.onCreate, because the
 * parent reads both extras from the Intent while it is being created.
 */
package com.eltelix.twolearnonedo;

import android.os.Bundle;

/**
 * 轮播图新闻：用 MainWebActivity 的网页界面打开轮播图的链接（Intent 中的 piclink），标题为“新闻详情”。
 */
public class BannerNewsActivity extends MainWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getStringExtra("piclink"));
        getIntent().putExtra("title", "新闻详情");
        super.onCreate(savedInstanceState);
    }
}
