/*
 * Shows the details of one sponsor of the currently open event, found by name. onCreate takes the
 * name from the arguments, puts it in the action bar title and queries the Sponsors table by
 * event_id and name. onCreateView then fills the logo, name, category, link and description views
 * with their fonts. When no sponsor was found the bare layout is returned. Tapping the logo or the
 * container opens the sponsor's link in a browser.
 */
package org.brirelia.activities.event.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

import org.quaderex.db.DatabaseHelper;
import org.brirelia.R;
import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.activities.event.fragment.entity.Sponsors;
import org.brirelia.event.EventProxy;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.EWLoader;
import org.brirelia.utils.EventProxyUtil;
import org.brirelia.utils.L;

public class SponsorDetailFragment extends Fragment implements View.OnClickListener {

    public static final String FRAGMENT_TAG = SponsorDetailFragment.class.getSimpleName();
    /**
     * Key for the sponsor name; SponsorListFragment puts the company name under it in its intent.
     */
    public static final String SPONSOR_KEY = "SPONSOR_KEY";

    private String mSponsorName;
    private Sponsors mSponsor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            // A missing key gives an empty name; without any arguments the fixed name KingPing is
            // used.
            mSponsorName = getArguments().getString(SPONSOR_KEY, "");
        } else {
            mSponsorName = "KingPing";
        }
        // The title is set before the lookup, so it shows the requested name even if no sponsor
        // matches.
        initActionBar(mSponsorName);
        initSponsor();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsor_detail, container, false);
        // mSponsor is null when nothing matched or the query failed; the layout is then shown
        // without data or click listeners.
        if (mSponsor == null) {
            return view;
        }

        ImageView sponsorLogo = (ImageView) view.findViewById(R.id.sponsorImage);
        sponsorLogo.setOnClickListener(this);
        // The logo is only loaded for a non-empty image URL; otherwise the image view keeps what
        // the layout gives it.
        if (!TextUtils.isEmpty(mSponsor.getImage())) {
            EWLoader.loadImg(getActivity(),
                             mSponsor.getImage(), sponsorLogo);
        }

        TextView name = (TextView)view.findViewById(R.id.sponsorNameTv);
        TextView category = (TextView)view.findViewById(R.id.sponsorCategoryTv);
        TextView link = (TextView)view.findViewById(R.id.sponsorLinkTv);
        TextView description = (TextView)view.findViewById(R.id.sponsorDescriptionTv);
        view.findViewById(R.id.container).setOnClickListener(this);

        Fonts.setFontRobotoBolt(name, getActivity());
        Fonts.setFontRobotoLight(category, getActivity());
        Fonts.setFontRobotoThin(link, getActivity());
        Fonts.setFontRobotoRegular(description, getActivity());

        name.setText(mSponsor.getCompanyName());
        category.setText(mSponsor.getNameCategory());
        link.setText(mSponsor.getLink());
        description.setText(mSponsor.getDescription());

        return view;
    }

    /**
     * Takes the first Sponsors row for the open event with this name; a SQLException is logged and
     * leaves mSponsor null.
     */
    private void initSponsor(){
        EventProxy eventProxy = EventProxyUtil.getEventProxy();
        Event event = eventProxy.getOpenEvent();
        try {
            mSponsor = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class)
                                                     .getDao(Sponsors.class)
                                                     .queryBuilder().where()
                                                     .eq("event_id", event.getEventId())
                                                     .and()
                                                     .eq("name", mSponsorName).queryForFirst();
        } catch (SQLException e) {
            L.e(e.toString());
        }
    }


    private void initActionBar(String title) {
        // Needs an AppCompatActivity host; the title is skipped when that activity has no action
        // bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }


    @Override
    public void onClick(View v) {
        // Any click other than on the description view opens the link, and only when the link is
        // non-empty; ACTION_VIEW lets the system pick the app for the URI.
        if (v.getId() != R.id.sponsorDescriptionTv) {
            if (!TextUtils.isEmpty(mSponsor.getLink())) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSponsor.getLink()));
                getActivity().startActivity(browserIntent);
            }
        }
    }
}
