/*
 * Exercises the main screen's messages and branch tabs. The message tests fill the local message
 * table for the logged-in account, open a fresh main screen on the messages tab and check paging,
 * the reload after a pushed message, and deleting one row or all rows through the confirm dialog.
 * Rows are found by comparing each row's tag with the bean the DAO query returns. The branch test
 * waits for the member list from the test server, taps a member to fill the header and a popup,
 * then restores the header and waits for further member-list requests.
 */
package com.eltelix.twolearnonedo;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltelix.twolearnonedo.bean.BranchBean;
import com.eltelix.twolearnonedo.dao.MessageBean;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.task.NotificationRunnable;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the messages tab and the branch tab. */
@RunWith(AppTestRunner.class)
public class TabsTest {

    private static void store(String type, String title) {
        // Every message gets the same timestamp, so any newest-first order seen here cannot come
        // from the time field.
        Screens.messages().insert(new MessageBean(null, null, null, null, null, type, false, true, "内容" + title, title, "2016-07-01 10:00"));
    }

    /** The main screen on a tab; messages are kept per account, so they are stored after login and read by the next main screen. */
    private static MainActivity tab(MainActivity main, int tab) {
        ((RadioButton) main.findViewById(tab)).setChecked(true);
        // Idling the main looper runs the work the tab switch posted before the caller looks for
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The rows on screen whose tag is the bean the adapter bound. */
    private static View row(UltimateRecyclerView list, Object tagged) {
        RecyclerView rv = list.mRecyclerView;
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Matching uses equals, so a row is found when the adapter bound a bean equal to the
            // one the DAO query returned.
            if (tagged.equals(rv.getChildAt(i).getTag())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the prompt text first, then presses OK to carry out the action.
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_helper_confirm_message)).getText().toString());
        dialog.findViewById(R.id.dialog_helper_confirm_ok).performClick();
    }

    @Test
    public void messagesShowTheNewestPageAndPullingAddsTheOlderOne() throws Exception {
        Screens.login("zhangming", "123456");
        // Clears earlier rows so the counts start from the 120 stored below.
        Screens.messages().deleteAll();
        for (int i = 1; i <= 120; i++) {
            store("2", "消息" + i);
        }
        MainActivity main = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.rbAddress);
        UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.recyler_message);
        // The first page shows 50 of the 120.
        assertEquals(50, Screens.count(list));
        // The last message inserted must be on that first page.
        assertTrue(row(list, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.Title.eq("消息120")).unique()) != null);

        // The refresh listener is a private field, read by reflection so a pull can be triggered
        // without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.mSwipeRefreshLayout, "mListener");
        pull.onRefresh();
        // 50 plus an older page of 50 makes 100.
        assertEquals(100, Screens.count(list));
        pull.onRefresh(); // the last twenty
        // 100 plus the remaining 20 makes all 120.
        assertEquals(120, Screens.count(list));

        // a pushed message reloads the newest page, which now ends with it
        new NotificationRunnable(main, new JSONObject().put("moduletype", "2").put("message", "新通知"), "消息121").run();
        // Lets the reload that the notification posted run.
        shadowOf(Looper.getMainLooper()).idle();
        // The list drops back to a single page of 50.
        assertEquals(50, Screens.count(list));
        assertTrue(row(list, Screens.messages().queryBuilder().where(MessageBeanDao.Properties.Title.eq("消息121")).unique()) != null);
    }

    @Test
    public void messagesAreDeletedOneByOneOrAllAfterConfirming() throws Exception {
        Screens.login("zhangming", "123456");
        Screens.messages().deleteAll();
        store("2", "学习问答提醒");
        store("6", "驻村记实提醒");
        store("1", "会议聊天");
        MainActivity main = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.rbAddress);
        UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.recyler_message);
        // Three rows are stored but two are listed: types "2" and "6" appear, type "1" does not.
        assertEquals(2, Screens.count(list));

        MessageBean first = Screens.messages().queryBuilder().where(MessageBeanDao.Properties.Title.eq("学习问答提醒")).unique();
        // A long press asks for confirmation before deleting.
        row(list, first).performLongClick();
        confirm("确认删除？");
        // The row must be gone from storage by its id, not only from the list.
        assertNull(Screens.messages().load(first.getId()));
        assertEquals(1, Screens.count(list));

        // On this tab rl_more deletes everything; on the branch tab the same view restores the
        // header.
        main.findViewById(R.id.rl_more).performClick();
        confirm("确认删除全部？");
        // The count covers the whole table, including rows the list never showed.
        assertEquals(0, Screens.messages().count()); // the meeting chat row goes too
        assertEquals(0, Screens.count(list));
    }

    /**
     * A shorter screen than the quiz tests use still fits the three member rows.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void branchListsTheMembersAndATapShowsOneInTheHeader() throws Exception {
        // The count taken before login lets the final wait measure only the requests this test
        // causes.
        final int listed = TestServer.get().requests("PERSON_LIST").size();
        MainActivity main = tab(Screens.login("zhangming", "123456"), R.id.rbFind);
        final UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.branch_contacts_urv);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.count(list) == 3 && list.mRecyclerView.getChildCount() >= 3;
            }
        });
        final TextView header = (TextView) main.findViewById(R.id.branch_name_account);
        // The header starts with the logged-in member's name and account.
        assertEquals("张明 党员ID zhangming", header.getText().toString());

        for (int i = 0; i < list.mRecyclerView.getChildCount(); i++) {
            View child = list.mRecyclerView.getChildAt(i);
            // Rows whose tag is not a BranchBean are skipped; only the member with ID 1002 is
            // tapped.
            if (child.getTag() instanceof BranchBean && "1002".equals(((BranchBean) child.getTag()).getID())) {
                child.performClick();
            }
        }
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return header.getText().toString().startsWith("李红");
            }
        });
        // After the tap, the field named for the party-joining time shows that member's role text.
        assertEquals("支部书记", ((TextView) main.findViewById(R.id.branch_join_party_time)).getText().toString());
        main.findViewById(R.id.fragment_branch_more_pll).performClick();
        // The more button opens a popup window, fetched as the application's latest popup.
        View more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("组织支部学习，联系五户群众", ((TextView) more.findViewById(R.id.popup_more_branch_zgdz_tv)).getText().toString());

        main.findViewById(R.id.rl_more).performClick();
        // rl_more puts the logged-in member back in the header at once.
        assertEquals("张明 党员ID zhangming", header.getText().toString());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least two member-list requests beyond the starting count must reach the
                // server.
                return TestServer.get().requests("PERSON_LIST").size() >= listed + 2;
            }
        });
    }
}
