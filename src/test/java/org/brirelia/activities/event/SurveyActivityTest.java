/*
 * Exercises the three kinds of poll that SurveyActivity lists. Each test opens the screen through
 * open and picks a poll by name with position. A single-choice vote returns the user to the list,
 * and that poll's next tap then shows its results. A multiple-choice vote is checked on the server
 * through the app's own HTTP client. A like on a picture is checked in the local database through
 * the activity's ORMLite helper. Every step that starts background work is followed by
 * AppStart.settle, and stored data is read only after MainScreen.awaitSaves.
 */
package org.brirelia.activities.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brirelia.AppStart;
import org.brirelia.BaseApplication;
import org.brirelia.MainScreen;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.entity.PollAnswer;
import org.brirelia.activities.event.fragment.EventScreen;
import org.brirelia.activities.event.fragment.MultiAnswerQuestionFragment;
import org.brirelia.activities.event.fragment.OneAnswerQuestionFragment;
import org.brirelia.activities.event.fragment.SurveyAnswerQuestionResultFragment;
import org.brirelia.activities.event.fragment.SurveyPictureFragment;
import org.brirelia.web.params.RestUrls;
import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BackendServer;

/**
 * The event grid's "surveys" opens SurveyActivity: the polls the event screen stored; an open
 * single-choice poll takes the user's vote on the server, after which it shows its results; a
 * multiple-choice poll takes each answer she ticks; a picture of a picture poll takes the user's
 * like.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class SurveyActivityTest {

    private EventScreen screen;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @After
    public void close() throws Exception {
        screen.close();
    }

    @Test
    public void votesInAPollThenSeesItsResults() throws Exception {
        SurveyActivity activity = open();

        ListView polls = (ListView) activity.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Names come from the adapter's Poll items rather than from row views, so this ListView
        // needs no layout.
        for (int i = 0; i < polls.getAdapter().getCount(); i++) {
            names.add(((Poll) polls.getAdapter().getItem(i)).getName());
        }
        // stored as their answers came in
        Collections.sort(names);
        assertEquals(Arrays.asList("Best photo of the first day", "Which track do you follow most?",
                "Which workshops will you join?", "Would you come next year?"), names);
        int track = position(polls, "Which track do you follow most?");

        // performItemClick accepts a null view and still passes the position to the list's item
        // click listener.
        polls.performItemClick(null, track, 0);
        AppStart.settle();
        // The question fragment is shown in fragment_container, and its class follows the poll's
        // type; a single-choice poll gives OneAnswerQuestionFragment.
        Fragment question = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(question instanceof OneAnswerQuestionFragment);
        // radioButton_2 is the third answer button (radioButton is the first), as the
        // multiple-choice test's flags 1, 0, 1 show.
        RadioButton product = (RadioButton) question.getView().findViewById(R.id.radioButton_2);
        assertEquals("Product engineering", product.getText().toString());
        product.performClick();
        // The vote is submitted by answerButton once the radio button is checked.
        question.getView().findViewById(R.id.answerButton).performClick();
        AppStart.settle();

        // the vote is in: the list is back, and the poll now opens its results
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // The position is looked up again instead of reusing track, so the same poll is found even
        // if the list changed after the vote.
        polls.performItemClick(null, position(polls, "Which track do you follow most?"), 0);
        AppStart.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof SurveyAnswerQuestionResultFragment);
    }

    @Test
    public void votesForTwoAnswersOfAMultipleChoicePoll() throws Exception {
        SurveyActivity activity = open();
        ListView polls = (ListView) activity.findViewById(R.id.list_view);
        polls.performItemClick(null, position(polls, "Which workshops will you join?"), 0);
        AppStart.settle();

        // This is a direct cast, so if another fragment type were shown here the test would fail
        // with ClassCastException.
        MultiAnswerQuestionFragment fragment = (MultiAnswerQuestionFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // the poll's three answers show, and no other button
        List<String> shown = new ArrayList<>();
        // mRadioButtons is read straight from the fragment. Buttons beyond the poll's answer count
        // are hidden, so only VISIBLE ones are collected.
        for (RadioButton button : fragment.mRadioButtons) {
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button.getText().toString());
            }
        }
        assertEquals(Arrays.asList("Kubernetes in practice", "Data pipelines", "Design systems"), shown);
        View question = fragment.getView();
        // These clicks tick the first and third of the three buttons, which is why the server's
        // liked flags read 1, 0, 1 below.
        question.findViewById(R.id.radioButton).performClick();
        question.findViewById(R.id.radioButton_2).performClick();
        question.findViewById(R.id.answerButton).performClick();
        AppStart.settle();

        // The answers are read with the app's own poster and the user's token, from
        // RestUrls.EVENT_POLLS_ANSWERS filled with the two ids. The array is in answer order, with
        // one liked flag for each answer.
        JSONArray answers = new JSONArray(BaseApplication.poster.makeHttpGet(
                String.format(RestUrls.EVENT_POLLS_ANSWERS, 1001, 904), UserPreferences.getToken()));
        List<Integer> hers = new ArrayList<>();
        for (int i = 0; i < answers.length(); i++) {
            hers.add(answers.getJSONObject(i).getInt("liked"));
        }
        assertEquals(Arrays.asList(1, 0, 1), hers);
    }

    @Test
    public void likesAPictureOfAPicturePoll() throws Exception {
        SurveyActivity activity = open();
        ListView polls = (ListView) activity.findViewById(R.id.list_view);
        polls.performItemClick(null, position(polls, "Best photo of the first day"), 0);
        AppStart.settle();

        // The picture list lives in the view of the fragment that the poll tap put into
        // fragment_container.
        RecyclerView pictures = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView().findViewById(R.id.pictureSurveyList);
        // Layout is needed so that the holder for position 2 exists before it is clicked.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1400, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 400, 1400);
        assertEquals(3, pictures.getAdapter().getItemCount());
        pictures.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.pictureImageView).performClick();
        AppStart.settle();

        // the pager opens at the tapped picture
        Fragment party = null;
        // The pager may attach several SurveyPictureFragment pages at once, so the page whose
        // POSITION_KEY argument is 2 is chosen. If none matches, party stays null and the next
        // assertion fails with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SurveyPictureFragment && fragment.getArguments().getInt("POSITION_KEY") == 2) {
                party = fragment;
            }
        }
        assertEquals("\u2116 9023 Evening party",
                ((TextView) party.getView().findViewById(R.id.pictureName)).getText().toString());
        // The like is both sent and stored, so settle and awaitSaves both run before the database
        // is read.
        party.getView().findViewById(R.id.pictureLikeImageView).performClick();
        AppStart.settle();
        MainScreen.awaitSaves();

        // The PollAnswer row is looked up by id 9023, the number the picture's caption shows. The
        // check is that the like was stored with liked true and a like count of 3.
        Dao<PollAnswer, Long> answers = activity.getHelper().getDao(PollAnswer.class);
        PollAnswer liked = answers.queryForId(9023L);
        assertTrue(liked.getLiked());
        assertEquals(3, liked.getLikes());
    }

    /**
     * Shared opener. It sets the screen field that close relies on, then builds SurveyActivity
     * from the Intent the surveys cell starts. setup runs create, start and resume.
     */
    private SurveyActivity open() throws Exception {
        screen = EventScreen.open("Kyiv Tech Summit 2027");
        return Robolectric.buildActivity(SurveyActivity.class, screen.tap("Surveys")).setup().get();
    }

    /**
     * A linear search by poll name in which the first match wins. A missing name fails the test
     * with the name in the message instead of returning -1.
     */
    private static int position(ListView polls, String name) {
        for (int i = 0; i < polls.getAdapter().getCount(); i++) {
            if (name.equals(((Poll) polls.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no poll " + name);
    }
}
