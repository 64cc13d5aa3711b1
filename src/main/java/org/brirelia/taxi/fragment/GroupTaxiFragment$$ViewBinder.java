/*
 * Attaches the fragment's views to its fields and hooks up three click handlers, then clears those
 * fields again. bind looks up each view by resource id in the source, casts it to the field's
 * declared type and assigns it. ButterKnife's findRequiredView throws when an id is missing, so a
 * layout that lacks any of these ids fails as soon as bind runs. unbind only nulls the fields, so
 * the fragment keeps no view references after its views are gone.
 */
package org.brirelia.taxi.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.brirelia.R;

/**
 * The type bound lets the same binder serve GroupTaxiFragment and any subclass, since every field
 * and handler it touches is declared on GroupTaxiFragment.
 */
public class GroupTaxiFragment$$ViewBinder<T extends GroupTaxiFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the exception message when the view is missing or
    // has the wrong type.
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.group_passengers_listView, "field 'groupPassengersRecyclerView'");
    target.groupPassengersRecyclerView = finder.castView(view, R.id.group_passengers_listView, "field 'groupPassengersRecyclerView'");
    view = finder.findRequiredView(source, R.id.car_info_edit_view, "field 'carInfoEditView'");
    target.carInfoEditView = finder.castView(view, R.id.car_info_edit_view, "field 'carInfoEditView'");
    view = finder.findRequiredView(source, R.id.car_identifier, "field 'carIdentifier'");
    target.carIdentifier = finder.castView(view, R.id.car_identifier, "field 'carIdentifier'");
    view = finder.findRequiredView(source, R.id.group_owner_duty, "field 'groupOwnerDuty'");
    target.groupOwnerDuty = finder.castView(view, R.id.group_owner_duty, "field 'groupOwnerDuty'");
    view = finder.findRequiredView(source, R.id.message_edit_text, "field 'chatMessageEditText'");
    target.chatMessageEditText = finder.castView(view, R.id.message_edit_text, "field 'chatMessageEditText'");
    view = finder.findRequiredView(source, R.id.chat_message_list_view, "field 'chatMessageListView'");
    target.chatMessageListView = finder.castView(view, R.id.chat_message_list_view, "field 'chatMessageListView'");
    view = finder.findRequiredView(source, R.id.taxi_services_list, "field 'taxiServiceListView'");
    target.taxiServiceListView = finder.castView(view, R.id.taxi_services_list, "field 'taxiServiceListView'");
    view = finder.findRequiredView(source, R.id.taxi_city, "field 'citySpinner'");
    target.citySpinner = finder.castView(view, R.id.taxi_city, "field 'citySpinner'");
    // One lookup serves both the field and the click handler, so the message names both.
    view = finder.findRequiredView(source, R.id.hide_taxi_services_btn, "field 'hideTaxiServicesListBtn' and method 'hideTaxiServicesListBtnClick'");
    target.hideTaxiServicesListBtn = finder.castView(view, R.id.hide_taxi_services_btn, "field 'hideTaxiServicesListBtn'");
    // DebouncingOnClickListener ignores further clicks until the main thread has re-enabled it, so
    // a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.hideTaxiServicesListBtnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
    view = finder.findRequiredView(source, R.id.car_status, "field 'carStatus'");
    target.carStatus = finder.castView(view, R.id.car_status, "field 'carStatus'");
    view = finder.findRequiredView(source, R.id.taxi_services_panel, "field 'taxiServicesPanel'");
    target.taxiServicesPanel = finder.castView(view, R.id.taxi_services_panel, "field 'taxiServicesPanel'");
    view = finder.findRequiredView(source, R.id.online_status_taxi_btn, "field 'rideStatusButton' and method 'onClick'");
    target.rideStatusButton = finder.castView(view, R.id.online_status_taxi_btn, "field 'rideStatusButton'");
    // This handler ignores the clicked view because the fragment's onClick takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
    view = finder.findRequiredView(source, R.id.place_from, "field 'from'");
    target.from = finder.castView(view, R.id.place_from, "field 'from'");
    view = finder.findRequiredView(source, R.id.place_to, "field 'to'");
    target.to = finder.castView(view, R.id.place_to, "field 'to'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.cost, "field 'cost'");
    target.cost = finder.castView(view, R.id.cost, "field 'cost'");
    // send_message is not stored in a field; only its listener is attached, which is why unbind
    // has no matching line for it.
    view = finder.findRequiredView(source, R.id.send_message, "method 'sendMessageBtnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendMessageBtnClick(p0);
      }
    });
  }

  /**
   * Nulls each of the nineteen fields that bind assigned, in the same order. The click listeners
   * stay on the views themselves and are not removed here.
   */
  @Override public void unbind(T target) {
    target.scrollView = null;
    target.groupPassengersRecyclerView = null;
    target.carInfoEditView = null;
    target.carIdentifier = null;
    target.groupOwnerDuty = null;
    target.chatMessageEditText = null;
    target.chatMessageListView = null;
    target.taxiServiceListView = null;
    target.citySpinner = null;
    target.hideTaxiServicesListBtn = null;
    target.mapView = null;
    target.carStatus = null;
    target.taxiServicesPanel = null;
    target.rideStatusButton = null;
    target.from = null;
    target.to = null;
    target.time = null;
    target.date = null;
    target.cost = null;
  }
}
