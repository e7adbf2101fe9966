/*
 * Drives the stay-village record screens under Robolectric against the shared stub server. Each
 * test opens a page through StayVillageTest's helpers, fills a create or change form, submits it
 * and reads the stored record back from the server's records list by its title. Failure cases
 * briefly change a seed user or record under the server's lock, wait for the refusal, then put the
 * value back before tapping submit again, so the order refuse, restore, retap matters. Photos are
 * attached as small byte arrays and checked through the file name the server kept for the stored
 * id.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.eltelix.twolearnonedo.adapter.CreateDocumentaryTypeAdapter;
import com.eltelix.twolearnonedo.adapter.DataSelectAdapter;
import com.eltelix.twolearnonedo.adapter.StayVillageFilterAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 36-41: work records and work-group figures, from the stay-village page's create buttons and record
 * rows. Seed records of 张明 (1001): js1 (two photos), js2, js3 (group figures), js4 (补录).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StayVillageRecordTest {

    @Before
    public void sdcard() throws Exception {
        // Storage comes first: a later test deletes an attached file from the external storage's
        // dcim folder, so attachments must have somewhere to land before any test attaches one.
        Screens.sdcard();
        // This class's own @Before does not run StayVillageTest's, so its reset is called here to
        // give each test the seed records and an empty toast queue.
        StayVillageTest.reset();
    }

    /**
     * Five arbitrary non-empty bytes. Attachments are sent as they are, so this only has to be
     * non-empty, unlike the zero-length arrays that trigger the size-zero toast.
     */
    private static final byte[] PHOTO = {1, 2, 3, 4, 5};

    /** The stored record with this title, or null. */
    private static JsonObject stored(String title) {
        // The scan holds the server's monitor, the same lock the tests take when they change
        // server data, so the list is not read while it is being changed.
        StubServer server = TestServer.get();
        synchronized (server) {
            for (JsonElement e : server.list("records")) {
                // Returns the first record whose ZCTITLE matches, so the tests use titles that no
                // seed record shares.
                if (title.equals(e.getAsJsonObject().get("ZCTITLE").getAsString())) {
                    return e.getAsJsonObject();
                }
            }
        }
        // Callers call get on the result straight away, so a record that was never stored fails
        // the test at that call.
        return null;
    }

    /** Taps a create button of the page and picks 新建记实 (0) or 补录记实 (1) in its chooser. */
    private static CreateDocumentaryActivity create(StayVillageActivity page, int button, int choice) throws Exception {
        // button is rl_create_record for a personal record or rl_group_create_record for group
        // figures; choice indexes the chooser list.
        page.findViewById(button).performClick();
        Screens.pick(page, StayVillageFilterAdapter.class, choice);
        // The chooser starts the form, which is then taken as the open activity.
        return Screens.open(CreateDocumentaryActivity.class);
    }

    /** Taps a row that opens a picker once its choices have arrived, then picks one. */
    private static void choose(final Activity activity, final int row, final Class<?> adapter, int position) throws Exception {
        activity.findViewById(row).performClick();
        // The picker's list only appears once its choices have come back from the server, so
        // picking before it exists would find no list.
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.findList(activity.getWindow().getDecorView(), adapter) != null;
            }
        });
        Screens.pick(activity, adapter, position);
    }

    /**
     * For validation refusals: the form stays open, so the toast is awaited rather than the form
     * finishing.
     */
    private static void submitAndWaitForToast(Activity form, String toast) throws Exception {
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitForToast(form, toast);
    }

    @Test
    public void aNewRecordWithAPhotoIsStoredAndHeadsThePage() throws Exception {
        StayVillageActivity page = StayVillageTest.page("zhangming", "张明");
        CreateDocumentaryActivity form = create(page, R.id.rl_create_record, 0);
        // Choice 0 in the chooser titles the form 新建记实; choice 1 gives the late-record form.
        assertEquals("新建记实", form.getIntent().getStringExtra("title"));
        // A new record takes no date, so the time row is hidden, unlike the late-record form.
        assertEquals(View.GONE, form.findViewById(R.id.create_documentary_time_rl).getVisibility());
        // Type position 1 is stored as TYPE 2 below, as position 3 becomes TYPE 4 in the
        // late-record test: the stored type is the position plus one.
        choose(form, R.id.create_documentary_type_rl, CreateDocumentaryTypeAdapter.class, 1);
        assertEquals("走访群众", Screens.text(form, R.id.create_documentary_type_tv));
        ((EditText) form.findViewById(R.id.create_documentary_title_et)).setText("走访红岩村脱贫户");
        ((EditText) form.findViewById(R.id.create_documentary_edittext)).setText("走访了五户脱贫户，了解春耕准备情况。");
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "visit.jpg", PHOTO);
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(form);

        JsonObject record = stored("走访红岩村脱贫户");
        assertEquals("1001", record.get("USERID").getAsString());
        assertEquals("2", record.get("TYPE").getAsString());
        // TIMETYPE 0 marks a record made on the day; the late-record test expects 1.
        assertEquals("0", record.get("TIMETYPE").getAsString());
        assertEquals("走访了五户脱贫户，了解春耕准备情况。", record.get("ZCGZJS").getAsString());
        // fileName maps the stored photo id back to the uploaded name, and endsWith lets the
        // server keep any prefix in front of it.
        assertTrue(TestServer.get().fileName(record.get("ZCXCZP").getAsString()).endsWith("visit.jpg"));
        // The page stays alive under the form, so it must reload its list by itself once the form
        // finishes.
        final UltimateRecyclerView list = (UltimateRecyclerView) page.findViewById(R.id.stay_village_content);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Child 0 is the top row, so the new record must head the list.
                return Screens.contains(list.mRecyclerView.getChildAt(0), "走访红岩村脱贫户");
            }
        });
    }

    /** Taps the form's submit and waits for the failure toast, with the progress dialog gone. */
    private static void submitRefused(Activity form, final String toast) throws Exception {
        form.findViewById(R.id.create_documentary_rl).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the latest toast, since the refusal arrives only after the server's reply.
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refusal has to close the progress dialog, or the form would stay blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** 张明's new-record form of type 走访群众, with this title and text. */
    private static CreateDocumentaryActivity visit(String title, String text) throws Exception {
        CreateDocumentaryActivity form = create(StayVillageTest.page("zhangming", "张明"), R.id.rl_create_record, 0);
        choose(form, R.id.create_documentary_type_rl, CreateDocumentaryTypeAdapter.class, 1);
        ((EditText) form.findViewById(R.id.create_documentary_title_et)).setText(title);
        ((EditText) form.findViewById(R.id.create_documentary_edittext)).setText(text);
        return form;
    }

    @Test
    public void aRecordRefusedOnceIsCreatedOnTheNextTapWithItsOnePhoto() throws Exception {
        CreateDocumentaryActivity form = visit("走访养殖户", "了解生猪存栏情况。");
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "Farm.JPG", PHOTO);
        StubServer server = TestServer.get();
        JsonObject author = server.userById("1001");
        synchronized (server) {
            // The finally below puts the ID back even if the wait for the refusal fails, so later
            // tests still find user 1001.
            author.addProperty("ID", "1001-away"); // the server does not know the author for a moment
        }
        try {
            submitRefused(form, "提交失败");
        } finally {
            synchronized (server) {
                author.addProperty("ID", "1001");
            }
        }
        // Same form, same attachment: the second tap must succeed now that the author is known
        // again.
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(form);
        // Exact equality shows the record holds the one photo, with its name and upper-case
        // extension as attached.
        assertEquals("Farm.JPG", server.fileName(stored("走访养殖户").get("ZCXCZP").getAsString()));
    }

    /** 张明's edit form of a record, opened from the record's change button. */
    private static ChangeDocumentaryActivity edit(String jsId) throws Exception {
        // Logging in sets who is viewing; the change button appears only for the record's owner.
        Screens.login("zhangming", "123456");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VillageWorkExampleActivity.class).putExtra("jsId", jsId);
        // The record screen is built straight from a jsId extra, not reached through the page's
        // list.
        final VillageWorkExampleActivity record = Robolectric.buildActivity(VillageWorkExampleActivity.class, open).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The change button turns visible only after the record has loaded, so clicking
                // earlier would do nothing.
                return record.findViewById(R.id.village_work_change_tv).getVisibility() == View.VISIBLE;
            }
        });
        record.findViewById(R.id.village_work_change_tv).performClick();
        // The change button starts its form for a result; Robolectric only records that start, so
        // the form is built from the recorded Intent.
        Intent edit = shadowOf(record).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChangeDocumentaryActivity.class, edit).setup().get();
    }

    /** Waits until the form's photo grid shows this many thumbnails. */
    private static GridView thumbnails(Activity form, final int count) throws Exception {
        final GridView grid = (GridView) form.findViewById(R.id.create_documentary_gridview);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the form has loaded its photos, so both checks are
                // needed before counting.
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        });
        return grid;
    }

    @Test
    public void anEditRefusedOnceIsSentAgainWithOnlyItsNewPhoto() throws Exception {
        // js1 is a seed record with two stored photos.
        ChangeDocumentaryActivity form = edit("js1");
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "Field.JPG", PHOTO);
        StubServer server = TestServer.get();
        JsonObject js1 = server.find("records", "ID", "js1");
        synchronized (server) {
            // Owner 1002 makes the server refuse the change until the value is set back below.
            js1.addProperty("USERID", "1002"); // for a moment the record is not his to change
        }
        submitRefused(form, "修改失败");
        synchronized (server) {
            js1.addProperty("USERID", "1001");
        }
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(form);
        synchronized (server) {
            // fileName of the whole ZCXCZP value gives Field.JPG, so the resent edit stored only
            // the new photo's id, not the two earlier ones.
            assertEquals("Field.JPG", server.fileName(js1.get("ZCXCZP").getAsString()));
        }
    }

    @Test
    public void photosThatCannotBeSentEndTheSubmitAndALeftPickerKeepsThem() throws Exception {
        CreateDocumentaryActivity form = visit("走访未成", "照片没有发出去。");
        // The new-record form fails with 提交失败, the change form below with 修改失败.
        unsentPhotos(form, "提交失败");

        ChangeDocumentaryActivity change = edit("js1");
        // The edit form first shows the record's two stored photos.
        thumbnails(change, 2); // the stored photos
        unsentPhotos(change, "修改失败");
        // js2 has no photos, so its edit form settles on an empty grid.
        thumbnails(edit("js2"), 0); // a record with no photos
    }

    /** An empty photo, then a photo gone before it is sent, end the submit with the dialog closed; a left picker keeps the thumbnail. */
    private static void unsentPhotos(final Activity form, final String failed) throws Exception {
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "empty.jpg", new byte[0]);
        // The size check runs before any request, so the toast is read straight after the click
        // without waiting.
        form.findViewById(R.id.create_documentary_rl).performClick();
        assertEquals("上传文件大小不能为0", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The attached bytes are not an image, so nothing in the flow decodes the photo.
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "gone.webp", PHOTO); // read as it is, not decoded
        // The grid shows one thumbnail even on the edit form that showed two, so an attach
        // replaces what the grid showed and the empty photo is gone from it.
        GridView grid = thumbnails(form, 1);
        form.findViewById(R.id.create_documentary_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // Cancelling the picker must leave the chosen photo in place: the count is still 1.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, grid.getAdapter().getCount());
        // assertTrue also proves the attached file sat at this path; deleting it makes the submit
        // fail on a photo that can no longer be read.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dcim/gone.webp").delete());
        form.findViewById(R.id.create_documentary_rl).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // showedToast matches any toast shown so far, not only the latest, so a later
                // toast cannot hide the failure one.
                return ShadowToast.showedToast(failed) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void aLateRecordIsCheckedInOrderAndDatedOnThePickedDay() throws Exception {
        StayVillageActivity page = StayVillageTest.page("zhangming", "张明");
        CreateDocumentaryActivity form = create(page, R.id.rl_create_record, 1);
        // The late-record form shows the date row that the new-record form hides.
        assertEquals(View.VISIBLE, form.findViewById(R.id.create_documentary_time_rl).getVisibility());
        // The checks run in a fixed order: title, type, date, content, photo. Each step below
        // fills one field and expects the next message.
        submitAndWaitForToast(form, "标题不能为空");
        ((EditText) form.findViewById(R.id.create_documentary_title_et)).setText("补录：村民代表大会");
        submitAndWaitForToast(form, "请选择类型");
        form.findViewById(R.id.create_documentary_type_rl).performClick();
        // Tapping the type row before a date only toasts 请选择时间, so the date has to be picked
        // first.
        Screens.waitForToast(form, "请选择时间");

        choose(form, R.id.create_documentary_time_rl, DataSelectAdapter.class, 0);
        String day = Screens.text(form, R.id.create_documentary_time_tv);
        // The picked day comes back as yyyy-MM-dd; it is kept to check the stored date.
        assertTrue(day, day.matches("\\d{4}-\\d{2}-\\d{2}"));
        // Position 3 is stored as TYPE 4, checked below.
        choose(form, R.id.create_documentary_type_rl, CreateDocumentaryTypeAdapter.class, 3);
        submitAndWaitForToast(form, "工作记实内容不能为空");
        ((EditText) form.findViewById(R.id.create_documentary_edittext)).setText("召开村民代表大会，讨论村规民约修订。");
        submitAndWaitForToast(form, "请选择要上传的照片");
        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "empty.jpg", new byte[0]);
        form.findViewById(R.id.create_documentary_rl).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Here the size toast is awaited, as earlier toasts of this form may still be the
                // latest one.
                return "上传文件大小不能为0".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        Screens.attach(form, form.findViewById(R.id.create_documentary_photo), "meeting.jpg", PHOTO);
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(form);
        JsonObject record = stored("补录：村民代表大会");
        assertEquals("1", record.get("TIMETYPE").getAsString());
        assertEquals("4", record.get("TYPE").getAsString());
        // The stored date is the picked day with a fixed 09:00 time, for example 2024-05-06 09:00
        // for a picked 2024-05-06.
        assertEquals(day + " 09:00", record.get("ZCJSDATE").getAsString());
    }

    /** Sets a figure row's number and taps the row, which is when the form stores it. */
    private static void figure(ListView rows, int position, String number) {
        // getChildAt only reaches rows that are laid out, so pending layout work on the main
        // looper runs first; the tall screen from @Config leaves room for the first rows.
        shadowOf(Looper.getMainLooper()).idle();
        View row = rows.getChildAt(position);
        ((EditText) row.findViewById(R.id.create_documentary_cet_number)).setText(number);
        // The row is clicked with its position as the id, as a list itself would pass it.
        rows.performItemClick(row, position, position);
    }

    @Test
    public void groupFiguresAreEnteredViewedAndEdited() throws Exception {
        StayVillageActivity page = StayVillageTest.page("lihong", "李红");
        // User 1002 leads the group, so the page shows the group create button.
        final CreateDocumentaryActivity form = create(page, R.id.rl_group_create_record, 0);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The group form shows its more button only once it is ready; tapping it earlier
                // would not open the figures form.
                return form.findViewById(R.id.rl_more).getVisibility() == View.VISIBLE;
            }
        });
        form.findViewById(R.id.rl_more).performClick();
        CreateWorkGroupDataActivity figures = Screens.open(CreateWorkGroupDataActivity.class);
        // timetype 0 is passed on because 新建记实 was picked in the chooser.
        assertEquals("0", figures.getIntent().getStringExtra("timetype"));
        ListView rows = (ListView) figures.findViewById(R.id.create_documentary_group_list);
        // The figures form always lists 21 figure rows.
        assertEquals(21, rows.getAdapter().getCount());
        submitAndWaitForToast(figures, "标题不能为空");
        ((EditText) figures.findViewById(R.id.create_documentary_title_et)).setText("十二月第二周工作组数据");
        figure(rows, 2, "");
        // Row index 2 is blank, and the message counts rows from one: index 2 gives 第3行.
        submitAndWaitForToast(figures, "工作组数据第3行不能为空");
        figure(rows, 0, "9");
        figure(rows, 2, "4");
        figures.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(figures);
        JsonObject record = stored("十二月第二周工作组数据");
        // Group figures are stored with DATATYPE 2 and the numbers in a TEAM object.
        assertEquals("2", record.get("DATATYPE").getAsString());
        assertEquals("9", record.getAsJsonObject("TEAM").get("pxgb").getAsString());
        assertEquals("4", record.getAsJsonObject("TEAM").get("mdz").getAsString());
        // Row 1 was never set and is stored as 0. Rows 0, 1 and 2 map to pxgb, zth and mdz, as the
        // detail text below lists 9, 0 and 4 in that order.
        assertEquals("0", record.getAsJsonObject("TEAM").get("zth").getAsString());

        UltimateRecyclerView list = (UltimateRecyclerView) page.findViewById(R.id.stay_village_content);
        Screens.waitForRow(list, "十二月第二周工作组数据").performClick();
        final VillageWorkGroupDetailActivity detail = Robolectric.buildActivity(VillageWorkGroupDetailActivity.class,
                Screens.started(VillageWorkGroupDetailActivity.class)).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.text(detail, R.id.tv_team_work_data).startsWith("培训党员干部群众9人次,召开调研座谈会0次,帮助谋思路出点子4条,");
            }
        });
        // The page's owner sees the change button on the detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.village_work_change_tv).getVisibility());
        detail.findViewById(R.id.village_work_change_tv).performClick();
        ChangeWorkGroupDataActivity change = Screens.open(ChangeWorkGroupDataActivity.class);
        ListView changeRows = (ListView) change.findViewById(R.id.create_documentary_group_list);
        assertEquals("十二月第二周工作组数据", Screens.text(change, R.id.create_documentary_title_et));
        // The change form fills its rows from the stored record, so layout runs before reading row
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", ((EditText) changeRows.getChildAt(0).findViewById(R.id.create_documentary_cet_number)).getText().toString());
        // Clearing row index 1 gives 第2行, the same one-based count.
        figure(changeRows, 1, "");
        submitAndWaitForToast(change, "工作组数据第2行不能为空");
        figure(changeRows, 1, "3");
        change.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(change);
        // Row 1 is zth, so the 3 lands there.
        assertEquals("3", stored("十二月第二周工作组数据").getAsJsonObject("TEAM").get("zth").getAsString());
    }

    @Test
    public void aRecordShowsItsPhotosAndItsOwnerEditsIt() throws Exception {
        StayVillageActivity page = StayVillageTest.page("zhangming", "张明");
        String title;
        StubServer server = TestServer.get();
        synchronized (server) {
            // Read under the lock because the app's requests share the server's lists.
            title = server.find("records", "ID", "js1").get("ZCTITLE").getAsString();
        }
        UltimateRecyclerView list = (UltimateRecyclerView) page.findViewById(R.id.stay_village_content);
        Screens.waitForRow(list, title).performClick();
        final VillageWorkExampleActivity record = Screens.open(VillageWorkExampleActivity.class);
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading image hides once the record and its photos have arrived.
                return record.findViewById(R.id.pb_loading_img).getVisibility() == View.GONE;
            }
        });
        assertEquals("走访群众", Screens.text(record, R.id.village_work_type_tv));
        ConvenientBanner banner = (ConvenientBanner) record.findViewById(R.id.convenientBanner);
        // The banner's pager counts each photo 300 times to loop: two photos give 600.
        assertEquals(2 * 300, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        record.findViewById(R.id.village_work_change_tv).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(record).getNextStartedActivityForResult();
        ChangeDocumentaryActivity form = Robolectric.buildActivity(ChangeDocumentaryActivity.class, edit.intent).setup().get();
        assertEquals(title, Screens.text(form, R.id.create_documentary_title_et));
        // An edit keeps the record's type, so the type row is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.create_documentary_type_rl).getVisibility());
        ((EditText) form.findViewById(R.id.create_documentary_edittext)).setText("");
        submitAndWaitForToast(form, "工作记实内容不能为空");
        ((EditText) form.findViewById(R.id.create_documentary_edittext)).setText("补充：两户需要危房改造。");
        form.findViewById(R.id.create_documentary_rl).performClick();
        Screens.waitUntilFinished(form);
        // RESULT_OK tells the record screen the edit went through.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        synchronized (server) {
            JsonObject js1 = server.find("records", "ID", "js1");
            assertEquals("补充：两户需要危房改造。", js1.get("ZCGZJS").getAsString());
            // With no new photo attached, the edit keeps both stored photo ids.
            assertEquals("meet_photo_1,meet_photo_2", js1.get("ZCXCZP").getAsString());
        }
        // Robolectric does not deliver the result by itself, so it is handed to the record screen
        // here, which must then reload its text.
        shadowOf(record).receiveResult(edit.intent, Activity.RESULT_OK, new Intent());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "补充：两户需要危房改造。".equals(Screens.text(record, R.id.tv_work_content));
            }
        });

        Intent other = new Intent(record, VillageWorkExampleActivity.class).putExtra("jsId", "js1");
        // A different user views the same record: the content shows but the change button does
        // not.
        Screens.login("lihong", "123456");
        final VillageWorkExampleActivity othersView = Robolectric.buildActivity(VillageWorkExampleActivity.class, other).setup().get();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "补充：两户需要危房改造。".equals(Screens.text(othersView, R.id.tv_work_content));
            }
        });
        assertFalse(othersView.findViewById(R.id.village_work_change_tv).getVisibility() == View.VISIBLE);
    }
}
