/*
 * Shows one contact's profile: social links, website, e-mail, call handle and a QR code, and hides
 * rows whose values are empty. The Profile comes in as a Parcelable argument set by
 * newInstance(Profile), and onCreate copies it into the profile field. initView then wires the
 * click listeners, hides empty rows and starts QR generation, and each of these reads that field.
 * Each handled tap builds an ACTION_VIEW intent from the matching profile value and starts it.
 * onViewCreated separately sends a Google Analytics open_screen event.
 */
package org.brirelia.activities.profile.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenbetra.quick_response_code.qrcode.QRCodeGenerator;

import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.fragment.BaseFragment;
import org.brirelia.profile.model.Profile;

public class ContactProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only in onCreate from the "user_profile" argument. It stays null when the fragment was
     * built with the no-argument newInstance; the scroll view is then hidden and no QR code is
     * made.
     */
    private Profile profile;

    /**
     * No arguments are set, so onCreate leaves profile null and configLayout hides the whole
     * scroll view.
     */
    public static ContactProfileFragment newInstance() {
        ContactProfileFragment cpf = new ContactProfileFragment();
        return cpf;
    }

    /**
     * Stores the profile under the "user_profile" key that onCreate reads back. Fragment arguments
     * are kept when the fragment is re-created, which a constructor parameter would not be.
     */
    public static ContactProfileFragment newInstance(Profile profile) {
        ContactProfileFragment cpf = new ContactProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("user_profile", profile);
        cpf.setArguments(bundle);

        return cpf;
    }

    @Override
    protected int getContentView() {
        return R.layout.profile_contact_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Get a Tracker
        String id = getResources().getString(R.string.ga_trackingId);


        // A new tracker is built from the tracking id in resources on every call, so each view
        // creation sends its own open_screen event labelled with this screen name.
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(id);

        tracker.setScreenName("ContactProfileFragment");

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("open_screen")
                .setLabel("Contact Profile Fragment")
                .build());
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // All three steps depend on the profile field that onCreate set earlier in the lifecycle.
        // They also call getView(), so they assume the fragment's view already exists.
        initClickListeners();
        configLayout();
        generateProfileQR();
    }

    /**
     * Registers this fragment as the listener for the show-profile, add-to-friends and personal
     * rows. onClick then picks the action by view id.
     */
    private void initClickListeners() {
        //social
        getView().findViewById(R.id.facebookShowProfile).setOnClickListener(this);
        getView().findViewById(R.id.vkShowProfile).setOnClickListener(this);
        getView().findViewById(R.id.twitterShowProfile).setOnClickListener(this);
        getView().findViewById(R.id.googleShowProfile).setOnClickListener(this);

        //social
        getView().findViewById(R.id.facebookAddToFriends).setOnClickListener(this);
        getView().findViewById(R.id.vkAddToFriends).setOnClickListener(this);
        getView().findViewById(R.id.twitterAddToFriends).setOnClickListener(this);
        getView().findViewById(R.id.googleAddToFriends).setOnClickListener(this);

        //personal
        getView().findViewById(R.id.profileWebL).setOnClickListener(this);
        getView().findViewById(R.id.profileEMailL).setOnClickListener(this);
        getView().findViewById(R.id.profileSkypeL).setOnClickListener(this);

    }

    /**
     * With no profile, hides the whole scroll view. Otherwise hides each row whose value is null
     * or empty, since TextUtils.isEmpty treats both the same, and hides the row's separator view
     * where one is given. For example, an empty website hides both profileWebL and viewW.
     */
    private void configLayout() {
        if (profile == null) {
            getView().findViewById(R.id.scrollViewProfile).setVisibility(View.GONE);
        } else {
            String facebook = profile.getFacebook();
            String vk = profile.getVk();
            String twitter = profile.getTwitter();
            String gPlus = profile.getGPlus();

            String site = profile.getSite();
            String email = profile.getEmail();
            String skype = profile.getSkype();

            if (TextUtils.isEmpty(facebook)) {
                getView().findViewById(R.id.profileFacebookL).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(vk)) {
                getView().findViewById(R.id.profileVKL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewVK).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(twitter)) {
                getView().findViewById(R.id.profileTwitterL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewTW).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(gPlus)) {
                getView().findViewById(R.id.profileGPlusL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewGP).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(site)) {
                getView().findViewById(R.id.profileWebL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewW).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(email)) {
                getView().findViewById(R.id.profileEMailL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewE).setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(skype)) {
                getView().findViewById(R.id.profileSkypeL).setVisibility(View.GONE);
                getView().findViewById(R.id.viewS).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are null when the fragment came from the no-argument newInstance, and profile
        // then stays null.
        if (getArguments() != null) {
            profile = getArguments().getParcelable("user_profile");
        }
    }

    @Override
    public void onClick(View v) {

        // Matches the clicked view's id to an action. An id with no case here does nothing.
        switch (v.getId()) {
            case R.id.facebookShowProfile:
                openFacebookProfile();
                break;
            case R.id.vkShowProfile:
                openVKProfile();
                break;
            case R.id.twitterShowProfile:
                openProfileTwitter();
                break;
            case R.id.googleShowProfile:
                openGPlusProfile();
                break;
            case R.id.profileSkypeL:
                openProfileSkype();
                break;
            case R.id.profileEMailL:
                openProfileEmail();
                break;
            case R.id.profileWebL:
                openProfileSite();
                break;
        }
    }

    /**
     * Tries the native-app deep link first. queryIntentActivities with MATCH_DEFAULT_ONLY lists
     * the activities that can handle that URI. If the list is empty, the same intent's data is
     * replaced with the web profile address, so a device without the app opens a browser instead.
     */
    private void openFacebookProfile() {
        if (profile != null && !TextUtils.isEmpty(profile.getFacebook())) {
            String profileId = profile.getFacebook();
            final String urlFb = "fb://facewebmodal/f?href=" + profileId;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFb));
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // Zero matches means nothing can open the app scheme. Only then is the URI swapped.
            if (list.size() == 0) {
                final String urlBrowser = "https://www.facebook.com/profile/" + profileId;
                intent.setData(Uri.parse(urlBrowser));
            }
            startActivity(intent);
        }
    }

    /**
     * Appends the stored value to a fixed web id path, so the profile must hold an id and not a
     * full address. An ActivityNotFoundException from startActivity is caught and only printed.
     */
    private void openVKProfile() {
        try {
            String link = profile.getVk();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vk.com/id" + link));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored value is used as the complete URI, so it must already be a full address.
     */
    private void openGPlusProfile() {
        if (profile != null && !TextUtils.isEmpty(profile.getGPlus())) {
            String link = profile.getGPlus();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    /**
     * Like openGPlusProfile, this parses the stored site value directly as the URI to view.
     */
    private void openProfileSite() {
        if (profile != null && !TextUtils.isEmpty(profile.getSite())) {
            String url = profile.getSite();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Prefixes "mailto:" to the stored address so the system offers an e-mail handler for the view
     * intent.
     */
    private void openProfileEmail() {
        String link = "mailto:" + profile.getEmail();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * Builds a call URI from the handle. For example, the handle user1 becomes skype:user1?call.
     */
    private void openProfileSkype() {
        if (profile != null && !TextUtils.isEmpty(profile.getSkype())) {
            String link = "skype:" + profile.getSkype() + "?call";
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    /**
     * The stored value is used as the whole URI, in the same way as the website and G+ rows.
     */
    private void openProfileTwitter() {
        if (profile != null && !TextUtils.isEmpty(profile.getTwitter())) {
            String link = profile.getTwitter();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(browserIntent);
        }
    }

    /**
     * Sizes the QR image from the device's default display and fills imageView1. It returns early
     * without a profile, because the encoded text needs profile.getId().
     */
    private void generateProfileQR() {
        if (profile == null) {
            return;
        }
        WindowManager manager = (WindowManager) getActivity().getSystemService(Activity.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        // Uses the shorter screen side so the square code fits in either orientation.
        int smallerDimension = width < height ? width : height;
        // Integer math multiplies before dividing. For a 1083-pixel side, 1083 * 3 / 4 = 3249 / 4
        // = 812, while dividing first would give 270 * 3 = 810.
        smallerDimension = smallerDimension * 3 / 4;

        ImageView myImage = (ImageView) getView().findViewById(R.id.imageView1);

        // The payload is a fixed prefix followed by the profile id, so each profile yields a
        // distinct code.
        String text = "http://app.example/profiles/" + profile.getId();

        // Generate
        QRCodeGenerator qRCodeGenerator = new QRCodeGenerator(
                text, myImage, smallerDimension);
        // execute() starts the generator, which was given the text, the target ImageView and the
        // computed size.
        qRCodeGenerator.execute();
    }
}
