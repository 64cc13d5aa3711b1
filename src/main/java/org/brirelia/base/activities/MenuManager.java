/*
 * Builds the ordered drawer list that MainMenuAdapter shows: a header, then menu entries split by
 * spacer rows, with two entries that vary by build flavour. Each entry carries an icon resource, a
 * title, an action code that the adapter compares against its current choice, a text style and a
 * row type.
 */
package org.brirelia.base.activities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.BuildConfig;
import org.brirelia.R;

public class MenuManager {

    public List<DrawerItem> getDrawerItems(Context context) {
        List<DrawerItem> result = new ArrayList<>();
        // Header and spacer entries use -1 for icon, action and style and an empty title, since
        // the adapter binds none of those fields for them.
        result.add(createDrawerItem(-1, "", -1, -1, MainMenuAdapter.HEAD_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.home_icon, context.getString(R.string.drawer_dashboard), 0, R.style.DrawerItemBold, MainMenuAdapter.MENU_ITEM_TYPE));
        // The pokemon_go flavour relabels this entry but keeps action 14, so both flavours select
        // it the same way.
        if (BuildConfig.FLAVOR.equals("pokemon_go")) {
            result.add(createDrawerItem(R.drawable.ic_taxi_car_drawer, "Pokemon Go", 14, R.style.DrawerItemBold, MainMenuAdapter.MENU_ITEM_TYPE));
        } else {
            result.add(createDrawerItem(R.drawable.ic_taxi_car_drawer, context.getString(R.string.taxi_drawer_item), 14, R.style.DrawerItemBold, MainMenuAdapter.MENU_ITEM_TYPE));
        }
        // Dropping the transport entry in the red_jolbors_fest flavour moves every later entry up
        // one position, which matters because click callbacks report positions.
        if (!BuildConfig.FLAVOR.equals("red_jolbors_fest")) {
            result.add(createDrawerItem(R.drawable.transport_icon, context.getString(R.string.drawer_transport), 3, R.style.DrawerItemBold, MainMenuAdapter.MENU_ITEM_TYPE));
        }
        result.add(createDrawerItem(R.drawable.drawer_hotel_icon, context.getString(R.string.hotels), 6, R.style.DrawerItemBold, MainMenuAdapter.MENU_ITEM_TYPE));
        // Spacer row separating the bold primary entries from the middle-styled ones.
        result.add(createDrawerItem(-1, "", -1, -1, MainMenuAdapter.SPACE_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.ic_drawer_friends, context.getString(R.string.friends_drawer_item), 7, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.ic_drawer_gps, context.getString(R.string.geolocation), 15, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.chat_icon, context.getString(R.string.drawer_messages), 1, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.meetings_icon, context.getString(R.string.drawer_my_meeting), 5, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.qr_icon, context.getString(R.string.drawer_scan_qr_core), 2, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(R.drawable.my_activitys_icon, context.getString(R.string.drawer_my_activity), 4, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        // Small-styled entries have no icon and are given -1.
        result.add(createDrawerItem(-1, context.getString(R.string.logout), 8, R.style.DrawerItemSmall, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(-1, "", -1, -1, MainMenuAdapter.SPACE_ITEM_TYPE));
        // Action codes need not follow list order; create-event carries 12 yet comes after
        // logout's 8.
        result.add(createDrawerItem(R.drawable.add_event_icon, context.getString(R.string.drawer_create_new_event), 12, R.style.DrawerItemMiddle, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(-1, context.getString(R.string.about_us), 9, R.style.DrawerItemSmall, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(-1, context.getString(R.string.share), 10, R.style.DrawerItemSmall, MainMenuAdapter.MENU_ITEM_TYPE));
        result.add(createDrawerItem(-1, context.getString(R.string.send_feedback), 11, R.style.DrawerItemSmall, MainMenuAdapter.MENU_ITEM_TYPE));
        return result;
    }

    /**
     * Copies the five values into a new DrawerItem without checking them.
     */
    private DrawerItem createDrawerItem(int iconId, String title, int actionCode, int style, int type) {
        DrawerItem result = new DrawerItem();
        result.iconId = iconId;
        result.title = title;
        result.action = actionCode;
        result.style = style;
        result.type = type;
        return result;
    }
}
