/*
 * Shows a user's train tickets as list rows, each with the owner name, cost, carriage and seat,
 * route, departure and arrival times and dates, and a QR image when the ticket carries a QR
 * string. getView reuses or inflates a row through inflateView, which stores a ViewHolder in the
 * row's tag, and initView then binds the ticket at that position. QR images are drawn by a
 * QRCodeGenerator kept in the image view's tag and sized once per adapter by
 * calculateSmallerDimension. setOwnerName and updateCollection change shared state and call
 * notifyDataSetChanged so the visible rows are redrawn.
 */
package org.brirelia.tickets;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.quick_response_code.qrcode.QRCodeGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.brirelia.R;
import org.brirelia.transport.api.entities.TrainTicket;

/**
 * Adapter for a list of train tickets.
 *
 */
public class MyTicketsListAdapter extends BaseAdapter {

    /**
     * Backing list; the second constructor keeps the caller's list itself, so updateCollection
     * then empties and refills that same list.
     */
    private List<TrainTicket> items;

    private LayoutInflater layoutInflater;

    private Context mContext;

    /**
     * QR size in pixels; Integer.MIN_VALUE until the first row with a QR computes it with
     * calculateSmallerDimension.
     */
    int smallerDimension = Integer.MIN_VALUE;

    /**
     * Stays empty until setOwnerName gets a non-empty name, and the same name is shown on every
     * row.
     */
    private String ownerName = "";

    public MyTicketsListAdapter(Context context) {
        mContext = context;
        items = new ArrayList<TrainTicket>();
        layoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
    }

    public MyTicketsListAdapter(final Context context, final List<TrainTicket> list) {
        mContext = context;
        items = list;
        layoutInflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids do not stay with a ticket when updateCollection
        // changes the contents.
        return position;
    }

    /**
     * Clears before adding so the list ends up holding exactly the new tickets, and
     * notifyDataSetChanged makes the list redraw.
     */
    public void updateCollection(ArrayList<TrainTicket> arrayList) {
        items.clear();
        items.addAll(arrayList);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertedView, ViewGroup parent) {

        View view = inflateView(convertedView, parent);

        initView(view, position);

        return view;
    }

    public void fillOutArr() {

    }

    public void setOwnerName(String name) {
        // Null or empty names are ignored, which keeps the previous name and skips the redraw.
        if (!TextUtils.isEmpty(name)) {
            ownerName = name;
            notifyDataSetChanged();
        }
    }

    /**
     * Modifying view with data corresponding to Ticket object
     *
     * @param view
     * @param position
     */
    private void initView(View view, int position) {

        // The tag is a ViewHolder because inflateView attaches one to every row it creates.
        ViewHolder holder = (ViewHolder) view.getTag();
        Time time = new Time();
        TrainTicket currentTicket = items.get(position);
        // A null entry leaves the recycled row showing its previous ticket.
        if (currentTicket != null) {
            time.set(currentTicket.getDepartTime());
            holder.ownerName.setText(ownerName);
            // For example, cost 120 and currency UAH give "120 UAH".
            String cost = currentTicket.getCost() + " " + currentTicket.getCurrency();
            holder.costTicket.setText(cost);

            StringBuilder sBuilder = new StringBuilder(mContext.getResources().getString
                    (R.string.wagon));

            // Joins the wagon label, carriage, seat label and seat text with single spaces, for
            // example "<wagon> 5 <seat> 12" with the localized labels.
            sBuilder.append(" ")
                    .append(currentTicket.getCarriage())
                    .append(" ")
                    .append(mContext.getResources().getString
                            (R.string.seat))
                    .append(" ")
                    .append(currentTicket.getSeatsStr());
            holder.placeInfo.setText(sBuilder.toString());

            // A reused row may still be generating the QR of an earlier ticket; cancelling the
            // task kept in the view's tag stops it drawing the old code over the new one.
            // The QR view's tag holds the running generator task, not a ViewHolder.
            QRCodeGenerator qrCodeGenerator = (QRCodeGenerator) holder.qrCode.getTag();
            if (qrCodeGenerator != null) {
                qrCodeGenerator.cancel(true);
            }
            if (!TextUtils.isEmpty(currentTicket.getQr_code())) {
                // Integer.MIN_VALUE marks the size as not yet computed, so the display is measured
                // only for the first row that has a QR.
                if (smallerDimension == Integer.MIN_VALUE) {
                    calculateSmallerDimension();
                }
                qrCodeGenerator = new QRCodeGenerator(currentTicket.getQr_code(), holder.qrCode,
                        smallerDimension);
                holder.qrCode.setTag(qrCodeGenerator);
                // Rows without a QR string have the recycled view's image cleared.
                qrCodeGenerator.execute(new Void[0]);
            } else {
                holder.qrCode.setImageDrawable(null);
            }
            StringBuilder trainNameBuilder = new StringBuilder(currentTicket.getTrainNumer());
            trainNameBuilder.append(" ").append(currentTicket.getDepartStation())
                    .append(" - ")
                    .append(currentTicket.getArriveStation());
            holder.tvTrainName.setText(trainNameBuilder.toString());

            // Both formatters use the device's default locale and time zone, so hours and month
            // names follow the phone's settings; "dd MMM" gives a two-digit day and a short month
            // name, and Date reads the times as epoch milliseconds.
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

            String timeDepart = timeFormat.format(new Date(currentTicket.getDepartTime()));
            String timeArrive = timeFormat.format(new Date(currentTicket.getArriveTime()));

            holder.tvDepartHour.setText(timeDepart);
            holder.tvArriveHour.setText(timeArrive);


            String dateDepart = dateFormat.format(new Date(currentTicket.getDepartTime()));
            String dateArrive = dateFormat.format(new Date(currentTicket.getArriveTime()));

            holder.tvDepartDate.setText(dateDepart);
            holder.tvArriveDate.setText(dateArrive);
        }
    }


