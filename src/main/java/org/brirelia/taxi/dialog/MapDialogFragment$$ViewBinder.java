/*
 * Connects MapDialogFragment's view fields to the views of an inflated layout and later releases
 * them. bind looks up each view by resource id in source through the Finder, casts it to the
 * field's declared type and stores it on target. unbind sets the same fourteen fields back to
 * null. bind must run after the layout exists and before the fragment reads any of these fields;
 * unbind runs once the fragment is done with its views.
 */
package org.brirelia.taxi.dialog;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.maps.MapView;

import org.brirelia.R;

public class MapDialogFragment$$ViewBinder<T extends org.brirelia.taxi.dialog.MapDialogFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails when the id is missing from source, and
   * castView fails when the found view is not of the field's type. The quoted field name is the
   * label used in that failure message. The single view local is reused for each lookup, so the
   * order of the pairs does not matter.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.okBtn, "field 'okButton'");
    target.okButton = finder.castView(view, R.id.okBtn, "field 'okButton'");
    view = finder.findRequiredView(source, R.id.home_address_row, "field 'homeAddressRow'");
    target.homeAddressRow = finder.castView(view, R.id.home_address_row, "field 'homeAddressRow'");
    view = finder.findRequiredView(source, R.id.work_address_row, "field 'workAddressRow'");
    target.workAddressRow = finder.castView(view, R.id.work_address_row, "field 'workAddressRow'");
    view = finder.findRequiredView(source, R.id.home_tv, "field 'homeTv'");
    target.homeTv = finder.castView(view, R.id.home_tv, "field 'homeTv'");
    view = finder.findRequiredView(source, R.id.home_address, "field 'homeAddress'");
    target.homeAddress = finder.castView(view, R.id.home_address, "field 'homeAddress'");
    view = finder.findRequiredView(source, R.id.edit_home_address_btn, "field 'editHomeAddress'");
    target.editHomeAddress = finder.castView(view, R.id.edit_home_address_btn, "field 'editHomeAddress'");
    view = finder.findRequiredView(source, R.id.address_history_container, "field 'addressHistoryContainer'");
    target.addressHistoryContainer = finder.castView(view, R.id.address_history_container, "field 'addressHistoryContainer'");
    view = finder.findRequiredView(source, R.id.work_tv, "field 'workTv'");
    target.workTv = finder.castView(view, R.id.work_tv, "field 'workTv'");
    view = finder.findRequiredView(source, R.id.work_address, "field 'workAddress'");
    target.workAddress = finder.castView(view, R.id.work_address, "field 'workAddress'");
    view = finder.findRequiredView(source, R.id.history_address_btn, "field 'history'");
    target.history = finder.castView(view, R.id.history_address_btn, "field 'history'");
    view = finder.findRequiredView(source, R.id.clear_btn, "field 'clearBtn'");
    target.clearBtn = finder.castView(view, R.id.clear_btn, "field 'clearBtn'");
    view = finder.findRequiredView(source, R.id.edit_work_address_btn, "field 'editWorkAddress'");
    target.editWorkAddress = finder.castView(view, R.id.edit_work_address_btn, "field 'editWorkAddress'");
    view = finder.findRequiredView(source, R.id.mapview, "field 'mapView'");
    // The MapView is only bound here; the fragment itself forwards its lifecycle calls.
    target.mapView = finder.castView(view, R.id.mapview, "field 'mapView'");
  }

  /**
   * Clears exactly the fields that bind set. After this, fragment code still running sees null
   * views, which is why the fragment's posted runnables check address for null before using it.
   */
  @Override public void unbind(T target) {
    target.address = null;
    target.okButton = null;
    target.homeAddressRow = null;
    target.workAddressRow = null;
    target.homeTv = null;
    target.homeAddress = null;
    target.editHomeAddress = null;
    target.addressHistoryContainer = null;
    target.workTv = null;
    target.workAddress = null;
    target.history = null;
    target.clearBtn = null;
    target.editWorkAddress = null;
    target.mapView = null;
  }
}
