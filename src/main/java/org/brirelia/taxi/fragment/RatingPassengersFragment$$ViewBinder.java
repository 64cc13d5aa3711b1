/*
 * ButterKnife binder for RatingPassengersFragment: bind finds the hide-taxi-services button in the
 * source view and forwards its debounced clicks to the fragment's hideTaxiServicesListBtnClick;
 * unbind does nothing because no view fields are stored on the target.
 */
package org.brirelia.taxi.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.brirelia.R;

public class RatingPassengersFragment$$ViewBinder<T extends org.brirelia.taxi.fragment.RatingPassengersFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout; the quoted text names the
    // bound method in that error.
    view = finder.findRequiredView(source, R.id.hide_taxi_services_btn, "method 'hideTaxiServicesListBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.hideTaxiServicesListBtnClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
  
  }
}
