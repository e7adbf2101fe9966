/*
 * Drives the sign-in flow under Robolectric: the splash screen with and without a saved auto-login
 * account, a login by hand with the right and a wrong password, and the main screen's tab pager
 * with a user and with nobody logged in. Each test builds an activity, acts on it, and polls with
 * Wait.until for a started activity or a toast. It then checks the application's current user, the
 * LOGIN_USER preferences, the account history and the LOGIN requests recorded by the shared
 * TestServer. The started condition keeps the last intent it sees in nextStarted, and a later step
 * can build MainActivity from that intent.
 */
package com.eltelix.twolearnonedo;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.eltelix.twolearnonedo.common.UserHistoryListPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: start and log in automatically, log in by hand, browse the main tabs. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept across polls because the shadow hands out each started intent only once; a poll that
     * finds none keeps the earlier one.
     */
    private Intent nextStarted;

    /**
     * Returns a poll for Wait.until that takes the next started intent, if there is one, and is
     * true while the intent seen last targets the given class.
     */
    private Callable<Boolean> started(final Class<?> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) {
                    nextStarted = next;
                }
                return nextStarted != null && type.getName().equals(nextStarted.getComponent().getClassName());
            }
        };
    }

    @Test
    public void splashLogsInWithTheSavedAccount() throws Exception {
        // AUTOLOGIN true with a saved account makes the splash log in by itself; without these
        // preferences it opens LoginActivity, as the next test shows.
        app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).edit()
                .putString("ACCOUNT", "lihong").putString("PASSWORD", "123456").putBoolean("AUTOLOGIN", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();

        Wait.until(started(MainActivity.class));
        assertEquals("李红", TwoLearnApplication.getInstance().getUserBean().getUserName());
        // Only the newest LOGIN request is checked, since every test shares the server and its
        // request list can hold earlier logins.
        List<StubServer.Request> logins = TestServer.get().requests("LOGIN");
        assertEquals("lihong", logins.get(logins.size() - 1).str("account"));
    }

    @Test
    public void splashWithoutAutoLoginOpensTheLoginScreen() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();

        Wait.until(started(LoginActivity.class));
        assertNull(TwoLearnApplication.getInstance().getUserBean());
    }

    @Test
    public void loginByHandOpensMainAndRemembersTheAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();

        Wait.until(started(MainActivity.class));
        assertTrue(login.isFinishing());
        assertEquals("张明", TwoLearnApplication.getInstance().getUserBean().getUserName());
        // A login by hand switches auto-login on for the next start.
        assertTrue(app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).getBoolean("AUTOLOGIN", false));
        // the account history keeps the account and name, never the password
        boolean listed = false;
        // Every history entry must lack the password, while listed needs only one entry to carry
        // this account.
        for (String user : UserHistoryListPrefs.getUserList()) {
            JSONObject entry = new JSONObject(user);
            assertFalse(entry.has(UserHistoryListPrefs.PWD));
            listed |= "zhangming".equals(entry.getString(UserHistoryListPrefs.ACCOUNT));
        }
        assertTrue(listed);
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText("zhangming");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();

        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for any toast; its text is checked below.
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No screen was started and no user was set.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(TwoLearnApplication.getInstance().getUserBean());
    }

    @Test
    public void mainShowsFourTabsWhenLoggedIn() throws Exception {
        app.getSharedPreferences("LOGIN_USER", Context.MODE_PRIVATE).edit()
                .putString("ACCOUNT", "zhangming").putString("PASSWORD", "123456").putBoolean("AUTOLOGIN", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Wait.until(started(MainActivity.class));

        // Built from the intent the splash started, as the system would start it, rather than from
        // an empty intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_content);
        // A logged-in user gets four pages; checking rbMe selects page 3 and rbAddress selects
        // page 1.
        assertEquals(4, pager.getAdapter().getCount());
        ((RadioButton) main.findViewById(R.id.rbMe)).setChecked(true);
        assertEquals(3, pager.getCurrentItem());
        ((RadioButton) main.findViewById(R.id.rbAddress)).setChecked(true);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aTabThatNeedsLoginAsksToLogIn() throws Exception {
        // With no login in this test the pager holds one page, and choosing the rbFind tab shows a
        // login prompt instead of switching.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_content);
        assertEquals(1, pager.getAdapter().getCount());

        ((RadioButton) main.findViewById(R.id.rbFind)).setChecked(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        Button goLogin = (Button) dialog.findViewById(R.id.dialog_helper_confirm_ok);
        assertEquals("去登陆", goLogin.getText().toString());
        // Confirming opens LoginActivity and finishes the main screen behind it.
        goLogin.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
