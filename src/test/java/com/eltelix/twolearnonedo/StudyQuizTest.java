/*
 * Drives the study-quiz screen under Robolectric against the test server. Each test logs an
 * account in, opens the quiz from the main screen and waits until the list shows three question
 * rows. Helpers find a question's option buttons through the row tag's "id" entry, tap them, press
 * submit and poll until the result dialog appears. The tests check the scoring, what the server
 * records and the locked button after a reload, that answers survive a forced rebind of every row,
 * and that a blank question blocks submission.
 */
package com.eltelix.twolearnonedo;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import twolearn.server.StubServer;
import twolearn.server.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 22: the daily study quiz, its scoring and its unanswered-question check. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class StudyQuizTest {

    /** Logs in, taps the quiz tile and waits for the three questions of the server's data. */
    private static StudyQuestionsActivity quiz(String account) throws Exception {
        // The tile tap should start the quiz activity, which the next line then fetches and waits
        // on.
        MainActivity main = Screens.login(account, "123456");
        main.findViewById(R.id.ll_item4).performClick();
        return loaded(Screens.open(StudyQuestionsActivity.class));
    }

    private static StudyQuestionsActivity loaded(StudyQuestionsActivity quiz) throws Exception {
        // The inner RecyclerView is the one whose children are counted; it is final so the
        // anonymous Callable can capture it.
        final RecyclerView list = ((UltimateRecyclerView) quiz.findViewById(R.id.study_questions_list)).mRecyclerView;
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three rows can only exist as children at once because the tall
                // w360dp-h2000dp screen fits them, as RecyclerView creates views only for visible
                // rows.
                return list.getAdapter() != null && list.getChildCount() == 3;
            }
        });
        return quiz;
    }

    /** The option buttons (0 = A) of question q1, q2 or q3. */
    private static ViewGroup options(StudyQuestionsActivity quiz, String question) {
        RecyclerView list = ((UltimateRecyclerView) quiz.findViewById(R.id.study_questions_list)).mRecyclerView;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Row tags are expected to be Maps; any other tag type makes this cast throw.
            if (question.equals(((Map<?, ?>) row.getTag()).get("id"))) {
                ViewGroup single = (ViewGroup) row.findViewById(R.id.answer_radiogroup);
                // An empty radio group is taken to mean a multi-choice question, whose buttons sit
                // in the checkbox layout instead.
                return single.getChildCount() > 0 ? single : (ViewGroup) row.findViewById(R.id.answer_checkbox_ll);
            }
        }
        // Null when the question's row is not on screen, so choose then fails with a
        // NullPointerException.
        return null;
    }

    /** Taps the given options (0 = A) of question q1, q2 or q3. */
    private static void choose(StudyQuestionsActivity quiz, String question, int... options) {
        for (int option : options) {
            // The group is looked up again for every tap rather than once per call.
            options(quiz, question).getChildAt(option).performClick();
        }
    }

    private static Dialog submitAndWaitForResult(StudyQuestionsActivity quiz) throws Exception {
        quiz.findViewById(R.id.answer_submit).performClick();
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring the result-message view means any other dialog shown first does not
                // end the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_helper_study_result_message) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String serverRate(String account) {
        synchronized (TestServer.get()) {
            // The lock keeps this read from overlapping the server's own updates of the user
            // record; the rate is a string such as "100%".
            return TestServer.get().user(account).get("ANSWERRETA").getAsString();
        }
    }

    @Test
    public void rightAnswersAreScoredAndTheQuizThenShowsSubmitted() throws Exception {
        StudyQuestionsActivity quiz = quiz("sunli");
        // Before any answer is sent, the screen shows the stored rate of 50%.
        assertEquals("50%", text(quiz.findViewById(R.id.answer_rate)));
        choose(quiz, "q1", 0);
        // q2 takes several options: A, B and D.
        choose(quiz, "q2", 0, 1, 3);
        choose(quiz, "q3", 0);
        Dialog result = submitAndWaitForResult(quiz);

        assertEquals("恭喜您全部答对！", text(result.findViewById(R.id.dialog_helper_study_result_message)));
        assertEquals("100%", serverRate("sunli"));
        assertEquals("100%", text(quiz.findViewById(R.id.answer_rate)));
        List<StubServer.Request> sent = TestServer.get().requests("SUBMIT_TOPIC_ANSWER");
        // q1 gives 1 id, q2 gives 3 and q3 gives 1, so the last request must list 5.
        assertEquals(5, sent.get(sent.size() - 1).body.getAsJsonArray("anwerids").size()); // one per option ticked
        synchronized (TestServer.get()) {
            assertEquals("1", TestServer.get().user("sunli").get("ANSWERDAY").getAsString());
        }

        // A second screen, built directly rather than through the tile, must show its button
        // locked once it has loaded.
        final StudyQuestionsActivity again = loaded(Robolectric.buildActivity(StudyQuestionsActivity.class).setup().get());
        Wait.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label can change after the rows appear, so it is waited for on its own.
                return "已提交".equals(text(again.findViewById(R.id.answer_submit)));
            }
        });
        assertFalse(again.findViewById(R.id.answer_submit).isEnabled());
    }

    @Test
    public void rowsBoundAgainShowTheirOwnOptionsWithThePicksKeptAndScored() throws Exception {
        StudyQuestionsActivity quiz = quiz("zhaogang");
        choose(quiz, "q1", 0);
        choose(quiz, "q2", 0, 1, 3);
        choose(quiz, "q3", 0);
        RecyclerView list = ((UltimateRecyclerView) quiz.findViewById(R.id.study_questions_list)).mRecyclerView;
        // Rebinding every row checks that each view takes its options and checked state from its
        // own question's data, not from the question it showed before.
        list.getAdapter().notifyDataSetChanged();
        // Runs the posted layout pass so the rebound rows exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup q1 = options(quiz, "q1");
        ViewGroup q2 = options(quiz, "q2");
        // q1 has three options and q2 has four, so a row left with another question's buttons
        // shows the wrong count.
        assertEquals(3, q1.getChildCount());
        assertTrue(((CompoundButton) q1.getChildAt(0)).isChecked());
        assertEquals(4, q2.getChildCount());
        assertTrue(((CompoundButton) q2.getChildAt(3)).isChecked());
        assertFalse(((CompoundButton) q2.getChildAt(2)).isChecked());
        // Scoring all correct after the rebind shows the picks were kept in the data, not only in
        // the views.
        Dialog result = submitAndWaitForResult(quiz);
        assertEquals("恭喜您全部答对！", text(result.findViewById(R.id.dialog_helper_study_result_message)));
    }

    @Test
    public void everyQuestionNeedsAChoiceBeforeSubmitting() throws Exception {
        StudyQuestionsActivity quiz = quiz("zhoujie");
        choose(quiz, "q1", 0);
        choose(quiz, "q3", 0);
        // q2 is left blank.
        quiz.findViewById(R.id.answer_submit).performClick();

        assertEquals("请填完答案再提交", ShadowToast.getTextOfLatestToast());
        // The check looks for this user id rather than an empty log, since other tests may have
        // logged their own submissions.
        for (StubServer.Request sent : TestServer.get().requests("SUBMIT_TOPIC_ANSWER")) {
            assertFalse("1007".equals(sent.str("userid")));
        }
    }
}
