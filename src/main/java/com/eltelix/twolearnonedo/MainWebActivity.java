/*
 * Shows one web page with a progress bar under a title bar. initView reads title and url from the
 * Intent, enables JavaScript and DOM storage, keeps link navigation inside the WebView and loads
 * the url when there is one. The title-bar back button and the back key both step back through the
 * page history first, and leave the screen only when there is nothing to go back to.
 */
package com.eltelix.twolearnonedo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eltelix.twolearnonedo.util.StringUtils;

/**
 * 通用网页界面：显示 Intent 中的 url，标题栏显示 title（没有 title 时显示网页标题）。
 */
public class MainWebActivity extends BaseActivity {

    private WebView wv_main_web;
    private ProgressBar pb_main_web;
    /**
     * Kept so onReceivedTitle can tell whether a title was passed in.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_web);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Without a passed title, the bar starts empty until the page reports its own.
        setTitleBar(StringUtils.isEmpty(title) ? "" : title, true, -1);

        pb_main_web = (ProgressBar) findViewById(R.id.pb_main_web);
        wv_main_web = (WebView) findViewById(R.id.wv_main_web);
        WebSettings settings = wv_main_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        // Wide viewport plus overview mode lay the page out at its own width and zoom out to fit
        // the screen.
        settings.setLoadWithOverviewMode(true);
        wv_main_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用当前WebView处理跳转
                view.loadUrl(url);
                // Returning true marks the url as handled, so the only load is the loadUrl call
                // above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb_main_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is shown from page start to page finish, and the chrome client moves its
                // progress in between.
                pb_main_web.setVisibility(View.GONE);
            }
        });
        wv_main_web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_main_web.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // 没有传入标题时用网页自己的标题
                if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(pageTitle)) {
                    // Runs for each page that reports a title, so navigating replaces the bar
                    // text.
                    setTitleBar(pageTitle, true, -1);
                }
            }
        });
        // A null or empty url leaves the WebView blank.
        if (!StringUtils.isEmpty(url)) {
            wv_main_web.loadUrl(url);
        }
    }

    /**
     * 返回键先在网页内后退
     */
    @Override
    public void rl_back_click(View view) {
        if (wv_main_web.canGoBack()) {
            wv_main_web.goBack();
        } else {
            super.rl_back_click(view);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_main_web.canGoBack()) {
            wv_main_web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops any load and destroys the WebView before the activity itself is torn down.
        wv_main_web.stopLoading();
        wv_main_web.destroy();
        super.onDestroy();
    }
}
