/*
 * Keeps one avatar bitmap per user id in a concurrent map, replacing any earlier bitmap for the
 * same id; a lookup for an unknown id returns null.
 */
package org.brirelia.taxi.holders;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class PassengerAvatarBitmapHolder {
    private ConcurrentHashMap<String, Bitmap> map = new ConcurrentHashMap<>();

    public Bitmap getUserAvatarBitmap(String userId) {
        return map.get(userId);
    }

    public void setUserAvatarBitmap(String userId, Bitmap bitmap) {
        if (map.containsKey(userId)) {
            map.replace(userId, bitmap);
        } else {
            map.put(userId, bitmap);
        }
    }

}
