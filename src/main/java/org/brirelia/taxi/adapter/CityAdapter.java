/*
 * Binds a growable list of city names to the standard spinner layouts and gives the closed
 * spinner's text a light font.
 */
package org.brirelia.taxi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.brirelia.taxi.utility.Fonts;

/**
 * Spinner adapter of city names, used to pick the city whose taxi services are listed. It starts
 * empty; callers add the names.
 */
public class CityAdapter extends ArrayAdapter<String> {

    public CityAdapter(Context context) {
        // A fresh list rather than an array is passed, so that add and clear work on this adapter.
        super(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only the closed view gets the font; drop-down rows keep the default one.
        if (view instanceof TextView) {
            Fonts.setFontRobotoLight((TextView) view, getContext());
        }
        return view;
    }
}
