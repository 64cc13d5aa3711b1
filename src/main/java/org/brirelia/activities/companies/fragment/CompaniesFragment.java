/*
 * Shows one company as a single page. getContentView supplies the news layout id, and initView
 * looks up the image and three text views once the fragment's view exists. The Company passed to
 * setCompany is held for the view code and handed back by getNews. Instances come from getInstance
 * with no arguments, so the caller has to set the company after creation.
 */
package org.brirelia.activities.companies.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.brirelia.R;
import org.brirelia.activities.companies.model.Company;
import org.brirelia.core.BaseFragment;

public class CompaniesFragment extends BaseFragment {
    /**
     * Simple class name, usable as a tag when adding this fragment to a manager.
     */
    public static final String FRAGMENT_TAG = CompaniesFragment.class.getSimpleName();

    private ImageView newsImage;
    private TextView newsText;
    private TextView newsTime;
    private TextView newsTitle;

    private Company company;

    public static CompaniesFragment getInstance() {
        return new CompaniesFragment();
    }

    @Override
    protected int getContentView() {
        return R.layout.news_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // If getView() is null here, the lookups are skipped and all four view fields stay null.
        if(getView() != null) {
            newsImage = (ImageView) getView().findViewById(R.id.news_image);
            newsText = (TextView) getView().findViewById(R.id.content);
            newsTitle = (TextView) getView().findViewById(R.id.news_title);
            newsTime = (TextView) getView().findViewById(R.id.news_time);
        }
    }

    private void loadNews() {
        if(company != null) {
            if (!TextUtils.isEmpty(company.getImage())) {
                Picasso.with(getActivity()).load(company.getImage())
                        .into(newsImage, new Callback() {
                            @Override public void onSuccess() {
                                newsImage.setVisibility(View.VISIBLE);
                            }
                            @Override public void onError() {
                                newsImage.setVisibility(View.GONE);
                            }
                        });
            } else {
                newsImage.setVisibility(View.GONE);
            }
        }
    }

    public Company getNews() {
        return company;
    }

    /**
     * Stores the reference only and does not touch the views.
     */
    public void setCompany(Company newsSummary) {
        this.company = newsSummary;
    }
}
