/*
 * Binds each view of one taxi service list row to the matching field of a
 * TaxiServicesListAdapter.ViewHolder, and clears those fields again. bind looks up every view by
 * its resource id in the source and casts it to the field's type. unbind sets the same eleven
 * fields back to null. The fields filled here are the ones the ViewHolder constructor then wires
 * to click listeners and fonts.
 */
package org.brirelia.taxi.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import org.brirelia.R;

public class TaxiServicesListAdapter$ViewHolder$$ViewBinder<T extends TaxiServicesListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so a row layout lacking any of these ids makes
     * binding fail with that field's name in the message, rather than leaving a null field.
     * castView then gives the found View the declared field type: ImageView, Button or TextView.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted text only labels the field in an error message; the lookup itself uses the id
        // alone.
        view = finder.findRequiredView(source, R.id.service_google_play, "field 'googlePlay'");
        target.googlePlay = finder.castView(view, R.id.service_google_play, "field 'googlePlay'");
        view = finder.findRequiredView(source, R.id.taxi_service_logo, "field 'taxiLogo'");
        target.taxiLogo = finder.castView(view, R.id.taxi_service_logo, "field 'taxiLogo'");
        view = finder.findRequiredView(source, R.id.call_service_btn, "field 'callBtn'");
        target.callBtn = finder.castView(view, R.id.call_service_btn, "field 'callBtn'");
        view = finder.findRequiredView(source, R.id.order_online_service, "field 'orderOnlineBtn'");
        target.orderOnlineBtn = finder.castView(view, R.id.order_online_service, "field 'orderOnlineBtn'");
        view = finder.findRequiredView(source, R.id.taxi_service_name, "field 'serviceName'");
        target.serviceName = finder.castView(view, R.id.taxi_service_name, "field 'serviceName'");
        view = finder.findRequiredView(source, R.id.taxi_service_min_cost, "field 'serviceMinCost'");
        target.serviceMinCost = finder.castView(view, R.id.taxi_service_min_cost, "field 'serviceMinCost'");
        view = finder.findRequiredView(source, R.id.taxi_service_km_cost, "field 'serviceKmCost'");
        target.serviceKmCost = finder.castView(view, R.id.taxi_service_km_cost, "field 'serviceKmCost'");
        view = finder.findRequiredView(source, R.id.taxi_service_ride_cost, "field 'serviceRideCost'");
        target.serviceRideCost = finder.castView(view, R.id.taxi_service_ride_cost, "field 'serviceRideCost'");
        // min, uah_town and uah_km are labels that the ViewHolder only restyles with a font.
        view = finder.findRequiredView(source, R.id.min, "field 'min'");
        target.min = finder.castView(view, R.id.min, "field 'min'");
        view = finder.findRequiredView(source, R.id.uah_town, "field 'uah_town'");
        target.uah_town = finder.castView(view, R.id.uah_town, "field 'uah_town'");
        view = finder.findRequiredView(source, R.id.uah_km, "field 'uah_km'");
        target.uah_km = finder.castView(view, R.id.uah_km, "field 'uah_km'");
    }

    /**
     * Must clear exactly the fields bind sets, so the holder keeps no reference to the row's views
     * afterwards.
     */
    @Override public void unbind(T target) {
        target.googlePlay = null;
        target.taxiLogo = null;
        target.callBtn = null;
        target.orderOnlineBtn = null;
        target.serviceName = null;
        target.serviceMinCost = null;
        target.serviceKmCost = null;
        target.serviceRideCost = null;
        target.min = null;
        target.uah_town = null;
        target.uah_km = null;
    }
}
