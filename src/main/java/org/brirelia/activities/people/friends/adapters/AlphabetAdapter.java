/*
 * Binds friend profiles to list rows that show an avatar, name, city, position, status and social
 * icons, with a letter header on the first row of each alphabetical group. updateAdapter sorts the
 * given list by trimmed name, ignoring case, and replaces the adapter's contents. getView reuses a
 * recycled row when it gets one; otherwise it inflates a new row and caches its child views in a
 * ViewHolder tag. loadView then sets every field on each bind. Whether a row shows its header is
 * decided by scanning the whole list for names with the same first letter.
 */
package org.brirelia.activities.people.friends.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.brirelia.R;
import org.brirelia.core.CircleTransformation;
import org.brirelia.profile.model.Profile;
import org.brirelia.taxi.utility.Fonts;
import org.brirelia.utils.EWLoader;

public class AlphabetAdapter extends ArrayAdapter<Profile>{
    /**
     * Pixel size passed both to Picasso's resize and to the circle transformation.
     */
    private static final int USER_LOGO_SIZE = 60;

    private LayoutInflater lInflater;

    public AlphabetAdapter(Context context, List<Profile> profiles) {
        // The given list becomes the adapter's backing list, so the later clear and addAll calls
        // change it.
        super(context, R.layout.item_row, profiles);
        lInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflateView(convertView, parent);

        loadView(v, position);

        return v;
    }

