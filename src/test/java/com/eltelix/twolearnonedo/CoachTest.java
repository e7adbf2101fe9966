/*
 * Drives the coaching Q&A screens under Robolectric against an in-process stub server whose
 * questions collection is reset before each test. Helpers inject a just-asked question straight
 * into the store, read stored fields back under the server's lock, and poll until a field reaches
 * a value, since the screens' requests complete asynchronously. Other helpers log in, build
 * activities with the extras the detail screen reads, locate rows inside a given pager page, and
 * tap confirm in the latest dialog. Each test walks one flow: browsing, asking, form validation,
 * rating, revoking, answering, and the tutor and leader figures. Each checks both the widgets and
 * what the server stored or received.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.eltelix.twolearnonedo.adapter.QuestionCoachLevelAdapter;
import com.eltelix.twolearnonedo.adapter.QuestionDepartmentListAdapter;
import com.eltelix.twolearnonedo.adapter.QuestionTutorListAdapter;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 23-31: the coaching Q&A of askers (ZCROLE 1-4), tutors (ZCTUTOR "0"), the leader (ZCTUTOR "1") and
 * other roles. The screens are opened with the intents the stay-village hub sends (no extras). Each test
 * starts from the seed questions: q1 张明 to 王强, answered, not rated; q2 李红 to 刘洋, unanswered, asked long
 * ago, 12 views; q3 李红 to 王强, answered and rated 满意.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CoachTest {

    /**
     * Rows are located and server content compared by these exact texts, so any edit here must
     * still match what the store is reset with.
     */
    private static final String Q1 = "村里今年想把二十亩旱地改种高山冷凉蔬菜，土壤偏酸，种之前需要怎么改良？";
    private static final String Q2 = "合作社养的生猪最近有几头食欲下降、发烧，怎么判断是不是非洲猪瘟，该向哪里报告？";
    private static final String Q3 = "村民想申请农业产业扶贫贷款发展茶叶种植，需要满足什么条件、准备哪些材料？";

    @Before
    public void seedQuestions() {
        // Runs before each test so view counts, ratings and list positions start from the seed and
        // not from an earlier test's writes.
        TestServer.reset("questions");
    }

    /** A question asked just now, as QUESION_COMMIT stores one. */
    private static String ask(String asker, String tutor, String dept, String region, String content) {
        // Writing to the store directly gives a question whose ask time is the current minute,
        // which the ask screen path could not set up as quickly; callers use the returned fixed ID
        // to open it.
        JsonObject q = new JsonObject();
        q.addProperty("ID", "q9");
        q.addProperty("ASKUSER", asker);
        q.addProperty("ASKCONTENT", content);
        q.addProperty("ANSWERUSER", tutor);
        q.addProperty("ANSWERREGION", region);
        q.addProperty("ANSWERDEPT", dept);
        // Formatted to the minute at call time; the revoke test depends on this falling inside the
        // half-hour window in which the revoke button shows.
        q.addProperty("ASKTIME", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        q.addProperty("VIEWCOUNT", 0);
        // ISFINISH "0" with empty answer fields makes it an unanswered question, which places it
        // in the tutor's waiting queue.
        q.addProperty("ISFINISH", "0");
        q.addProperty("ANSWERCONTENT", "");
        q.addProperty("ANSWERTIME", "");
        q.addProperty("ANSWERSUPPORT", "");
        StubServer server = TestServer.get();
        // Holds the server's monitor, as the other store reads here do, so the insert does not
        // interleave with request handling.
        synchronized (server) {
            server.list("questions").add(q);
        }
        return "q9";
    }

    /**
     * Returns what the store's find gives for the first match; the revoke test expects null once
     * the question is deleted.
     */
    private static JsonObject question(String key, String value) {
        StubServer server = TestServer.get();
        synchronized (server) {
            return server.find("questions", key, value);
        }
    }

    private static String field(String id, String key) {
        JsonObject q = question("ID", id);
        // A deleted question yields null, but a missing key on an existing question would throw,
        // because Gson's get returns null and getAsString is then called on it.
        return q == null ? null : q.get(key).getAsString();
    }

    private static void waitForField(final String id, final String key, final String value) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // value is the receiver of equals, so while the question is absent the null field
                // just keeps the wait going.
                return value.equals(field(id, key));
            }
        });
    }

    private static UltimateRecyclerView list(Activity activity, int page, int id) {
        // Searches within the page view rather than the whole activity, because pages can reuse
        // one id; the tutor screen has recycler_contect on both page 0 and page 1.
        return (UltimateRecyclerView) Screens.page(activity, R.id.view_pager, page).findViewById(id);
    }

    private static int pages(Activity activity) {
        // The count differs by role, so it is a direct check of which pages the screen chose: 3
        // for an asker, 2 for other roles.
        return ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount();
    }

    private static int position(UltimateRecyclerView list, String text) throws Exception {
        // Waits until a row with the text is bound, then returns its adapter position, so ordering
        // checks compare data positions rather than child indexes that depend on scrolling.
        return list.mRecyclerView.getChildAdapterPosition(Screens.waitForRow(list, text));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps the confirm button of DialogHelper's confirm dialog. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_helper_confirm_ok).performClick();
        // Idles the main looper so whatever the confirm button posts has run before the test reads
        // the screen or the store.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static StayVillageCoachNomalActivity coach(String account) throws Exception {
        // Logs in first because the screen picks its pages and button label from the signed-in
        // account; building without extras matches how the hub opens it.
        Screens.login(account, "123456");
        return Robolectric.buildActivity(StayVillageCoachNomalActivity.class).setup().get();
    }

    private static QuestionDetailsActivity details(String id, boolean mine) {
        // With isMyAnswer true the details open as the asker's own, which in these tests offers
        // rating or revoke and leaves the view count untouched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailsActivity.class)
                .putExtra("askid", id).putExtra("isMyAnswer", mine);
        return Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
    }

    /** Picks a row of the DialogPlus list the row opens, after the list has arrived from the server. */
    private static void choose(final Activity activity, int row, final Class<?> adapter, int position) throws Exception {
        // The list behind the row is fetched from the server on tap, so each poll taps again and
        // idles the looper until a list backed by the adapter class is on screen; only then is the
        // position picked.
        final View tap = activity.findViewById(row);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tap.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return Screens.findList(activity.getWindow().getDecorView(), adapter) != null;
            }
        });
        Screens.pick(activity, adapter, position);
    }

    @Test
    public void askersBrowseNewestHottestAndTheirOwnQuestions() throws Exception {
        // For an asker the pager has three pages and the commit button reads 提问.
        StayVillageCoachNomalActivity coach = coach("lihong");
        assertEquals(3, pages(coach));
        assertEquals("提问", Screens.text(coach, R.id.tv_answer_submit));

        UltimateRecyclerView newest = list(coach, 0, R.id.refresh_new_answer);
        // Newest page order is q3, q2, q1, and the unanswered q2 carries the (未答) prefix in front
        // of its text.
        assertEquals(0, position(newest, Q3));
        assertEquals(1, position(newest, "(未答)" + Q2));
        assertEquals(2, position(newest, Q1));
        View q1 = Screens.row(newest, Q1);
        // A row shows the tutor's name, the department and the ask time formatted to the minute.
        assertTrue(Screens.contains(q1, "王强"));
        assertTrue(Screens.contains(q1, "市农业委员会"));
        assertTrue(Screens.contains(q1, "2026-11-20 09:15"));

        UltimateRecyclerView hottest = list(coach, 1, R.id.refresh_hot_answer);
        // q2, with 12 views, heads the hottest page while q3 falls to position 2.
        assertEquals(0, position(hottest, "(未答)" + Q2));
        assertEquals(2, position(hottest, Q3));

        UltimateRecyclerView mine = list(coach, 2, R.id.refresh_my_answer);
        // The own page shows q2 without the (未答) prefix, and the count of 2 confirms q1, asked by
        // another account, is left out.
        assertEquals(0, position(mine, Q3));
        assertEquals(1, position(mine, Q2));
        assertEquals(2, Screens.count(mine));
    }

    @Test
    public void somebodyElsesQuestionCountsAViewAndShowsTheAnswerWithoutRating() throws Exception {
        StayVillageCoachNomalActivity coach = coach("lihong");
        View q1 = Screens.waitForRow(list(coach, 0, R.id.refresh_new_answer), Q1);
        // The tap raises the shown count of q1 from 5 to 6 and opens details with isMyAnswer
        // false.
        q1.performClick();
        assertTrue(Screens.contains(q1, "6"));
        Intent intent = Screens.started(QuestionDetailsActivity.class);
        assertEquals("q1", intent.getStringExtra("askid"));
        assertFalse(intent.getBooleanExtra("isMyAnswer", true));

        QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
        // The expected answer is read from the stored record, so the check follows the seed
        // instead of repeating its text.
        Screens.waitForText(details, R.id.tv_answer_title, question("ID", "q1").get("ANSWERCONTENT").getAsString());
        assertEquals("张明", Screens.text(details, R.id.tv_username));
        assertEquals(Q1, Screens.text(details, R.id.tv_ask_title));
        assertEquals("王强", Screens.text(details, R.id.tv_tutor_name));
        // For someone else's question neither the rating form nor a shown rating appears.
        assertEquals(View.GONE, visibility(details, R.id.ll_evaluate_view));
        assertEquals(View.GONE, visibility(details, R.id.rl_evalaute_show));
        // The increment is stored on the server, not just drawn on the row.
        waitForField("q1", "VIEWCOUNT", "6");

        // 自己的问题（我的提问里打开）不计浏览
        QuestionDetailsActivity own = details("q3", true);
        Screens.waitForText(own, R.id.tv_evalaute, "满意");
        assertEquals(View.GONE, visibility(own, R.id.ll_evaluate_view));
        // q3 keeps its count of 2, so opening an own question sends no view.
        assertEquals("2", field("q3", "VIEWCOUNT"));
    }

    @Test
    public void anAskerPutsAQuestionToACountyTutorWhichHeadsTheNewestList() throws Exception {
        StayVillageCoachNomalActivity coach = coach("zhangming");
        coach.findViewById(R.id.ll_group_answer_commit).performClick();
        QuestionHomeActivity ask = Screens.open(QuestionHomeActivity.class);
        // Level index 1 is county level; the county and department lists that follow come from the
        // server, hence choose.
        ask.findViewById(R.id.rl_coach_level).performClick();
        Screens.pick(ask, QuestionCoachLevelAdapter.class, 1);
        assertEquals("区县级", Screens.text(ask, R.id.tv_select_level));
        choose(ask, R.id.rl_county_list, QuestionDepartmentListAdapter.class, 0);
        assertEquals("南明区", Screens.text(ask, R.id.tv_select_county_list));
        choose(ask, R.id.rl_county_department, QuestionDepartmentListAdapter.class, 0);
        assertEquals("南明区农林局", Screens.text(ask, R.id.tv_select_county_department));
        // The question library row shows once a county department has been chosen.
        assertEquals(View.VISIBLE, visibility(ask, R.id.rl_question_lib));
        choose(ask, R.id.rl_coach_tutor, QuestionTutorListAdapter.class, 0);
        assertEquals("刘洋", Screens.text(ask, R.id.tv_select_tutor));
        assertEquals("13800001008", Screens.text(ask, R.id.tv_tutor_phonenum));
        // The phone row starts a dial intent with a tel URI holding the tutor's number.
        ask.findViewById(R.id.rl_call_phone).performClick();
        Intent dial = shadowOf(ask).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800001008", dial.getDataString());

        String content = "村里想办一个小型沼气池，养殖粪污怎么处理才合规？";
        ((EditText) ask.findViewById(R.id.et_question_content)).setText(content);
        // Submitting asks for confirmation first; after confirm the form finishes and toasts 提交成功.
        ask.findViewById(R.id.ll_question_commit).performClick();
        confirm();
        Screens.waitUntilFinished(ask);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        JsonObject stored = question("ASKCONTENT", content);
        // The stored record holds user ids and the region and department codes of the picks, not
        // the names shown in the form.
        assertEquals("1001", stored.get("ASKUSER").getAsString());
        assertEquals("1008", stored.get("ANSWERUSER").getAsString());
        assertEquals("520102", stored.get("ANSWERREGION").getAsString());
        assertEquals("dep201", stored.get("ANSWERDEPT").getAsString());
        // The coach screen opened earlier already shows the new question at the top of its newest
        // page, marked unanswered.
        assertEquals(0, position(list(coach, 0, R.id.refresh_new_answer), "(未答)" + content));
    }

    @Test
    public void theAskFormChecksTextLevelCountyDepartmentAndTutorInThatOrder() throws Exception {
        Screens.login("lihong", "123456");
        QuestionHomeActivity ask = Robolectric.buildActivity(QuestionHomeActivity.class).setup().get();
        // Taken before any tap, so the final check shows that none of the rejected submits reached
        // the server.
        int sent = TestServer.get().requests("QUESION_COMMIT").size();
        View submit = ask.findViewById(R.id.ll_question_commit);
        submit.performClick();
        assertEquals(ask.getString(R.string.error_et_question_content), ShadowToast.getTextOfLatestToast());
        ((EditText) ask.findViewById(R.id.et_question_content)).setText("   ");
        submit.performClick();
        assertEquals(ask.getString(R.string.error_choice_level), ShadowToast.getTextOfLatestToast());
        // Tapping the tutor row before a level reports the missing level rather than opening a
        // list.
        ask.findViewById(R.id.rl_coach_tutor).performClick();
        assertEquals(ask.getString(R.string.error_coach_level), ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.rl_coach_level).performClick();
        // Level index 0 is municipal: its department row shows and the county row hides.
        Screens.pick(ask, QuestionCoachLevelAdapter.class, 0);
        assertEquals(View.VISIBLE, visibility(ask, R.id.rl_municipal_department));
        assertEquals(View.GONE, visibility(ask, R.id.rl_county_list));
        ask.findViewById(R.id.rl_coach_tutor).performClick();
        assertEquals(ask.getString(R.string.error_coach_municipal_department), ShadowToast.getTextOfLatestToast());

        ask.findViewById(R.id.rl_coach_level).performClick();
        Screens.pick(ask, QuestionCoachLevelAdapter.class, 1);
        // With county level chosen, submit and each later row report the first earlier choice
        // still missing: county, then county department.
        submit.performClick();
        assertEquals(ask.getString(R.string.error_choice_county), ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.rl_county_department).performClick();
        assertEquals(ask.getString(R.string.error_coach_county), ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.rl_coach_tutor).performClick();
        assertEquals(ask.getString(R.string.error_coach_county_department), ShadowToast.getTextOfLatestToast());

        choose(ask, R.id.rl_county_list, QuestionDepartmentListAdapter.class, 0);
        submit.performClick();
        assertEquals(ask.getString(R.string.error_choice_department), ShadowToast.getTextOfLatestToast());
        choose(ask, R.id.rl_county_department, QuestionDepartmentListAdapter.class, 0);
        submit.performClick();
        assertEquals(ask.getString(R.string.error_choice_tutor), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.get().requests("QUESION_COMMIT").size());
    }

    @Test
    public void otherRolesOnlyBrowseAndOpenTheProjectLibraryOfADepartment() throws Exception {
        // A role that is neither asker nor tutor gets two pages, and the commit button is
        // relabelled with its icon hidden.
        StayVillageCoachNomalActivity coach = coach("chenliang");
        assertEquals(2, pages(coach));
        assertEquals("查看项目库", Screens.text(coach, R.id.tv_answer_submit));
        assertEquals(View.GONE, visibility(coach, R.id.img_answer_submit));
        coach.findViewById(R.id.ll_group_answer_commit).performClick();
        QuestionHomeActivity lib = Screens.open(QuestionHomeActivity.class);
        // The same form opens as a project query with the tutor, question and submit rows hidden.
        assertEquals("项目查询", Screens.text(lib, R.id.tv_title));
        assertEquals(View.GONE, visibility(lib, R.id.rl_coach_tutor));
        assertEquals(View.GONE, visibility(lib, R.id.rl_question));
        assertEquals(View.GONE, visibility(lib, R.id.rl_answer_submit));

        lib.findViewById(R.id.rl_coach_level).performClick();
        Screens.pick(lib, QuestionCoachLevelAdapter.class, 0);
        choose(lib, R.id.rl_municipal_department, QuestionDepartmentListAdapter.class, 0);
        assertEquals("市农业委员会", Screens.text(lib, R.id.tv_select_municipal_department));
        lib.findViewById(R.id.rl_question_lib).performClick();
        Intent web = Screens.started(MainWebActivity.class);
        String url = web.getStringExtra("url");
        // The URL carries the chosen department id and the signed-in account's user id as query
        // parameters.
        assertEquals(TwoLearnConstant.GET_QUESTION_LIB + "?deptId=dep101&userId=1005", url);
        InputStream in = new URL(url).openStream();
        // The \A delimiter makes Scanner return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The library page names the department and lists q3 but not q2.
        assertTrue(page.contains("市农业委员会"));
        assertTrue(page.contains(Q3));
        assertFalse(page.contains(Q2));
    }

    @Test
    public void anAskerRatesTheAnswerToTheirOwnQuestionOnce() throws Exception {
        StayVillageCoachNomalActivity coach = coach("zhangming");
        Screens.waitForRow(list(coach, 2, R.id.refresh_my_answer), Q1).performClick();
        Intent intent = Screens.started(QuestionDetailsActivity.class);
        assertTrue(intent.getBooleanExtra("isMyAnswer", false));
        QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
        // The rating form shows only once the details have loaded, so the test waits for it.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.ll_evaluate_view).getVisibility() == View.VISIBLE;
            }
        });
        // An answered question offers no revoke.
        assertEquals(View.GONE, visibility(details, R.id.rl_revoke));
        // Basic satisfaction is stored as ANSWERSUPPORT "2" after confirm; the form hides and the
        // rating text appears.
        details.findViewById(R.id.bt_general_satisfied).performClick();
        confirm();
        assertEquals(View.GONE, visibility(details, R.id.ll_evaluate_view));
        Screens.waitForText(details, R.id.tv_evalaute, "基本满意");
        assertEquals("2", field("q1", "ANSWERSUPPORT"));
        // q1's count stays at 5, since this is the asker's own question.
        assertEquals("5", field("q1", "VIEWCOUNT"));
    }

    @Test
    public void anAskerRevokesAnUnansweredQuestionWithinHalfAnHour() throws Exception {
        // A question asked just now, still unanswered, is the case in which revoke is offered.
        String id = ask("1001", "1003", "dep101", "520100", "村集体经济合作社怎么注册？");
        Screens.login("zhangming", "123456");
        QuestionDetailsActivity details = details(id, true);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.rl_revoke).getVisibility() == View.VISIBLE;
            }
        });
        details.findViewById(R.id.rl_revoke).performClick();
        confirm();
        Screens.waitUntilFinished(details);
        assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
        // Revoking deletes the record from the store.
        assertNull(question("ID", id));

        // 未回复但已超过半小时（q2）、或别人的问题：没有撤销按钮
        Screens.login("lihong", "123456");
        QuestionDetailsActivity old = details("q2", true);
        Screens.waitForText(old, R.id.tv_ask_title, Q2);
        assertEquals(View.GONE, visibility(old, R.id.rl_revoke));
        // q2 also has no answer view, as it has not been answered.
        assertEquals(View.GONE, visibility(old, R.id.ll_answer_view));
    }

    @Test
    public void aTutorSeesTheirRatesAndAQuestionJustAskedInTheUnansweredQueue() throws Exception {
        // Injected so the tutor has one waiting question besides the answered q1 and q3.
        ask("1001", "1003", "dep101", "520100", "高山冷凉蔬菜用什么品种好？");
        Screens.login("wangqiang", "123456");
        ActivityController<StayVillageCoachTutorActivity> screen = Robolectric.buildActivity(StayVillageCoachTutorActivity.class).setup();
        StayVillageCoachTutorActivity tutor = screen.get();
        assertEquals("王强", Screens.text(tutor, R.id.tv_tutor_name));
        // Two of three questions answered gives 66.6%, shown as 66%, so the rate is cut rather
        // than rounded; one rated answer out of one gives 100% satisfaction.
        Screens.waitForText(tutor, R.id.tv_response_rate, "66%");
        assertEquals("100%", Screens.text(tutor, R.id.tv_satisfaction_rate));

        UltimateRecyclerView waiting = list(tutor, 0, R.id.recycler_contect);
        View row = Screens.waitForRow(waiting, "高山冷凉蔬菜用什么品种好？");
        assertTrue(Screens.contains(row, "张明"));
        // The new question is the only one waiting; the answered page lists q3 before q1.
        assertEquals(1, Screens.count(waiting));
        UltimateRecyclerView answered = list(tutor, 1, R.id.recycler_contect);
        assertEquals(0, position(answered, Q3));
        assertEquals(1, position(answered, Q1));

        row.performClick();
        Intent open = Screens.started(QuestionTutorAnswerActivity.class);
        assertEquals("q9", open.getStringExtra("askid"));
        // The waiting row passes ISFINISH "0" along with the question id.
        assertEquals("0", open.getStringExtra("ISFINISH"));
        // Destroying the activity unregisters it from the EventBus default instance.
        screen.destroy();
        assertFalse(EventBus.getDefault().isRegistered(tutor));
    }

    @Test
    public void aTutorAnswersThenRevisesAndTheAskerSeesTheAnswer() throws Exception {
        String id = ask("1002", "1008", "dep201", "520102", "母猪产后不吃食怎么办？");
        Screens.login("liuyang", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionTutorAnswerActivity.class)
                .putExtra("askid", id).putExtra("ISFINISH", "0");
        QuestionTutorAnswerActivity answer = Robolectric.buildActivity(QuestionTutorAnswerActivity.class, intent).setup().get();
        Screens.waitForText(answer, R.id.tv_username, "李红");
        // An unanswered question opens with the answer form visible, and the floating button dials
        // the asker's number.
        assertEquals(View.VISIBLE, visibility(answer, R.id.ll_answer_view));
        answer.findViewById(R.id.fab).performClick();
        assertEquals("tel:13800001002", shadowOf(answer).getNextStartedActivity().getDataString());

        answer.findViewById(R.id.ll_answer_commit).performClick();
        // An empty answer is rejected with a toast before any request.
        assertEquals(answer.getString(R.string.error_answer_null), ShadowToast.getTextOfLatestToast());
        ((EditText) answer.findViewById(R.id.et_question_answer)).setText("先量体温，再喂些温盐水。");
        // refused while it was closed for a moment, the answer stays typed to be sent again
        synchronized (TestServer.get()) {
            // Marks the question finished on the server so the next submit is refused.
            question("ID", id).addProperty("ISFINISH", "1");
        }
        // Counted before submitting so the wait can tell when the refused request has arrived.
        final int sent = TestServer.get().requests("GET_UPDATA_ANSWER").size();
        answer.findViewById(R.id.ll_answer_commit).performClick();
        confirm();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestServer.get().requests("GET_UPDATA_ANSWER").size() > sent;
            }
        });
        // Seeing the request does not mean its reply was handled, so the test pauses and then
        // idles the looper before checking the form kept its text.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("先量体温，再喂些温盐水。", Screens.text(answer, R.id.et_question_answer));
        assertEquals(View.VISIBLE, visibility(answer, R.id.rl_commit_view));
        synchronized (TestServer.get()) {
            // Reopened on the server, so the second submit goes through and sets ISFINISH to "1".
            question("ID", id).addProperty("ISFINISH", "0");
        }
        answer.findViewById(R.id.ll_answer_commit).performClick();
        confirm();
        Screens.waitForText(answer, R.id.tv_answer_title, "先量体温，再喂些温盐水。");
        assertEquals("1", field(id, "ISFINISH"));
        // After a successful answer the ask view stays and the answer form hides.
        assertEquals(View.VISIBLE, visibility(answer, R.id.ll_ask_view));
        assertEquals(View.GONE, visibility(answer, R.id.ll_answer_view));

        // Re-answering prefills the editor with the current answer, and the revision replaces
        // ANSWERCONTENT in the store.
        answer.findViewById(R.id.rl_reAnswer).performClick();
        EditText editor = (EditText) answer.findViewById(R.id.et_question_answer);
        assertEquals("先量体温，再喂些温盐水。", editor.getText().toString());
        editor.setText("先量体温；高于 40 度请兽医上门。");
        answer.findViewById(R.id.ll_answer_commit).performClick();
        confirm();
        waitForField(id, "ANSWERCONTENT", "先量体温；高于 40 度请兽医上门。");
        Screens.waitForText(answer, R.id.tv_answer_title, "先量体温；高于 40 度请兽医上门。");

        Screens.login("lihong", "123456");
        // The asker sees the revised answer and, as it is not yet rated, the rating form.
        QuestionDetailsActivity seen = details(id, true);
        Screens.waitForText(seen, R.id.tv_answer_title, "先量体温；高于 40 度请兽医上门。");
        assertEquals("刘洋", Screens.text(seen, R.id.tv_tutor_name));
        assertEquals(View.VISIBLE, visibility(seen, R.id.ll_evaluate_view));
    }

    @Test
    public void theLeaderSeesTotalsAndEachTutorsFigures() throws Exception {
        Screens.login("zhaogang", "123456");
        StayVillageCoachLeaderActivity leader = Robolectric.buildActivity(StayVillageCoachLeaderActivity.class).setup().get();
        // Totals: 3 questions, 2 answered, an answer rate of 66% from 2 of 3, and 100%
        // satisfaction from the one rated answer.
        Screens.waitForText(leader, R.id.tv_total_questions, "3");
        assertEquals("2", Screens.text(leader, R.id.tv_action));
        assertEquals("66%", Screens.text(leader, R.id.tv_hfl));
        assertEquals("100%", Screens.text(leader, R.id.tv_myl));

        UltimateRecyclerView tutors = (UltimateRecyclerView) leader.findViewById(R.id.recycler_contect);
        // Rows are found by name plus title joined by two spaces; the figures use full-width
        // spaces, and 2 asked with 0 unanswered gives 100% while 1 with 1 unanswered gives 0%.
        assertTrue(Screens.contains(Screens.waitForRow(tutors, "王强  高级农艺师"), "提问 2　未回复 0　答题率 100%"));
        assertTrue(Screens.contains(Screens.waitForRow(tutors, "刘洋  畜牧师"), "提问 1　未回复 1　答题率 0%"));
    }
}
