/*
 * Builds the navigation drawer header: the user's avatar, name, position, company and a
 * profile-completeness bar. One constructor inflates its own layout with no profile. The other
 * binds a caller's view and profile. Both run initWidget and then calcPersent in that order. The
 * avatar and name come from the given profile or from UserPreferences. The completeness figure
 * always comes from the profile held by the model's profile proxy, not the one passed in.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.core.CircleTransformation;
import org.brirelia.model.Model;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;

public class DrawerHeaderView {
    /**
     * Either inflated here or supplied by the caller; every lookup below runs against it.
     */
    private View headerView;
    private Context context;
    private Profile profile;

    public DrawerHeaderView(Context context) {
        this.context = context;
        // No profile is set, so position and company are hidden and only preference data fills the
        // avatar and name.
        headerView = LayoutInflater.from(context).inflate(R.layout.drawer_header_view, null);
        initWidget();
        calcPersent();
    }

    public DrawerHeaderView(Context context, Profile profile, View view) {
        this.context = context;
        this.profile = profile;
        this.headerView = view;
        initWidget();
        calcPersent();
    }

    /**
     * Avatar precedence is the profile URL, then the stored preference URL. Each one loads through
     * Picasso as a 90-pixel circular crop, with the default avatar as a placeholder.
     */
    private void initWidget() {
        String profileUrl = null;
        // init avatar
        if (profile != null) {
            profileUrl = profile.getAvatarUrl();
            if (!TextUtils.isEmpty(profileUrl)) {
                int px = 90;
                Picasso.with(context)
                        .load(profileUrl)
                        .transform(new CircleTransformation(px))
                        .resize(px, px)
                        .placeholder(R.drawable.default_avatar)
                        .into((ImageView) headerView.findViewById(R.id.imgUserAvatarDrawer));
            }
        }

        // Runs when the profile gave no URL, including when there is no profile at all.
        if (profileUrl == null || TextUtils.isEmpty(profileUrl)) {
            profileUrl = UserPreferences.getUserAvatarUrl();
            if (!TextUtils.isEmpty(profileUrl)) {
                int px = 90;
                Picasso.with(context)
                        .load(profileUrl)
                        .transform(new CircleTransformation(px))
                        .resize(px, px)
                        .placeholder(R.drawable.default_avatar)
                        .into((ImageView) headerView.findViewById(R.id.imgUserAvatarDrawer));
            }
        }

        // Only a null URL sets the default background. A stored empty URL skips both loads and
        // this step, leaving the view as inflated.
        if (profileUrl == null) {
            Drawable defaultAvatar = context.getResources().getDrawable(R.drawable.default_avatar);
            headerView.findViewById(R.id.imgUserAvatarDrawer).setBackgroundDrawable(defaultAvatar);
        }

        initUserName();

        // init position
        initUserPosition(profile);

        // init company
        initUserCompany(profile);
    }

    /**
     * Stored names win only when both are non-empty. Otherwise both names come from the profile,
     * if there is one.
     */
    private void initUserName() {
        String firstName = UserPreferences.getUserFirstName();
        String lastName = UserPreferences.getUserLastName();

        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            if (profile != null) {
                firstName = profile.getFirstName();
                lastName = profile.getLastName();
            }
        }

        // The label is left untouched only when both names are null.
        if (firstName != null || lastName != null) {
            String userName = String.format("%s %s", firstName, lastName);
            ((TextView) headerView.findViewById(R.id.textViewUserName)).setText(userName);
        }
    }


    /**
     * Shows the position only when a profile exists and its position is non-empty; otherwise the
     * view is GONE.
     */
    private void initUserPosition(Profile profile) {
        TextView userPositionView = (TextView) headerView.findViewById(R.id.textViewUserPosition);

        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getPosition())) {
                userPositionView.setVisibility(View.VISIBLE);
                userPositionView.setText(profile.getPosition());
            } else {
                userPositionView.setVisibility(View.GONE);
            }
        } else {
            userPositionView.setVisibility(View.GONE);
        }

    }

    /**
     * Same rule as for position: visible with text only when the profile has a non-empty company.
     */
    private void initUserCompany(Profile profile) {
        TextView userCompanyView = (TextView) headerView.findViewById(R.id.textViewUserCompany);

        if (profile != null) {
            if (!TextUtils.isEmpty(profile.getCompany())) {
                userCompanyView.setVisibility(View.VISIBLE);
                userCompanyView.setText(profile.getCompany());
            } else {
                userCompanyView.setVisibility(View.GONE);
            }
        } else {
            userCompanyView.setVisibility(View.GONE);
        }
    }

    public View getHeaderView() {
        return headerView;
    }


    /**
     * Reads the profile from the model proxy; this local profile shadows the field. With no proxy
     * profile, the label and bar keep their layout defaults. For example, calEmptyProfile
     * returning 75 gives the label text followed by " 75%" and sets the bar's progress to 75.
     */
    private void calcPersent() {
        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        Profile profile = proxy.getProfile();
        if (profile != null) {
            int persent = profile.calEmptyProfile();
            TextView progressTxt = ((TextView) headerView.findViewById(R.id.textViewProgressComplited));
            String text = context.getString(R.string.profile_completeness);
            progressTxt.setText(text + " " +persent+"%");
            ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.testSummaryProgressBar);
            progressBar.setProgress(persent);
            progressBar.invalidate();
        }
    }

}