    private void loadView(View v, int position) {
        Profile profile = getItem(position);
        // inflateView always sets this tag, so every row that reaches here carries a ViewHolder.
        ViewHolder holder = (ViewHolder) v.getTag();

        Bitmap btm = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.default_avatar)).getBitmap();
        // A rounded copy of the default avatar is built on every bind but used only when the
        // profile has no avatar URL.
        Drawable dr = new BitmapDrawable(getContext().getResources(), EWLoader.getRoundedCornerBitmap(getContext(), btm, 1));
        if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
            // Picasso shows the default avatar while loading, then fits the downloaded image into
            // a circle of USER_LOGO_SIZE.
            Picasso.with(getContext())
                    .load(profile.getAvatarUrl())
                    .transform(new CircleTransformation(USER_LOGO_SIZE))
                    .resize(USER_LOGO_SIZE, USER_LOGO_SIZE)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.profileLogo);
        } else {
            // Cancelling any pending load for this recycled ImageView stops an earlier profile's
            // avatar from landing on the row after the default has been set.
            Picasso.with(getContext()).cancelRequest(holder.profileLogo);
            holder.profileLogo.setImageDrawable(dr);
        }

        //Set user name
        String name = profile.getName();

        holder.textViewUserName.setText(name);
        holder.textViewUserName.setVisibility(View.VISIBLE);

        //Set user city name
        if (profile.getLocation() != null) {
            // A profile without location hides the city, so a recycled row shows no stale city.
            holder.textViewUserCity.setText(profile.getLocation().getCityName());
            holder.textViewUserCity.setVisibility(View.VISIBLE);
            Fonts.setFontRobotoLight(holder.textViewUserPosition, getContext());
        } else {
            holder.textViewUserCity.setVisibility(View.GONE);
        }

        //Set user position
        if (!TextUtils.isEmpty(profile.getPosition())) {
            holder.textViewUserPosition.setText(profile.getPosition());
            holder.textViewUserPosition.setVisibility(View.VISIBLE);
            Fonts.setFontRobotoLight(holder.textViewUserPosition, getContext());
        } else {
            // INVISIBLE rather than GONE keeps the space of the position line in the layout.
            holder.textViewUserPosition.setVisibility(View.INVISIBLE);
        }

        //Set user status
        if (!TextUtils.isEmpty(profile.getStatus())) {
            holder.textViewUserStatus.setText(profile.getStatus());
            holder.textViewUserStatus.setVisibility(View.VISIBLE);
        } else {
            // The status is hidden for a profile without one and shown again for a later profile
            // that has one.
            holder.textViewUserStatus.setVisibility(View.GONE);
        }

        // Example: "anna" and "Alex" both fall in the A group, and when sorted ignoring case
        // "Alex" comes first, so only Alex's row shows a header. The header text is the first
        // character of the trimmed name as written, not upper-cased, so a lone "bob" gets the
        // header "b".
        if (getCount() > 0 && !TextUtils.isEmpty(profile.getName())) {
            holder.headerLetterTextView.setVisibility(isFirstOfLetterGroup(profile) ? View.VISIBLE : View.GONE);
            String headLetter = profile.getName().trim().substring(0, 1);
            holder.headerLetterTextView.setText(headLetter);
        }else {
            holder.headerLetterTextView.setVisibility(View.GONE);

        }
        // Each social icon is hidden or shown on every bind, so a recycled row keeps no stale
        // state.
        if (TextUtils.isEmpty(profile.getFacebook())) {
            holder.fbProfile.setVisibility(View.GONE);
        } else {
            holder.fbProfile.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(profile.getVk())) {
            holder.vkProfile.setVisibility(View.GONE);
        } else {
            holder.vkProfile.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(profile.getGPlus())) {
            holder.gpProfile.setVisibility(View.GONE);
        } else {
            holder.gpProfile.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(profile.getTwitter())) {
            holder.twProfile.setVisibility(View.GONE);
        } else {
            holder.twProfile.setVisibility(View.VISIBLE);
        }
        // The favourite marker is hidden on every row of this list.
        holder.userFavorite.setVisibility(View.GONE);

    }

    private View inflateView(View v, ViewGroup parent) {
        if (v == null) {
            // Each new row is an item_row container with the event_people_list layout appended
            // inside it. The container must be a LinearLayout for the cast below to work.
            v = lInflater.inflate(R.layout.item_row, null);
            View inlineView = lInflater.inflate(R.layout.event_people_list, parent, false);
            ((LinearLayout) v).addView(inlineView);
            ViewHolder holder = new ViewHolder();
            holder.headerLetterTextView = (TextView) v.findViewById(R.id.item_row_letter);
            holder.textViewUserName = (TextView) v.findViewById(R.id.textViewUserName);
            holder.profileLogo = (ImageView) v.findViewById(R.id.event_user_avatar);
            holder.textViewUserPosition = (TextView) v.findViewById(R.id.textViewUserPosition);
            holder.textViewUserStatus = (TextView) v.findViewById(R.id.textViewUserStatus);
            holder.textViewUserCity = (TextView) v.findViewById(R.id.textViewUserCity);
            holder.fbProfile = (ImageView) v.findViewById(R.id.fb_profile);
            holder.vkProfile = (ImageView) v.findViewById(R.id.vk_profile);
            holder.twProfile = (ImageView) v.findViewById(R.id.tw_profile);
            holder.gpProfile = (ImageView) v.findViewById(R.id.gp_profile);
            holder.userFavorite = (ImageView) v.findViewById(R.id.user_favorite);


            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            v.setTag(holder);
        }
        return v;
    }

    /**
     * Cached child views of one row, filled once in inflateView and reused on each bind.
     */
    final class ViewHolder {
        TextView headerLetterTextView;
        TextView textViewUserName;
        ImageView profileLogo;
        TextView textViewUserPosition;
        TextView textViewUserStatus;
        TextView textViewUserCity;
        ImageView fbProfile;
        ImageView vkProfile;
        ImageView twProfile;
        ImageView gpProfile;
        ImageView userFavorite;
    }

    /**
     * A group is every profile whose trimmed name starts with the same upper-cased character as
     * the current one; profiles with blank names are left out. The group is sorted by name, and
     * the current profile is first when its id matches the first entry's.
     */
    private boolean isFirstOfLetterGroup(Profile currentProfile) {
        ArrayList<Profile> sortedGroup = null;

        if (getCount() == 0) {
            return false;
        }
        ArrayList<Profile> group = new ArrayList<Profile>();
        for (int i = 0; i < getCount(); i++) {
            //find all of first letter in here
            if (!TextUtils.isEmpty(getItem(i).getName().trim())) {
                if (getItem(i).getName().trim().toUpperCase().charAt(0) == currentProfile.getName().trim().toUpperCase().charAt(0)) {
                    group.add(getItem(i));
                }
            }
        }
        sortedGroup = (ArrayList<Profile>) sortCollection(group);
        return (sortedGroup.get(0).getId() == currentProfile.getId());
    }


    public void updateAdapter(List<Profile> profiles){
        // Sorting happens on the caller's list before its items are copied in, so the caller's
        // list is reordered too.
        addItems(sortCollection(profiles));
    }

    public void addItems(List<Profile> profiles) {
        // Clearing before adding means nothing from an earlier load is kept.
        clear();
        addAll(profiles);
        notifyDataSetChanged();
    }

    private List<Profile> sortCollection(List<Profile> profileList) {
        // The list is sorted in place by trimmed name, ignoring case, and the same list object is
        // returned. isFirstOfLetterGroup can cast the result to ArrayList because it passes one
        // in.
        Collections.sort(profileList, new Comparator() {
            public int compare(Object o1, Object o2) {
                    Profile p1 = (Profile) o1;
                    Profile p2 = (Profile) o2;
                    return p1.getName().trim().compareToIgnoreCase(p2.getName().trim());
            }
        });
        return profileList;
    }

}
