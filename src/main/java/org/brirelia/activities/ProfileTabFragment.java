/*
 * Shows a single-tab profile screen whose only page is a ProfileInfoFragment for the given
 * profile. getInstance puts the profile into the arguments, and onViewCreated reads it back, then
 * builds the page list and adapter on the pager from BaseTabFragment. initialiseTabHost adds the
 * one tab that matches page 0.
 */
package org.brirelia.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.BaseTabFragment;
import org.brirelia.activities.profile.ProfileInfoFragment;
import org.brirelia.profile.model.Profile;
import org.brirelia.utils.L;

public class ProfileTabFragment extends BaseTabFragment {

    public static final String PROFILE_CONTACT_INFO = "profile_contact_info";
    ProfileAdapter eventTabAdapter;
    Profile profile;

    public static ProfileTabFragment getInstance(Profile profile) {
        // Logs at error level whether a null profile was passed in.
        L.e("profile: is null " + (profile == null));
        ProfileTabFragment profileInfoFragment = new ProfileTabFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PROFILE_CONTACT_INFO, profile);
        profileInfoFragment.setArguments(bundle);
        return profileInfoFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile comes from saved state when that exists; otherwise it comes from the
        // arguments that getInstance set.
        profile = savedInstanceState != null ? savedInstanceState.<Profile>getParcelable(PROFILE_CONTACT_INFO) : getArguments().<Profile>getParcelable(PROFILE_CONTACT_INFO);
        setBackgroundColor(Color.WHITE);
        // The profile must be assigned before this call, because ProfileInfoFragment receives it
        // here.
        List<Fragment> fragments = getFragments();
        eventTabAdapter = new ProfileAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(eventTabAdapter);
        // The fragment itself receives page changes through the listener type it gets from
        // BaseTabFragment.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0, true);
    }

    @Override
    protected void initialiseTabHost() {
        // The tag "0" names the only tab, which matches the single fragment at position 0.
        addTab(mTabHost.newTabSpec("0").setIndicator(getActivity().getString(R.string.user_profile_information_title)));
    }

    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        fList.add(ProfileInfoFragment.getInstance(profile));
        return fList;
    }

    // Define a new Adapter
    class ProfileAdapter extends FragmentPagerAdapter {
        /**
         * The list is held as given, and its positions are the pager positions.
         */
        private List<Fragment> fragments;

        public ProfileAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
