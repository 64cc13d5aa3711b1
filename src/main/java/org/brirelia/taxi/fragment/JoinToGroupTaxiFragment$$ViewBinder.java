/*
 * Connects the fragment's annotated fields and click handlers to the views of its inflated layout.
 * bind looks up each required view by id and stores it in the matching field, or attaches a click
 * listener that forwards to a fragment method. unbind later clears those fields, so bind must run
 * before the fragment touches any of them.
 */
package org.brirelia.taxi.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.brirelia.R;

public class JoinToGroupTaxiFragment$$ViewBinder<T extends JoinToGroupTaxiFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted description names the field in
    // that error. castView then converts the view to the field's declared type, such as
    // AutoCompleteTextView or TextView.
    view = finder.findRequiredView(source, R.id.address_from_where, "field 'addressFrom'");
    target.addressFrom = finder.castView(view, R.id.address_from_where, "field 'addressFrom'");
    view = finder.findRequiredView(source, R.id.address_to_where, "field 'addressTo'");
    target.addressTo = finder.castView(view, R.id.address_to_where, "field 'addressTo'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.phone_number, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.place_from, "field 'rideAddressFrom'");
    target.rideAddressFrom = finder.castView(view, R.id.place_from, "field 'rideAddressFrom'");
    view = finder.findRequiredView(source, R.id.place_to, "field 'rideAddressTo'");
    target.rideAddressTo = finder.castView(view, R.id.place_to, "field 'rideAddressTo'");
    view = finder.findRequiredView(source, R.id.cost, "field 'cost'");
    target.cost = finder.castView(view, R.id.cost, "field 'cost'");
    // The three buttons get no field, only a listener. DebouncingOnClickListener ignores clicks
    // that arrive before it re-enables itself, so a quick double tap reaches the fragment method
    // once.
    view = finder.findRequiredView(source, R.id.join_to_group_taxi_btn, "method 'joinToGroupTaxiBtnCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.joinToGroupTaxiBtnCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.first_location, "method 'btnFirstLocationCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnFirstLocationCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.second_location, "method 'btnSecondLocationCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnSecondLocationCL(p0);
      }
    });
  }

  /**
   * unbind nulls the nine view fields so the fragment stops holding its views. The click listeners
   * stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.addressFrom = null;
    target.addressTo = null;
    target.comment = null;
    target.phoneNumber = null;
    target.time = null;
    target.date = null;
    target.rideAddressFrom = null;
    target.rideAddressTo = null;
    target.cost = null;
  }
}
