/*
 * BaseFragment takes the layout from getContentView and calls initView once the view exists.
 * initView finds the fields and fills them from the cached profile, or from a freshly built one.
 * It then attaches the chips and starts TagsManager, whose onLoad callbacks replace the suggestion
 * lists. Saving checks a scratch Profile first, then applies the fields and city to the real
 * profile, stores it through ProfileProxy and UserPreferences, and sends it on a Task. The saving
 * flag and the disabled save button stop a second send until onProfileSent runs on the main
 * thread.
 */
package org.brirelia.activities.profile.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevio.androidchipbubbletext.ChipPropery;
import com.eltevio.androidchipbubbletext.GeneralFunctions;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.event.fragment.entity.City;
import org.brirelia.core.BaseFragment;
import org.brirelia.model.Model;
import org.brirelia.model.Task;
import org.brirelia.profile.TagsManager;
import org.brirelia.profile.interfaces.OnLoadTags;
import org.brirelia.profile.model.Business;
import org.brirelia.profile.model.Country;
import org.brirelia.profile.model.Hobby;
import org.brirelia.profile.model.Profile;
import org.brirelia.profile.model.ProfileProxy;
import org.brirelia.transport.SearchCitiesEditView;
import org.brirelia.utils.L;

/**
 * Editor of the signed-in user's profile: names, work, contacts, the city and the business,
 * country and hobby tags (chips offered from the lists TagsManager keeps). Saving stores the
 * profile locally and sends it to the server (PROFILE_UPDATE), then closes the editor: it is
 * popped when it sits on the back stack, otherwise its activity finishes.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, OnLoadTags {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText companyField;
    private EditText positionField;
    private EditText phoneField;
    private EditText emailField;
    private EditText skypeField;
    private EditText siteField;
    private EditText statusField;
    private EditText helpField;
    private SearchCitiesEditView cityField;
    private MultiAutoCompleteTextView businessField;
    private MultiAutoCompleteTextView countriesField;
    private MultiAutoCompleteTextView hobbyField;

    private ArrayAdapter<String> businessAdapter;
    private ArrayAdapter<String> countriesAdapter;
    private ArrayAdapter<String> hobbyAdapter;

    /**
     * Task results are handed to this handler, so onProfileSent always runs on the main thread,
     * where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the moment a send starts until onProfileSent; while it is set, saveProfile returns
     * at once.
     */
    private boolean saving;

    public static EditProfileFragment newInstance() {
        return new EditProfileFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.profile_edit_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view = getView();
        firstNameField = (EditText) view.findViewById(R.id.edit_profile_first_name);
        lastNameField = (EditText) view.findViewById(R.id.edit_profile_last_name);
        companyField = (EditText) view.findViewById(R.id.edit_profile_company);
        positionField = (EditText) view.findViewById(R.id.edit_profile_position);
        phoneField = (EditText) view.findViewById(R.id.edit_profile_phone);
        emailField = (EditText) view.findViewById(R.id.edit_profile_email);
        skypeField = (EditText) view.findViewById(R.id.edit_profile_skype);
        siteField = (EditText) view.findViewById(R.id.edit_profile_site);
        statusField = (EditText) view.findViewById(R.id.edit_profile_status);
        helpField = (EditText) view.findViewById(R.id.edit_profile_help);
        cityField = (SearchCitiesEditView) view.findViewById(R.id.edit_profile_city);
        businessField = (MultiAutoCompleteTextView) view.findViewById(R.id.edit_profile_business);
        countriesField = (MultiAutoCompleteTextView) view.findViewById(R.id.edit_profile_countries);
        hobbyField = (MultiAutoCompleteTextView) view.findViewById(R.id.edit_profile_hobby);

        view.findViewById(R.id.edit_profile_save).setOnClickListener(this);
        view.findViewById(R.id.edit_profile_skip).setOnClickListener(this);

        // The stored lists are offered at once; TagsManager fetches the lists it has not stored
        // yet and onLoad* puts them in.
        businessAdapter = newTagAdapter(TagsManager.getBusinessInBd(getActivity()));
        countriesAdapter = newTagAdapter(TagsManager.getCountriesInBd(getActivity()));
        hobbyAdapter = newTagAdapter(TagsManager.getHobbyInBd(getActivity()));
        businessField.setAdapter(businessAdapter);
        countriesField.setAdapter(countriesAdapter);
        hobbyField.setAdapter(hobbyAdapter);

        // Read here only to fill the form; saveProfile reads the profile again before applying the
        // edits.
        Profile profile = getEditedProfile();
        fillFields(profile);

        ChipPropery chipPropery = new ChipPropery()
                .setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary))
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        // The profile's stored tags, countries and hobbies become chips in the shared colours;
        // joinTags later reads them back from each field's text.
        GeneralFunctions.attachChips(getActivity(), businessField, chipPropery, profile.getTags());
        GeneralFunctions.attachChips(getActivity(), countriesField, chipPropery, profile.getCountries());
        GeneralFunctions.attachChips(getActivity(), hobbyField, chipPropery, profile.getHobby());

        // Started last, after the adapters exist, because the onLoad callbacks fill those
        // adapters.
        new TagsManager().loadingAndSaveDataTags(getActivity(), this);
    }

    /**
     * Copies the names, so the clear and add calls in replaceTags work on a list of the adapter's
     * own and leave the stored list untouched.
     */
    private ArrayAdapter<String> newTagAdapter(List<String> names) {
        return new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(names));
    }

    /**
     * The cached profile of the signed-in user, or a new one with the user's id and stored names
     * when none is cached.
     */
    private Profile getEditedProfile() {
        // The fallback used when loadProfile gives null has only the id, names and email, so every
        // other field starts empty.
        Profile profile = loadProfile();
        if (profile == null) {
            profile = new Profile();
            profile.setId(UserPreferences.getUserId());
            profile.setFirstName(UserPreferences.getUserFirstName());
            profile.setLastName(UserPreferences.getUserLastName());
            profile.setEmail(UserPreferences.getEmail());
        }
        return profile;
    }

    private void fillFields(Profile profile) {
        firstNameField.setText(profile.getFirstName());
        lastNameField.setText(profile.getLastName());
        companyField.setText(profile.getCompany());
        positionField.setText(profile.getPosition());
        phoneField.setText(profile.getPhone());
        emailField.setText(profile.getEmail());
        skypeField.setText(profile.getSkype());
        siteField.setText(profile.getSite());
        statusField.setText(profile.getStatus());
        helpField.setText(profile.getHelp());
        // Filled before any city list is loaded, so this sets no chosen city: saving keeps the
        // stored city as long as the text still shows its name.
        cityField.setText(profile.getCity());
        // Closes any suggestion list that setting the text may have opened.
        cityField.dismissDropDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile_save:
                saveProfile();
                break;
            case R.id.edit_profile_skip:
                close();
                break;
        }
    }

    private void saveProfile() {
        // A tap during a running send is ignored, so the same edit is never sent twice at once.
        if (saving) {
            return;
        }
        // Names are required; the first empty one gets the message and the focus.
        if (!checkTextField(firstNameField) || !checkTextField(lastNameField)) {
            return;
        }
        // Checked on a scratch copy, so a refused save leaves the cached profile as it was.
        Profile entered = new Profile();
        applyFields(entered);
        // Only the typed text is checked here; whether it names a real city is left to applyCity.
        entered.setCity(text(cityField));
        if (!entered.checkIfUserSetInformationEmpty()) {
            // Only the names are filled in: there is nothing to tell the others yet.
            showMessage(R.string.edit_profile_fill_something);
            return;
        }
        // The edits reach the cached profile only after the scratch copy passes, and applyCity
        // runs before applyFields, so a refused city leaves this profile unchanged.
        final Profile profile = getEditedProfile();
        if (!applyCity(profile)) {
            return;
        }
        applyFields(profile);

        ProfileProxy proxy = (ProfileProxy) Model.instance().getProxy("profile.proxy");
        // Stored in the proxy and saved locally before the send, so the edits stay even when the
        // server refuses them.
        proxy.setProfile(profile);
        proxy.saveProfile(profile);
        // These stored names are what getEditedProfile starts from when no profile is cached.
        UserPreferences.setUserFirstName(profile.getFirstName());
        UserPreferences.setUserLastName(profile.getLastName());

        sendProfile(profile);
    }

    /**
     * Everything but the city, which applyCity takes.
     */
    private void applyFields(Profile profile) {
        profile.setFirstName(text(firstNameField));
        profile.setLastName(text(lastNameField));
        profile.setCompany(text(companyField));
        profile.setPosition(text(positionField));
        profile.setPhone(text(phoneField));
        profile.setEmail(text(emailField));
        profile.setSkype(text(skypeField));
        profile.setSite(text(siteField));
        profile.setStatus(text(statusField));
        profile.setHelp(text(helpField));
        // Written from the chip text, so removing every chip stores an empty string over the old
        // tags.
        profile.setTags(joinTags(businessField));
        profile.setCountries(joinTags(countriesField));
        profile.setHobby(joinTags(hobbyField));
    }

    private boolean checkTextField(TextView textField) {
        // Whitespace alone counts as empty; the error is shown on the field itself.
        if (TextUtils.isEmpty(textField.getText().toString().trim())) {
            textField.setError(getString(R.string.please_enter_empty_fields_));
            textField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Takes the city picked in the field. An empty field clears the city; a text that is neither
     * a found city nor the stored city's name is refused with a message.
     */
    private boolean applyCity(Profile profile) {
        String cityText = text(cityField);
        City city = cityField.getCity();
        // A city picked from the search list wins over whatever text the field shows.
        if (city != null) {
            profile.setCity(city.getCity());
            profile.setCityId(city.getId());
        } else if (cityText.length() == 0) {
            profile.setCity(null);
            profile.setCityId(0);
        } else if (!cityText.equalsIgnoreCase(profile.getCity() != null ? profile.getCity().trim() : "")) {
            cityField.setError(getString(R.string.edit_profile_choose_city));
            cityField.requestFocus();
            return false;
        }
        return true;
    }

    private static String text(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * The field's chips as the profile keeps them, "first, second"; empty when there are none.
     */
    private static String joinTags(MultiAutoCompleteTextView field) {
        return TextUtils.join(", ", GeneralFunctions.getChipValues(field.getText()));
    }

    private void sendProfile(final Profile profile) {
        saving = true;
        showSaving(true);
        // Both a result and a RuntimeException from updateProfile reach onProfileSent through
        // mainHandler, which clears saving.
        new Task<Boolean>() {
            @Override
            public void run() {
                try {
                    onResult(BaseApplication.poster.updateProfile(profile));
                } catch (RuntimeException e) {
                    onError(e);
                }
            }

            @Override
            protected void onResult(final Boolean result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result counts as a failed send.
                        onProfileSent(result != null && result);
                    }
                });
            }

            @Override
            protected void onError(Exception ex) {
                L.e("profile update failed: " + ex);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onProfileSent(false);
                    }
                });
            }
        }.execute();
    }

    private void onProfileSent(boolean success) {
        // Cleared before the isAdded check; once the fragment has left its activity nothing else
        // is touched, because getActivity would be null.
        saving = false;
        if (!isAdded()) {
            return;
        }
        showSaving(false);
        if (success) {
            Toast.makeText(getActivity(), R.string.edit_profile_saved, Toast.LENGTH_SHORT).show();
            close();
        } else {
            // The profile is kept locally; the user may try again.
            Toast.makeText(getActivity(), R.string.edit_profile_not_sent, Toast.LENGTH_LONG).show();
        }
    }

    private void showSaving(boolean show) {
        if (getView() != null) {
            getView().findViewById(R.id.edit_profile_save).setEnabled(!show);
        }
        // mListener comes from BaseFragment; when it is set, the host shows or hides its loading
        // indicator.
        if (mListener != null) {
            mListener.showLoading(show);
        }
    }

    private void close() {
        if (!isAdded()) {
            return;
        }
        FragmentManager fragmentManager = getFragmentManager();
        // When the manager has any back stack entry, the top one is popped; with none, the
        // activity itself finishes, as in EditActivity.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Each onLoad callback maps the loaded items to their names and swaps them into the matching
     * suggestion list.
     */
    @Override
    public void onLoadHobbies(List<Hobby> theHobbies) {
        List<String> names = new ArrayList<>();
        for (Hobby hobby : theHobbies) {
            names.add(hobby.getName());
        }
        replaceTags(hobbyAdapter, names);
    }

    @Override
    public void onLoadBusinesses(List<Business> theBusinesses) {
        List<String> names = new ArrayList<>();
        for (Business business : theBusinesses) {
            names.add(business.getName());
        }
        replaceTags(businessAdapter, names);
    }

    @Override
    public void onLoadCountries(List<Country> theCountries) {
        List<String> names = new ArrayList<>();
        for (Country country : theCountries) {
            names.add(country.getName());
        }
        replaceTags(countriesAdapter, names);
    }

    private void replaceTags(ArrayAdapter<String> adapter, List<String> names) {
        // A list that arrives after the fragment has left, or before initView has made the
        // adapter, is dropped.
        if (!isAdded() || adapter == null) {
            return;
        }
        adapter.clear();
        for (String name : names) {
            // Empty names are left out, so no blank suggestion appears.
            if (!TextUtils.isEmpty(name)) {
                adapter.add(name);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorLoadingHobbies() {
        L.e("hobby list not loaded; the stored one is offered");
    }

    @Override
    public void onErrorLoadingBusinesses() {
        L.e("business list not loaded; the stored one is offered");
    }

    @Override
    public void onErrorLoadingCountries() {
        L.e("country list not loaded; the stored one is offered");
    }
}
