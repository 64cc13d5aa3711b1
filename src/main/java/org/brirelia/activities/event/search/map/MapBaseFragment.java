/*
 * Base for the map screen fragments. onCreateView inflates the layout id that a subclass returns
 * from getContentView, and onViewCreated then passes the saved state to the subclass's initView.
 * Subclasses also get helpers that remove or hide another fragment found by tag in the same
 * FragmentManager. Each helper does nothing when the manager or the tag lookup returns null.
 */
package org.brirelia.activities.event.search.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class MapBaseFragment extends Fragment {


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View contentView = inflater.inflate(getContentView(), container, false);
        return contentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * commit() schedules the removal on the manager rather than applying it at once.
     */
    protected  void removeFragment(String tag){
        final FragmentManager fm = getFragmentManager();
        if(fm != null){
            final Fragment hideFragment = fm.findFragmentByTag(tag);
            if (hideFragment != null) {
                FragmentTransaction tr = fm.beginTransaction();
                tr.remove(hideFragment);
                tr.commit();
            }
        }
    }

    /**
     * Hiding keeps the fragment attached with its state, unlike removeFragment.
     */
    protected  void hideFragment(String tag){
        final FragmentManager fm = getFragmentManager();
        if(fm != null){
            final Fragment hideFragment = fm.findFragmentByTag(tag);
            if (hideFragment != null) {
                FragmentTransaction tr = fm.beginTransaction();
                tr.hide(hideFragment);
                tr.commit();
            }
        }
    }

    protected abstract int getContentView();

    protected abstract void initView(Bundle savedInstanceState);
}
