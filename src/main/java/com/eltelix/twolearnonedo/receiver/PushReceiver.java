/*
 * Handles callbacks from the push service library. On a successful bind it saves the channel id on
 * the application object and posts UPDATE_CHANNELID on the default EventBus. On a message it
 * parses the custom content as JSON and queues a NotificationRunnable with the content and title.
 * It then shows a system notification whose tap opens SplashActivity with the module type, meeting
 * id and text as extras.
 */
package com.eltelix.twolearnonedo.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.SplashActivity;
import com.eltelix.twolearnonedo.TwoLearnApplication;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.manager.ThreadPoolManager;
import com.eltelix.twolearnonedo.task.NotificationRunnable;
import com.eltelix.twolearnonedo.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 百度推送接收器：绑定成功后保存 channelId 并通知 MainActivity 上传；
 * 透传消息（message 是通知标题，customContentString 是 JSON 内容）交给 NotificationRunnable 入库，
 * 并发一条通知，点开后由 SplashActivity 登录并跳到对应页面。
 */
public class PushReceiver extends PushMessageReceiver {
    private static final String TAG = "PushReceiver";
    /**
     * Incremented for each message and used both as the notification id and as the PendingIntent
     * request code. This keeps each notification separate, with its own extras, instead of
     * replacing the previous one.
     */
    private static int notifyId = 0;

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.i(TAG, "onBind errorCode=" + errorCode + ", channelId=" + channelId);
        // A non-zero errorCode means the bind failed; the channel id is then neither saved nor
        // announced.
        if (errorCode == 0) {
            TwoLearnApplication.getInstance().setChannelId(channelId);
            EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_CHANNELID);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        Log.i(TAG, "onMessage title=" + message + ", content=" + customContentString);
        JSONObject content;
        try {
            content = new JSONObject(customContentString);
        } catch (JSONException e) {
            e.printStackTrace();
            // Content that is not valid JSON is dropped: nothing is stored and no notification is
            // shown.
            return;
        }
        // The single-thread pool stores messages one at a time in arrival order.
        ThreadPoolManager.getInstance().addSingleAsyncTask(new NotificationRunnable(context, content, message));

        String text = JsonUtil.getStringValue(content, "message", "");
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PointActivity", JsonUtil.getIntValue(content, "moduletype", "-1"));
        intent.putExtra("meetingid", JsonUtil.getStringValue(content, "meetingid", ""));
        intent.putExtra("message", text);
        notifyId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
    }
}
