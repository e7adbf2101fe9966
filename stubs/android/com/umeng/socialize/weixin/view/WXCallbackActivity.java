// Stand-in for Umeng social's WeChat callback activity (com.umeng.socialize.weixin.view), which no
// registry serves. There is no WeChat SDK here to hand the callback to, so it just closes itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
