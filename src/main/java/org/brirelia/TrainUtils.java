/*
 * Static helpers for the train screens: MD5 text for chat room names and the taxi call. callQRTaxi
 * gets the user's city, taxiPhones resolves it to a city id and reads the trimmed non-empty
 * numbers from the bundled phones database, and dial opens the dialer with the chosen number. The
 * database is opened and closed within each taxiPhones call, so nothing is kept between calls.
 */
package org.brirelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.core.EncryptUtils;
import org.brirelia.taxi.entity.AssetDBHelper;
import org.brirelia.taxi.utility.util.TaxiServiceUtil;
import org.brirelia.utils.L;

public final class TrainUtils {

    private TrainUtils() {
    }

    /**
     * Lower-case hex MD5 of the text.
     */
    public static String getMd5(String text) {
        return EncryptUtils.md5(text);
    }

    /**
     * Lower-case hex MD5 of the text, e.g. the train chat room name.
     */
    public static String md5(String text) {
        return EncryptUtils.md5(text);
    }

    /**
     * Calls a taxi on one's own: the dialer opens with the number of a taxi service of the user's
     * current city (from the bundled "phones" database). With several numbers the user picks one;
     * with none the dialer opens empty. The choice is offered when the context is an activity;
     * otherwise the first number is dialled.
     */
    public static void callQRTaxi(final Context context) {
        // Any lookup failure yields an empty list here, never an exception.
        final List<String> phones = taxiPhones(context, UserPreferences.getCurrentCity());
        if (phones.isEmpty()) {
            dial(context, null);
        } else if (phones.size() == 1 || !(context instanceof Activity)) {
            dial(context, phones.get(0));
        } else {
            // The dialog's title is the city and its rows are the numbers in database order; which
            // is the tapped row's index into the same list.
            new AlertDialog.Builder(context)
                    .setTitle(UserPreferences.getCurrentCity())
                    .setItems(phones.toArray(new String[phones.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dial(context, phones.get(which));
                        }
                    })
                    .show();
        }
    }

    private static void dial(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Without data, ACTION_DIAL opens the dialer with no number filled in.
        if (phone != null) {
            intent.setData(Uri.parse("tel:" + phone));
        }
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> taxiPhones(Context context, String city) {
        List<String> phones = new ArrayList<String>();
        int cityId = TaxiServiceUtil.getCityId(city, context);
        // A city id of 0 from getCityId returns the empty list without touching the database.
        if (cityId == 0) {
            return phones;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // setDbName must come before openDatabase, since AssetDBHelper opens whichever
            // database was named last.
            AssetDBHelper.setDbName(context, AssetDbContract.PHONES_DB_NAME);
            db = AssetDBHelper.openDatabase();
            // The id is bound as a parameter, e.g. city id 5 runs the query with "5".
            cursor = db.rawQuery("SELECT phone_number FROM phone_numbers WHERE city_id = ?",
                    new String[]{String.valueOf(cityId)});
            while (cursor.moveToNext()) {
                String phone = cursor.getString(0);
                // Blank rows are skipped and numbers are trimmed, so " 123 " is offered as "123".
                if (phone != null && phone.trim().length() > 0) {
                    phones.add(phone.trim());
                }
            }
        } catch (SQLiteException e) {
            L.e("taxi phones: " + e);
        } finally {
            // Closed in finally so the cursor and database are released on both the normal and the
            // error path.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return phones;
    }
}
