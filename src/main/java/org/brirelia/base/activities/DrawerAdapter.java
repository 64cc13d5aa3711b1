/*
 * Adapts a list of DrawerItem rows to an expandable list that only ever has groups: the child
 * count is always zero. getGroupView inflates a row once, caches its icon and title views in a
 * Holder stored as the view's tag, and on reuse rebinds them from the item at that position. Each
 * item's style picks a text appearance and, for three known styles, a font asset and black text.
 * Every group is expanded as soon as it is drawn. The child-row code binds a taxi-service row with
 * a logo, a name and a login checkbox driven by the stored token.
 */
package org.brirelia.base.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.R;
import org.brirelia.UserPreferences;

public class DrawerAdapter extends BaseExpandableListAdapter {
    /**
     * The caller's list is stored as given and read on every count and bind, so changes to it show
     * after the list redraws.
     */
    private List<DrawerItem> mDrawerItems = null;
    private Context mContext;
    /**
     * Filled in the constructor with one localized service name.
     */
    private List<String> taxiServices = new ArrayList<String>();
    private LayoutInflater li;

    /**
     * Caches a group row's views so a recycled row skips findViewById.
     */
    class Holder {
        ImageView iconId;
        TextView title;
    }

    public DrawerAdapter(Context context, int textViewResourceId, List<DrawerItem> itemsList) {
        mDrawerItems = itemsList;
        mContext = context;
        // Fetched once and reused for every row inflated.
        li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        taxiServices.add(mContext.getResources().getString(R.string.uber));
    }

    @Override
    public int getGroupCount() {
        return mDrawerItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDrawerItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position, so an id moves with its item when the list changes, which
        // hasStableIds returning false declares.
        return Integer.valueOf(groupPosition).longValue();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Holder holder = null;

        View v = convertView;

        if(v == null) {
            holder = new Holder();
            v = li.inflate(R.layout.drawer_item, null);
            holder.iconId = (ImageView)v.findViewById(R.id.imageViewDrawerIcon);
            holder.title = (TextView)v.findViewById(R.id.textViewDrawerTitle);
            v.setTag(holder);
        } else {
            holder = (Holder)v.getTag();
        }

        DrawerItem item = (DrawerItem) getGroup(groupPosition);

        // Every item must carry a valid drawable id and style, since both are bound on every call.
        holder.iconId.setImageResource(item.iconId);

        holder.title.setText(item.title);

        // Sets size and colour from the style before the switch below, so styles with no case keep
        // the style's own typeface and colour.
        holder.title.setTextAppearance(mContext, item.style);

        // The parent is assumed to be an ExpandableListView; with zero children, expanding adds no
        // rows.
        ExpandableListView eLV = (ExpandableListView) parent;
        eLV.expandGroup(groupPosition);

        Typeface font;
        switch (item.style) {
            case R.style.DrawerItemBold:
                // The font is loaded from assets on each bind, not cached.
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Bold.ttf");
                holder.title.setTypeface(font);
                holder.title.setTextColor(Color.BLACK);
                break;
            case R.style.DrawerItemMiddle:
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
                holder.title.setTypeface(font);
                holder.title.setTextColor(Color.BLACK);
                break;
            case R.style.DrawerItemSmall:
                font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
                holder.title.setTypeface(font);
                holder.title.setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // ChildHolder plays the same role for child rows that Holder plays for group rows.
        ChildHolder holder = null;

        View v = convertView;

        if(v == null) {
            holder = new ChildHolder();
            v = li.inflate(R.layout.item_drawer_chaild_layout, null);
            holder.serviceLogo = (ImageView)v.findViewById(R.id.taxi_service_logo);
            holder.serviceName = (TextView)v.findViewById(R.id.taxi_service_name);
            holder.loginState = (ImageView)v.findViewById(R.id.taxi_login_state);
            v.setTag(holder);
        } else {
            holder = (ChildHolder)v.getTag();
        }

        // The row text comes from getChild.
        String item = (String) getChild(groupPosition, childPosition);

        // Every child row gets the same logo, whatever its text.
        holder.serviceLogo.setImageResource(R.drawable.uber_logo);

        holder.serviceName.setText(item);

        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
        holder.serviceName.setTypeface(font);

        // The checked box is shown whenever a token is stored, whatever its value.
        if (UserPreferences.getUberToken() != null) {
            holder.loginState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_checked));
        } else {
            holder.loginState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.checkbox_unchecked));
        }

        return  v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Caches a child row's logo, name and login-state views.
     */
    class ChildHolder {
        ImageView serviceLogo;
        TextView serviceName;
        ImageView loginState;
    }
}
