/*
 * Opens a web page in a WebView with JavaScript enabled. The URL is built from a base address plus
 * the user's account and name as query parameters, and links the page follows load in the same
 * WebView. A back view finishes the activity.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.eltelix.twolearnonedo.bean.UserBean;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

public class HuimingtongActivity extends Activity {
	private RelativeLayout about_back;
	private WebView huimintong_web;
	
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huimintong);
		
		userBean = TwoLearnApplication.getInstance().getUserBean();
		
		huimintong_web = (WebView) findViewById(R.id.huimintong_web);
		huimintong_web.getSettings().setJavaScriptEnabled(true);
		// With no user, no page is loaded and the WebView stays blank.
		if(userBean != null){
			huimintong_web.loadUrl(TwoLearnConstant.HUIMINTONG_WEB_URL+"userid="+userBean.getAccount()+"&username="+userBean.getUserName()+"&gpsx="+""+"&gpsy="+"");
		}
		
		huimintong_web.setWebViewClient(new WebViewClient(){
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            // 使用当前WebView处理跳转  
	            view.loadUrl(url);//加载url  
	            return true;//true表示此事件在此处被处理，不需要再广播  
	        }  
        });
		
		about_back = (RelativeLayout) findViewById(R.id.about_back);
		about_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
