/*
 * Turns a ListAdapter into a vertical plan: one child view per item, stacked top to bottom beside
 * a strip of mapWidth pixels that sits on the left or, with Gravity.RIGHT, on the right. In
 * onDraw, each event, hotel, transport or taxi row gets a colored circle with an icon in that
 * strip. Each marker is joined by a line to the marker drawn before it. Every adapter change
 * rebuilds all children through obtainViews. A touch that ends on a row reports that row to the
 * OnItemClickListener and also sets the window of taxi rows animated on the next rebuild.
 */
package org.brirelia.tripplan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import org.brirelia.R;
import org.brirelia.tripplan.model.TripPlanEvent;
import org.brirelia.tripplan.model.TripPlanHotel;
import org.brirelia.tripplan.model.TripPlanTaxi;
import org.brirelia.tripplan.model.TripPlanTransport;

public class TripPlanView extends ViewGroup {

	/**
	 * Compared with adapter.getItemViewType in onDraw and obtainViews, so the adapter must return
	 * these exact values; rows of any other type get no marker.
	 */
	private final static int EVENT = 1;
	private final static int HOTEL = 2;
	private final static int TRANSPORT = 3;
	private final static int TAXI = 5;

	private int circleRadius;
	private int taxiCircleRadius;
	/**
	 * Share of the main circle radius used for the icon's half-size, so the icon sits inside the
	 * circle's edge.
	 */
	private double circleScale = 0.7;
	private int lineWidth;
	private int circlePadding;
	private int inactiveColor;
	private int activeColor;
	private int mapGravity;
	private int mapWidth;

	/**
	 * Set by getChildInParent on touch and read by obtainViews, which animates taxi rows from this
	 * position up to two after it.
	 */
	private int clickedItemPosition = 0;

	private ListAdapter mAdapter;
	private AdapterDataSetObserver mDataSetObserver;
	private Paint linePaint;
	private Paint taxiCirclePaint;
	private Paint mainCirclePaint;

	private OnItemClickListener mOnItemClickListener;

	public TripPlanView(Context context) {
		super(context);
		initView(null);
	}

