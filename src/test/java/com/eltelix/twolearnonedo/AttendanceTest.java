/*
 * Exercises leave and business-trip requests end to end against the shared TestServer. A member
 * fills and sends the form on AttendanceManageActivity, the server keeps each request as a JSON
 * object in its leaves list, and approvers and the requester open lists and details to agree,
 * refuse or cancel. The helpers build on one another: open logs in and builds a screen, submit
 * fills and sends a form and returns the stored request, list finds the recycler on an approval
 * pager page, and detail opens a row once its chain has loaded. A returned request object shows
 * later decisions, so tests read OPINION and DEALS from it after acting on the screens. Reads and
 * clearing of the leaves list take the server's lock, and one test holds that lock to hold back
 * replies.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 53-59: leave and business-trip requests, the approver's and the requester's lists, a request's detail and
 * approval chain, approving, refusing and cancelling. The screens are opened with the intents the stay-village
 * hub sends (none carries extras). 张明 (group member) asks; 李红 (his group leader) and 陈亮 (captain) approve.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AttendanceTest {

    @Before
    public void sdcard() throws Exception {
        Screens.sdcard();
        // The same server serves every test, so leaves from an earlier test would otherwise still
        // be there.
        StubServer server = TestServer.get();
        synchronized (server) {
            server.data().remove("leaves"); // no test waits behind another one's pending request
        }
    }

    /** Logs in and opens a screen as the hub does. */
    private static <T extends Activity> T open(String account, Class<T> type) throws Exception {
        // Each account here uses the same password.
        Screens.login(account, "123456");
        return Robolectric.buildActivity(type).setup().get();
    }

    private static UltimateRecyclerView list(Activity activity, int position) {
        // Page 0 of the approval pager lists requests still pending (awaiting this approver, or in
        // progress for the requester), and page 1 lists the processed ones, as the tests below use
        // them.
        return (UltimateRecyclerView) Screens.page(activity, R.id.approval_viewpager, position)
                .findViewById(R.id.attendance_approval_manage_list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Today moved by fromToday days in yyyy-MM-dd; Calendar.add rolls months over, so on the 30th
     * of a 31-day month day(2) is the 1st of the next month.
     */
    private static String day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** Turns the date picker's wheels to today plus some days and confirms. */
    private static void pickDate(int fromToday) {
        // Same arithmetic as day, so the picked date equals day(fromToday).
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, fromToday);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        wheels(dialog.getWindow().getDecorView(), wheels);
        // The pickers found depth first are taken as year, month and day; the month wheel counts
        // from 1 while Calendar.MONTH counts from 0.
        wheels.get(0).setValue(day.get(Calendar.YEAR));
        wheels.get(1).setValue(day.get(Calendar.MONTH) + 1);
        // The day wheel's maximum is set to the target month's length first because setValue
        // clamps to the range: picking the 31st while the wheel still holds a 30-day month would
        // give the 30th.
        wheels.get(2).setMaxValue(day.getActualMaximum(Calendar.DAY_OF_MONTH));
        wheels.get(2).setValue(day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click callbacks so the form shows the date before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A NumberPicker's own children are not searched, so only whole wheels are collected.
     */
    private static void wheels(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Picks a leave type (0 事假, 1 病假, 2 调休) from the form's popup. */
    private static void pickType(View form, int position) {
        form.findViewById(R.id.rl_select_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = (ListView) popup.getContentView().findViewById(R.id.lv_popup);
        // performItemClick needs a row view, so one is made from the adapter; the position serves
        // as both position and id.
        types.performItemClick(types.getAdapter().getView(position, null, types), position, position);
        // Choosing a type must close the popup.
        assertFalse(popup.isShowing());
    }

    /**
     * Fills the leave form (type 0-2) or, with type -1, the trip form, from today for so many days, submits it and
     * returns the request the server stored; the app then goes on to the requester's records.
     */
    private static JsonObject submit(String account, int type, int days, String reason, byte[] photo) throws Exception {
        AttendanceManageActivity manage = open(account, AttendanceManageActivity.class);
        // A negative type selects the trip tab, which is page 1 of the content pager; leave forms
        // use page 0.
        if (type < 0) {
            manage.findViewById(R.id.rl_on_business).performClick();
        }
        final View form = Screens.page(manage, R.id.attendance_manage_content, type < 0 ? 1 : 0);
        if (type >= 0) {
            pickType(form, type);
        }
        form.findViewById(R.id.rl_end_time).performClick();
        // The start is already today, so an end days-1 ahead spans days days counting both ends: a
        // 3-day leave ends on day(2), and a 1-day leave ends today.
        pickDate(days - 1);
        // The trip form shows its length in tv_leave_days and the leave form in tv_leave_type; the
        // wait ends when the placeholder shown during computing is gone.
        final int duration = type < 0 ? R.id.tv_leave_days : R.id.tv_leave_type;
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = text(form, duration);
                return shown.length() > 0 && !shown.equals("正在计算时长...");
            }
        });
        ((EditText) form.findViewById(R.id.et_leave_reason)).setText(reason);
        if (photo != null) {
            Screens.attach(manage, form.findViewById(R.id.iv_select_pic), "leave.png", photo);
        }
        // The count before sending is the index the new request gets, and after success the list
        // must have grown by exactly one.
        final int before = leaves().size();
        manage.findViewById(type < 0 ? R.id.rl_ask_for_business : R.id.rl_ask_for_leave).performClick();
        Screens.waitUntilFinished(manage);
        assertEquals("申请提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, leaves().size());
        // The object comes from the server's list, and tests later read the changes that approvals
        // and cancels make to it.
        return leaves().get(before).getAsJsonObject();
    }

    private static JsonArray leaves() {
        StubServer server = TestServer.get();
        // Read under the server's lock, like the clearing before each test.
        synchronized (server) {
            return server.list("leaves");
        }
    }

    /** Taps the row of a request list that shows this text and opens its detail once the chain has loaded. */
    private static PersonLeaveActivity detail(UltimateRecyclerView list, String text) throws Exception {
        Screens.waitForRow(list, text).performClick();
        final PersonLeaveActivity detail = Screens.open(PersonLeaveActivity.class);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) detail.findViewById(R.id.person_leave_lv)).getAdapter() != null;
            }
        });
        return detail;
    }

    @Test
    public void aLeaveWithAPhotoIsApprovedByTheGroupLeaderAndShowsApprovedToTheRequester() throws Exception {
        // A 3-day leave of the first type with one picture, made from the bytes of the server's
        // banner_2 file.
        JsonObject leave = submit("zhangming", 0, 3, "家中有事", TestServer.get().fileBytes("banner_2"));
        // The requester's user id is 1001; leaves are stored with TYPE 1 and the popup's first
        // type as LEAVETYPE 1, while trips store TYPE 4 and LEAVETYPE 2.
        assertEquals("1001", leave.get("USERID").getAsString());
        assertEquals("1", leave.get("TYPE").getAsString());
        assertEquals("1", leave.get("LEAVETYPE").getAsString());
        assertEquals(day(2), leave.get("ENDTIME").getAsString());
        assertEquals("家中有事", leave.get("REMARKS").getAsString());
        // The stored picture resolves to the attached file's name.
        assertEquals("leave.png", TestServer.get().fileName(leave.get("PICTURE").getAsString()));
        AttendanceApprovalManagePersonActivity records = Screens.open(AttendanceApprovalManagePersonActivity.class);
        View mine = Screens.waitForRow(list(records, 0), "事假");
        assertTrue(Screens.contains(mine, "审批中"));

        // the group leader finds it waiting, reads it and agrees
        AttendanceApprovalManageActivity approvals = open("lihong", AttendanceApprovalManageActivity.class);
        // The waiting row names the requester and must also show the leave type.
        assertTrue(Screens.contains(Screens.waitForRow(list(approvals, 0), "张明的请假申请需要您审批"), "事假"));
        PersonLeaveActivity detail = detail(list(approvals, 0), "张明的请假申请需要您审批");
        assertEquals("张明的请假申请", text(detail, R.id.person_leave_title_tv));
        assertEquals("等待李红审批", text(detail, R.id.person_leave_wait_approval_tv));
        assertEquals("3天", text(detail, R.id.person_leave_howlong_day_tv));
        assertEquals("红岩村", text(detail, R.id.person_leave_area_tv));
        final GridView photos = (GridView) detail.findViewById(R.id.person_leave_photo_gv);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photos.getAdapter() != null && photos.getAdapter().getCount() == 1;
            }
        });
        // An approver gets the agree and refuse buttons but no cancel; the cancel test shows the
        // requester gets the reverse.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_select_approval_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.person_leave_cancel_ll).getVisibility());
        detail.findViewById(R.id.person_leave_group_agree_rl).performClick();
        Screens.waitUntilFinished(detail);
        // On this 3-day leave the leader's agreement stores OPINION 5, and the requester later
        // sees the approval finished with a two-step chain; on the 5-day trip the same click
        // stores 1, and the request waits for the captain.
        assertEquals("5", leave.get("OPINION").getAsString());

        // it leaves the waiting list for the processed one
        final UltimateRecyclerView waiting = list(approvals, 0);
        // The waiting list updates without a new screen, so the test polls until the row is gone.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.row(waiting, "张明的请假申请需要您审批") == null;
            }
        });
        assertTrue(Screens.contains(Screens.waitForRow(list(approvals, 1), "张明的请假申请已审批"), "已同意"));

        // the requester sees it approved, with the leader's decision in the chain
        records = open("zhangming", AttendanceApprovalManagePersonActivity.class);
        detail = detail(list(records, 1), "事假");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.person_leave_approval_yesorno_iv).getVisibility());
        assertEquals("审批已完成", text(detail, R.id.person_leave_wait_approval_tv));
        ListView chain = (ListView) detail.findViewById(R.id.person_leave_lv);
        // The chain has two entries, and the leader's decision, with name and verdict, is the
        // second.
        assertEquals(2, chain.getAdapter().getCount());
        View decision = chain.getAdapter().getView(1, null, chain);
        assertEquals("李红", text(decision, R.id.item_person_leave_name_tv));
        assertEquals("同意", text(decision, R.id.item_person_leave_isapproval_tv));
        assertEquals(View.GONE, detail.findViewById(R.id.person_leave_cancel_ll).getVisibility());
    }

    @Test
    public void aFiveDayTripGoesToTheGroupLeaderThenTheCaptainWhoseRefusalEndsIt() throws Exception {
        // A 5-day trip without a picture.
        JsonObject trip = submit("zhangming", -1, 5, "赴省城参加培训", null);
        assertEquals("4", trip.get("TYPE").getAsString());
        assertEquals("2", trip.get("LEAVETYPE").getAsString());

        AttendanceApprovalManageActivity approvals = open("lihong", AttendanceApprovalManageActivity.class);
        PersonLeaveActivity detail = detail(list(approvals, 0), "张明的出差申请需要您审批");
        assertEquals("出差", text(detail, R.id.person_leave_type_tv));
        detail.findViewById(R.id.person_leave_group_agree_rl).performClick();
        Screens.waitUntilFinished(detail);
        // OPINION 1 leaves the trip pending; the detail next says it waits for the captain.
        assertEquals("1", trip.get("OPINION").getAsString());

        // the leader cannot decide twice: her processed list still shows it pending, but agreeing sends nothing
        detail = detail(list(approvals, 1), "张明的出差申请需要您审批");
        assertEquals("等待陈亮审批", text(detail, R.id.person_leave_wait_approval_tv));
        // Counting SET_APPROVAL_STATUE requests around a second agree click shows that the app
        // sends nothing and keeps the screen open.
        int decisions = TestServer.get().requests("SET_APPROVAL_STATUE").size();
        detail.findViewById(R.id.person_leave_group_agree_rl).performClick();
        // Lets any click handling run before counting again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(decisions, TestServer.get().requests("SET_APPROVAL_STATUE").size());
        assertFalse(detail.isFinishing());

        approvals = open("chenliang", AttendanceApprovalManageActivity.class);
        detail = detail(list(approvals, 0), "张明的出差申请需要您审批");
        detail.findViewById(R.id.person_leave_group_refuse_rl).performClick();
        Screens.waitUntilFinished(detail);
        // The captain's refusal stores -1, the same value a requester's cancel stores.
        assertEquals("-1", trip.get("OPINION").getAsString());
        assertTrue(Screens.contains(Screens.waitForRow(list(approvals, 1), "张明的出差申请已审批"), "已拒绝"));
    }

    @Test
    public void theRequesterCancelsAPendingRequest() throws Exception {
        // A 1-day leave of the third type, so start and end are both today.
        JsonObject leave = submit("zhangming", 2, 1, "调休一天", null);
        AttendanceApprovalManagePersonActivity records = Screens.open(AttendanceApprovalManagePersonActivity.class);
        PersonLeaveActivity detail = detail(list(records, 0), "调休");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.person_leave_cancel_ll).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_select_approval_btn).getVisibility());
        detail.findViewById(R.id.person_leave_cancel_rl).performClick();
        Screens.waitUntilFinished(detail);
        assertEquals("-1", leave.get("OPINION").getAsString());
        // The cancel is recorded as the first deal, made by the requester's own user id 1001.
        assertEquals("1001", leave.getAsJsonArray("DEALS").get(0).getAsJsonObject().get("DEALID").getAsString());
        // A cancelled request shows in the processed list as refused.
        assertTrue(Screens.contains(Screens.waitForRow(list(records, 1), "调休"), "已拒绝"));
    }

    @Test
    public void aRefusedLeaveIsSentAgainWithItsOnePhotoUnderItsOwnName() throws Exception {
        AttendanceManageActivity manage = open("zhangming", AttendanceManageActivity.class);
        View form = Screens.page(manage, R.id.attendance_manage_content, 0);
        pickType(form, 0);
        form.findViewById(R.id.rl_end_time).performClick();
        pickDate(1);
        EditText reason = (EditText) form.findViewById(R.id.et_leave_reason);
        reason.setText("   "); // the server finds no reason in blanks and refuses the request
        // The picture's name has an upper-case extension, and the stored request must keep exactly
        // that name.
        Screens.attach(manage, form.findViewById(R.id.iv_select_pic), "Scan.PNG", TestServer.get().fileBytes("banner_2"));
        int before = leaves().size();
        manage.findViewById(R.id.rl_ask_for_leave).performClick();
        // Only the failure toast is awaited; the form stays open for a second send.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "申请提交失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        reason.setText("家中有事");
        manage.findViewById(R.id.rl_ask_for_leave).performClick();
        Screens.waitUntilFinished(manage);
        // The refused first send stored nothing, so the second one sits at index before.
        assertEquals(before + 1, leaves().size());
        String picture = leaves().get(before).getAsJsonObject().get("PICTURE").getAsString();
        assertEquals("Scan.PNG", TestServer.get().fileName(picture));
    }

    @Test
    public void theFormChecksTypeEndReasonAndPhotoInOrderAndKeepsNoEndBeforeTheStart() throws Exception {
        AttendanceManageActivity manage = open("zhangming", AttendanceManageActivity.class);
        final View form = Screens.page(manage, R.id.attendance_manage_content, 0);
        View submit = manage.findViewById(R.id.rl_ask_for_leave);
        // Baseline count: none of the invalid attempts below may reach the server.
        int sent = TestServer.get().requests("CREATE_NEW_LEAVE").size();

        // Submit stops at the first failed check, in the order type, end time, reason, then
        // picture size, each shown as a toast.
        submit.performClick();
        assertEquals("请假类型不能为空", ShadowToast.getTextOfLatestToast());
        pickType(form, 1);
        assertEquals("病假", text(form, R.id.tv_selected_type));
        // The start already shows today without being picked.
        assertEquals(day(0), text(form, R.id.tv_selected_start_time));
        submit.performClick();
        assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rl_start_time).performClick();
        pickDate(3);
        form.findViewById(R.id.rl_end_time).performClick();
        // An end before the start is refused and the end is cleared, so submitting asks for an end
        // once more.
        pickDate(1);
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.tv_selected_end_time));
        submit.performClick();
        assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rl_end_time).performClick();
        pickDate(3);
        assertEquals(day(3), text(form, R.id.tv_selected_end_time));
        waitForLeaveType(form, "3天以内"); // in before the start changes, so no late reply can overwrite the next one
        submit.performClick();
        assertEquals("事由不能为空", ShadowToast.getTextOfLatestToast());
        // nor a start after the end; a new start asks for the duration again
        form.findViewById(R.id.rl_start_time).performClick();
        // A start after the end is refused, and the start keeps its previous value.
        pickDate(4);
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(day(3), text(form, R.id.tv_selected_start_time));
        form.findViewById(R.id.rl_start_time).performClick();
        pickDate(0);
        // A start today and an end on day(3) span four days counting both ends, which moves the
        // label to the 4-7 day band.
        waitForLeaveType(form, "4-7天");

        ((EditText) form.findViewById(R.id.et_leave_reason)).setText("看病");
        // A zero-byte picture passes every earlier check and is refused on the device, with no
        // CREATE_NEW_LEAVE sent.
        Screens.attach(manage, form.findViewById(R.id.iv_select_pic), "empty.png", new byte[0]);
        submit.performClick();
        assertEquals("上传文件大小不能为0....", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.get().requests("CREATE_NEW_LEAVE").size());
        keepsPicturesWhenThePickerIsLeft(manage, form);
        // a picture gone before it is sent fails each time: after a few tries the submit fails
        Screens.attach(manage, form.findViewById(R.id.iv_select_pic), "gone.webp", new byte[]{1}); // read as it is, not decoded
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dcim/gone.webp").delete());
        submit.performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far, not only the latest.
                return ShadowToast.showedToast("网络错误，提交失败");
            }
        });
        assertEquals(sent, TestServer.get().requests("CREATE_NEW_LEAVE").size());

        // the trip form has no type to check
        manage.findViewById(R.id.rl_on_business).performClick();
        // Lets the switch to the trip page finish.
        shadowOf(Looper.getMainLooper()).idle();
        manage.findViewById(R.id.rl_ask_for_business).performClick();
        // With no type on the trip form, the first check is the end time.
        assertEquals("结束时间不能为空", ShadowToast.getTextOfLatestToast());
        View trip = Screens.page(manage, R.id.attendance_manage_content, 1);
        trip.findViewById(R.id.rl_end_time).performClick();
        pickDate(1);
        trip.findViewById(R.id.rl_start_time).performClick();
        pickDate(2);
        assertEquals("开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        // Another empty picture, only so the trip grid holds one for the picker check.
        Screens.attach(manage, trip.findViewById(R.id.iv_select_pic), "trip.png", new byte[0]);
        keepsPicturesWhenThePickerIsLeft(manage, trip);
    }

    @Test
    public void formsLeftBeforeTheirDurationComesBackDropTheReplyOrTheError() throws Exception {
        Screens.login("zhangming", "123456");
        final StubServer server = TestServer.get();
        // In the first round the replies are only held back; in the second they are held long
        // enough for both requests to time out and retry.
        for (boolean timedOut : new boolean[]{false, true}) {
            final int asked = server.requests("GET_LEAVE_DAYS").size();
            Screens.settle();
            synchronized (server) { // the replies wait until the screen is left
                ActivityController<AttendanceManageActivity> screen = Robolectric.buildActivity(AttendanceManageActivity.class).setup();
                Screens.page(screen.get(), R.id.attendance_manage_content, 0).findViewById(R.id.rl_end_time).performClick();
                pickDate(1);
                // Each tab's end date sends its own GET_LEAVE_DAYS request.
                screen.get().findViewById(R.id.rl_on_business).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Screens.page(screen.get(), R.id.attendance_manage_content, 1).findViewById(R.id.rl_end_time).performClick();
                pickDate(1);
                Wait.until(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Both duration requests must have reached the server before the screen is
                        // destroyed, so both replies are still outstanding.
                        return server.requests("GET_LEAVE_DAYS").size() >= asked + 2;
                    }
                });
                screen.pause().stop().destroy();
                // 50 rounds of 200 ms make about 10 s, and the looper is idled each time so
                // timeout callbacks run after the screen is gone.
                for (int i = 0; timedOut && i < 50; i++) { // both requests time out, retried once
                    Thread.sleep(200);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            // the next form's duration comes after the replies to the one left
            View form = Screens.page(Robolectric.buildActivity(AttendanceManageActivity.class).setup().get(), R.id.attendance_manage_content, 0);
            form.findViewById(R.id.rl_end_time).performClick();
            pickDate(1);
            // The new form must show its own one-day band; a reply or error meant for the
            // destroyed screen must not show here.
            waitForLeaveType(form, "3天以内");
        }
    }

    /**
     * Polls until tv_leave_type shows exactly the given band text.
     */
    private static void waitForLeaveType(final View form, final String type) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.equals(text(form, R.id.tv_leave_type));
            }
        });
    }

    /** Opens the form's image picker again and backs out of it: the one picture picked before stays shown. */
    private static void keepsPicturesWhenThePickerIsLeft(Activity manage, View form) throws Exception {
        // Waits until the grid shows the one picture attached before.
        final GridView pictures = (GridView) form.findViewById(R.id.gv_list_selected_picture);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1;
            }
        });
        form.findViewById(R.id.iv_select_pic).performClick();
        // The picker is started for a result; sending back RESULT_CANCELED with no data must leave
        // the grid as it was.
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        shadowOf(manage).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, pictures.getAdapter().getCount());
    }
}
