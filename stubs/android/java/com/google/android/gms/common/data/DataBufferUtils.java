/*
 * Stand-in for Google Play services' data DataBufferUtils. Plain Java.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {

    private DataBufferUtils() {
    }

    /**
     * Copies the buffer's items into a new list, then closes the buffer. The stand-in's items are
     * immutable objects, so the copies stay valid after the buffer is gone.
     */
    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        ArrayList<T> list = new ArrayList<>(buffer.getCount());
        try {
            for (T item : buffer) {
                list.add(item);
            }
        } finally {
            buffer.close();
        }
        return list;
    }
}
