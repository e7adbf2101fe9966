/*
 * Exercises the daily-work screens reached from the home tab's tile, logging in as a seed account
 * and driving the real activities against the stub server. Helpers open the screen, pick an entry
 * of its popup menu, collect a server collection's rows by the UID field, and fetch the latest
 * request sent for an API constant. With these each test can check both what is displayed and what
 * was sent or stored. The flows cover the log list and its paging, writing, back-filling and
 * editing logs, the position dialog, tasks, responsibilities, and summaries with their filters,
 * detail view and form checks.
 */
package com.eltelix.twolearnonedo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.adapter.YearSelectAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 60-68: daily logs, position introduction, work tasks, responsibilities, summaries. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class DailyWorkTest {

    /** Logs in and taps the daily-work tile on the home tab. */
    private static DailyWorkOnsiteActivity daily(String account) throws Exception {
        // Login returns the main activity; the ll_item17 tile on its home tab opens the daily-work
        // screen.
        MainActivity main = Screens.login(account, "123456");
        main.findViewById(R.id.ll_item17).performClick();
        return Screens.open(DailyWorkOnsiteActivity.class);
    }

    /** Picks an entry of the daily-work screen's "more" popup. */
    private static void more(DailyWorkOnsiteActivity daily, int entry) {
        daily.findViewById(R.id.rl_more).performClick();
        // The popup is taken from the application shadow as the one most recently shown, then the
        // track view's visibility is checked before the entry in its content is clicked.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.VISIBLE, daily.findViewById(R.id.track_tv).getVisibility());
        popup.getContentView().findViewById(entry).performClick();
    }

    /** The rows of a collection in the server's state that belong to this GBUID. */
    private static List<JsonObject> stored(String collection, String gbuid) {
        // The lock keeps the scan from interleaving with request handling that writes the same
        // list.
        StubServer server = TestServer.get();
        synchronized (server) {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonElement e : server.list(collection)) {
                // Compares the UID field as a string; a row without UID would throw, because
                // Gson's get returns null for it.
                if (e.getAsJsonObject().get("UID").getAsString().equals(gbuid)) {
                    rows.add(e.getAsJsonObject());
                }
            }
            return rows;
        }
    }

    private static StubServer.Request lastRequest(String constant) {
        List<StubServer.Request> all = TestServer.get().requests(constant);
        // Returns the most recent request for the constant; when none was sent, get(-1) throws.
        return all.get(all.size() - 1);
    }

    @Test
    public void logListPagesTheUsersLogsNewestFirst() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        assertEquals("每日工作记实", Screens.text(daily, R.id.tv_title));
        final UltimateRecyclerView list = (UltimateRecyclerView) daily.findViewById(R.id.log_content);
        // the tall screen shows the load-more footer at once, so the list asks for page 2 by itself
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for 11 rows, the first page plus what the automatic page 2 request added.
                return Screens.count(list) == 11;
            }
        });
        // The list request carries the signed-in account's GBUID as uid.
        assertEquals("GB1007", lastRequest("GET_DIARYLOG_LIST").str("uid"));
        // Idles the looper so the first child is bound before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.mRecyclerView.getChildAt(0);
        // The first row is the newest log, with hours shown as 用时 plus the number and h.
        assertEquals("慰问困难党员", ((TextView) first.findViewById(R.id.tv_work_specific)).getText().toString());
        assertEquals("2016-10-20", ((TextView) first.findViewById(R.id.tv_release_time)).getText().toString());
        assertEquals("用时6h", ((TextView) first.findViewById(R.id.tv_release_spendhour)).getText().toString());
    }

    @Test
    public void anEarlierLogOpensWithoutTheEditButton() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        // Waits for the row because the list loads from the server after the screen opens.
        Screens.waitForRow(daily, R.id.log_content, "撰写调研报告");
        Screens.row(daily, R.id.log_content, "撰写调研报告").performClick();
        DailyLogDetailActivity detail = Screens.open(DailyLogDetailActivity.class);
        Screens.waitForText(detail, R.id.log_detail_specialwork, "撰写调研报告");
        assertEquals("2016-10-16", Screens.text(detail, R.id.log_detail_date));
        // The detail shows hours as a number plus 小时, unlike the list's format.
        assertEquals("2小时", Screens.text(detail, R.id.log_detail_spendtime));
        assertEquals("走访三户脱贫户", Screens.text(detail, R.id.log_detail_planwork));
        // A log from an earlier day has the more button hidden, so it cannot be edited.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_more).getVisibility());
    }

    @Test
    public void aWrittenLogIsListedAndCanBeEditedThatDay() throws Exception {
        DailyWorkOnsiteActivity daily = daily("chenliang");
        daily.findViewById(R.id.rl_log).performClick();
        // Entry 0 of the log menu writes today's log; the form comes up with today's date filled
        // in.
        Screens.pick(daily, DataSelectAdapter.class, 0);
        LogWriteActivity write = Screens.open(LogWriteActivity.class);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("日志填写", Screens.text(write, R.id.tv_title));
        assertEquals(today, Screens.text(write, R.id.log_write_date_tv));
        ((EditText) write.findViewById(R.id.log_write_hours)).setText("3");
        ((EditText) write.findViewById(R.id.log_write_content)).setText("走访贫困户");
        write.findViewById(R.id.log_write_submit).performClick();

        // The new row on the list and the finishing form show the save went through and the list
        // refreshed.
        Screens.waitForRow(daily, R.id.log_content, "走访贫困户");
        assertTrue(write.isFinishing());
        // This account's first stored log is the new one, with WhichDay today and WorkHours kept
        // as the string "3".
        JsonObject log = stored("diary_logs", "GB1005").get(0);
        assertEquals(today, log.get("WhichDay").getAsString());
        assertEquals("3", log.get("WorkHours").getAsString());

        Screens.row(daily, R.id.log_content, "走访贫困户").performClick();
        DailyLogDetailActivity detail = Screens.open(DailyLogDetailActivity.class);
        // A log of today shows 修改 on its more button, which opens the form prefilled for editing.
        Screens.waitForText(detail, R.id.tv_more, "修改");
        detail.findViewById(R.id.rl_more).performClick();
        LogWriteActivity edit = Screens.open(LogWriteActivity.class);
        assertEquals("修改日志", Screens.text(edit, R.id.tv_title));
        assertEquals("3", Screens.text(edit, R.id.log_write_hours));
        ((EditText) edit.findViewById(R.id.log_write_content)).setText("走访贫困户并登记");
        edit.findViewById(R.id.log_write_submit).performClick();

        Screens.waitForText(detail, R.id.log_detail_specialwork, "走访贫困户并登记");
        // Still one stored log after editing, so the edit updates the record instead of adding
        // another.
        assertEquals(1, stored("diary_logs", "GB1005").size());
        assertEquals("走访贫困户并登记", stored("diary_logs", "GB1005").get(0).get("SpecificWorkContent").getAsString());
    }

    @Test
    public void aBackFilledLogNeedsADayHoursAndWork() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhaogang");
        daily.findViewById(R.id.rl_log).performClick();
        // Entry 1 of the log menu is back-fill, which starts with no date.
        Screens.pick(daily, DataSelectAdapter.class, 1);
        LogWriteActivity write = Screens.open(LogWriteActivity.class);
        assertEquals("日志补录", Screens.text(write, R.id.tv_title));
        View submit = write.findViewById(R.id.log_write_submit);

        submit.performClick();
        assertEquals("补录日期不能为空", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.log_write_date_rl).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime());
        assertEquals(day, Screens.text(write, R.id.log_write_date_tv));
        submit.performClick();
        assertEquals("工作用时不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.log_write_hours)).setText("4.5");
        submit.performClick();
        assertEquals("工作内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.log_write_content)).setText("补录：整理扶贫档案");
        submit.performClick();
        Screens.waitForRow(daily, R.id.log_content, "补录：整理扶贫档案");
        // The stored WhichDay is the picked day, not today.
        assertEquals(day, stored("diary_logs", "GB1004").get(0).get("WhichDay").getAsString());
    }

    @Test
    public void theDutyButtonShowsThePositionFromTheServer() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        daily.findViewById(R.id.work_onsite_duty).performClick();
        // The position text comes from the server, so the test waits until the info dialog with
        // its message view is shown.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.findViewById(R.id.dialog_helper_info_message) != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("岗位介绍", ((TextView) dialog.findViewById(R.id.dialog_helper_info_title)).getText().toString());
        assertEquals("机关党委书记", ((TextView) dialog.findViewById(R.id.dialog_helper_info_message)).getText().toString());
        // The position request is keyed by the account's GBUID.
        assertEquals("GB1007", lastRequest("GetSelfIntroductionByUId").str("uid"));
    }

    @Test
    public void workTasksListAndOpenFromTheMoreMenu() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        more(daily, R.id.work_task_ll);
        WorkTaskActivity tasks = Screens.open(WorkTaskActivity.class);
        Screens.waitForRow(tasks, R.id.log_content, "年度党建述职准备");
        UltimateRecyclerView list = (UltimateRecyclerView) tasks.findViewById(R.id.log_content);
        // Task rows prefix their start time with 开始时间：.
        assertEquals("开始时间：2016-11-01",
                ((TextView) list.mRecyclerView.getChildAt(0).findViewById(R.id.tv_worktask_starttime)).getText().toString());
        assertTrue(Screens.contains(list.mRecyclerView.getChildAt(1), "党员信息核查"));

        Screens.row(tasks, R.id.log_content, "党员信息核查").performClick();
        WorkTaskDetailActivity detail = Screens.open(WorkTaskDetailActivity.class);
        Screens.waitForText(detail, R.id.worktask_detail_title, "党员信息核查");
        // The task detail shows the end date and full content of the tapped task.
        assertEquals("2016-10-20", Screens.text(detail, R.id.worktask_detail_endtime));
        assertEquals("核对机关支部党员基本信息并上报。", Screens.text(detail, R.id.worktask_detail_content));
    }

    @Test
    public void responsibilitiesComeFromTheMoreMenu() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        more(daily, R.id.function_duty_ll);
        ResponsibilityActivity duty = Screens.open(ResponsibilityActivity.class);
        // The responsibility screen waits on the server, then shows the name, position and duty
        // text.
        Screens.waitForText(duty, R.id.responsibility_name, "周杰");
        assertEquals("机关党委书记", Screens.text(duty, R.id.responsibility_duty));
        assertEquals("负责机关党委全面工作，抓好党员教育管理和党风廉政建设。", Screens.text(duty, R.id.responsibility_content));
    }

    @Test
    public void summariesFilterByYearAndType() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhoujie");
        daily.findViewById(R.id.rl_summarize).performClick();
        SummarizeActivity summaries = Screens.open(SummarizeActivity.class);
        // The summary list opens on the current year and annual type.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals(year, Screens.text(summaries, R.id.summarize_year));
        assertEquals("年度总结", Screens.text(summaries, R.id.summarize_type));

        summaries.findViewById(R.id.summarize_year).performClick();
        // Year entry 0 selects 2016 here, as the later request shows.
        Screens.pick(summaries, YearSelectAdapter.class, 0);
        Screens.waitForRow(summaries, R.id.summarize_content, "2016年机关党建工作总结：完成党员学习教育各项任务。");
        summaries.findViewById(R.id.summarize_type).performClick();
        // Type entry 1 is quarterly and is sent as summaryTypeId "2": the id is the index plus
        // one, so entry 0 gives 1 and entry 2 gives 3.
        Screens.pick(summaries, DataSelectAdapter.class, 1);
        Screens.waitForRow(summaries, R.id.summarize_content, "第三季度：开展两学一做专题学习三次。");
        // Only the one quarterly summary of 2016 remains after filtering.
        assertEquals(1, Screens.count((UltimateRecyclerView) summaries.findViewById(R.id.summarize_content)));
        assertEquals("2", lastRequest("GET_SUMMARIZE_LIST").str("summaryTypeId"));
        assertEquals("2016", lastRequest("GET_SUMMARIZE_LIST").str("whichYear"));

        Screens.row(summaries, R.id.summarize_content, "第三季度：开展两学一做专题学习三次。").performClick();
        // Tapping a row passes the summary's id as SummaryId.
        assertEquals("sum2", Screens.started(SummarizeDetailActivity.class).getStringExtra("SummaryId"));
    }

    @Test
    public void aQuarterlySummaryShowsItsQuarter() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SummarizeDetailActivity.class);
        intent.putExtra("SummaryId", "sum2");
        SummarizeDetailActivity detail = Robolectric.buildActivity(SummarizeDetailActivity.class, intent).setup().get();
        Screens.waitForText(detail, R.id.summarize_type_tv, "季度总结");
        assertEquals("2016", Screens.text(detail, R.id.summarize_year_tv));
        // A quarterly summary shows its quarter row and hides the month row.
        assertEquals("三季度", Screens.text(detail, R.id.summarize_quarter_tv));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.summarize_quarter_rl).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.summarize_month_rl).getVisibility());
        assertEquals("第三季度：开展两学一做专题学习三次。", Screens.text(detail, R.id.summarize_content));
        // The more button is hidden here, so this summary cannot be edited.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_more).getVisibility());
    }

    @Test
    public void aWrittenSummaryIsListedAndCanBeEdited() throws Exception {
        DailyWorkOnsiteActivity daily = daily("lihong");
        daily.findViewById(R.id.rl_summarize).performClick();
        SummarizeActivity summaries = Screens.open(SummarizeActivity.class);
        summaries.findViewById(R.id.summarize_write).performClick();
        SummarizeWriteActivity write = Screens.open(SummarizeWriteActivity.class);
        assertEquals("填写总结", Screens.text(write, R.id.tv_title));
        write.findViewById(R.id.summarize_type_rl).performClick();
        // Entry 0 is annual, stored as SummaryTypeId 1.
        Screens.pick(write, DataSelectAdapter.class, 0);
        ((EditText) write.findViewById(R.id.summarize_content)).setText("全年完成支部建设各项任务。");
        write.findViewById(R.id.summarize_write_submit).performClick();

        Screens.waitForRow(summaries, R.id.summarize_content, "全年完成支部建设各项任务。");
        assertTrue(write.isFinishing());
        JsonObject stored = stored("summaries", "GB1002").get(0);
        assertEquals(1, stored.get("SummaryTypeId").getAsInt());
        // The stored year is the year selected on the list screen.
        assertEquals(Screens.text(summaries, R.id.summarize_year), stored.get("WhichYear").getAsString());

        Screens.row(summaries, R.id.summarize_content, "全年完成支部建设各项任务。").performClick();
        SummarizeDetailActivity detail = Screens.open(SummarizeDetailActivity.class);
        Screens.waitForText(detail, R.id.tv_more, "修改");
        detail.findViewById(R.id.rl_more).performClick();
        SummarizeWriteActivity edit = Screens.open(SummarizeWriteActivity.class);
        assertEquals("修改总结", Screens.text(edit, R.id.tv_title));
        // The edit form comes prefilled with the type of the summary being edited.
        assertEquals("年度总结", Screens.text(edit, R.id.summarize_type_tv));
        ((EditText) edit.findViewById(R.id.summarize_content)).setText("全年完成支部建设和党员培训任务。");
        edit.findViewById(R.id.summarize_write_submit).performClick();

        Screens.waitForText(detail, R.id.summarize_content, "全年完成支部建设和党员培训任务。");
        // Editing leaves a single stored summary, so it updates rather than inserts.
        assertEquals(1, stored("summaries", "GB1002").size());
    }

    @Test
    public void summaryChecksRunInOrder() throws Exception {
        DailyWorkOnsiteActivity daily = daily("zhaogang");
        daily.findViewById(R.id.rl_summarize).performClick();
        SummarizeActivity summaries = Screens.open(SummarizeActivity.class);
        summaries.findViewById(R.id.summarize_write).performClick();
        SummarizeWriteActivity write = Screens.open(SummarizeWriteActivity.class);
        View submit = write.findViewById(R.id.summarize_write_submit);
        submit.performClick();
        assertEquals("总结类型不能为空", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.summarize_type_rl).performClick();
        // Quarterly type reveals the quarter row, so an empty quarter is the next error.
        Screens.pick(write, DataSelectAdapter.class, 1);
        assertEquals(View.VISIBLE, write.findViewById(R.id.summarize_quarter_rl).getVisibility());
        submit.performClick();
        assertEquals("季度不能为空", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.summarize_type_rl).performClick();
        // Monthly type hides the quarter row and requires a month instead.
        Screens.pick(write, DataSelectAdapter.class, 2);
        assertEquals(View.GONE, write.findViewById(R.id.summarize_quarter_rl).getVisibility());
        submit.performClick();
        assertEquals("月份不能为空", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.summarize_month_rl).performClick();
        // Month entry 10 is stored as QuarterOrMonthVal 11, the index plus one.
        Screens.pick(write, DataSelectAdapter.class, 10);
        submit.performClick();
        assertEquals("总结类容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.summarize_content)).setText("十一月：完成党员信息核查。");
        submit.performClick();
        // A valid submit finishes the form and stores exactly one summary with type 3, month 11
        // and the typed content.
        Screens.waitUntilFinished(write);
        assertEquals(1, stored("summaries", "GB1004").size());
        JsonObject stored = stored("summaries", "GB1004").get(0);
        assertEquals(3, stored.get("SummaryTypeId").getAsInt());
        assertEquals(11, stored.get("QuarterOrMonthVal").getAsInt());
        assertEquals("十一月：完成党员信息核查。", stored.get("SummaryContent").getAsString());
    }
}
