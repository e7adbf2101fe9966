/*
 * Exercises the meeting features end to end under Robolectric: the filtered and paged meeting
 * list, creating a meeting with people, times and an uploaded file, the online meeting's chat,
 * participants and materials tabs, the offline meeting's photos, and the download service. Helpers
 * seed the shared test server (liveMeeting adds a running meeting) and open screens the way the
 * app does (meetings, online). The tests then click views and poll with Wait.until until
 * asynchronous replies arrive, checking both what the screen shows and what the server recorded.
 * Screens.sdcard runs before every test, and the tall screen qualifier gives lists room so
 * getChildAt can reach their rows.
 */
package com.eltelix.twolearnonedo;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dino.contract.ContactsActivity;
import com.eltelix.twolearnonedo.adapter.MeetCategoryAdapter;
import com.eltelix.twolearnonedo.adapter.MeetDurationAdapter;
import com.eltelix.twolearnonedo.adapter.MeetTypeAdapter;
import com.eltelix.twolearnonedo.constants.DownloadConstant;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.fragment.MeetFileFragment;
import com.eltelix.twolearnonedo.fragment.MeetOnlineContentFragment;
import com.eltelix.twolearnonedo.fragment.MeetPersonFragment;
import com.eltelix.twolearnonedo.service.DownloadProService;
import com.eltelix.twolearnonedo.ui.SimplePullToRefreshListView;
import com.eltelix.twolearnonedo.util.DateFormatUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.tracy.fileexplorer.LocaleFileMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-21 (meetings) with N5 and N6 (uploads and downloads). */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class MeetingTest {

    /**
     * Static counter for liveMeeting ids. It is bumped inside the server's monitor and never
     * reset, so ids do not repeat while this class stays loaded.
     */
    private static int nextMeeting = 1;

    @Before
    public void sdcard() throws Exception {
        Screens.sdcard();
    }

    /** An online meeting in the server's state that ends minutesLeft from now. */
    static String liveMeeting(String originatorId, String people, int minutesLeft) {
        StubServer server = TestServer.get();
        // The new meeting is built and added while holding the server's monitor, so the add does
        // not interleave with other code that holds that lock.
        synchronized (server) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar time = Calendar.getInstance();
            JsonObject m = new JsonObject();
            m.addProperty("ID", "live" + nextMeeting++);
            m.addProperty("THEME", "进行中的会议" + m.get("ID").getAsString());
            m.addProperty("MEETINGTYPE", "1");
            m.addProperty("MEETINGCATEGORY", "1");
            m.addProperty("TYPE", "1");
            m.addProperty("ADDRESS", "");
            // BEGINTIME is now and ENDTIME is minutesLeft later, both to the minute. For example,
            // a begin of 10:00 with minutesLeft 60 gives an end of 11:00, so the meeting is
            // running when it is opened.
            m.addProperty("BEGINTIME", format.format(time.getTime()));
            time.add(Calendar.MINUTE, minutesLeft);
            m.addProperty("ENDTIME", format.format(time.getTime()));
            m.addProperty("ORIGINATORID", originatorId);
            // The meeting takes its originator's department, read from the server user looked up
            // by id. An unknown id makes get return null, and this line then throws.
            m.addProperty("DEPTID", server.userById(originatorId).get("DEPTID").getAsString());
            m.addProperty("PEOPLE", people);
            m.addProperty("FILES", "");
            m.addProperty("OFFLINEIMAGE", "");
            server.list("meetings").add(m);
            return m.get("ID").getAsString();
        }
    }

    /** Logs in, taps the meetings tile and lets the first list (支部党员大会, 线上) come in, as a user would before filtering. */
    static MeetAndClassActivity meetings(String account, String shown) throws Exception {
        MainActivity main = Screens.login(account, "123456");
        main.findViewById(R.id.ll_item9).performClick();
        MeetAndClassActivity list = Screens.open(MeetAndClassActivity.class);
        // Waits for a known row to appear, then idles the main looper three times with short real
        // sleeps, so replies that follow the first page are handled before the caller filters.
        Screens.waitForRow(list, R.id.meetandclass_content, shown);
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** Opens a meeting as the list does (its extras come from the row; the screen reads meetingid). */
    static MeetOnlineActivity online(String meetingId) throws Exception {
        // Only meetingid is put in the extras, unlike a click on a list row, which adds the type
        // and time labels too.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetOnlineActivity.class);
        intent.putExtra("meetingid", meetingId);
        MeetOnlineActivity meeting = Robolectric.buildActivity(MeetOnlineActivity.class, intent).setup().get();
        // the chat takes messages once its log has come in, as a user waits for it to show
        for (Fragment f : meeting.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeetOnlineContentFragment) {
                final Fragment chat = f;
                Wait.until(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // curPage is read by reflection and rises above 1 once the first page of
                        // the log has arrived. The wait only happens when a
                        // MeetOnlineContentFragment is attached.
                        return (Integer) ReflectionHelpers.getField(chat, "curPage") > 1;
                    }
                });
            }
        }
        return meeting;
    }

    private static List<String> themes(Activity activity, int list) throws Exception {
        // Idles the looper so pending binds run, then reads the title of each laid-out row. Rows
        // without the title view are skipped.
        final RecyclerView rows = ((UltimateRecyclerView) activity.findViewById(list)).mRecyclerView;
        shadowOf(Looper.getMainLooper()).idle();
        List<String> themes = new ArrayList<String>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.item_meetpartygroup_title);
            if (title != null) {
                themes.add(title.getText().toString());
            }
        }
        return themes;
    }

    /** Picks an entry of a filter popup of the meeting list. */
    private static void filter(MeetAndClassActivity list, int button, int entry) {
        list.findViewById(button).performClick();
        // The latest popup window of the application is taken to be the one the button just
        // opened, and the entry is clicked inside its content.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    @Test
    public void listFiltersByTypeAndOpensOnlineMeetings() throws Exception {
        MeetAndClassActivity list = meetings("zhangming", "学习贯彻党章党规");
        // The first list shows only the default filter, so a meeting of another kind is absent,
        // and this account sees no create button.
        assertEquals(View.GONE, list.findViewById(R.id.create_meet_rl).getVisibility());
        assertFalse(themes(list, R.id.meetandclass_content).contains("七一主题党日活动"));

        filter(list, R.id.meet_party_group, R.id.filter_party_class);
        Screens.waitForRow(list, R.id.meetandclass_content, "专题党课：做合格党员");
        assertEquals(Arrays.asList("专题党课：做合格党员"), themes(list, R.id.meetandclass_content));

        Screens.row(list, R.id.meetandclass_content, "专题党课：做合格党员").performClick();
        Intent intent = Screens.started(MeetOnlineActivity.class);
        // The row passes meetingid and ready-made label texts for the type and the time.
        assertEquals("m3", intent.getStringExtra("meetingid"));
        assertEquals("会议类型：党课-线上", intent.getStringExtra("MEETINGTYPE"));
        assertEquals("会议时间：2016-06-20 14:30-2016-06-20 16:30", intent.getStringExtra("TIME"));
        // The deptid of the last list request is compared against the value the list is expected
        // to ask for.
        assertEquals("d2", TestServer.get().requests("GET_MEET").get(TestServer.get().requests("GET_MEET").size() - 1).str("deptid"));
    }

    @Test
    public void loadMoreFetchesTheNextPage() throws Exception {
        StubServer server = TestServer.get();
        synchronized (server) {
            // Twelve meetings are cloned from an existing one through a JSON round trip, so each
            // is its own object. Each gets a new id, type 3, and a begin date on days 01 to 12,
            // since %02d pads the day.
            for (int i = 1; i <= 12; i++) {
                JsonObject m = new JsonParser().parse(server.find("meetings", "ID", "m5").toString()).getAsJsonObject();
                m.addProperty("ID", "group" + i);
                m.addProperty("THEME", "党小组学习" + i);
                m.addProperty("MEETINGTYPE", "3");
                m.addProperty("BEGINTIME", String.format("2016-05-%02d 09:00", i));
                server.list("meetings").add(m);
            }
        }
        MeetAndClassActivity list = meetings("zhaogang", "机关支部党员大会");
        filter(list, R.id.meet_party_group, R.id.filter_mem_meet);
        // the tall screen shows the load-more footer at once, so the list asks for page 2 by itself
        final UltimateRecyclerView rows = (UltimateRecyclerView) list.findViewById(R.id.meetandclass_content);
        // The wait ends at twelve rows. The request log then shows that the latest list call asked
        // for page 2, filtered to type 3.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.count(rows) == 12;
            }
        });
        List<StubServer.Request> pages = server.requests("GET_MEET");
        assertEquals("2", pages.get(pages.size() - 1).str("pageno"));
        assertEquals("3", pages.get(pages.size() - 1).str("meetingtype"));
        // Two more seconds of looper time must not add or drop rows, so the list does not request
        // or append a further page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(12, Screens.count(rows));
    }

    /** The file requests the server has had for this id. */
    private static int fetched(String fileId) {
        // Counts MEET_FILE_DOWNLOAD_URL requests whose rest part equals the id. A result of 0
        // means the file was never fetched.
        int n = 0;
        for (StubServer.Request r : TestServer.get().requests("MEET_FILE_DOWNLOAD_URL")) {
            n += r.rest.equals(fileId) ? 1 : 0;
        }
        return n;
    }

    /** Picks a file on the device through the file-picker stand-in and hands the result back to the screen. */
    private static void pickFile(CreateMeetActivity create, File file) throws Exception {
        create.findViewById(R.id.upload_file_tv).performClick();
        Intent asked = Screens.started(LocaleFileMain.class);
        // The picker is built from the very intent the screen started. The row whose item equals
        // the file name is clicked, and the picker's result is handed back as if it had returned.
        LocaleFileMain picker = Robolectric.buildActivity(LocaleFileMain.class, asked).setup().get();
        ListView files = Screens.findList(picker.getWindow().getDecorView(), ArrayAdapter.class);
        for (int i = 0; i < files.getCount(); i++) {
            if (file.getName().equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        // A picked file must finish the picker, otherwise there is no result intent to forward.
        assertTrue(picker.isFinishing());
        shadowOf(create).receiveResult(asked, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static File deviceFile(String name, String text) throws Exception {
        // Writes the text as UTF-8 to a file at the root of external storage, replacing any
        // earlier file of that name. An empty text gives a zero-byte file.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void createMeetingStoresItWithPeopleAndMaterialsAndListsIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MeetAndClassActivity list = meetings("liuyang", "学习贯彻党章党规");
        filter(list, R.id.meet_party_group, R.id.filter_party_class);
        Screens.waitForRow(list, R.id.meetandclass_content, "专题党课：做合格党员");
        list.findViewById(R.id.create_meet).performClick();
        final CreateMeetActivity create = Screens.open(CreateMeetActivity.class);

        ((EditText) create.findViewById(R.id.create_meet_title)).setText("冬季学习动员会");
        // Entry 3 of the type list is stored on the server as MEETINGTYPE 4, and entry 1 of the
        // category list is stored as MEETINGCATEGORY 2, as the asserts below require.
        create.findViewById(R.id.meet_type_rl).performClick();
        Screens.pick(create, MeetTypeAdapter.class, 3);
        create.findViewById(R.id.meet_category_rl).performClick();
        Screens.pick(create, MeetCategoryAdapter.class, 1);
        create.findViewById(R.id.meet_starttime_rl).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A start of 23:30 with the first duration entry gives an end past midnight. The stored
        // ENDTIME is 00:30 on the next day, one hour after the start.
        time.updateTime(23, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        create.findViewById(R.id.meet_endtime_rl).performClick();
        Screens.pick(create, MeetDurationAdapter.class, 0);
        assertEquals("23:30", ((TextView) create.findViewById(R.id.meet_starttime_tv)).getText().toString());
        assertEquals("党课", ((TextView) create.findViewById(R.id.meet_type_tv)).getText().toString());

        create.findViewById(R.id.join_meet_rl).performClick();
        ContactsActivity contacts = Screens.open(ContactsActivity.class);
        final ListView people = Screens.findList(contacts.getWindow().getDecorView(), ArrayAdapter.class);
        // The contacts list fills asynchronously. Three entries are awaited before positions 0 and
        // 2 are ticked.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getCount() == 3;
            }
        });
        assertEquals("陈亮", people.getItemAtPosition(0).toString());
        people.performItemClick(null, 0, 0);
        people.performItemClick(null, 2, 2);
        // Clicks the button whose text is the confirm label, found among the window's touchable
        // views.
        for (View v : contacts.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
                v.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The summary shows the count in parentheses, then each chosen name followed by a space.
        // PEOPLE on the server holds the two ids in the same order, separated by commas.
        assertEquals("(2)陈亮 张明 ", ((TextView) create.findViewById(R.id.join_meet_tv)).getText().toString());

        pickFile(create, deviceFile("Meeting_Plan.txt", "冬季学习安排"));
        final TextView button = (TextView) create.findViewById(R.id.create_meet);
        // The wait ends once the create button is enabled and shows its normal text again, that
        // is, once the picked file has finished uploading.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled() && "创建会议".equals(button.getText().toString());
            }
        });
        button.performClick();
        // Creating opens the new meeting. The id from that intent is used to find the stored
        // record.
        Intent opened = Screens.started(MeetOnlineActivity.class);

        StubServer server = TestServer.get();
        JsonObject stored = server.find("meetings", "ID", opened.getStringExtra("meetingid"));
        assertEquals("冬季学习动员会", stored.get("THEME").getAsString());
        assertEquals("4", stored.get("MEETINGTYPE").getAsString());
        assertEquals("2", stored.get("MEETINGCATEGORY").getAsString());
        assertEquals("1005,1001", stored.get("PEOPLE").getAsString());
        Calendar day = Calendar.getInstance();
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(date.format(day.getTime()) + " 23:30", stored.get("BEGINTIME").getAsString());
        day.add(Calendar.DATE, 1);
        assertEquals(date.format(day.getTime()) + " 00:30", stored.get("ENDTIME").getAsString());
        // FILES holds the id of the one uploaded file, and its bytes must be the picked file's
        // text.
        assertArrayEquals("冬季学习安排".getBytes("UTF-8"), server.fileBytes(stored.get("FILES").getAsString()));
        assertTrue(create.isFinishing());
        // The list behind the create screen refreshes and shows the new meeting ahead of the older
        // party class.
        Screens.waitForRow(list, R.id.meetandclass_content, "冬季学习动员会");
        assertEquals(Arrays.asList("冬季学习动员会", "专题党课：做合格党员"), themes(list, R.id.meetandclass_content));

        // Opening the meeting from the same intent must load and show its theme.
        waitForTitle(Robolectric.buildActivity(MeetOnlineActivity.class, opened).setup().get(), "冬季学习动员会");
    }

    private static void waitForTitle(MeetOnlineActivity meeting, final String theme) throws Exception {
        final TextView title = (TextView) meeting.findViewById(R.id.meet_title);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return theme.equals(title.getText().toString());
            }
        });
    }

    /** The view of the meeting screen's tab fragment of this type. */
    private static View tab(MeetOnlineActivity meeting, Class<?> type) {
        // Returns the view of the first attached fragment of the given class, or null if none is
        // attached.
        for (Fragment f : meeting.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void createMeetingChecksStopTheRequest() throws Exception {
        // A meeting that is still running for this originator makes the create click stop at a
        // toast, and no activity is started.
        liveMeeting("1002", "1001", 60);
        MeetAndClassActivity list = meetings("lihong", "学习贯彻党章党规");
        list.findViewById(R.id.create_meet).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "还有未结束的会议".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Building the create screen directly bypasses the list's running-meeting check, so the
        // form's own checks can be tried: an empty title first, then no people.
        CreateMeetActivity create = Robolectric.buildActivity(CreateMeetActivity.class).setup().get();
        create.findViewById(R.id.create_meet).performClick();
        assertEquals("会议标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.create_meet_title)).setText("检查会议");
        create.findViewById(R.id.create_meet).performClick();
        assertEquals("参会人员不能为空", ShadowToast.getTextOfLatestToast());

        // A zero-byte file is refused when it is picked, and a toast says so.
        pickFile(create, deviceFile("empty.txt", ""));
        assertEquals("上传文件大小不能为0....", ShadowToast.getTextOfLatestToast());
        // A real file starts uploading, and a create click made while it is in flight is refused
        // with the in-progress toast.
        pickFile(create, deviceFile("agenda.txt", "议程"));
        create.findViewById(R.id.create_meet).performClick();
        assertEquals("材料上传中", ShadowToast.getTextOfLatestToast());
        // a picked file that is gone fails each time: after a few tries it leaves the list and creating is possible again
        create.findViewById(R.id.upload_file_tv).performClick();
        // This result carries the file as a file Uri in the data field, not through the picker's
        // own result intent.
        shadowOf(create).receiveResult(Screens.started(LocaleFileMain.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.txt"))));
        final TextView button = (TextView) create.findViewById(R.id.create_meet);
        // Waits until the failure toast has been seen and the create button is enabled again.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("材料上传失败") && button.isEnabled();
            }
        });
        // No CREATE_MEET request may carry the title typed here. dec reads the theme parameter of
        // each request.
        for (StubServer.Request r : TestServer.get().requests("CREATE_MEET")) {
            assertFalse(r.dec("theme").equals("检查会议"));
        }
    }

    /** The chat rows the meeting screen shows. */
    static List<String> chat(MeetOnlineActivity meeting) {
        ListView list = (ListView) meeting.findViewById(R.id.meet_msg_lv);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter with a null convertView rather than read from
            // laid-out children, so rows outside the visible area are included too.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.chat_item_text_tv);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static void waitForChat(final MeetOnlineActivity meeting, final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat(meeting).contains(text);
            }
        });
    }

    @Test
    public void finishedMeetingShowsItsLogWithoutTheInputBar() throws Exception {
        Screens.login("zhangming", "123456");
        MeetOnlineActivity meeting = online("m1");
        waitForChat(meeting, "收到，已经看了学习提纲。");
        assertEquals(Arrays.asList("同志们好，今天学习党章第一章。", "收到，已经看了学习提纲。"), chat(meeting));
        assertEquals("学习贯彻党章党规", ((TextView) meeting.findViewById(R.id.meet_title)).getText().toString());
        assertEquals(View.GONE, meeting.findViewById(R.id.meet_send_ll).getVisibility());
        assertEquals(View.GONE, meeting.findViewById(R.id.end_meet_rl).getVisibility());
        // The two log messages are also kept in the local message store, addressed to the
        // meeting's id.
        assertEquals(2, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.To.eq("m1")).count());
    }

    @Test
    public void sentMessageIsStoredAndShown() throws Exception {
        String id = liveMeeting("1004", "1006", 60);
        Screens.login("sunli", "123456");
        final MeetOnlineActivity meeting = online(id);
        final EditText box = (EditText) meeting.findViewById(R.id.meet_send_writebox_tv);
        // The surrounding spaces are trimmed before sending, and the box is cleared during the
        // click.
        box.setText("  收到，马上到  ");
        meeting.findViewById(R.id.meet_send_send_btn).performClick();
        assertEquals("", box.getText().toString());
        waitForChat(meeting, "收到，马上到");

        // The server's log row gets the trimmed text with the sender's name and id, and the local
        // store gets exactly one copy.
        JsonObject sent = TestServer.get().find("meeting_logs", "MEETINGID", id);
        assertEquals("收到，马上到", sent.get("MESSAGE").getAsString());
        assertEquals("孙丽", sent.get("USERNAME").getAsString());
        assertEquals("1006", sent.get("USERID").getAsString());
        assertEquals(1, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.To.eq(id),
                MessageBeanDao.Properties.Message.eq("收到，马上到")).count());
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.meet_send_ll).getVisibility());

        // two sends before the first reply: each keeps its own text
        synchronized (TestServer.get()) {
            box.setText("第一条");
            meeting.findViewById(R.id.meet_send_send_btn).performClick();
            box.setText("第二条");
            meeting.findViewById(R.id.meet_send_send_btn).performClick();
        }
        waitForChat(meeting, "第一条");
        waitForChat(meeting, "第二条");
        // One stored copy of the first text shows that the second send neither overwrote nor
        // repeated it.
        assertEquals(1, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.To.eq(id),
                MessageBeanDao.Properties.Message.eq("第一条")).count());
    }

    @Test
    public void aLongChatShowsItsNewestFiftyAndPullingPutsTheOlderAbove() throws Exception {
        String id = liveMeeting("1004", "1006", 60);
        StubServer server = TestServer.get();
        List<String> all = new ArrayList<String>();
        synchronized (server) {
            // Fifty-five rows share one send time. The screen first shows the newest fifty, items
            // 6 to 55 (subList 5 to 55), and one refresh loads the five older ones above them.
            for (int i = 1; i <= 55; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("MEETINGID", id);
                row.addProperty("USERID", "1004");
                row.addProperty("MESSAGE", "第" + i + "条");
                row.addProperty("SENDTIME", "2016-06-28 09:01:10");
                server.list("meeting_logs").add(row);
                all.add("第" + i + "条");
            }
        }
        Screens.login("sunli", "123456");
        MeetOnlineActivity meeting = online(id);
        assertEquals(all.subList(5, 55), chat(meeting));

        ((SimplePullToRefreshListView.OnRefreshListener) ReflectionHelpers.getField(meeting.findViewById(R.id.meet_msg_lv), "onRefreshListener")).onRefresh();
        // The refresh listener is reached by reflection and called directly, not through a pull
        // gesture. Afterwards all 55 rows show in order.
        assertEquals(all, chat(meeting));
    }

    @Test
    public void aChatWhoseLogFailsToLoadStillShowsWhatIsSent() throws Exception {
        String id = liveMeeting("1004", "1006", 60);
        JsonObject broken = new JsonObject(); // a log row the server cannot read, so the log request fails
        StubServer server = TestServer.get();
        synchronized (server) {
            // The row that cannot be read is removed in finally once the failure toast appears, so
            // the send below and later tests get a working log.
            server.list("meeting_logs").add(broken);
        }
        Screens.login("sunli", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetOnlineActivity.class).putExtra("meetingid", id);
        MeetOnlineActivity meeting = Robolectric.buildActivity(MeetOnlineActivity.class, intent).setup().get();
        try {
            // A failed log load shows the send-failed toast.
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "发送失败".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            synchronized (server) {
                server.list("meeting_logs").remove(broken);
            }
        }
        ((EditText) meeting.findViewById(R.id.meet_send_writebox_tv)).setText("网络好了");
        meeting.findViewById(R.id.meet_send_send_btn).performClick();
        // Sending still works after the failed load, and the sent text appears in the chat.
        waitForChat(meeting, "网络好了");
    }

    @Test
    public void chatTimesReadTheServerClock() {
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        // DateFormatUtil.getDate parses the server's yyyy-MM-dd HH:mm:ss text. A time today gives
        // only the afternoon marker and the clock time, while the same date a year back also gets
        // a month-and-day prefix.
        assertEquals("下午 12:30", DateFormatUtil.getDate(server.format(noon.getTime())));
        // the same day a year ago is not today
        noon.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("MM月dd日").format(noon.getTime()) + "下午 12:30",
                DateFormatUtil.getDate(server.format(noon.getTime())));
    }

    @Test
    public void participantsTabListsThePeopleChosen() throws Exception {
        Screens.login("zhangming", "123456");
        MeetOnlineActivity meeting = online("m1");
        meeting.findViewById(R.id.meet_person_tab).performClick();
        final View people = tab(meeting, MeetPersonFragment.class);
        // Each name is awaited separately, because the people tab fills asynchronously.
        for (final String name : new String[]{"张明", "陈亮", "刘洋"}) {
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Screens.contains(people, name);
                }
            });
        }
    }

    @Test
    public void materialIsDownloadedKeptAndOpened() throws Exception {
        // The large file is 4 << 20 = 4194304 bytes, which the row shows as 4.00M, and it is big
        // enough for progress events to arrive mid-download. The one-byte agenda is never fetched.
        String file = TestServer.get().addFile("党章学习提纲.txt", new byte[4 << 20]);
        String agenda = TestServer.get().addFile("会议议程.txt", new byte[]{1});
        String id = liveMeeting("1001", "1001", 60);
        // FILES lists the ids separated by commas, the large file first and then the agenda.
        TestServer.get().find("meetings", "ID", id).addProperty("FILES", file + "," + agenda);
        Screens.login("zhangming", "123456");
        MeetOnlineActivity meeting = online(id);
        meeting.findViewById(R.id.meet_file_tab).performClick();
        final RecyclerView rows = ((UltimateRecyclerView) tab(meeting, MeetFileFragment.class).findViewById(R.id.meet_person)).mRecyclerView;
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 2;
            }
        });
        Button button = (Button) rows.getChildAt(0).findViewById(R.id.download_btn);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // Robolectric does not run started services by itself, so the service is built from the
        // intent that was started and given one start command by hand.
        Robolectric.buildService(DownloadProService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // while the file comes in, the row shows its progress and size, one event at a time
        long end = System.currentTimeMillis() + 15000;
        ProgressBar bar = (ProgressBar) rows.getChildAt(0).findViewById(R.id.download_process);
        // Runs main-looper tasks one at a time until the bar leaves 0, for at most 15 real
        // seconds. The bar is found again after each task because rebinding may replace the row's
        // views, and its progress must then lie strictly between 0 and 100.
        while (bar.getProgress() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            bar = (ProgressBar) rows.getChildAt(0).findViewById(R.id.download_process);
        }
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 100);
        // The size text ends with the total, 4.00M for 4 << 20 bytes.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tvDownloadPerSize)).getText().toString().endsWith("M/4.00M"));
        assertEquals(2, rows.getChildCount()); // the agenda, not fetched yet, stays listed
        // When the download is done, the first row's button shows the open label while both rows
        // remain listed.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == 2
                        && "打开".equals(((Button) rows.getChildAt(0).findViewById(R.id.download_btn)).getText().toString());
            }
        });
        File local = new File(DownloadConstant.DIR, "党章学习提纲.txt");
        assertArrayEquals(TestServer.get().fileBytes(file), Files.readAllBytes(local.toPath()));
        // Exactly one download request for the file shows it was fetched only once.
        assertEquals(1, fetched(file));

        button = (Button) rows.getChildAt(0).findViewById(R.id.download_btn);
        button.performClick();
        // Clicking again opens the local file through ACTION_VIEW with its file Uri.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(local), view.getData());

        // Once the local file is deleted, the click reports it missing, and the button goes back
        // to the download label.
        assertTrue(local.delete());
        button.performClick();
        assertEquals("文件不存在请重新一下载", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", button.getText().toString());
    }

    @Test
    public void downloadServiceRestartedWithoutItsIntentKeepsRunning() {
        DownloadProService service = Robolectric.buildService(DownloadProService.class).create().get();
        // With a null intent and the retry flag, as on a restart, onStartCommand must still return
        // START_STICKY rather than fail.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 1));
    }

    @Test
    public void originatorExtendsTheMeetingInItsLastMinutes() throws Exception {
        // The meeting ends 3 minutes from now, which puts the originator's screen in the meeting's
        // last minutes.
        String id = liveMeeting("1005", "1001", 3);
        String end = TestServer.get().find("meetings", "ID", id).get("ENDTIME").getAsString();
        Screens.login("chenliang", "123456");
        MeetOnlineActivity meeting = online(id);
        waitForTitle(meeting, TestServer.get().find("meetings", "ID", id).get("THEME").getAsString());
        Screens.pick(meeting, MeetDurationAdapter.class, 2); // row 0 is the dialog's header: "2小时"
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "会议延时成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // ENDTIME must move by exactly two hours, that is, 2*60*60*1000 = 7200000 ms between the
        // old and the new parsed end.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long moved = format.parse(TestServer.get().find("meetings", "ID", id).get("ENDTIME").getAsString()).getTime()
                - format.parse(end).getTime();
        assertEquals(2 * 60 * 60 * 1000L, moved);
    }

    @Test
    public void aMeetingLeftBeforeItsEndIsNotReloadedWhenTheTimeIsUp() throws Exception {
        String id = liveMeeting("1005", "1001", 2);
        Screens.login("zhangming", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetOnlineActivity.class).putExtra("meetingid", id);
        ActivityController<MeetOnlineActivity> screen = Robolectric.buildActivity(MeetOnlineActivity.class, intent).setup();
        waitForTitle(screen.get(), TestServer.get().find("meetings", "ID", id).get("THEME").getAsString());
        // The screen is torn down with about 2 minutes left. The looper is then advanced 3
        // minutes, past the end, and the GET_MEET_BYID count must not grow.
        screen.pause().stop().destroy();
        int loads = TestServer.get().requests("GET_MEET_BYID").size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // A short real sleep followed by an idle lets any reply from another thread land before
        // the requests are counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(loads, TestServer.get().requests("GET_MEET_BYID").size());
    }

    @Test
    public void aMeetingLeftBeforeItsChatAndPeopleFailDropsTheirErrors() throws Exception {
        Screens.login("zhangming", "123456");
        JsonObject broken = new JsonObject(); // a log row the server cannot read, so the log request fails
        final StubServer server = TestServer.get();
        final int logs = server.requests("GET_MEET_LOG").size();
        final int people = server.requests("GET_JOINMEET_PERSON").size();
        // Screens.settle runs before the server's monitor is taken below.
        Screens.settle();
        try {
            synchronized (server) { // the replies wait until the screen is left
                server.list("meeting_logs").add(broken);
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetOnlineActivity.class).putExtra("meetingid", "gone");
                ActivityController<MeetOnlineActivity> screen = Robolectric.buildActivity(MeetOnlineActivity.class, intent).setup();
                // Waits until the server has received both the log and the people requests, then
                // destroys the screen while the monitor still holds back their replies.
                Wait.until(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return server.requests("GET_MEET_LOG").size() > logs && server.requests("GET_JOINMEET_PERSON").size() > people;
                    }
                });
                screen.pause().stop().destroy();
            }
            // the next screen's title comes after the failures of the one left
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetOnlineActivity.class).putExtra("meetingid", "m1");
            // After the left screen's replies fail, a new screen must still load and show its
            // title.
            waitForTitle(Robolectric.buildActivity(MeetOnlineActivity.class, intent).setup().get(), "学习贯彻党章党规");
        } finally {
            synchronized (server) {
                server.list("meeting_logs").remove(broken);
            }
        }
    }

    @Test
    public void originatorEndsTheMeetingEarly() throws Exception {
        String id = liveMeeting("1007", "1003", 60);
        Screens.login("zhoujie", "123456");
        final MeetOnlineActivity meeting = online(id);
        // The end button is waited for because it appears only once the meeting has loaded. Both
        // it and the input bar are visible before the meeting is ended.
        final View end = meeting.findViewById(R.id.end_meet_rl);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.meet_send_ll).getVisibility());
        end.performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return end.getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, meeting.findViewById(R.id.meet_send_ll).getVisibility());
        // After ending, the stored ENDTIME must be no later than now, no longer the hour ahead
        // that it was given.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertFalse(format.parse(TestServer.get().find("meetings", "ID", id).get("ENDTIME").getAsString())
                .after(new Date()));
    }

    @Test
    public void offlineMeetingShowsItsPhotosFromTheServer() throws Exception {
        MeetAndClassActivity list = meetings("chenliang", "学习贯彻党章党规");
        // The offline filter on the class button lists the offline meeting, and its row passes the
        // photo ids as one comma-separated extra.
        filter(list, R.id.class_party, R.id.filter_offline);
        Screens.waitForRow(list, R.id.meetandclass_content, "七一主题党日活动");
        Screens.row(list, R.id.meetandclass_content, "七一主题党日活动").performClick();
        Intent intent = Screens.started(MeetOfflineActivity.class);
        assertEquals("meet_photo_1,meet_photo_2", intent.getStringExtra("OFFLINEIMAGE"));

        MeetOfflineActivity meeting = Robolectric.buildActivity(MeetOfflineActivity.class, intent).setup().get();
        assertEquals("会议地址：红岩村村委会会议室", ((TextView) meeting.findViewById(R.id.meet_address)).getText().toString());
        // The screen fetches each photo id from the server, and both must have been requested
        // before the rows are counted.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fetched("meet_photo_1") > 0 && fetched("meet_photo_2") > 0;
            }
        });
        RecyclerView photos = ((UltimateRecyclerView) meeting.findViewById(R.id.meet_offline_content)).mRecyclerView;
        assertEquals(2, photos.getChildCount());
        // Tapping the second photo opens a dialog that is showing.
        photos.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