	public TripPlanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs);
	}

	public TripPlanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs);
	}

	/**
	 * The adapter must be non-null, since the observer is registered on it without a check; the
	 * old adapter is detached first so it stops triggering rebuilds here.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}

		// Set the new adapter
		mAdapter = adapter;
		mDataSetObserver = new AdapterDataSetObserver();
		mAdapter.registerDataSetObserver(mDataSetObserver);

		obtainViews();

	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setMapWidth(int mapWidth) {
		// Takes a value in dp and stores pixels, e.g. 50 at density 2 is 100 px; the main and taxi
		// radius setters convert the same way but do not halve, unlike the attribute path in
		// initView.
		this.mapWidth = (int) (mapWidth * getResources().getDisplayMetrics().density);
	}
	
	public void setJoinLineWidth(int lineWidth) {
		this.lineWidth = (int) (lineWidth * getResources().getDisplayMetrics().density);
	}
	
	public void setTaxiCircleRadius(int taxiCircleRadius) {
		this.taxiCircleRadius = (int) (taxiCircleRadius * getResources().getDisplayMetrics().density);
	}
	
	public void setMainCircleRadius(int mainCircleRadius) {
		this.circleRadius = (int) (mainCircleRadius * getResources().getDisplayMetrics().density);
	}
	
	public void setInactiveColor(int inactiveColor) {
		this.inactiveColor = inactiveColor;
	}
	
	public void setActiveColor(int activeColor) {
		this.activeColor = activeColor;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The copy is what gets handed to getChildInParent on ACTION_UP.
		MotionEvent mLastEvent = MotionEvent.obtain(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(mLastEvent.getX() - event.getX()) > slop) {
				// Left or right
			} else if (Math.abs(mLastEvent.getY() - event.getY()) > slop) {
				// Up or down
			}
			break;
		case MotionEvent.ACTION_UP:
			getChildInParent(mLastEvent);
			break;

		default:
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes the matching ACTION_UP reach
		// this view.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = 0;
		int height = 0;

		// The view's own layout params must be MarginLayoutParams, or the cast throws.
		MarginLayoutParams margin = MarginLayoutParams.class.cast(this
				.getLayoutParams());

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// measure child
			int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize
					- (mapWidth + margin.leftMargin + getPaddingLeft()),
					widthMode);
			child.measure(childWidthMeasureSpec, heightMeasureSpec);
			height += child.getMeasuredHeight();
		}
		// Width always takes the spec size, whatever its mode.
		width = widthSize;
		// The measured height is all children stacked plus vertical padding.
		height = height + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		MarginLayoutParams margin = MarginLayoutParams.class.cast(this
				.getLayoutParams());

		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);

			int childTop = top + child.getMeasuredHeight();
			// With the map on the right, children are shifted left by the margin and padding and
			// end mapWidth short of the right edge; otherwise they start right after the strip.
			if (mapGravity == Gravity.RIGHT) {
				child.layout(-margin.leftMargin - getPaddingLeft(), top
						+ getPaddingTop(),
						(r - l) - mapWidth - margin.leftMargin - getPaddingLeft(),
						childTop + getPaddingTop());
			} else {
				child.layout(mapWidth, top + getPaddingTop(), r - l, childTop
						+ getPaddingTop());
			}

			top += child.getMeasuredHeight();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Holds {x, y, radius} of the previous marker so the next marker can draw its joining
		// line; it starts null, so the first marker has no line. Rows of other types keep it
		// unchanged, so lines pass over them.
		int[] markerItem = null;
		// draw event item markers (events, hotels, etc.)
		for (int j = 0; j < getChildCount(); j++) {
			View child = getChildAt(j);

			// Needs a non-null adapter whenever children exist, and each item must be of the model
			// class matching its view type, or the cast fails.
			switch (mAdapter.getItemViewType(j)) {
			case EVENT:
				TripPlanEvent event = (TripPlanEvent) mAdapter.getItem(j);
				markerItem = drawEventItem(canvas, child, markerItem,
						event.isAvailable());
				break;
			case HOTEL:
				TripPlanHotel hotel = (TripPlanHotel) mAdapter.getItem(j);
				markerItem = drawHotelItem(canvas, child, markerItem,
						hotel.isAvailable());
				break;
			case TRANSPORT:
				TripPlanTransport transport = (TripPlanTransport) mAdapter
						.getItem(j);
				markerItem = drawTransportItem(canvas, child, markerItem,
						transport.isAvailable());
				break;
			case TAXI:
				TripPlanTaxi planTaxi = (TripPlanTaxi) mAdapter.getItem(j);
				// draw taxi circle on the map
				markerItem = drawTaxiCircle(canvas, child, markerItem,
						planTaxi.isAvailable());

				break;
			default:
				break;
			}
		}

	}

	private int[] drawTransportItem(Canvas canvas, View child, int[] markerItem,
			boolean available) {
		// draw the main circle on the map
		markerItem = drawCircle(canvas, child, markerItem, available);
		// draw transport icon inside the circle
		drawOnCircleImage(canvas, markerItem, mainCirclePaint, R.drawable.tripplantraine);

		return markerItem;
	}

	private int[] drawEventItem(Canvas canvas, View child, int[] markerItem,
			boolean available) {
		// draw the main circle on the map
		markerItem = drawCircle(canvas, child, markerItem, available);
		// draw event icon inside the circle
		drawOnCircleImage(canvas, markerItem, mainCirclePaint, R.drawable.tripplanticket);

		return markerItem;
	}

	private int[] drawHotelItem(Canvas canvas, View child, int[] markerItem, 
			boolean available) {
		// draw the main circle on the map
		markerItem = drawCircle(canvas, child, markerItem, available);
		// draw hotel icon inside the circle
		drawOnCircleImage(canvas, markerItem, mainCirclePaint, R.drawable.tripplanhotel);

		return markerItem;
	}

	/**
	 * Styleable values are read by index. Dimensions already come in pixels, and the radii are
	 * halved, e.g. the 30 dp taxi default at density 2 gives 60 px, so a 30 px radius. Without
	 * attributes, sizes and colors stay zero until the setters are called.
	 */
	private void initView(AttributeSet attrs) {
		// setup view from attributes
		if (attrs != null) {

			TypedArray a = getContext().getTheme().obtainStyledAttributes(
					attrs, R.styleable.TripPlanView,
					0, 0);

			int tmpTaxiCircleRadius, tmpCircleRadius;
			try {
				mapWidth = (int) a.getDimension(2, 50 * getResources()
								.getDisplayMetrics().density);
				mapGravity = a.getInt(6, Gravity.LEFT);
				tmpTaxiCircleRadius = (int) a.getDimension(3, 30 * this
								.getResources().getDisplayMetrics().density);
				tmpCircleRadius = (int) a.getDimension(4, 10 * this
						.getResources().getDisplayMetrics().density);
				lineWidth = (int) a.getDimension(5, 2 * this
								.getResources().getDisplayMetrics().density);
				activeColor = a.getColor(1, Color.GREEN);
				inactiveColor = a.getColor(0, Color.GRAY);
			} finally {
				a.recycle();
			}
			// compute radius of the circles
			taxiCircleRadius = tmpTaxiCircleRadius / 2;
			circleRadius = tmpCircleRadius / 2;
		}

		// setup padding from taxi circle on the map
		circlePadding = (int) (3 * getResources().getDisplayMetrics().density);

		// setup joining line style
		linePaint = new Paint();
		// Stroke width and color are copied into the paint here, from the values current at
		// construction.
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setColor(inactiveColor);

		// setup taxi circle style
		taxiCirclePaint = new Paint();
		taxiCirclePaint.setStrokeWidth(10);

		// setup main circle style
		mainCirclePaint = new Paint();
		mainCirclePaint.setStrokeWidth(10);
	}

	/**
	 * Places the taxi circle at the inner edge of the map strip rather than its center. The line
	 * to the previous marker is drawn only when the radii differ, so two taxi markers in a row, or
	 * a taxi after a main circle of equal radius, are not joined.
	 */
	private int[] drawTaxiCircle(Canvas c, View view, int[] pastMarkerItem, 
			boolean taxiOnTheWay) {

		int markerItem[] = new int[3];
		MarginLayoutParams margin = MarginLayoutParams.class.cast(this
				.getLayoutParams());
		// circle coordinates
		if (mapGravity == Gravity.RIGHT) {
			markerItem[0] = view.getMeasuredWidth() + circlePadding
					+ margin.rightMargin + getPaddingRight();
		} else {
			// With mapWidth 100 and circlePadding 6, the center x is 94.
			markerItem[0] = mapWidth - circlePadding;
		}
		markerItem[1] = view.getTop() + view.getMeasuredHeight() / 2;
		markerItem[2] = taxiCircleRadius;

		// draw line from the last point
		if (markerItem != null && pastMarkerItem != null
				&& markerItem[2] != pastMarkerItem[2]) {

			drawLine(c, markerItem, pastMarkerItem);
		}

		// draw the circle
		int circleColor = taxiOnTheWay ? activeColor : inactiveColor;
		taxiCirclePaint.setColor(circleColor);
		c.drawCircle(markerItem[0], markerItem[1], taxiCircleRadius,
				taxiCirclePaint);

		// inside the circle draw the taxi icon
		drawOnTaxiCircleImage(c, markerItem, taxiCirclePaint);

		return markerItem;
	}

	/**
	 * Centers the main circle in the strip and vertically on the row. With the map on the left,
	 * mapWidth 100 and leftMargin 20, x = 60; a 200 px row at top 400 gives y = 500.
	 */
	private int[] drawCircle(Canvas c, View view, int[] pastMarkerItem, 
			boolean available) {

		int markerItem[] = new int[3];
		MarginLayoutParams margin = MarginLayoutParams.class.cast(this
				.getLayoutParams());
		// circle coordinates
		if (mapGravity == Gravity.RIGHT) {
			markerItem[0] = view.getMeasuredWidth()
					+ (mapWidth + margin.rightMargin + getPaddingRight()) / 2;
		} else {
			markerItem[0] = (mapWidth + margin.leftMargin) / 2;
		}
		markerItem[1] = view.getTop() + view.getMeasuredHeight() / 2;
		markerItem[2] = circleRadius;

		// draw line from the last point
		drawLine(c, markerItem, pastMarkerItem);

		// draw the circle
		int circleColor = available ? activeColor : inactiveColor;
		mainCirclePaint.setColor(circleColor);
		c.drawCircle(markerItem[0], markerItem[1], circleRadius,
				mainCirclePaint);

		return markerItem;
	}

	/**
	 * Decodes the bitmap on every draw and stretches it over the circle's full bounding square.
	 */
	private void drawOnTaxiCircleImage(Canvas c, int[] circle, Paint taxiPaint) {

		// get icon with taxi image to draw inner taxi circle
		Bitmap taxiIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.tripplantaxi);

		// compute taxi icon bounds
		int l = circle[0] - taxiCircleRadius;
		int t = circle[1] - taxiCircleRadius;
		int r = circle[0] + taxiCircleRadius;
		int b = circle[1] + taxiCircleRadius;
		Rect rect = new Rect(l, t, r, b);
		// draw taxi icon
		c.drawBitmap(taxiIcon, null, rect, taxiPaint);
	}

	/**
	 * The icon square has half-side radius × 0.7, so for radius 20 centered at (60, 100) the
	 * bounds are 46, 86, 74, 114.
	 */
	private void drawOnCircleImage(Canvas c, int[] circle, Paint circlePaint,
			int rId) {

		// get icon with certain image to draw inside the main circle
		Bitmap imageIcon = BitmapFactory.decodeResource(getResources(), rId);

		// compute main circle icon bounds, scaled to make the icon smaller than the circle
		int l = (int) (circle[0] - circleRadius * circleScale);
		int t = (int) (circle[1] - circleRadius * circleScale);
		int r = (int) (circle[0] + circleRadius * circleScale);
		int b = (int) (circle[1] + circleRadius * circleScale);
		Rect rect = new Rect(l, t, r, b);
		// draw main circle icon
		c.drawBitmap(imageIcon, null, rect, circlePaint);
	}

	/**
	 * The line runs from the new marker's center to the bottom edge of the previous one, e.g. a
	 * previous marker at y 100 with radius 10 ends the line at y 110.
	 */
	private void drawLine(Canvas c, int[] nextMarkerItem, int[] pastMarkerItem) {

		if (nextMarkerItem != null && pastMarkerItem != null) {
			int xStart = nextMarkerItem[0];
			int yStart = nextMarkerItem[1];

			int xEnd = pastMarkerItem[0];
			int yEnd = pastMarkerItem[1] + pastMarkerItem[2];
			c.drawLine(xStart, yStart, xEnd, yEnd, linePaint);
		}
	}

	/**
	 * The y is taken in this view's coordinates and matched with strict bounds, so a touch exactly
	 * on a row border hits no row. Since rows do not overlap, the listener is called at most once
	 * per touch, receiving the row's adapter id.
	 */
	private void getChildInParent(MotionEvent mLastEvent) {
		int y = (int) mLastEvent.getY();
		int childNr = getChildCount();
		for (int i = 0; i < childNr; i++) {
			View child = getChildAt(i);
			// find touched child
			if (child != null && child.getTop() < y && child.getBottom() > y) {
				// position of selected child
				clickedItemPosition = i;
				// fire defined attached method
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(mAdapter, child, i,
							mAdapter.getItemId(i));
				}
			} 
		}
	}

	private void obtainViews() {

		if (mAdapter != null) {
			int count = mAdapter.getCount();

			// Every child is rebuilt from scratch; getView gets a null convertView, so no row view
			// is reused.
			removeAllViews();

			// Drawing is switched off while children are replaced and switched back on afterwards.
			// A ViewGroup skips onDraw by default, so without the final call no markers would be
			// drawn.
			setWillNotDraw(true);

			for (int i = 0; i < count; i++) {
				View child = mAdapter.getView(i, null, this);
				if (mAdapter.getItemViewType(i) == TripPlanView.TAXI) {
					// animate taxi items up to two positions after the last clicked item
					if (clickedItemPosition + 2 >= i
							&& clickedItemPosition <= i) {
						ObjectAnimator anim = ObjectAnimator.ofFloat(child,
								"scaleY", 0.0f, 1.0f);
						anim.setDuration(200);
						anim.start();
					}
				}
				// Passing the child's own layout params keeps whatever the adapter set; the index
				// keeps child order equal to adapter order, which onDraw and onMeasure depend on.
				addView(child, i, child.getLayoutParams());
			}

			setWillNotDraw(false);
		}
	}

	/**
	 * Rebuilds all rows on every data change; an invalidation is ignored and keeps the current
	 * rows.
	 */
	final class AdapterDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			obtainViews();
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * Called from a completed touch with the row's view, its adapter position and getItemId for
	 * that position.
	 */
	public interface OnItemClickListener {
		void onItemClick(ListAdapter adapter, View itemView, int position,
				long rowId);
	}

}
