/*
 * Connects the taxi booking fragment to its layout. bind looks up each view by id in the given
 * source, stores it in the target's matching field, and attaches click or item-click listeners
 * that forward to the target's handler methods. unbind clears the same fields afterwards. The
 * target may use these fields only between the two calls: before bind they are not set, and after
 * unbind they are null.
 */
package org.brirelia.taxi.fragment.taxi_type_fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import org.brirelia.R;

public class BaseTaxiFragment$$ViewBinder<T extends BaseTaxiFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any listed id makes binding fail with
   * the quoted field or method name in its message, instead of silently leaving a field null. The
   * one local view variable is reused for every id in turn.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The date text view is stored as a field and also made clickable. The date picker button
    // further down sends its clicks to the same btnDatePickerCL, so either view opens the date
    // dialog; the time views below follow the same pattern.
    view = finder.findRequiredView(source, R.id.date_taxi_text_view, "field 'dateTextView' and method 'btnDatePickerCL'");
    target.dateTextView = finder.castView(view, R.id.date_taxi_text_view, "field 'dateTextView'");
    // DebouncingOnClickListener drops a second click that arrives while the first is still being
    // handled, so a quick double tap opens one picker rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnDatePickerCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_taxi_text_view, "field 'timeTextView' and method 'btnTimePickerCL'");
    target.timeTextView = finder.castView(view, R.id.time_taxi_text_view, "field 'timeTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnTimePickerCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.destination_text_view, "field 'destinationEditView'");
    target.destinationEditView = finder.castView(view, R.id.destination_text_view, "field 'destinationEditView'");
    view = finder.findRequiredView(source, R.id.from_edit_text_view, "field 'fromEditView'");
    target.fromEditView = finder.castView(view, R.id.from_edit_text_view, "field 'fromEditView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scrollView, "field 'mScrollView'");
    // The list uses the platform id android.R.id.list. The raw view is cast to AdapterView so an
    // item-click listener can be attached, and that listener passes all four arguments unchanged
    // to groupListItemClick.
    view = finder.findRequiredView(source, android.R.id.list, "field 'listOfGroupTaxiListView' and method 'groupListItemClick'");
    target.listOfGroupTaxiListView = finder.castView(view, android.R.id.list, "field 'listOfGroupTaxiListView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.groupListItemClick(p0, p1, p2, p3);
      }
    });
    view = finder.findRequiredView(source, R.id.group_taxi_header, "field 'header'");
    target.header = finder.castView(view, R.id.group_taxi_header, "field 'header'");
    view = finder.findRequiredView(source, R.id.group_taxi_count, "field 'groupCount'");
    target.groupCount = finder.castView(view, R.id.group_taxi_count, "field 'groupCount'");
    view = finder.findRequiredView(source, R.id.taxi_progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.taxi_progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.history_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.history_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progress_from, "field 'progressFrom'");
    target.progressFrom = finder.castView(view, R.id.progress_from, "field 'progressFrom'");
    view = finder.findRequiredView(source, R.id.progress_to, "field 'progressTo'");
    target.progressTo = finder.castView(view, R.id.progress_to, "field 'progressTo'");
    view = finder.findRequiredView(source, R.id.button_container, "field 'buttonContainer'");
    target.buttonContainer = finder.castView(view, R.id.button_container, "field 'buttonContainer'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // From here on the ids only receive handlers and are not stored, so the target keeps no field
    // for these buttons.
    view = finder.findRequiredView(source, R.id.date_picker_btn, "method 'btnDatePickerCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnDatePickerCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_picker_btn, "method 'btnTimePickerCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnTimePickerCL(p0);
      }
    });
    // btnFirstLocationCL and btnSecondLocationCL are abstract in the target's base class, so these
    // clicks reach whatever the concrete subclass implements.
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
    view = finder.findRequiredView(source, R.id.get_first_location_btn, "method 'btnShowFirstPopupCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnShowFirstPopupCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.get_second_location_btn, "method 'btnShowSecondPopupCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnShowSecondPopupCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivSwapPlaces, "method 'swapPlacesCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.swapPlacesCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.call_individual_taxi_btn, "method 'btnCallIndividualTaxiCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnCallIndividualTaxiCL(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.call_group_taxi_btn, "method 'btnCallGroupTaxiCL'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.btnCallGroupTaxiCL(p0);
      }
    });
  }

  /**
   * Only the stored view fields are cleared; the listeners attached in bind are not removed. After
   * this call every listed field is null, so any code that may still run later must check for null
   * before using them.
   */
  @Override public void unbind(T target) {
    target.dateTextView = null;
    target.timeTextView = null;
    target.destinationEditView = null;
    target.fromEditView = null;
    target.mScrollView = null;
    target.listOfGroupTaxiListView = null;
    target.header = null;
    target.groupCount = null;
    target.progressBar = null;
    target.mSwipeRefreshLayout = null;
    target.progressFrom = null;
    target.progressTo = null;
    target.buttonContainer = null;
    target.toolbar = null;
  }
}
