/*
 * Drives the Me tab and account screens under Robolectric against the shared in-process test
 * server, and checks both what the screens show and what the server's user record holds. Each test
 * logs in through the Screens helpers, clicks real views, and uses Wait.until with small Callable
 * predicates to poll until asynchronous replies have landed. The field and fieldIs helpers read
 * the server record while holding the server's monitor, the same lock the tests take when they
 * change shared data. Tests that change a shared record (a password, the version code) restore it
 * in a finally block, so later tests in the run still see the starting values.
 */
package com.eltelix.twolearnonedo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4-8 and N4, N7, N8, N9: the Me tab, the account and the app's housekeeping. */
@RunWith(AppTestRunner.class)
public class MeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up the server's record for an account. Callers that read or change it hold the
     * server's monitor, as field and the finally blocks do.
     */
    private static JsonObject serverUser(String account) {
        return TestServer.get().user(account);
    }

    /**
     * Reads one string property of the account's record while holding the server's monitor, so the
     * read does not interleave with other code that holds that lock. A missing key makes Gson's
     * get return null, and getAsString then throws.
     */
    private static String field(String account, String key) {
        synchronized (TestServer.get()) {
            return serverUser(account).get(key).getAsString();
        }
    }

    /**
     * Predicate for Wait.until that turns true once the record's key equals value. For example,
     * fieldIs(account, "MOBILE", "13900009999") turns true once the phone edit has been saved on
     * the server.
     */
    private static Callable<Boolean> fieldIs(final String account, final String key, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(field(account, key));
            }
        };
    }

    /**
     * Turns true once any toast has been shown, whatever its text. Callers wait on it first and
     * then assert the text.
     */
    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    @Test
    public void logOutForgetsThePasswordAndOpensLogin() throws Exception {
        MainActivity main = Screens.meTab("zhangming");
        main.findViewById(R.id.loginout_rl).performClick();

        assertNull(TwoLearnApplication.getInstance().getUserBean());
        // The getString default of null and the getBoolean default of true make these asserts fail
        // if logout never wrote the keys, so the test proves the keys were written and not just
        // left absent.
        assertEquals("", app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).getString("PASSWORD", null));
        assertFalse(app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).getBoolean("AUTOLOGIN", true));
        assertNotNull(Screens.started(LoginActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        // The try/finally restores the server password to its starting value even if an assert
        // fails midway. Later tests that log this account in with the old password depend on it.
        try {
            MainActivity main = Screens.meTab("liuyang");
            main.findViewById(R.id.me_edit_password_rl).performClick();
            final EditPasswordActivity edit = Screens.open(EditPasswordActivity.class);
            ((EditText) edit.findViewById(R.id.current_password)).setText("123456");
            ((EditText) edit.findViewById(R.id.new_password)).setText("abc789");
            ((EditText) edit.findViewById(R.id.sure_new_password)).setText("abc789");
            edit.findViewById(R.id.submit_new_password).performClick();

            // The submit label changes to the success text only after the server has replied. The
            // test polls it before reading the stored password.
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "密码修改成功".equals(((TextView) edit.findViewById(R.id.submit_new_password_tv)).getText().toString());
                }
            });
            assertEquals("abc789", field("liuyang", "PASSWORD"));

            // A fresh login screen tries the old password. The server must now refuse it, and the
            // refusal appears as a toast, so the test waits for a toast before checking its text.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_login_account)).setText("liuyang");
            ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
            login.findViewById(R.id.btn_login).performClick();
            Wait.until(toastShown());
            assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

            // Logging in with the new password must then succeed and leave the new password in the
            // app's user bean.
            Screens.login("liuyang", "abc789");
            assertEquals("abc789", TwoLearnApplication.getInstance().getUserBean().getPassword());
        } finally {
            synchronized (TestServer.get()) {
                serverUser("liuyang").addProperty("PASSWORD", "123456");
            }
        }
    }

    @Test
    public void passwordScreenChecksBeforeSending() throws Exception {
        // Each of the three submits below is rejected on the device. The toast is therefore shown
        // during the click and is read right after it, with no wait.
        Screens.login("sunli", "123456");
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        EditText current = (EditText) edit.findViewById(R.id.current_password);
        EditText next = (EditText) edit.findViewById(R.id.new_password);
        EditText sure = (EditText) edit.findViewById(R.id.sure_new_password);
        View submit = edit.findViewById(R.id.submit_new_password);

        current.setText("111111");
        next.setText("abc789");
        sure.setText("abc789");
        submit.performClick();
        assertEquals("当前密码输入错误", ShadowToast.getTextOfLatestToast());

        current.setText("123456");
        next.setText("");
        submit.performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());

        next.setText("abc780");
        submit.performClick();
        assertEquals("新密码和确认密码必须一致", ShadowToast.getTextOfLatestToast());
        // Checks that no password-change request recorded by the server carries the user id
        // compared here, so the three local checks stopped every send.
        for (StubServer.Request sent : TestServer.get().requests("SUBMIT_USER_PASSWORD")) {
            assertFalse("1006".equals(sent.str("userid")));
        }
    }

    @Test
    public void pickedAvatarIsUploadedAndBecomesThePhoto() throws Exception {
        // The storage permission is granted up front so that the avatar click goes on to open the
        // image selector.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Screens.meTab("zhoujie");
        main.findViewById(R.id.me_user_image).performClick();
        // The avatar click must start the multi-image selector for a result. Its intent is kept so
        // it can be answered below.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Writes a server-held image to external storage as the picked file, so the upload reads
        // real image bytes. mkdirs creates the dcim folder if it is not there yet.
        byte[] image = TestServer.get().fileBytes("banner_2");
        File file = new File(Environment.getExternalStorageDirectory(), "dcim/Avatar.png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        Intent result = new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT,
                new ArrayList<String>(Arrays.asList(file.getPath())));
        // Answers the selector as a successful pick would: a list holding one path under
        // EXTRA_RESULT.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, result);

        // The record's IMAGEURL starts out as the value compared here. Any other value means the
        // upload has finished and the record now points at a new server file id.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"avatar_1007".equals(field("zhoujie", "IMAGEURL"));
            }
        });
        // The new IMAGEURL is a server file id. The stored file keeps the picked file's name, and
        // its first two bytes are FF D8, the JPEG start-of-image marker.
        String id = field("zhoujie", "IMAGEURL");
        byte[] stored = TestServer.get().fileBytes(id);
        assertEquals("Avatar.png", TestServer.get().fileName(id));
        assertTrue(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8); // 上传前压缩成了 JPEG
        assertEquals(id, TwoLearnApplication.getInstance().getUserBean().getPhoto());

        // a picked file that is gone before it is read fails each time: it is queued again a few times, then left
        final UploadFailures failures = new UploadFailures();
        // Registering on the default EventBus makes this listener receive every JSONObject event
        // posted there, including those from the Me tabs of earlier tests in the run.
        EventBus.getDefault().register(failures);
        try {
            main.findViewById(R.id.me_user_image).performClick();
            pick = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(file.getPath() + ".gone"))));
            // Waits for at least four error events before checking that they stop coming.
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return failures.count.get() >= 4;
                }
            });
            // settled holds the count taken at the start of each round of the loop below.
            int settled;
            do { // each Me tab of the run's earlier screens still listens and retries too
                settled = failures.count.get();
                // Each round sleeps on the real clock and then advances the main looper by one
                // second, so both background work and delayed retries get to run. The loop ends
                // once a round adds no failure, or once the count reaches 1000 as a bound.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } while (settled != failures.count.get() && settled < 1000);
            // Once the count stops growing, the retries are shown to be finite.
            assertEquals(settled, failures.count.get());
        } finally {
            // Unregistering in finally keeps this listener from counting events during later
            // tests.
            EventBus.getDefault().unregister(failures);
        }
    }

    /** Counts the failed uploads the app is told of. */
    public static class UploadFailures {
        /**
         * An AtomicInteger, so the count can be bumped on whatever thread posts the event and read
         * safely from the test thread's polling.
         */
        final AtomicInteger count = new AtomicInteger();

        /**
         * EventBus finds this handler by the onEvent name and its JSONObject parameter. Only
         * events whose fileState is "error" are counted; optString returns an empty string when
         * the key is absent, so those events are not counted.
         */
        public void onEvent(JSONObject event) {
            if ("error".equals(event.optString("fileState"))) {
                count.incrementAndGet();
            }
        }
    }

    /**
     * The tall screen qualifier gives the two expanded lists room to lay out their rows, so
     * getChildAt can reach rows 0 to 4.
     */
    @Test
    @Config(qualifiers = "w360dp-h1280dp")
    public void profileEditsReachTheServerAndTheNextLogin() throws Exception {
        MainActivity main = Screens.meTab("chenliang");
        main.findViewById(R.id.me_personal_info_rl).performClick();
        main.findViewById(R.id.me_personal_info2_rl).performClick();
        // Advances the main looper one second, so the lists opened by the two clicks are laid out
        // before their children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView promises = (ListView) main.findViewById(R.id.me_personal_info_list);
        ListView basics = (ListView) main.findViewById(R.id.me_personal_info2_list);
        View root = main.findViewById(R.id.me_frag_ll);

        // blurWith focuses the row's field, types into it, and then moves focus to the root, so
        // any focus-loss handler of the row runs with the new text.
        blurWith((EditText) promises.getChildAt(0).findViewById(R.id.me_partymempromise_et), "带头发展茶叶产业", root);
        // Rows 0 and 1 of the basics list each open a choice dialog. Screens.pick chooses entries
        // 1 and 2 of its DataSelectAdapter, and the asserts below expect those choices as the SEX
        // and NATIONAL values.
        basics.getChildAt(0).findViewById(R.id.me_bir_tv).performClick();
        Screens.pick(main, DataSelectAdapter.class, 1);
        basics.getChildAt(1).findViewById(R.id.me_bir_tv).performClick();
        Screens.pick(main, DataSelectAdapter.class, 2);
        // Row 2 opens a date dialog, and its positive button accepts the preset date. The text the
        // row then shows is read back as the expected BIRTHDAY, so the test does not depend on the
        // day it runs.
        basics.getChildAt(2).findViewById(R.id.me_bir_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String birthday = ((TextView) basics.getChildAt(2).findViewById(R.id.me_bir_tv)).getText().toString();
        blurWith((EditText) basics.getChildAt(4).findViewById(R.id.me_partymempromise_et), "市农业农村局", root);
        blurWith((EditText) main.findViewById(R.id.me_phone_et), "13900009999", root);

        // Only the last two edits are waited on. The other fields are asserted right after, so
        // they are expected to have been saved no later than these two.
        Wait.until(fieldIs("chenliang", "MOBILE", "13900009999"));
        Wait.until(fieldIs("chenliang", "WORKUNIT", "市农业农村局"));
        assertEquals("女", field("chenliang", "SEX"));
        assertEquals("苗族", field("chenliang", "NATIONAL"));
        assertEquals(birthday, field("chenliang", "BIRTHDAY"));
        assertEquals("带头发展茶叶产业", field("chenliang", "EXTEND_SGDZ"));
        assertEquals("女", ((TextView) main.findViewById(R.id.me_national)).getText().toString());
        ((BaseAdapter) promises.getAdapter()).notifyDataSetChanged();
        ((BaseAdapter) basics.getAdapter()).notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle(); // 重新绑定的行仍显示刚改的值
        assertEquals("带头发展茶叶产业", ((TextView) promises.getChildAt(0).findViewById(R.id.me_partymempromise_et)).getText().toString());
        assertEquals("苗族", ((TextView) basics.getChildAt(1).findViewById(R.id.me_bir_tv)).getText().toString());
        assertEquals(birthday, ((TextView) basics.getChildAt(2).findViewById(R.id.me_bir_tv)).getText().toString());
        assertEquals("市农业农村局", ((TextView) basics.getChildAt(4).findViewById(R.id.me_partymempromise_et)).getText().toString());

        // A fresh login reloads the user from the server, so the edits must show up in the next
        // session's user bean.
        Screens.login("chenliang", "123456");
        assertEquals("苗族", TwoLearnApplication.getInstance().getUserBean().getNational());
        assertEquals("市农业农村局", TwoLearnApplication.getInstance().getUserBean().getWorkUnit());
    }

    /**
     * Focus moves onto the field before the text is set and away from it after, so a focus-change
     * listener sees a gain and then a loss, with the new text already in place.
     */
    private static void blurWith(EditText field, String text, View root) {
        field.requestFocus();
        field.setText(text);
        root.requestFocus();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // The about row opens AboutActivity, whose version label is compared in full, including
        // its prefix.
        MainActivity main = Screens.meTab("zhaogang");
        main.findViewById(R.id.me_about_rl).performClick();
        AboutActivity about = Screens.open(AboutActivity.class);
        assertEquals("版本号：V1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
    }

    @Test
    public void newerVersionOffersTheUpgradeAndDownloadsIt() throws Exception {
        // Raising VERCODE on the server's version record makes the login flow offer an upgrade.
        // The finally block sets it back to 1 for later tests.
        JsonObject version = TestServer.get().data().getAsJsonObject("version");
        synchronized (TestServer.get()) {
            version.addProperty("VERCODE", 2);
        }
        try {
            Screens.login("wangqiang", "123456");
            // The offer is a custom dialog. It is recognised by its second button being present,
            // because the latest dialog may be a different one.
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null
                            && ShadowDialog.getLatestDialog().findViewById(R.id.iknow_alert_dialog_button2) != null;
                }
            });
            android.app.Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals(version.get("DESCRIPTION").getAsString(), ((TextView) offer.findViewById(
                    R.id.iknow_alert_dialog_content_message)).getText().toString());
            // Clicking the second button accepts the offer and starts the download.
            offer.findViewById(R.id.iknow_alert_dialog_button2).performClick();

            // A one-element array lets the anonymous Callable record the install intent. Each poll
            // drains every started activity and keeps the last ACTION_VIEW one.
            final Intent[] install = new Intent[1];
            Wait.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Intent next;
                    while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                        if (Intent.ACTION_VIEW.equals(next.getAction())) {
                            install[0] = next;
                        }
                    }
                    return install[0] != null;
                }
            });
            // The download lands at a fixed path on external storage. The install intent must
            // point at that file with the APK MIME type, and the file's bytes must equal the
            // server's apk file.
            File apk = new File(Environment.getExternalStorageDirectory(), "download/twolearnonedo.apk");
            assertEquals(apk.getPath(), install[0].getData().getPath());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            assertArrayEquals(TestServer.get().fileBytes("apk_1"), Files.readAllBytes(apk.toPath()));
        } finally {
            synchronized (TestServer.get()) {
                version.addProperty("VERCODE", 1);
            }
        }
    }

    @Test
    public void crashLogIsUploaded() throws Exception {
        // Hands a made-up exception to the installed default handler, as a crash on this thread
        // would. The message is then searched for in the uploaded log.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("测试用的崩溃"));

        // Passes once any stored server file has a name starting with crash- and UTF-8 content
        // that contains the exception's message.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String id : TestServer.get().fileIds()) {
                    if (TestServer.get().fileName(id).startsWith("crash-")
                            && new String(TestServer.get().fileBytes(id), "UTF-8").contains("测试用的崩溃")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void weChatEntryIsDeclared() throws Exception {
        // getActivityInfo throws NameNotFoundException when the manifest does not declare the
        // activity, so a missing entry fails the test at this call.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0));
    }

    @Test
    public void userSurvivesTheActivityBeingRecreated() throws Exception {
        Screens.login("lihong", "123456");
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle saved = new Bundle();
        // The saved bundle is the only way back for the user, because the application's user is
        // cleared right after the first instance is destroyed.
        first.saveInstanceState(saved).pause().stop().destroy();
        TwoLearnApplication.getInstance().setUserBean(null);

        // Setting up with the saved bundle must restore the user into the application, with the
        // same id as the account that logged in.
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        assertEquals("1002", TwoLearnApplication.getInstance().getUserBean().getId());
    }
}
