/*
 * Binds TaxiGroup items to rows inflated from the given layout, reusing row views through a Holder
 * kept in the view tag. A tap on a row's join button checks the saved phone number, disables the
 * button and runs JoinTask, which posts the join through BaseApplication.poster off the main
 * thread. On success it stores the order number and district in UserPreferences and opens
 * InfoActivity for the order.
 */
package org.brirelia.taxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BaseApplication;
import org.brirelia.R;
import org.brirelia.UserPreferences;
import org.brirelia.activities.TabGroupActivity;
import org.brirelia.activities.taxi.InfoActivity;

/**
 * Rows of legacy shared taxi orders: where the order goes, its riders, the places left, and a
 * button that joins the order with the user's saved phone number.
 */
public class TaxiGroupsListAdapter extends ArrayAdapter<TaxiGroup> {

    /**
     * Row layout id; it must contain the five views the Holder looks up.
     */
    private final int mResource;

    public TaxiGroupsListAdapter(Context context, int resource, ArrayList<TaxiGroup> groups) {
        super(context, resource, groups);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TaxiGroup group = getItem(position);
        Holder holder;
        // Views are looked up only when a row is first inflated; recycled rows reuse their Holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
            holder = new Holder();
            holder.route = (TextView) convertView.findViewById(R.id.txtGroupRoute);
            holder.people = (TextView) convertView.findViewById(R.id.txtGroupPeople);
            holder.freePlaces = (TextView) convertView.findViewById(R.id.txtGroupFreePlaces);
            holder.comment = (TextView) convertView.findViewById(R.id.txtGroupComment);
            holder.joinBtn = (Button) convertView.findViewById(R.id.btnJoinGroup);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Null parts print as empty, so a missing destination gives a route ending in " - ".
        holder.route.setText(String.format("%s - %s", valueOf(group.getFrom()), valueOf(group.getTo())));
        holder.people.setText(peopleNames(group.getPeople()));
        holder.freePlaces.setText(String.valueOf(group.getFreePlaces()));
        holder.comment.setText(valueOf(group.getComment()));
        holder.comment.setVisibility(TextUtils.isEmpty(group.getComment()) ? View.GONE : View.VISIBLE);
        // A full order cannot be joined.
        holder.joinBtn.setEnabled(group.getFreePlaces() > 0);
        // Set again on every bind, since a recycled button would otherwise still join the group it
        // showed before.
        holder.joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join(group, v);
            }
        });
        return convertView;
    }

    private void join(TaxiGroup group, View button) {
        String phone = UserPreferences.getPhoneNumber();
        // Without a phone no request is sent; a toast is shown and the button stays enabled.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getContext(), getContext().getResources().getString(R.string.not_valid_phone_number),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the request runs so repeated taps do not send several joins.
        button.setEnabled(false);
        new JoinTask(group, phone, button).execute();
    }

    /**
     * Joins the non-empty names with ", "; empty names are skipped without leaving a double comma,
     * and an empty list gives an empty string.
     */
    private static String peopleNames(List<TaxiPeople> people) {
        StringBuilder builder = new StringBuilder();
        for (TaxiPeople taxiPeople : people) {
            if (!TextUtils.isEmpty(taxiPeople.getName())) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(taxiPeople.getName());
            }
        }
        return builder.toString();
    }

    private static String valueOf(String text) {
        return text != null ? text : "";
    }

    /**
     * Opens the joined order, inside the tab group when the list lives in one.
     */
    private void openOrder(int orderNumber) {
        Context context = getContext();
        Intent intent = new Intent(context, InfoActivity.class);
        // The order number goes as an int extra under "order_number".
        intent.putExtra("order_number", orderNumber);
        // Inside a TabGroupActivity the screen is started as its child, so it opens within the
        // tab.
        if (context instanceof Activity && ((Activity) context).getParent() instanceof TabGroupActivity) {
            ((TabGroupActivity) ((Activity) context).getParent()).startChildActivity(InfoActivity.class.getName(), intent);
        } else {
            context.startActivity(intent);
        }
    }

    private class JoinTask extends AsyncTask<Void, Void, Boolean> {
        private final TaxiGroup mGroup;
        private final String mPhone;
        private final View mButton;

        JoinTask(TaxiGroup group, String phone, View button) {
            mGroup = group;
            mPhone = phone;
            mButton = button;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread; the order number is narrowed to int and an empty string is
            // passed as the last argument.
            return BaseApplication.poster.joinToTaxi((int) mGroup.getOrderNumber(), mPhone, "");
        }

        @Override
        protected void onPostExecute(Boolean joined) {
            // Enabled again whatever the outcome.
            mButton.setEnabled(true);
            // A null result counts as a failure.
            if (joined != null && joined) {
                // Stored before the order screen opens.
                UserPreferences.setTaxiOrderNumber((int) mGroup.getOrderNumber());
                UserPreferences.setTaxiDistrictName(mGroup.getTo());
                openOrder((int) mGroup.getOrderNumber());
            } else {
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.taxi_group_not_joined),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Caches a row's views in its tag so findViewById runs only once per inflated row.
     */
    private static class Holder {
        TextView route;
        TextView people;
        TextView freePlaces;
        TextView comment;
        Button joinBtn;
    }
}
