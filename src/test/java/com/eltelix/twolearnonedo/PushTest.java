/*
 * Robolectric tests of the app's push handling. Each test logs in through Screens and fakes the
 * push service's broadcast with push. It then checks the chat screen, the local message table or
 * the stub server. Two tests also read the intent behind the newest notification and start the
 * splash screen with it under a saved auto-login, checking which screen or tab opens. Before each
 * test, external storage is pointed at the run's shared folder.
 */
package com.eltelix.twolearnonedo;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.android.pushservice.PushConstants;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** N1-N3: the push channel, push messages reaching the open meeting or the Messages tab, and a tap on their notification. */
@RunWith(AppTestRunner.class)
public class PushTest {

    @Before
    public void sdcard() throws Exception {
        Screens.sdcard();
    }

    /** What the push service broadcasts when a message comes in: the notification title and the JSON content. */
    private static void push(String title, JSONObject content) {
        Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
        // Setting the package sends the broadcast only to this application's receivers and not to
        // any other app.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, title);
        intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, content.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper runs the receivers, and anything they post to the main thread,
        // before push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent a tap on the latest notification starts. */
    private static Intent tapLatestNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // The last entry in the list is taken as the newest. With no notification posted, get(-1)
        // throws IndexOutOfBoundsException. contentIntent is a PendingIntent, and Robolectric
        // keeps the Intent it was made from.
        return shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
    }

    /** Starts the app from the notification with the saved account, as Android would. */
    private static void startFrom(Intent tapped, String account) {
        // commit() writes synchronously, so the account, the fixed password and the auto-login
        // flag are stored before setup() runs the splash screen's onCreate.
        RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).edit()
                .putString("ACCOUNT", account).putString("PASSWORD", "123456").putBoolean("AUTOLOGIN", true).commit();
        Robolectric.buildActivity(SplashActivity.class, tapped).setup();
    }

    @Test
    public void boundChannelIsSentToTheServer() throws Exception {
        Screens.login("wangqiang", "123456");
        // Binding the channel and reporting it happen asynchronously after login, so the test
        // polls the stub server instead of asserting at once.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().requests("LOGIN_UPDATE_CHANNELID").size() > 0;
            }
        });
        String channelId = TwoLearnApplication.getInstance().getChannelId();
        assertTrue(channelId.length() > 0);
        List<StubServer.Request> sent = TestServer.get().requests("LOGIN_UPDATE_CHANNELID");
        // The newest update request is the one checked, since more than one may have been sent by
        // the time the wait ends.
        assertEquals("1003", sent.get(sent.size() - 1).str("userid"));
        assertEquals(channelId, TestServer.get().userById("1003").get("CHANNELID").getAsString());
    }

    @Test
    public void meetingChatPushShowsInTheOpenMeetingAndItsNotificationOpensIt() throws Exception {
        String id = MeetingTest.liveMeeting("1004", "1003,1006", 60);
        Screens.login("sunli", "123456");
        MeetOnlineActivity meeting = MeetingTest.online(id);
        // A second live meeting with the same people, which is not open, so one push can target a
        // meeting other than the one on screen.
        String other = MeetingTest.liveMeeting("1004", "1003,1006", 60);

        push("会议消息", new JSONObject().put("moduletype", "1").put("meetingid", other).put("userid", "1004")
                .put("username", "赵刚").put("image", "avatar_1004").put("message", "另一个会议的消息"));
        push("会议消息", new JSONObject().put("moduletype", "1").put("meetingid", id).put("userid", "1004")
                .put("username", "赵刚").put("image", "avatar_1004").put("message", "请大家准时参会"));
        MeetingTest.waitForChat(meeting, "请大家准时参会");
        // The push for the other meeting must not reach the open chat, yet the next line expects
        // exactly one stored row addressed to it.
        assertFalse(MeetingTest.chat(meeting).contains("另一个会议的消息"));
        assertEquals(1, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.To.eq(other)).count());
        MessageBean stored = Screens.messages().queryBuilder().where(MessageBeanDao.Properties.To.eq(id)).unique();
        assertEquals("赵刚", stored.getFromNick());

        // The newest notification comes from the second push, so tapping it should lead to meeting
        // id.
        Intent tapped = tapLatestNotification();
        assertEquals(SplashActivity.class.getName(), tapped.getComponent().getClassName());
        startFrom(tapped, "sunli");
        assertEquals(id, Screens.started(MeetOnlineActivity.class).getStringExtra("meetingid"));
    }

    @Test
    public void noticePushAddsAMessageRowAndItsNotificationOpensTheMessagesTab() throws Exception {
        MainActivity main = Screens.login("liuyang", "123456");
        push("知识问答", new JSONObject().put("moduletype", "3").put("message", "请按时提交学习心得"));
        // The tip dot on the main screen only shows once the push has been handled, so the test
        // waits for it.
        final View dot = main.findViewById(R.id.message_tip_iv);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dot.getVisibility() == View.VISIBLE;
            }
        });
        MessageBean stored = Screens.messages().queryBuilder()
                .where(MessageBeanDao.Properties.Message.eq("请按时提交学习心得")).unique();
        assertEquals("知识问答", stored.getTitle());
        assertEquals("3", stored.getType());

        Intent tapped = tapLatestNotification();
        // The tap intent carries 3 under PointActivity, the same value as the pushed moduletype.
        assertEquals(3, tapped.getIntExtra("PointActivity", -1));
        startFrom(tapped, "liuyang");
        MainActivity opened = Screens.open(MainActivity.class);
        // Page index 1 of the main pager is expected here, where Screens.meTab expects index 3 for
        // the Me tab.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.main_content)).getCurrentItem());
    }
}
