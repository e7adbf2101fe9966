/*
 * Exercises the stay-village hub reached from the home tab and the screens behind it, signing in
 * as seed accounts of several roles against the shared stub server. tap and target read the next
 * started activity from the application's shadow, so each tile tap yields an Intent or, after a
 * refusal toast, null. page, hub and reset are shared with StayVillageRecordTest. Tests that bend
 * server data for a failure case do it under the server's lock and put it back in a finally block
 * so later tests see the seed. Robolectric only records started activities, so tests build each
 * next screen from its Intent.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.eltelix.twolearnonedo.adapter.StayVillageFilterAdapter;
import com.eltelix.twolearnonedo.adapter.YearSelectAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 32-48: the stay-village hub (home tile 驻村工作) and what it leads to. Seed people: 张明 (1001, ZCROLE 1,
 * 红岩村), 李红 (1002, ZCROLE 2, 红岩村), 王强 (tutor, no area), 赵刚 (leader, ZCROLE 8), 陈亮 (ZCROLE 5, 后巢乡),
 * 周杰 (dispatching-unit manager, no role or area).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StayVillageTest {

    /**
     * The refusal toast for a tile the role may not open; tap asserts it whenever no activity was
     * started.
     */
    private static final String REFUSED = "对不起，您没有权限!";

    @Before
    public void start() {
        reset();
    }

    /** Each test starts from the seed records and with no toast of ToastUtil's still queued. */
    static void reset() {
        // Restores the seed records, undoing records created or edited by earlier tests.
        TestServer.reset("records");
        SuperActivityToast.cancelAllSuperActivityToasts(); // the library's queue outlives each test's screens
    }

    /** Logs in and taps the stay-village tile on the home tab. */
    static StayVillageWorkActivity hub(String account) throws Exception {
        // All seed accounts share this password.
        MainActivity main = Screens.login(account, "123456");
        main.findViewById(R.id.ll_item18).performClick();
        return Screens.open(StayVillageWorkActivity.class);
    }

    /** Taps a hub tile and returns the activity the hub asks for, or null after a refusal toast. */
    private static Intent tap(Activity hub, int tile) {
        // Clears earlier toasts so the refusal check reads this tap's toast only.
        ShadowToast.reset();
        hub.findViewById(tile).performClick();
        // getNextStartedActivity removes the Intent it returns, so each tap sees only what it
        // started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        }
        return next;
    }

    private static String target(Activity hub, int tile) {
        Intent next = tap(hub, tile);
        // The class name lets tests compare routes without building the activity; null stands for
        // a refusal.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void hubShowsItsBannersAndAGroupMembersRoutes() throws Exception {
        final StayVillageWorkActivity hub = hub("zhangming");
        final ViewPager pager = (ViewPager) ((ConvenientBanner) hub.findViewById(R.id.convenientBanner)).getChildAt(0);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        // Takes the last banner request made and reads its type parameter, with 0 when the
        // parameter is absent.
        assertEquals(2, TestServer.get().requests("MAIN_BANNER_URL").get(TestServer.get().requests("MAIN_BANNER_URL").size() - 1).num("type", 0));
        assertEquals(2 * 300, pager.getAdapter().getCount()); // the two type-2 banners, looped

        assertEquals(StayVillageActivity.class.getName(), target(hub, R.id.ll_item13));
        assertEquals(AttendanceManageActivity.class.getName(), target(hub, R.id.ll_item4));
        assertEquals(StayVillageInteractionActivity.class.getName(), target(hub, R.id.ll_item9));
        assertEquals(StayVillageCoachNomalActivity.class.getName(), target(hub, R.id.ll_item5));
        // Web tiles pass the page address, with the user's id added, and a title to the started
        // screen.
        Intent dynamic = tap(hub, R.id.ll_item12);
        assertEquals(TwoLearnConstant.STAYVILLAGE_DYNAMIC_URL + "?userId=1001", dynamic.getStringExtra("url"));
        assertEquals("工作动态", dynamic.getStringExtra("title"));
        // Fetches the address to check that the server answers with the matching page.
        assertTrue(HomeTest.get(dynamic.getStringExtra("url")).contains("<h1>工作动态</h1>"));
        Intent files = tap(hub, R.id.ll_item6);
        assertEquals(TwoLearnConstant.STAYVILLAGE_ZCFILE_URL + "?userId=1001", files.getStringExtra("url"));
        assertEquals("政策文件", files.getStringExtra("title"));
        assertTrue(HomeTest.get(files.getStringExtra("url")).contains("<h1>政策文件</h1>"));
    }

    @Test
    public void hubRoutesEachRoleAndRefusesWhatItMayNotOpen() throws Exception {
        // A group leader's attendance tile offers approval and leave.
        StayVillageWorkActivity hub = hub("lihong");
        // For a group leader the attendance tile opens a popup instead of a screen.
        hub.findViewById(R.id.ll_item4).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.manager_ll).performClick();
        Screens.started(AttendanceApprovalManageActivity.class);
        // The popup is opened again for the second choice and read afresh from the application's
        // shadow.
        hub.findViewById(R.id.ll_item4).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.manager_ask_for_leave).performClick();
        Screens.started(AttendanceManageActivity.class);

        hub = hub("chenliang"); // 队长
        // A team leader's search tile opens the member search instead of the own page.
        assertEquals(StayVillageSearchActivity.class.getName(), target(hub, R.id.ll_item13));
        assertEquals(AttendanceApprovalManageActivity.class.getName(), target(hub, R.id.ll_item4));

        hub = hub("wangqiang"); // tutor without a village
        // A tutor with no area is refused both the page and attendance.
        assertNull(target(hub, R.id.ll_item13));
        assertNull(target(hub, R.id.ll_item4));
        assertEquals(StayVillageInteractionActivity.class.getName(), target(hub, R.id.ll_item9));
        assertEquals(StayVillageCoachTutorActivity.class.getName(), target(hub, R.id.ll_item5));

        hub = hub("zhaogang"); // leader of the tutors
        assertEquals(StayVillageCoachLeaderActivity.class.getName(), target(hub, R.id.ll_item5));

        hub = hub("zhoujie"); // dispatching-unit manager
        // The manager's search tile leads to the list of staff the unit sent; attendance and
        // interaction are refused.
        assertEquals(StayVillageSearchForPCLeaderActivity.class.getName(), target(hub, R.id.ll_item13));
        assertNull(target(hub, R.id.ll_item4));
        assertNull(target(hub, R.id.ll_item9));

        hub = hub("qianwei"); // ZCROLE 9
        // Role 9 is refused attendance.
        assertNull(target(hub, R.id.ll_item4));
    }

    private static String title(String record) {
        StubServer server = TestServer.get();
        synchronized (server) {
            // Seed titles are read from the server, not written into the tests, so a changed seed
            // still matches.
            return server.find("records", "ID", record).get("ZCTITLE").getAsString();
        }
    }

    /** The account's own stay-village page, opened from the hub's search tile (roles 1-4). */
    static StayVillageActivity page(String account, String name) throws Exception {
        // Built from the search tile's Intent; this only works for accounts whose tile starts
        // StayVillageActivity.
        StayVillageActivity page = Robolectric.buildActivity(StayVillageActivity.class, tap(hub(account), R.id.ll_item13)).setup().get();
        // The name appears once the user's data has loaded, so callers get a filled page.
        Screens.waitForText(page, R.id.tv_user_name, name);
        return page;
    }

    @Test
    public void ownPageShowsTheHeaderAndTheRecordsNewestFirst() throws Exception {
        StayVillageActivity page = page("zhangming", "张明");
        assertEquals("在岗", Screens.text(page, R.id.tv_online_status));
        // The count of days varies with the records, so only the text's shape is checked.
        assertTrue(Screens.text(page, R.id.tv_stay_village_days).matches("本月记实\\d+天"));
        assertEquals("驻村职务:队员", Screens.text(page, R.id.tv_village_job));
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_create_record).getVisibility());
        // The call button is hidden on one's own page and shown on another's.
        assertEquals(View.GONE, page.findViewById(R.id.rl_call_phone).getVisibility());

        UltimateRecyclerView list = (UltimateRecyclerView) page.findViewById(R.id.stay_village_content);
        // The late record js4 shows with a 驻村动态： prefix; its row also signals that the list has
        // loaded.
        Screens.waitForRow(list, "驻村动态：" + title("js4"));
        RecyclerView rows = list.mRecyclerView;
        // Rows 0 to 2 must hold js1, js3 and js2 in that order.
        String[] order = {title("js1"), title("js3"), title("js2")};
        for (int i = 0; i < order.length; i++) {
            assertTrue(Screens.contains(rows.getChildAt(i), order[i]));
        }
        // js3 holds group figures, so its row, at index 1, is typed as the work group.
        assertTrue(Screens.contains(rows.getChildAt(1), "类型：工作组"));

        Screens.row(list, title("js3")).performClick();
        // A group record opens the group detail and passes the owner's name as well as the record
        // id.
        Intent group = Screens.started(VillageWorkGroupDetailActivity.class);
        assertEquals("js3", group.getStringExtra("jsId"));
        assertEquals("张明", group.getStringExtra("USERNAME"));
        Screens.row(list, title("js1")).performClick();
        assertEquals("js1", Screens.started(VillageWorkExampleActivity.class).getStringExtra("jsId"));
    }

    @Test
    public void groupLeaderOpensAMembersPageFromTheMemberList() throws Exception {
        StayVillageActivity own = page("lihong", "李红");
        assertEquals(View.VISIBLE, own.findViewById(R.id.rl_group_create_record).getVisibility());
        own.findViewById(R.id.rl_group_stay_villager).performClick();
        StayVillageSearchActivity members = Screens.open(StayVillageSearchActivity.class);
        EditText box = (EditText) members.findViewById(R.id.et_area_name);
        // The search comes prefilled with the leader's village and cannot be edited.
        assertEquals("红岩村", box.getText().toString());
        assertFalse(box.isFocusable());
        Screens.waitForRow(members, R.id.villager_list_lv, "张明");
        assertTrue(Screens.contains(Screens.row(members, R.id.villager_list_lv, "张明"), "组员"));
        // Only one member is listed, tagged 组员.
        assertEquals(1, Screens.count((UltimateRecyclerView) members.findViewById(R.id.villager_list_lv)));

        Screens.row(members, R.id.villager_list_lv, "张明").performClick();
        StayVillageActivity other = Screens.open(StayVillageActivity.class);
        // The member's page gets the member's id through the USERID extra.
        assertEquals("1001", other.getIntent().getStringExtra("USERID"));
        Screens.waitForText(other, R.id.tv_user_name, "张明");
        // The group create button is hidden when viewing another member's page.
        assertEquals(View.GONE, other.findViewById(R.id.rl_group_create_record).getVisibility());
        other.findViewById(R.id.rl_call_phone).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button dials the member's stored mobile number.
        assertEquals("tel:" + TestServer.get().userById("1001").get("MOBILE").getAsString(), dial.getDataString());
    }

    /** A touch below the tips box. */
    private static void outside(Activity page) {
        // ACTION_DOWN at x 5, y 1990, near the bottom of the 2000dp-tall screen that @Config sets.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1990, 0));
    }

    @Test
    public void tipsAreCutAt69AndSavedOrRestoredOnATouchOutside() throws Exception {
        StubServer server = TestServer.get();
        // The stored tips are kept so the outer finally can restore them for later tests.
        String before = server.userById("1001").get("EXTEND_WXD").getAsString();
        try {
            StayVillageActivity page = page("zhangming", "张明");
            EditText tips = (EditText) page.findViewById(R.id.et_tips);
            // Waits until the tips from the server have been filled in.
            Screens.waitForText(page, R.id.et_tips, before);
            tips.performClick();
            assertTrue(tips.isFocused());
            assertEquals(View.VISIBLE, page.findViewById(R.id.bt_finish_edit).getVisibility());
            tips.setText("不要了");
            outside(page);
            // A touch outside throws the unsaved edit away and restores the stored tips.
            assertEquals(before, tips.getText().toString());
            assertFalse(tips.isFocused());

            StringBuilder longTips = new StringBuilder();
            // The phrase is 13 characters, and 7 of them make 91.
            for (int i = 0; i < 7; i++) {
                longTips.append("扎根基层服务群众，一心为民");
            }
            tips.performClick();
            tips.setText(longTips); // 91 characters
            // The box cuts the text to its first 69 characters and toasts the limit.
            assertEquals(longTips.substring(0, 69), tips.getText().toString());
            assertEquals("最多只能输入69个字", ShadowToast.getTextOfLatestToast());
            JsonObject author = server.userById("1001");
            synchronized (server) {
                // The finally below restores the ID even if the wait for the failure fails.
                author.addProperty("ID", "1001-away"); // for a moment the server refuses the tips
            }
            try {
                page.findViewById(R.id.bt_finish_edit).performClick();
                Wait.until(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return ShadowToast.showedToast("网络异常，寄语提交失败") && !ShadowDialog.getLatestDialog().isShowing();
                    }
                });
            } finally {
                synchronized (server) {
                    author.addProperty("ID", "1001");
                }
            }
            // After the failed save the box falls back to the stored tips.
            assertEquals(before, tips.getText().toString());
            tips.performClick();
            // The long text is cut to 69 again before the save.
            tips.setText(longTips);
            page.findViewById(R.id.bt_finish_edit).performClick();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "寄语修改成功".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            // The server now holds the 69-character tips.
            assertEquals(longTips.substring(0, 69), server.userById("1001").get("EXTEND_WXD").getAsString());
            tips.performClick();
            tips.setText("不要了");
            outside(page);
            assertEquals(longTips.substring(0, 69), tips.getText().toString()); // the saved tips, not the earlier ones
        } finally {
            synchronized (server) {
                server.userById("1001").addProperty("EXTEND_WXD", before);
            }
        }
    }

    @Test
    public void aTripShowsItsDetailAndBlocksNewRecords() throws Exception {
        StubServer server = TestServer.get();
        // The leave is dated from today, so it is current whenever the test runs.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JsonObject trip = new JsonObject();
        trip.addProperty("KQID", "trip");
        trip.addProperty("USERID", "1009");
        trip.addProperty("TYPE", "4");
        trip.addProperty("OPINION", "5");
        trip.addProperty("STARTTIME", day.format(new Date()));
        // 86400000 ms is one day, so ENDTIME is tomorrow's date.
        trip.addProperty("ENDTIME", day.format(new Date(System.currentTimeMillis() + 86400000L)));
        trip.addProperty("REMARKS", "到省里参加驻村干部培训");
        synchronized (server) {
            // The leave is added under the lock and removed in the finally below, so no other test
            // sees it.
            server.list("leaves").add(trip);
        }
        try {
            StayVillageActivity page = page("wuxia", "吴霞");
            // With the leave current, the page shows 出差 as the status.
            assertEquals("出差", Screens.text(page, R.id.tv_online_status));
            assertTrue(page.findViewById(R.id.rl_group_create_record).isSelected());
            // During the trip the group create button is marked selected and stops taking clicks.
            assertFalse(page.findViewById(R.id.rl_group_create_record).isClickable());

            page.findViewById(R.id.tv_online_status).performClick();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The dialog may not exist yet or may lack the message view, so both are
                    // checked before isShowing.
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return dialog != null && dialog.findViewById(R.id.dialog_helper_info_message) != null
                            && dialog.isShowing();
                }
            });
            String detail = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_helper_info_message)).getText().toString();
            // The dialog's text must hold the leave's start day and its remarks.
            assertTrue(detail, detail.contains(trip.get("STARTTIME").getAsString()) && detail.contains("到省里参加驻村干部培训"));
        } finally {
            synchronized (server) {
                server.list("leaves").remove(trip);
            }
        }
    }

    @Test
    public void sinceTheListingShowsTheAreasFigures() throws Exception {
        StayVillageActivity page = page("zhangming", "张明");
        page.findViewById(R.id.bt_statistic).performClick();
        final SinceTheListingActivity listing = Screens.open(SinceTheListingActivity.class);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.text(listing, R.id.tv_content).length() > 0;
            }
        });
        // The listing asks for the figures of the user's area, sent as areaid.
        assertEquals("520102101001", TestServer.get().requests("HUIMINTONG_LZQD").get(TestServer.get().requests("HUIMINTONG_LZQD").size() - 1).str("areaid"));
        // Both counts vary, so only their shape is checked; \s* allows trailing whitespace.
        assertTrue(Screens.text(listing, R.id.tv_content), Screens.text(listing, R.id.tv_content).matches("自2026-11-18以来，本地区 \\d+ 名驻村干部共上传工作记实 \\d+ 条。\\s*"));
    }

    private static void more(StayVillageActivity page, int entry) {
        // The more button opens a popup; the entry is picked from the latest popup's content.
        page.findViewById(R.id.rl_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void noticesOpenTheirDetail() throws Exception {
        StayVillageActivity page = page("zhangming", "张明");
        more(page, R.id.manager_notice);
        StayVillageNoticeActivity notices = Screens.open(StayVillageNoticeActivity.class);
        UltimateRecyclerView list = (UltimateRecyclerView) notices.findViewById(R.id.log_content);
        JsonObject n2 = TestServer.get().find("notices", "ID", "n2");
        Screens.waitForRow(list, n2.get("TITLE").getAsString());
        // Three notices are listed with n2 at the top.
        assertEquals(3, Screens.count(list));
        assertTrue(Screens.contains(list.mRecyclerView.getChildAt(0), n2.get("TITLE").getAsString()));

        Screens.row(list, n2.get("TITLE").getAsString()).performClick();
        StayVillageNoticeDetailActivity detail = Screens.open(StayVillageNoticeDetailActivity.class);
        // The detail receives the notice id through the ID extra.
        assertEquals("n2", detail.getIntent().getStringExtra("ID"));
        Screens.waitForText(detail, R.id.stayvillage_notice_title, n2.get("TITLE").getAsString());
        assertEquals(n2.get("TIME").getAsString(), Screens.text(detail, R.id.stayvillage_notice_time));
        // The stored content is HTML, so it is compared as rendered text.
        assertEquals(Html.fromHtml(n2.get("CONTENT").getAsString()).toString(), Screens.text(detail, R.id.stayvillage_notice_content));
    }

    @Test
    public void daysPerMonthAreCountedFromTheRecordsOfThePickedYear() throws Exception {
        StayVillageActivity page = page("zhangming", "张明");
        more(page, R.id.manager_stayvillage_days);
        StayVillageDaysActivity days = Screens.open(StayVillageDaysActivity.class);
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The year shown at first is the current one.
        assertEquals(thisYear, Screens.text(days, R.id.stayvillage_days_year));
        days.findViewById(R.id.stayvillage_days_year).performClick();
        // The picked position is the year minus the first year offered: the result is checked on
        // the next line.
        Screens.pick(days, YearSelectAdapter.class, 2026 - 2016);
        assertEquals("2026", Screens.text(days, R.id.stayvillage_days_year));
        // The total must equal the months' counts: 1 plus 2 gives 3 days.
        Screens.waitForText(days, R.id.stayvillage_days_count, "3天");
        assertEquals("1天", Screens.text(days, R.id.stayvillage_nov_days));
        assertEquals("2天", Screens.text(days, R.id.stayvillage_dec_days));
        assertEquals("0天", Screens.text(days, R.id.stayvillage_oct_days));
        // The year asked of the server is the picked one.
        assertEquals("2026", TestServer.get().requests("CET_STAYVLILLAGE_DAYS").get(TestServer.get().requests("CET_STAYVLILLAGE_DAYS").size() - 1).str("year"));
    }

    /** Taps a region picker until its choices have arrived, then picks one. */
    private static void choose(final Activity search, final int picker, int position) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click is repeated inside the poll, since a tap before the choices arrive
                // opens nothing; idling the main looper lets the list show.
                search.findViewById(picker).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return Screens.findList(search.getWindow().getDecorView(), StayVillageFilterAdapter.class) != null;
            }
        });
        Screens.pick(search, StayVillageFilterAdapter.class, position);
    }

    /** Waits until the list holds this one person only. */
    private static void waitForOnly(final UltimateRecyclerView list, final String name) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: one row alone could be someone else, and a matching row
                // could have others beside it.
                return Screens.count(list) == 1 && Screens.row(list, name) != null;
            }
        });
    }

    @Test
    public void searchFiltersByCountyTownAndVillageOrByName() throws Exception {
        StayVillageSearchActivity search = Robolectric.buildActivity(StayVillageSearchActivity.class, tap(hub("sunli"), R.id.ll_item13)).setup().get();
        Screens.waitForRow(search, R.id.villager_list_lv, "张明");

        search.findViewById(R.id.towns_ll).performClick();
        // A town cannot be picked before a county; the tap only toasts.
        Screens.waitForToast(search, "暂无可选乡镇");
        choose(search, R.id.county_ll, 0);
        assertEquals("南明区", Screens.text(search, R.id.conunty_name_tv));
        choose(search, R.id.towns_ll, 0);
        assertEquals("后巢乡", Screens.text(search, R.id.towns_name_tv));
        // County 0, town 0 and village 1 narrow the list to one person.
        choose(search, R.id.village_ll, 1);
        assertEquals("龙井村", Screens.text(search, R.id.village_name_tv));
        final UltimateRecyclerView list = (UltimateRecyclerView) search.findViewById(R.id.villager_list_lv);
        waitForOnly(list, "吴霞");

        ((EditText) search.findViewById(R.id.et_area_name)).setText("张");
        // A name search replaces the area filter and matches by part of the name.
        search.findViewById(R.id.rl_search).performClick();
        waitForOnly(list, "张明");
        // an empty box reloads the whole list: when that fails, the list is left empty, not showing the old rows
        ((EditText) search.findViewById(R.id.et_area_name)).setText("");
        StubServer server = TestServer.get();
        synchronized (server) {
            // A JsonNull user makes the server fail the list request; it is removed in the finally
            // so later tests get a readable list.
            server.list("users").add(JsonNull.INSTANCE); // a user the server cannot read, so the list request fails
        }
        try {
            search.findViewById(R.id.rl_search).performClick();
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // On failure the list is emptied, so the earlier row must not stay on screen.
                    return ShadowToast.showedToast("网络异常，暂时搜索不到您要找的人!") && Screens.row(list, "张明") == null;
                }
            });
        } finally {
            synchronized (server) {
                server.list("users").remove(JsonNull.INSTANCE);
            }
        }
        ((EditText) search.findViewById(R.id.et_area_name)).setText("无此人");
        search.findViewById(R.id.rl_search).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A name with no match empties the list and gives its own toast.
                return Screens.count(list) == 0 && "暂时搜索不到您要找的村!".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        StayVillageSearchActivity town = Robolectric.buildActivity(StayVillageSearchActivity.class, tap(hub("chenliang"), R.id.ll_item13)).setup().get();
        Screens.waitForRow(town, R.id.villager_list_lv, "张明");
        town.findViewById(R.id.county_ll).performClick();
        // A town-level account cannot pick a county.
        Screens.waitForToast(town, "暂无可选区县");
    }

    @Test
    public void dispatchingUnitManagerListsTheStaffItSent() throws Exception {
        StayVillageSearchForPCLeaderActivity staff = Robolectric.buildActivity(StayVillageSearchForPCLeaderActivity.class, tap(hub("zhoujie"), R.id.ll_item13)).setup().get();
        UltimateRecyclerView list = (UltimateRecyclerView) staff.findViewById(R.id.villager_list_lv);
        Screens.waitForRow(list, "吴霞");
        // The manager sees the two staff the unit sent.
        assertEquals(2, Screens.count(list));
        Screens.row(list, "李红").performClick();
        // Tapping a staff row opens that person's page with USERID 1002.
        assertEquals("1002", Screens.started(StayVillageActivity.class).getStringExtra("USERID"));
    }

    @Test
    public void huimintongTileOpensTheServicePageForTheUser() throws Exception {
        Screens.login("zhangming", "123456").findViewById(R.id.ll_item19).performClick();
        HuimingtongActivity web = Screens.open(HuimingtongActivity.class);
        String url = shadowOf((WebView) web.findViewById(R.id.huimintong_web)).getLastLoadedUrl();
        // The service address carries the account, the user's name and empty GPS values.
        assertEquals(TwoLearnConstant.HUIMINTONG_WEB_URL + "userid=zhangming&username=张明&gpsx=&gpsy=", url);
        // The service page needs JavaScript turned on in the WebView.
        assertTrue(((WebView) web.findViewById(R.id.huimintong_web)).getSettings().getJavaScriptEnabled());
        assertTrue(HomeTest.get(url.replace("张明", URLEncoder.encode("张明", "UTF-8"))).contains("张明，您好")); // as the WebView sends it
    }
}
