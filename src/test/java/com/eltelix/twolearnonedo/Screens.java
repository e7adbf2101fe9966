package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RadioButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part between screens: waits for the activity the app starts and starts it as Android would. */
final class Screens {

    private Screens() {
    }

    /** Waits until the app asks for an activity of this type (others asked for before it are passed over). */
    static Intent started(final Class<?> type) throws Exception {
        final Intent[] found = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Waits for the app to start an activity of this type, then creates, starts and resumes it. */
    static <T extends Activity> T open(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Logs in by hand on the login screen and opens the main screen the app goes to. */
    static MainActivity login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return open(MainActivity.class);
    }

    /** Logs in and switches to the Me tab. */
    static MainActivity meTab(String account) throws Exception {
        MainActivity main = login(account, "123456");
        ((RadioButton) main.findViewById(R.id.rbMe)).setChecked(true);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }
}
