/*
 * Caches one rendered avatar Bitmap per user id in a singleton map, so marker icons are built once
 * per user and reused on later map updates.
 */
package org.brirelia.event.user_location.holder;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class UserAvatarBitmapHolder {

    private static UserAvatarBitmapHolder sUserAvatarBitmapHolder;

    private ConcurrentHashMap<String, Bitmap> map = new ConcurrentHashMap<>();

    /**
     * The instance is created on first call and shared by every caller afterwards.
     */
    public static UserAvatarBitmapHolder getInstance() {
        if (sUserAvatarBitmapHolder == null) {
            sUserAvatarBitmapHolder = new UserAvatarBitmapHolder();
        }
        return sUserAvatarBitmapHolder;
    }

    public Bitmap getUserAvatarBitmap(String userId) {
        return map.get(userId);
    }

    /**
     * Either branch leaves userId mapped to the given bitmap, overwriting any earlier one; a null
     * id or bitmap makes ConcurrentHashMap throw NullPointerException.
     */
    public void setUserAvatarBitmap(String userId, Bitmap bitmap) {
        createMapIfNotExist();
        if (map.containsKey(userId)) {
            map.replace(userId, bitmap);
        } else {
            map.put(userId, bitmap);
        }
    }

    private void createMapIfNotExist() {
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
    }
}
