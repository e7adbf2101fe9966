/*
 * Turns one push payload into a stored MessageBean and a notification on the EventBus. The
 * moduletype field chooses what is stored. For "1" it stores sender, meeting and photo fields and
 * posts the bean itself. For the other listed types it stores the message with the title given to
 * the constructor and posts UPDATE_MESSAGE. Any other type is ignored.
 */
package com.eltelix.twolearnonedo.task;

import android.content.Context;
import android.util.Log;

import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class NotificationRunnable implements Runnable {

    private Context context;
    private JSONObject content;
    private String title;

    public NotificationRunnable(Context context, JSONObject content, String title) {
        this.context = context;
        this.content = content;
        this.title = title;
    }

    @Override
    public void run() {
        Log.e("content===", content.toString());
        // When moduletype is missing it reads as "-1", which matches no branch, so nothing is
        // stored or posted.
        String type = JsonUtil.getStringValue(content, "moduletype", "-1");
        MessageBeanDao messageBeanDao = DaoManager.getInstance().getDaoSession(context.getApplicationContext()).getMessageBeanDao();
        MessageBean messageBean = new MessageBean();
        if (type.equals("1")) {
            // Each field read from the payload falls back to "-1" when absent. The whole bean is
            // posted, so subscribers get the message without a database query.
            messageBean.setTo(JsonUtil.getStringValue(content, "meetingid", "-1"));
            messageBean.setIsMySend(false);
            messageBean.setFrom(JsonUtil.getStringValue(content, "userid", "-1"));
            messageBean.setFromNick(JsonUtil.getStringValue(content, "username", "-1"));
            messageBean.setPhoto(JsonUtil.getStringValue(content, "image", "-1"));
            messageBean.setType(type);
            messageBean.setIsSuccess(true);
            messageBean.setMessage(JsonUtil.getStringValue(content, "message", "-1"));
            // The receive time is the device clock when run() executes; it is not taken from the
            // payload. The formatter is created for each call and never shared.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            messageBean.setReceiveTime(sdf.format(new Date()));
            messageBeanDao.insertOrReplace(messageBean);
            EventBus.getDefault().post(messageBean);
        } else if (type.equals("2") || type.equals("3") || type.equals("4") || type.equals("41") || type.equals("5") ||
                type.equals("6") || type.equals("7") ||type.equals("8") ||type.equals("9") ||type.equals("10")) {
            // These types store only the message, the type and the title. Subscribers get only the
            // UPDATE_MESSAGE command, not the bean, so they have to reload messages themselves.
            messageBean.setMessage(JsonUtil.getStringValue(content, "message", "-1"));
            messageBean.setType(type);
            messageBean.setTitle(title);
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            messageBean.setReceiveTime(sdf.format(new Date()));
            messageBeanDao.insertOrReplace(messageBean);
            EventBus.getDefault().post(TwoLearnConstant.COMMANDS.UPDATE_MESSAGE);
        }

    }

}
