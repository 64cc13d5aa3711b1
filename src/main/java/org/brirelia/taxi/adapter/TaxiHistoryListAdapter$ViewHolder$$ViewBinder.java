/*
 * Wires the twelve view fields of the adapter's row holder to the views of an inflated row, and
 * releases them again. bind looks up each id with findRequiredView and then uses castView to turn
 * the result into the field's declared type. The quoted field name goes into the error raised when
 * a view is missing or has the wrong type. unbind nulls the same fields so the holder stops
 * referencing the row's views.
 */
package org.brirelia.taxi.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.brirelia.R;

/**
 * The type parameter lets one binder serve the holder class and any subclass of it.
 */
public class TaxiHistoryListAdapter$ViewHolder$$ViewBinder<T extends TaxiHistoryListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The same local is reused for each lookup; only the cast result is kept on the target.
        View view;
        // A required lookup throws instead of returning null, so a row layout missing any of these
        // ids fails here, before getView can touch the field.
        view = finder.findRequiredView(source, R.id.ride_action_row, "field 'action'");
        target.action = finder.castView(view, R.id.ride_action_row, "field 'action'");
        view = finder.findRequiredView(source, R.id.delete_taxi_btn, "field 'btnDelete'");
        target.btnDelete = finder.castView(view, R.id.delete_taxi_btn, "field 'btnDelete'");
        view = finder.findRequiredView(source, R.id.recreate_taxi_btn, "field 'btnRefresh'");
        target.btnRefresh = finder.castView(view, R.id.recreate_taxi_btn, "field 'btnRefresh'");
        view = finder.findRequiredView(source, R.id.place_from, "field 'placeFrom'");
        target.placeFrom = finder.castView(view, R.id.place_from, "field 'placeFrom'");
        view = finder.findRequiredView(source, R.id.place_to, "field 'placeTo'");
        target.placeTo = finder.castView(view, R.id.place_to, "field 'placeTo'");
        view = finder.findRequiredView(source, R.id.time, "field 'time'");
        target.time = finder.castView(view, R.id.time, "field 'time'");
        view = finder.findRequiredView(source, R.id.date, "field 'date'");
        target.date = finder.castView(view, R.id.date, "field 'date'");
        view = finder.findRequiredView(source, R.id.cost, "field 'cost'");
        target.cost = finder.castView(view, R.id.cost, "field 'cost'");
        view = finder.findRequiredView(source, R.id.car_status, "field 'carStatus'");
        target.carStatus = finder.castView(view, R.id.car_status, "field 'carStatus'");
        view = finder.findRequiredView(source, R.id.car_name_identifier, "field 'carNameIdentifier'");
        target.carNameIdentifier = finder.castView(view, R.id.car_name_identifier, "field 'carNameIdentifier'");
        view = finder.findRequiredView(source, R.id.layout_time_taxi, "field 'layoutTimeTaxi'");
        target.layoutTimeTaxi = finder.castView(view, R.id.layout_time_taxi, "field 'layoutTimeTaxi'");
        view = finder.findRequiredView(source, R.id.timeLinearLayout, "field 'timeLinearLayout'");
        target.timeLinearLayout = finder.castView(view, R.id.timeLinearLayout, "field 'timeLinearLayout'");
    }

    /**
     * Clears exactly the fields bind assigned, in the same order, and leaves the target object
     * itself usable.
     */
    @Override public void unbind(T target) {
        target.action = null;
        target.btnDelete = null;
        target.btnRefresh = null;
        target.placeFrom = null;
        target.placeTo = null;
        target.time = null;
        target.date = null;
        target.cost = null;
        target.carStatus = null;
        target.carNameIdentifier = null;
        target.layoutTimeTaxi = null;
        target.timeLinearLayout = null;
    }
}
