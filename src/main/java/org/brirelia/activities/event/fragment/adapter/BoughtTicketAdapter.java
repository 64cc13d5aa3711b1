/*
 * Backs a ListView of bought tickets, where each row shows the owner's name, the price followed by
 * " Uah", the ticket type and a QR code image. Rows are recycled through a ViewHolder stored in
 * the row view's tag. The QR ImageView's own tag holds the QRCodeGenerator last started for it, so
 * rebinding a recycled row cancels that generator before a new one runs. The QR size is fixed at
 * construction as three quarters of the display's shorter side.
 */
package org.brirelia.activities.event.fragment.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.quick_response_code.qrcode.QRCodeGenerator;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.activities.event.api.EventTicket;

public class BoughtTicketAdapter extends BaseAdapter {
	/**
	 * Overwritten by calculateSmallerDimension in both constructors; MAX_VALUE is only its value
	 * before that call.
	 */
	int smallerDimension = Integer.MAX_VALUE;
	private LayoutInflater layoutInflater;
	private Context context;
	private List<EventTicket> eventTicketList;

	public BoughtTicketAdapter(Context context) {
		this.context = context;
		eventTicketList = new ArrayList<>();
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		calculateSmallerDimension();
	}

	/**
	 * The given list is kept as is, so updateCollection later clears and refills this same object;
	 * it must therefore support clear and addAll.
	 */
	public BoughtTicketAdapter(Context context, List<EventTicket> eventTicketList) {
		this.context = context;
		this.eventTicketList = eventTicketList;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		calculateSmallerDimension();
	}

	@Override
	public int getCount() {
		return eventTicketList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventTicketList.get(position);
	}

	public void updateCollection(List<EventTicket> eventTicketList) {
		this.eventTicketList.clear();
		this.eventTicketList.addAll(eventTicketList);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row creation and data binding are split: implementView returns a row that already
		// carries a ViewHolder tag, and initView reads that tag back.
		View view = implementView(convertView, parent);
		initView(view, position);
		return view;
	}

	private void initView(View convertView, int position) {

		ViewHolder holder = (ViewHolder) convertView.getTag();

		EventTicket eventTicket = (EventTicket) getItem(position);
		holder.ownerName.setText(eventTicket.getName());
		holder.costTicket.setText(String.valueOf(eventTicket.getPrice()) + " Uah");
		holder.placeInfo.setText(eventTicket.getType());

		// The tag is null on a freshly inflated row; on a recycled row it is the generator started
		// for the ticket shown there before, which is cancelled so its work for the old ticket is
		// stopped.
		QRCodeGenerator previousQrCodeGenerator = (QRCodeGenerator) holder.qrCode.getTag();
		if (previousQrCodeGenerator != null)
			previousQrCodeGenerator.cancel(true);
		QRCodeGenerator qrCodeGenerator = new QRCodeGenerator(eventTicket.getQr(), holder.qrCode, smallerDimension);
		// The new generator is stored before it starts so the next rebind of this row can find it
		// and cancel it.
		holder.qrCode.setTag(qrCodeGenerator);
		qrCodeGenerator.execute();

	}

	private View implementView(View convertView, ViewGroup parent) {

		// Only new rows are inflated and tagged; a recycled convertView already carries its
		// ViewHolder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_list_my_event_tickets, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		return convertView;
	}

	private void calculateSmallerDimension() {
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		int width = point.x;
		int height = point.y;
		// Example: a 1080 x 1920 display gives 1080, then 1080 * 3 / 4 = 810 pixels; multiplying
		// before dividing keeps integer precision.
		int smallerDimension = width < height ? width : height;
		this.smallerDimension = smallerDimension * 3 / 4;
	}

	final class ViewHolder {
		ImageView qrCode;
		TextView ownerName;
		TextView costTicket;
		TextView placeInfo;

		public ViewHolder(View view) {
			qrCode = (ImageView) view.findViewById(R.id.QRCode);
			ownerName = (TextView) view.findViewById(R.id.ownerName);
			costTicket = (TextView) view.findViewById(R.id.costTicket);
			placeInfo = (TextView) view.findViewById(R.id.placeInfo);
		}
	}
}
