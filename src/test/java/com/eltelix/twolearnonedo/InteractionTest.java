/*
 * Robolectric tests cover the interaction feed, the send-post screen and the topic community
 * against the stub server. Its "interactions" and "topics" collections hold the seeded posts as
 * Gson objects. Tests find rows by waiting for their text, act through each row's like/comment
 * popup, then read the server's records while holding a lock on the StubServer instance, so the
 * reads do not interleave with the server handling the app's requests. Failure paths are staged by
 * briefly altering server data and undoing the change in finally blocks, so later tests see the
 * original seed.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltelix.twolearnonedo.constants.TwoLearnConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 49-52: the interaction feed (all and mine, the photo pager), publishing a post, commenting on and praising
 * a post, and the topic community. The feed is opened with the intent the stay-village hub sends (no extras).
 * Seed posts: 李红's with two photos and 王强's comment (i1), 张明's (i2); topics: 陈亮's shared notice (t1),
 * 张明's photo (t2).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class InteractionTest {

    /**
     * Texts of two seeded posts, used to locate their rows in the lists.
     */
    private static final String ZHANG_POST = "驻村第一周，走访了十二户农户。";
    private static final String LI_POST = "村里新修的水渠今天通水了，乡亲们都来看。";

    @Before
    public void sdcard() throws Exception {
        // Runs before every test and prepares the simulated SD card.
        Screens.sdcard();
    }

    private static StayVillageInteractionActivity feed(String account) throws Exception {
        // Logs in first, so the feed's requests carry that account's user id. The returned
        // activity is set up, but its lists may still be loading.
        Screens.login(account, "123456");
        return Robolectric.buildActivity(StayVillageInteractionActivity.class).setup().get();
    }

    /** The list of a page (0 all, 1 mine) of the feed's or the topic community's pager. */
    private static UltimateRecyclerView list(Activity activity, int pager, int position) {
        // Each pager page holds its own recycler under the same id, so the page must be picked
        // before the lookup.
        return (UltimateRecyclerView) Screens.page(activity, pager, position).findViewById(R.id.recyler_message);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens a post's like/comment popup and taps one of its two entries. */
    private static void popup(View row, int entry) {
        // The application shadow's latest popup is the one this click just opened, so its entries
        // can be found in its content view.
        row.findViewById(R.id.comment_press).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
    }

    /** Waits until the picked photo's thumbnail has lost its upload progress. */
    private static void waitForUpload(final SendCommentActivity send) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The thumbnail is null until the grid lays it out; after that, a GONE progress
                // overlay marks a finished upload.
                View thumb = ((GridView) send.findViewById(R.id.send_comment_imagegrid)).getChildAt(0);
                return thumb != null && thumb.findViewById(R.id.chat_item_pic_pro_rl).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Looks up a stored record by a field value while holding the server's lock.
     */
    private static JsonObject post(String collection, String key, String value) {
        StubServer server = TestServer.get();
        synchronized (server) {
            return server.find(collection, key, value);
        }
    }

    private static boolean praisedBy(String collection, String id, String userId) {
        StubServer server = TestServer.get();
        synchronized (server) {
            // PRAISERS holds user ids as strings, and contains compares JSON primitives by value,
            // so the id must match as a string.
            return server.find(collection, "ID", id).getAsJsonArray("PRAISERS").contains(new JsonPrimitive(userId));
        }
    }

    /**
     * Waits until the record's COMMENTS array holds an entry whose CONTENT equals the given text
     * exactly.
     */
    private static void waitForComment(final String collection, final String id, final String content) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StubServer server = TestServer.get();
                synchronized (server) {
                    for (JsonElement c : server.find(collection, "ID", id).getAsJsonArray("COMMENTS")) {
                        if (c.getAsJsonObject().get("CONTENT").getAsString().equals(content)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void feedListsEveryonesPostsNewestFirstMineOnlyOwnAndAPhotoOpensThePager() throws Exception {
        StayVillageInteractionActivity feed = feed("zhangming");
        UltimateRecyclerView all = list(feed, R.id.meet_viewpager, 0);
        View li = Screens.waitForRow(all, LI_POST);
        View zhang = Screens.waitForRow(all, ZHANG_POST);
        // Newest first: the ZHANG_POST row has a smaller adapter position than the LI_POST row.
        assertTrue(all.mRecyclerView.getChildAdapterPosition(zhang) < all.mRecyclerView.getChildAdapterPosition(li));
        assertEquals("李红", text(li, R.id.nick));
        assertEquals("1", text(li, R.id.praise));
        assertTrue(Screens.contains(li, "王强: 真不容易！"));

        UltimateRecyclerView mine = list(feed, R.id.meet_viewpager, 1);
        Screens.waitForRow(mine, ZHANG_POST);
        // The "mine" page holds only the logged-in user's single seeded post.
        assertEquals(1, Screens.count(mine));

        GridView photos = (GridView) li.findViewById(R.id.item_grid);
        assertEquals(2, photos.getChildCount());
        // Clicking the second photo (position 1) must open the pager on index 1, not on the first
        // photo.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        // Runs the work posted to the main thread by the click before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.photo_container).getVisibility());
        ViewPager pager = (ViewPager) feed.findViewById(R.id.photo_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        feed.rl_back_click(null);
        // Advances the main looper clock by a second, so delayed main-thread work runs before the
        // GONE check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, feed.findViewById(R.id.photo_container).getVisibility());
    }

    @Test
    public void aPostWithAPhotoIsStoredAndHeadsBothFeeds() throws Exception {
        StayVillageInteractionActivity feed = feed("chenliang");
        Screens.waitForRow(list(feed, R.id.meet_viewpager, 0), ZHANG_POST);
        feed.findViewById(R.id.rl_more).performClick();
        final SendCommentActivity send = Screens.open(SendCommentActivity.class);
        // The feed tells SendCommentActivity which endpoint to post to through the url extra.
        assertEquals(TwoLearnConstant.SEND_INTERACTION_CONTENT, send.getIntent().getStringExtra("url"));

        Screens.attach(send, send.findViewById(R.id.send_comment_image_rl), "canal.png", new byte[]{1, 2, 3});
        waitForUpload(send);
        // Spaces and an ampersand check that the text reaches the server intact; the exact-match
        // lookup on TXT below fails otherwise.
        String content = "修好了 村口的路 & 桥";
        ((EditText) send.findViewById(R.id.send_comment_text)).setText(content);
        send.findViewById(R.id.chat_title_send).performClick();
        Screens.waitUntilFinished(send);

        JsonObject stored = post("interactions", "TXT", content);
        // 1005 is the user id of the chenliang account that posted.
        assertEquals("1005", stored.get("USERID").getAsString());
        JsonArray images = stored.getAsJsonArray("IMAGES");
        assertEquals(1, images.size());
        // IMAGES stores file ids; fileName maps one back to the name under which it was uploaded.
        assertTrue(TestServer.get().fileName(images.get(0).getAsString()).endsWith("canal.png"));

        UltimateRecyclerView all = list(feed, R.id.meet_viewpager, 0);
        // Position 0: the new post heads the "all" feed.
        assertEquals(0, all.mRecyclerView.getChildAdapterPosition(Screens.waitForRow(all, content)));
        View mine = Screens.waitForRow(list(feed, R.id.meet_viewpager, 1), content);
        assertEquals(1, ((GridView) mine.findViewById(R.id.item_grid)).getCount());
    }

    @Test
    public void theSendButtonWantsTextAndEveryPhotoUploaded() throws Exception {
        Screens.login("liuyang", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCommentActivity.class)
                .putExtra("url", TwoLearnConstant.SEND_INTERACTION_CONTENT);
        SendCommentActivity send = Robolectric.buildActivity(SendCommentActivity.class, intent).setup().get();
        // Baseline count of send requests, so the last assertion proves that neither rejected
        // click reached the server.
        int sent = TestServer.get().requests("SEND_INTERACTION_CONTENT").size();
        View button = send.findViewById(R.id.chat_title_send);
        // At setup the send button has no click listener; after a photo is attached and text is
        // typed, a click does react, as the toasts below show.
        assertFalse(button.hasOnClickListeners());

        Screens.attach(send, send.findViewById(R.id.send_comment_image_rl), "pending.png", new byte[]{4, 5, 6});
        EditText text = (EditText) send.findViewById(R.id.send_comment_text);
        text.setText("刚拍的");
        button.performClick();
        // The photo is still uploading, so sending is refused even though text is present.
        assertEquals("图片未上传完成，请稍候。", ShadowToast.getTextOfLatestToast());

        waitForUpload(send);
        text.setText("");
        button.performClick();
        // Once the upload finishes, empty text is the remaining reason to refuse.
        assertEquals("请写下您此刻的心情~", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, TestServer.get().requests("SEND_INTERACTION_CONTENT").size());
    }

    @Test
    public void aPraiseAndACommentAreStoredAndShownAfterAReload() throws Exception {
        StayVillageInteractionActivity feed = feed("zhaogang");
        View zhang = Screens.waitForRow(list(feed, R.id.meet_viewpager, 0), ZHANG_POST);
        popup(zhang, R.id.comment_popup_like);
        // The count starts at zero and updates on screen right away, without waiting for the
        // server.
        assertEquals("1", text(zhang, R.id.praise));
        popup(zhang, R.id.comment_popup_like); // 再点一次是取消
        assertEquals("0", text(zhang, R.id.praise));
        popup(zhang, R.id.comment_popup_like);
        assertEquals("1", text(zhang, R.id.praise));

        popup(zhang, R.id.comment_popup_comment);
        assertEquals(View.VISIBLE, feed.findViewById(R.id.ll_input).getVisibility());
        ((EditText) feed.findViewById(R.id.ed_input)).setText("走得 勤！");
        feed.findViewById(R.id.btn_send).performClick();
        // The comment appears at once as "nick: text", and the input bar closes.
        assertTrue(Screens.contains(zhang, "赵刚: 走得 勤！"));
        assertEquals(View.GONE, feed.findViewById(R.id.ll_input).getVisibility());

        waitForComment("interactions", "i2", "走得 勤！");
        // 1004 is the user id of the zhaogang account; after the toggles it must end up among the
        // praisers.
        assertTrue(praisedBy("interactions", "i2", "1004"));
        StubServer server = TestServer.get();
        // The original COMMENTS value is kept so the finally block can put it back.
        JsonObject post = server.find("interactions", "ID", "i2");
        JsonElement comments = post.get("COMMENTS");
        synchronized (server) {
            post.add("COMMENTS", new JsonPrimitive("")); // the server cannot store a comment for a moment
        }
        try {
            unsent(feed, zhang, "赵刚: 没发出去", "评论失败，请检查网络");
        } finally {
            synchronized (server) {
                post.add("COMMENTS", comments);
            }
        }
        // A fresh feed, still logged in as the same account, reloads from the server and must show
        // the stored praise and comment.
        StayVillageInteractionActivity again = Robolectric.buildActivity(StayVillageInteractionActivity.class).setup().get();
        View reloaded = Screens.waitForRow(list(again, R.id.meet_viewpager, 0), ZHANG_POST);
        assertEquals("1", text(reloaded, R.id.praise));
        assertTrue(Screens.contains(reloaded, "赵刚: 走得 勤！"));
    }

    /** Comments on the row and waits until the comment that did not reach the server is taken back with this toast. */
    private static void unsent(Activity screen, final View row, final String shown, final String toast) throws Exception {
        popup(row, R.id.comment_popup_comment);
        ((EditText) screen.findViewById(R.id.ed_input)).setText(shown.substring(shown.indexOf(' ') + 1));
        screen.findViewById(R.id.btn_send).performClick();
        // The comment is shown immediately, before the server answers.
        assertTrue(Screens.contains(row, shown));
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the toast was shown and the row no longer contains the comment,
                // which is removed again once sending fails.
                return ShadowToast.showedToast(toast) && !Screens.contains(row, shown);
            }
        });
    }

    @Test
    public void topicCommunityListsTopicsOpensASharedLinkAndTakesPraiseAndComments() throws Exception {
        MainActivity main = Screens.login("zhangming", "123456");
        // This tile opens the topic community.
        main.findViewById(R.id.ll_item15).performClick();
        TopicCommunityActivity topics = Screens.open(TopicCommunityActivity.class);
        View shared = Screens.waitForRow(list(topics, R.id.topic_viewpager, 0), "推荐大家读一读这篇通知。");
        assertEquals("关于开展“两学一做”学习教育的通知", text(shared, R.id.share_title));
        // The shared link opens MainWebActivity on the notice URL with the user id 1001 appended.
        shared.findViewById(R.id.share_ll).performClick();
        assertEquals(TestServer.get().url("WEB_NOTICE") + "1001",
                Screens.started(MainWebActivity.class).getStringExtra("url"));

        popup(shared, R.id.comment_popup_like);
        assertEquals("1", text(shared, R.id.praise));
        popup(shared, R.id.comment_popup_like);
        assertEquals("0", text(shared, R.id.praise));
        popup(shared, R.id.comment_popup_comment);
        ((EditText) topics.findViewById(R.id.ed_input)).setText("已转给支部");
        topics.findViewById(R.id.btn_send).performClick();
        assertTrue(Screens.contains(shared, "张明: 已转给支部"));
        waitForComment("topics", "t1", "已转给支部");
        assertTrue(praisedBy("topics", "t1", "1001"));
        // Keeps the user record so the same object can be renamed below and then restored.
        JsonObject author = TestServer.get().userById("1001");
        synchronized (TestServer.get()) {
            author.addProperty("ID", "1001-away"); // for a moment the server refuses his comments
        }
        try {
            // The topic screen's failure toast is shorter than the feed's.
            unsent(topics, shared, "张明: 没发出去", "评论失败");
        } finally {
            synchronized (TestServer.get()) {
                author.addProperty("ID", "1001");
            }
        }

        UltimateRecyclerView mine = list(topics, R.id.topic_viewpager, 1);
        assertNotNull(Screens.waitForRow(mine, "支部主题党日的合影。"));
        // The topic "mine" page holds only this user's single photo topic.
        assertEquals(1, Screens.count(mine));
    }

    @Test
    public void aShortPageEndsLoadMoreAndAFailedRefreshStopsTheSpinner() throws Exception {
        MainActivity main = Screens.login("zhangming", "123456");
        // The feed and the topic community are both alive at once, so one loop can refresh all
        // four lists.
        StayVillageInteractionActivity feed = Robolectric.buildActivity(StayVillageInteractionActivity.class).setup().get();
        main.findViewById(R.id.ll_item15).performClick();
        TopicCommunityActivity topics = Screens.open(TopicCommunityActivity.class);
        // lists and rows are parallel arrays: each list is waited on for the seeded row it must
        // show.
        UltimateRecyclerView[] lists = {list(feed, R.id.meet_viewpager, 0), list(feed, R.id.meet_viewpager, 1),
                list(topics, R.id.topic_viewpager, 0), list(topics, R.id.topic_viewpager, 1)};
        String[] rows = {ZHANG_POST, ZHANG_POST, "推荐大家读一读这篇通知。", "支部主题党日的合影。"};
        JsonObject broken = new JsonObject(); // a post the server cannot read, so every feed request fails
        for (int i = 0; i < lists.length; i++) {
            Screens.waitForRow(lists[i], rows[i]);
            assertFalse(lists[i].isLoadMoreEnabled()); // the first page is short, so it is the last
        }
        StubServer server = TestServer.get();
        synchronized (server) {
            // The broken record is added only after the first pages have loaded, so only the
            // refreshes below fail.
            server.list("interactions").add(broken);
            server.list("topics").add(broken);
        }
        try {
            for (final UltimateRecyclerView list : lists) {
                // Shows the spinner, then calls the swipe layout's private refresh listener
                // through reflection, as a pull gesture would.
                list.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.mSwipeRefreshLayout, "mListener")).onRefresh();
                Wait.until(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // Passes only once the failure handling has stopped the spinner.
                        return !list.mSwipeRefreshLayout.isRefreshing();
                    }
                });
            }
        } finally {
            synchronized (server) {
                // Removing the broken record restores the seed for later tests.
                server.list("interactions").remove(broken);
                server.list("topics").remove(broken);
            }
        }
    }
}
