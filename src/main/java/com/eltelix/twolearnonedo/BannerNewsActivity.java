package com.eltelix.twolearnonedo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eltelix.twolearnonedo.util.StringUtils;

/**
 * 轮播图新闻：用 WebView 打开轮播图的链接（Intent 中的 piclink）。
 */
public class BannerNewsActivity extends BaseActivity {

    private WebView wv_banner_news;
    private ProgressBar pb_banner_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_news);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitleBar("新闻详情", true, -1);
        String piclink = getIntent().getStringExtra("piclink");

        pb_banner_news = (ProgressBar) findViewById(R.id.pb_banner_news);
        wv_banner_news = (WebView) findViewById(R.id.wv_banner_news);
        wv_banner_news.getSettings().setJavaScriptEnabled(true);
        wv_banner_news.getSettings().setDomStorageEnabled(true);
        wv_banner_news.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用当前WebView处理跳转
                view.loadUrl(url);
                return true;
            }
        });
        wv_banner_news.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_banner_news.setProgress(newProgress);
                pb_banner_news.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!StringUtils.isEmpty(title)) {
                    setTitleBar(title, true, -1);
                }
            }
        });
        if (!StringUtils.isEmpty(piclink)) {
            wv_banner_news.loadUrl(piclink);
        }
    }

    @Override
    public void rl_back_click(View view) {
        if (wv_banner_news.canGoBack()) {
            wv_banner_news.goBack();
        } else {
            super.rl_back_click(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_banner_news.canGoBack()) {
            wv_banner_news.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        wv_banner_news.stopLoading();
        wv_banner_news.destroy();
        super.onDestroy();
    }
}
