package com.eltelix.twolearnonedo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @Description: 微信回调
 */
public class WXEntryActivity extends WXCallbackActivity{

}
