/*
 * Pager adapter with one SurveyPictureFragment page per answer of the current poll. setQuestions
 * swaps the poll and refreshes the pages.
 */
package org.brirelia.activities.event.search.map.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.brirelia.activities.event.entity.Poll;
import org.brirelia.activities.event.fragment.SurveyPictureFragment;

public class PollsAnswersFragmentAdapter extends FragmentStatePagerAdapter {

    private Poll mPoll;

    public PollsAnswersFragmentAdapter(FragmentManager fm, Poll poll) {
        super(fm);
        mPoll = poll;
    }

    @Override
    public Fragment getItem(int position) {
        // Each page is built from the poll id and its answer index, so it is tied to mPoll at the
        // time it is created.
        return SurveyPictureFragment.getInstance(mPoll.getPollId(), position);
    }

    @Override
    public int getCount() {
        // Zero pages until a poll is set.
        return mPoll != null ? mPoll.getPollAnswers().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Returning null means no fragment states are saved, so pages are rebuilt through getItem on
     * restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Replaces the poll and tells the pager that the page count and contents may have changed.
     */
    public void setQuestions(Poll poll) {
        mPoll = poll;
        notifyDataSetChanged();
    }
}
