/*
 * Shows the club rules: the fragment supplies its layout id and, once its view exists, fills the
 * rules text view with a string resource.
 */
package org.brirelia.rules;

import android.os.Bundle;
import android.widget.TextView;

import org.brirelia.R;
import org.brirelia.core.BaseFragment;

public class RulesFragment extends BaseFragment {

    private TextView textRules;

    public static RulesFragment getInstance() {
        RulesFragment rulesFragment = new RulesFragment();
        return rulesFragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.rules_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Skipped when there is no view yet, so nothing is looked up or set.
        if (getView() != null) {
            textRules = (TextView) getView().findViewById(R.id.rules);
            textRules.setText(getActivity().getResources().getString(R.string.club_rules_text));
        }
    }
}
