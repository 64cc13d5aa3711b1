/*
 * Stand-in for Google Play services' data DataBuffer: a list of results that must be released
 * after use. Plain Java.
 */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Items can be read until release() (or close()); reading after that throws IllegalStateException. */
public abstract class DataBuffer<T> implements Iterable<T> {

    private List<T> items;

    protected DataBuffer(List<T> items) {
        this.items = new ArrayList<>(items);
    }

    public synchronized int getCount() {
        return items == null ? 0 : items.size();
    }

    public synchronized T get(int position) {
        if (items == null) {
            throw new IllegalStateException("the buffer has been released");
        }
        return items.get(position);
    }

    @Override
    public synchronized Iterator<T> iterator() {
        if (items == null) {
            throw new IllegalStateException("the buffer has been released");
        }
        return Collections.unmodifiableList(new ArrayList<>(items)).iterator();
    }

    public synchronized void release() {
        items = null;
    }

    public void close() {
        release();
    }
}
