/*
 * ButterKnife binder for SearchFragment's result RecyclerView and search EditText. bind looks up
 * each view by id and casts it into the matching field. unbind sets both fields to null, so the
 * fragment stops holding the views once it is unbound.
 */
package org.brirelia.event.user_location.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import org.brirelia.R;

public class SearchFragment$$ViewBinder<T extends org.brirelia.event.user_location.fragment.SearchFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {

		View view;
		view = finder.findRequiredView(
				source, R.id.search_result_list, "field 'mSearchResultView'");
		target.mSearchResultView = finder.castView(view, R.id.search_result_list, "field 'mSearchResultView'");

		view = finder.findRequiredView(
				source, R.id.search_field, "field 'mSearchField'");
		target.mSearchField = finder.castView(view, R.id.search_field, "field 'mSearchField'");
	}

	@Override
	public void unbind(T target) {
		target.mSearchResultView = null;
		target.mSearchField = null;
	}
}
