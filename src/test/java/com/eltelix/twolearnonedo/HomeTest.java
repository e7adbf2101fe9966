/*
 * Robolectric tests drive the home screen against a stub HTTP server reached through TestServer.
 * The banner pager is filled from the server's banner list and picture downloads. Column tiles
 * launch MainWebActivity with a URL built from a constant plus the logged-in user's id. The
 * training-app tile either asks for login or opens a download in the browser. Launches are read
 * back from the application shadow's queue of started intents, so each assertion consumes intents
 * in the order they were started, and asynchronous loading is awaited with Wait.until on a
 * Callable condition.
 */
package com.eltelix.twolearnonedo;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.eltelix.twolearnonedo.constants.TwoLearnConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9-11: the home banner, the five web columns and the training-app tile. */
@RunWith(AppTestRunner.class)
public class HomeTest {

    /**
     * Application whose shadow records started activities; used to prove that no further activity
     * was launched.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Opens a real HttpURLConnection and asserts status 200 and an HTML content type before
     * reading. It copies the body in 4096-byte chunks until read returns -1, then decodes
     * everything as UTF-8 in one step, so a multi-byte character split across two chunks still
     * decodes correctly.
     */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentType().startsWith("text/html"));
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Scans every request the stub server logged under the file-download key and reports whether
     * any path began with "banner_", meaning a banner picture was actually requested, not just the
     * banner list.
     */
    private static boolean bannerPictureFetched() {
        for (StubServer.Request r : TestServer.get().requests("MEET_FILE_DOWNLOAD_URL")) {
            if (r.rest.startsWith("banner_")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerShowsTheServersPicturesAndItsLinkOpensTheNews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConvenientBanner banner = (ConvenientBanner) main.findViewById(R.id.convenientBanner);
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        // All three conditions must hold together. An attached adapter alone could pass before any
        // page is laid out or any picture has been requested.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 0 && bannerPictureFetched();
            }
        });
        // The first logged banner-list request must have asked for type 1.
        assertEquals(1, TestServer.get().requests("MAIN_BANNER_URL").get(0).num("type", 0));
        // The adapter count is the banner count times a fixed repeat factor, so a fourth banner
        // would make this 1200.
        assertEquals(3 * 300, pager.getAdapter().getCount()); // the three type-1 banners, looped

        // Only the first banner has a link; clicking every page on screen opens it once.
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Every laid-out page is clicked, but only a page that has a link starts an activity.
            pager.getChildAt(i).performClick();
        }
        Intent news = Screens.started(BannerNewsActivity.class);
        assertEquals(TestServer.get().url("WEB_DJZX"), news.getStringExtra("piclink"));
        // An empty queue after taking the news intent means all those clicks together started
        // exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The news screen is built from the captured intent itself, so the WebView shadow's last
        // loaded URL shows whether the activity loads the piclink extra.
        BannerNewsActivity page = Robolectric.buildActivity(BannerNewsActivity.class, news).setup().get();
        assertEquals(news.getStringExtra("piclink"),
                shadowOf((WebView) page.findViewById(R.id.wv_main_web)).getLastLoadedUrl());
        assertEquals("新闻详情", Screens.text(page, R.id.tv_title));
    }

    @Test
    public void webColumnsOpenTheServersPagesWithTheUserId() throws Exception {
        // Logs in as the account whose stub-server user id is 1001; that id is the suffix expected
        // on every column URL.
        MainActivity main = Screens.login("zhangming", "123456");
        // tiles, urls and titles are parallel arrays: index i pairs a tile with the URL constant
        // and title it must open.
        int[] tiles = {R.id.ll_item13, R.id.ll_item12, R.id.ll_item5, R.id.ll_item14, R.id.ll_item16};
        String[] urls = {TwoLearnConstant.WEB_NOTICE, TwoLearnConstant.WEB_DJZX, TwoLearnConstant.WEB_ZXGZ,
                TwoLearnConstant.WEB_DYJY, TwoLearnConstant.WEB_ZCFG};
        String[] titles = {"通知公告", "组工要闻", "关注三亚", "党员课堂", "政策法规"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent web = Screens.started(MainWebActivity.class);
            // The user id is appended directly to the constant, with no separator.
            assertEquals(urls[i] + "1001", web.getStringExtra("url"));
            assertEquals(titles[i], web.getStringExtra("title"));
            // The page is fetched from the stub server to check that it serves that column: a
            // heading equal to the title plus at least one h3.
            String html = get(web.getStringExtra("url"));
            assertTrue(html, html.contains("<h1>" + titles[i] + "</h1>") && html.contains("<h3>"));
        }
        // Rebuilds MainWebActivity from a hand-made intent for the first column, to check that the
        // activity loads the url extra into its WebView and shows the title extra.
        Intent last = new Intent(app, MainWebActivity.class).putExtra("url", urls[0] + "1001").putExtra("title", titles[0]);
        MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class, last).setup().get();
        assertEquals(urls[0] + "1001", shadowOf((WebView) web.findViewById(R.id.wv_main_web)).getLastLoadedUrl());
        assertEquals(titles[0], ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void withoutLoginColumnsOpenBareAndTheTrainingAppAsksForLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_item16).performClick();
        // Logged out, the URL is the bare constant, with no user id appended.
        assertEquals(TwoLearnConstant.WEB_ZCFG, Screens.started(MainWebActivity.class).getStringExtra("url"));

        main.findViewById(R.id.ll_item6).performClick();
        // Logged out, the training-app tile starts nothing and shows a confirm dialog instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登陆后才能使用该功能",
                ((TextView) dialog.findViewById(R.id.dialog_helper_confirm_message)).getText().toString());
        // Confirming the dialog must lead to LoginActivity.
        dialog.findViewById(R.id.dialog_helper_confirm_ok).performClick();
        Screens.started(LoginActivity.class);
    }

    @Test
    public void trainingAppTileOpensTheDownloadInTheBrowserWhenTheAppIsAbsent() throws Exception {
        MainActivity main = Screens.login("zhangming", "123456");
        // With a user logged in, this click starts an ACTION_VIEW intent for the download link.
        main.findViewById(R.id.ll_item6).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://download.chinahrt.com/app/rx_v3_3_2_20160705092701_CHINAHRT.apk", browser.getDataString());
    }
}
