/*
 * Connects each view in a GroupTaxiAdapter row to its ViewHolder field by resource id, and clears
 * those fields again on unbind. bind looks up each of the sixteen views in the row through the
 * ButterKnife Finder and casts it to the field's type. unbind sets the same sixteen fields back to
 * null, so the holder stops referencing the row's views.
 */
package org.brirelia.taxi.adapter;

import android.view.View;

import butterknife.ButterKnife;

import org.brirelia.R;

/**
 * The type parameter lets this binder fill any ViewHolder subclass, since it only writes fields
 * that ViewHolder declares.
 */
public class GroupTaxiAdapter$ViewHolder$$ViewBinder<T extends GroupTaxiAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row root that ViewHolder passes to ButterKnife.bind. Each field is set by a find
   * step and then a cast step. The quoted text names the field in the error raised when an id is
   * missing from the layout or the view has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails on a missing id instead of returning null, so every field below is
    // non-null after bind completes.
    view = finder.findRequiredView(source, R.id.taxiRideCard, "field 'taxiRideCard'");
    target.taxiRideCard = finder.castView(view, R.id.taxiRideCard, "field 'taxiRideCard'");
    view = finder.findRequiredView(source, R.id.mapCard, "field 'mapCard'");
    target.mapCard = finder.castView(view, R.id.mapCard, "field 'mapCard'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.place_from, "field 'placeFrom'");
    target.placeFrom = finder.castView(view, R.id.place_from, "field 'placeFrom'");
    view = finder.findRequiredView(source, R.id.place_to, "field 'placeTo'");
    target.placeTo = finder.castView(view, R.id.place_to, "field 'placeTo'");
    view = finder.findRequiredView(source, R.id.cost, "field 'cost'");
    target.cost = finder.castView(view, R.id.cost, "field 'cost'");
    // The id and the field name differ here (mapview goes to map). Renaming either one means
    // changing this pair and the @Bind annotation together.
    view = finder.findRequiredView(source, R.id.mapview, "field 'map'");
    target.map = finder.castView(view, R.id.mapview, "field 'map'");
    view = finder.findRequiredView(source, R.id.groupOwner, "field 'groupOwner'");
    target.groupOwner = finder.castView(view, R.id.groupOwner, "field 'groupOwner'");
    // The join_group_btn view lands in btnJoinOrBlaBlaCar. The three companionGroup ids below map
    // to the three passenger seat images in order.
    view = finder.findRequiredView(source, R.id.join_group_btn, "field 'btnJoinOrBlaBlaCar'");
    target.btnJoinOrBlaBlaCar = finder.castView(view, R.id.join_group_btn, "field 'btnJoinOrBlaBlaCar'");
    view = finder.findRequiredView(source, R.id.companionGroup1, "field 'firstPassenger'");
    target.firstPassenger = finder.castView(view, R.id.companionGroup1, "field 'firstPassenger'");
    view = finder.findRequiredView(source, R.id.companionGroup2, "field 'secondPassenger'");
    target.secondPassenger = finder.castView(view, R.id.companionGroup2, "field 'secondPassenger'");
    view = finder.findRequiredView(source, R.id.companionGroup3, "field 'thirdPassenger'");
    target.thirdPassenger = finder.castView(view, R.id.companionGroup3, "field 'thirdPassenger'");
    view = finder.findRequiredView(source, R.id.collapse_group_map_btn, "field 'collapseMapBtn'");
    target.collapseMapBtn = finder.castView(view, R.id.collapse_group_map_btn, "field 'collapseMapBtn'");
    view = finder.findRequiredView(source, R.id.layout_time_call_taxi, "field 'layoutTimeCallTaxi'");
    target.layoutTimeCallTaxi = finder.castView(view, R.id.layout_time_call_taxi, "field 'layoutTimeCallTaxi'");
    view = finder.findRequiredView(source, R.id.rideCostContainer, "field 'rideCostContainer'");
    target.rideCostContainer = finder.castView(view, R.id.rideCostContainer, "field 'rideCostContainer'");
  }

  /**
   * Sets the same sixteen fields to null that bind filled, releasing the holder's view references.
   * It assumes bind has run on this target.
   */
  @Override public void unbind(T target) {
    target.taxiRideCard = null;
    target.mapCard = null;
    target.time = null;
    target.date = null;
    target.placeFrom = null;
    target.placeTo = null;
    target.cost = null;
    target.map = null;
    target.groupOwner = null;
    target.btnJoinOrBlaBlaCar = null;
    target.firstPassenger = null;
    target.secondPassenger = null;
    target.thirdPassenger = null;
    target.collapseMapBtn = null;
    target.layoutTimeCallTaxi = null;
    target.rideCostContainer = null;
  }
}