    /**
     * Inflates with attachToRoot false so the ListView adds the row itself; each new row gets its
     * ViewHolder here, so reused rows skip the findViewById lookups.
     */
    private View inflateView(View convertedView, ViewGroup parent) {

        if (convertedView == null) {
            convertedView = layoutInflater.inflate(R.layout.item_list_my_tickets, parent, false);

            ViewHolder holder = new ViewHolder(convertedView);
            convertedView.setTag(holder);

        } else {
            ViewHolder holder = (ViewHolder) convertedView.getTag();
        }

        return convertedView;
    }


    /**
     * Takes three quarters of the shorter screen side, multiplying before dividing to keep
     * precision; for example, 1080 by 1920 gives 1080 * 3 / 4 = 810 pixels. The result is cached
     * in the field and is not recomputed later, even if the screen rotates.
     */
    private void calculateSmallerDimension() {

        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        this.smallerDimension = smallerDimension * 3 / 4;
    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated.
     */
    final class ViewHolder {

        TextView ownerName;
        TextView costTicket;
        TextView placeInfo;
        ImageView qrCode;
        TextView tvTrainName;
        TextView tvDepartHour;
        TextView tvDepartDate;
        TextView tvDepartStation;
        TextView tvArriveStation;
        TextView tvArriveHour;
        TextView tvArriveDate;
        TextView tvTimeToRoad;

        public ViewHolder(View view) {
            super();

            this.ownerName = (TextView) view.findViewById(R.id.ownerName);
            this.costTicket = (TextView) view.findViewById(R.id.costTicket);
            this.placeInfo = (TextView) view.findViewById(R.id.placeInfo);
            this.qrCode = (ImageView) view.findViewById(R.id.QRCode);
            this.tvTrainName = (TextView) view.findViewById(R.id.tvTrainName);
            this.tvDepartHour = (TextView) view.findViewById(R.id.tvDepartHour);
            this.tvDepartDate = (TextView) view.findViewById(R.id.tvDepartDate);
            this.tvDepartStation = (TextView) view.findViewById(R.id.tvDepartStation);
            this.tvArriveStation = (TextView) view.findViewById(R.id.tvArriveStation);
            this.tvArriveHour = (TextView) view.findViewById(R.id.tvArriveHour);
            this.tvArriveDate = (TextView) view.findViewById(R.id.tvArriveDate);
            this.tvTimeToRoad = (TextView) view.findViewById(R.id.tvTimeToRoad);


        }
    }
}
