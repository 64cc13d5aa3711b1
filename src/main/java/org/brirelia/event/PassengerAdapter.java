/*
 * Lists Passenger objects: getCount and getItem read the list directly, and getView fills a new or
 * recycled row through a Holder of its child views. Each row shows the avatar or a default image,
 * the first name rendered as HTML, the status, and a line built from company and position. Each
 * row also tags its views with the passenger's user id. A row whose Holder has needInflate set is
 * built again from the layout instead of being reused.
 */
package org.brirelia.event;

import android.content.Context;
import android.text.Html;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.brirelia.R;
import org.brirelia.domain.Passenger;
import org.brirelia.utils.EWLoader;

public class PassengerAdapter extends BaseAdapter {

    private Context mContext;

    private List<Passenger> items;

    private final static int LAYOUT_RESOURCE = R.layout.item_list_passenger;

    public PassengerAdapter(Context context, List<Passenger> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	Passenger passenger = items.get(position);
    	// The inflater is looked up on every call because both the new-row branch and the
    	// needInflate branch may need it.
    	LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = convertView;
		Holder holder;
        if (v == null) {        	
			v = vi.inflate(LAYOUT_RESOURCE, null);
	    	holder = new Holder();
	    	holder.imgPassengerAvatar = (ImageView) v.findViewById(R.id.imgPassengerAvatar);
	    	holder.txtPassengerName = (TextView) v.findViewById(R.id.txtPassengerName);
	    	holder.txtPassengerTarget = (TextView) v.findViewById(R.id.txtPassengerTarget);
	    	holder.txtPassengerStatus = (TextView) v.findViewById(R.id.txtPassengerStatus);
	    	holder.imgPm = (ImageView) v.findViewById(R.id.imgPm);
	    	holder.imgMakeMeeting = (ImageView) v.findViewById(R.id.imgMakeMeeting);
	    	v.setTag(holder);
        } else {
            holder = (Holder) v.getTag();
            // A recycled row marked for re-inflation gets a fresh view
            if (holder.needInflate) {
                v = vi.inflate(LAYOUT_RESOURCE, null);
                // The old Holder stays with the discarded view; the new one starts with
                // needInflate false.
                holder = new Holder();
                holder.imgPassengerAvatar = (ImageView) v.findViewById(R.id.imgPassengerAvatar);
                holder.txtPassengerName = (TextView) v.findViewById(R.id.txtPassengerName);
                holder.txtPassengerTarget = (TextView) v.findViewById(R.id.txtPassengerTarget);
                holder.txtPassengerStatus = (TextView) v.findViewById(R.id.txtPassengerStatus);
                holder.imgPm = (ImageView) v.findViewById(R.id.imgPm);
                holder.imgMakeMeeting = (ImageView) v.findViewById(R.id.imgMakeMeeting);
                v.setTag(holder);
            }
        }
        
        Time departDate = new Time();
        departDate.set(passenger.getDepartTime());
        
        // Six views carry the same user id tag, so any of them can be mapped back to this
        // passenger.
        holder.imgPassengerAvatar.setTag(passenger.getUserId());
        holder.txtPassengerName.setTag(passenger.getUserId());
        holder.txtPassengerTarget.setTag(passenger.getUserId());
        holder.txtPassengerStatus.setTag(passenger.getUserId());
        
        holder.imgPm.setTag(passenger.getUserId());
        holder.imgMakeMeeting.setTag(passenger.getUserId());
       
        if (passenger.getAvatar() != null && passenger.getAvatar().length() > 0) {
        	EWLoader.load(mContext, passenger.getAvatar(), holder.imgPassengerAvatar);
        } else {
        	holder.imgPassengerAvatar.setImageResource(R.drawable.default_avatar);
        }
        String target = null;

        // Html.fromHtml interprets tags and entities in the first name, so "&amp;" shows as "&".
        holder.txtPassengerName.setText(Html.fromHtml(passenger.getFirstName()));
        if (passenger.getStatus() != null && passenger.getStatus().length() > 0) {
            holder.txtPassengerStatus.setText(passenger.getStatus());
        } else {
            // Clearing is needed because a recycled row still holds the previous passenger's
            // status.
            holder.txtPassengerStatus.setText("");
        }
        
        // Builds the second line: company "North" and position "Lead" give "North\nLead", position
        // alone gives "Lead", and company alone gives "North\n"; blank or whitespace-only values
        // count as absent.
        if (passenger.getCompany() != null && !passenger.getCompany().trim().equals("")) {
        	target = passenger.getCompany() + "\n";
        }
        if (passenger.getPosition() != null && !passenger.getPosition().trim().equals("")) {
        	if (target == null) {
        		target = "";
        	}
        	target += passenger.getPosition();
        }
        
        // With neither part present the view is GONE, taking no space, and its text is cleared
        // before the row is reused.
        if (target != null) {
        	holder.txtPassengerTarget.setText(target);
        	holder.txtPassengerTarget.setVisibility(View.VISIBLE);
        } else {
            holder.txtPassengerTarget.setVisibility(View.GONE);
            holder.txtPassengerTarget.setText("");
        }
        
        // INVISIBLE hides both icons on every row while keeping their space in the layout.
        holder.imgPm.setVisibility(View.INVISIBLE);
        holder.imgMakeMeeting.setVisibility(View.INVISIBLE);
        
        return v;
    }
    
    /**
     * needInflate is public and only read in this file; it starts false, so rows are reused unless
     * other code sets it.
     */
    public class Holder {
	    ImageView imgPassengerAvatar;
	    TextView txtPassengerName;
	    TextView txtPassengerTarget;
	    TextView txtPassengerStatus;
	    ImageView imgPm;
	    ImageView imgMakeMeeting;
	    public boolean needInflate;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0 whatever its position.
        return 0;
    }

}
