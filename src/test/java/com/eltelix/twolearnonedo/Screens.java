package com.eltelix.twolearnonedo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.eltelix.twolearnonedo.dao.DaoManager;
import com.eltelix.twolearnonedo.dao.MessageBeanDao;
import com.eltelix.twolearnonedo.manager.EduVolleyManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Does the host's part between screens: waits for the activity the app starts and starts it as Android would. */
final class Screens {

    private Screens() {
    }

    /** Waits until the app asks for an activity of this type (others asked for before it are passed over). */
    static Intent started(final Class<?> type) throws Exception {
        // The anonymous Callable can only capture final locals, so the match is handed out through
        // a one-element array.
        final Intent[] found = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // Every queued start is drained. Starts of other types are consumed and lost, so a
                // later started() will not find them.
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // Implicit intents have no component and are skipped.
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
        // The started intent is passed on, so its extras reach the new activity.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Logs in by hand on the login screen and opens the main screen the app goes to. */
    static MainActivity login(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // The click only sends the login. open() waits for the main screen the reply leads to.
        login.findViewById(R.id.btn_login).performClick();
        return open(MainActivity.class);
    }

    /** Logs in and switches to the Me tab. */
    static MainActivity meTab(String account) throws Exception {
        MainActivity main = login(account, "123456");
        ((RadioButton) main.findViewById(R.id.rbMe)).setChecked(true);
        // The Me tab is page 3 of the main pager.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_content)).getCurrentItem());
        // Lets the newly shown page finish its pending main-thread work before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a row of the list (a DialogPlus list, say) on the activity's window whose adapter is of this type. */
    static void pick(Activity activity, Class<?> adapterType, int position) {
        ListView list = findList(activity.getWindow().getDecorView(), adapterType);
        assertNotNull(list);
        // A fresh row view is built from the adapter, so this works even if the list was never
        // laid out. The position doubles as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Moves the main looper's clock on by one second, so delayed work posted by the click also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The first list on screen under view whose adapter (unwrapped) is of this type. */
    static ListView findList(View view, Class<?> adapterType) {
        if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            // Lists with header or footer views wrap their adapter, so one level is unwrapped
            // before the type check.
            if (adapter instanceof WrapperListAdapter) {
                adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
            }
            if (adapterType.isInstance(adapter)) {
                return (ListView) view;
            }
        }
        // Depth-first in child order, so the first match wins. Null when none matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view of a tab page of the screen's pager. */
    static View page(Activity activity, int pager, int position) {
        // Pending main-thread work runs first, so the page's view can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(pager)).getAdapter()).getItem(position).getView();
    }

    /** The row of the list (an UltimateRecyclerView) that shows this text, or null. */
    static View row(Activity activity, int list, String text) {
        return row((UltimateRecyclerView) activity.findViewById(list), text);
    }

    static View row(UltimateRecyclerView list, String text) {
        // Only child views currently laid out are searched, so rows scrolled off screen are not
        // found.
        RecyclerView rows = list.mRecyclerView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (contains(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The data rows the list's adapter holds (the load-more footer left out). */
    static int count(UltimateRecyclerView list) {
        return ((UltimateViewAdapter) list.mRecyclerView.getAdapter()).getAdapterItemCount();
    }

    static boolean contains(View view, String text) {
        // Matches the whole text exactly, not a substring.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void waitForRow(Activity activity, int list, String text) throws Exception {
        waitForRow((UltimateRecyclerView) activity.findViewById(list), text);
    }

    static View waitForRow(final UltimateRecyclerView list, final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, text) != null;
            }
        });
        // The row is looked up again after the wait, because the Callable cannot hand it out.
        return row(list, text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void waitForText(final Activity activity, final int id, final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    /** Waits for a toast the app shows on the screen itself (ToastUtil's SuperActivityToast). */
    static void waitForToast(final Activity activity, final String text) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // This toast is drawn inside the activity's own window, so it is found in the view
                // tree rather than as a system toast.
                return contains(activity.getWindow().getDecorView(), text);
            }
        });
    }

    /** Waits until the activity finishes itself. */
    static void waitUntilFinished(final Activity activity) throws Exception {
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * Waits until no request of the app is on its way and their replies have run, so that a test may then hold
     * the server (synchronized) with all the request queue's workers free.
     */
    static void settle() throws Exception {
        // Read by reflection, so renaming that field in the request queue breaks this helper.
        final ThreadPoolExecutor workers = (ThreadPoolExecutor) ReflectionHelpers.getField(
                EduVolleyManager.getInstance().getRequestQueue(), "executor");
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed, because a request still queued is not yet counted as
                // active.
                return workers.getActiveCount() == 0 && workers.getQueue().isEmpty();
            }
        });
        // Replies are delivered on the main looper, so they run here before settle() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Attaches one picture through the image selector that the button opens. */
    static void attach(Activity activity, View button, String name, byte[] bytes) throws Exception {
        // With the permission granted, the button opens the selector directly instead of asking
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        button.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file sits under the shared external storage that sdcard() sets, so the path stays
        // valid across the run.
        File file = new File(Environment.getExternalStorageDirectory(), "dcim/" + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        // The result is delivered as if the selector had returned exactly this one path.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<String>(Arrays.asList(file.getPath()))));
    }

    /** The message table of the logged-in account (MainActivity opens it). */
    static MessageBeanDao messages() {
        // Valid only after login, since MainActivity opens the logged-in account's database.
        return DaoManager.getInstance().getDaoSession(RuntimeEnvironment.getApplication()).getMessageBeanDao();
    }

    private static Path sdcard;

    /**
     * One external storage for the whole run: a device's is fixed (the app keeps the download folder in a
     * constant), Robolectric's is new for each test.
     */
    static void sdcard() throws IOException {
        // Created once per JVM and reused by every later test. Nothing here deletes it.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
        // Set again before each test, because Robolectric resets the external storage directory
        // between tests.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
    }
}
