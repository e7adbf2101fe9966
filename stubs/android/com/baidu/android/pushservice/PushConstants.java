// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves.
// The broadcasts this stand-in service sends to the app's PushMessageReceiver, and their extras.
package com.baidu.android.pushservice;

public class PushConstants {

    /** startWork login type: bind with the app's API key. */
    public static final int LOGIN_TYPE_API_KEY = 0;

    /** Result of a service call (bind); extras EXTRA_METHOD, EXTRA_ERROR_CODE and the bind ids. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A pass-through message; extras EXTRA_PUSH_MESSAGE_STRING and EXTRA_CUSTOM_CONTENT. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "extra_extra_custom_content";
}
