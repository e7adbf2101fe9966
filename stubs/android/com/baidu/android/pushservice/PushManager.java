// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which no registry serves.
// There is no push server here: startWork binds at once with a channel id kept for this install,
// and tells the app's PushMessageReceiver through the bind broadcast, as the real service does.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;

public class PushManager {

    private static final String PREFS = "pushservice_standin";

    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString(PushConstants.EXTRA_CHANNEL_ID, null);
        String userId = prefs.getString(PushConstants.EXTRA_USER_ID, null);
        if (channelId == null || userId == null) {
            Random random = new Random();
            channelId = digits(random, 19);
            userId = digits(random, 18);
            prefs.edit().putString(PushConstants.EXTRA_CHANNEL_ID, channelId)
                    .putString(PushConstants.EXTRA_USER_ID, userId).apply();
        }
        Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
        intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushConstants.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
        intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushConstants.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }

    private static String digits(Random random, int count) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        for (int i = 1; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
