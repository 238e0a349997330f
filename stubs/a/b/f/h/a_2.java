package a.b.f.h;

import android.support.v4.util.ArrayMap;

/**
 * Stand-in: the array map under its shortened name, handing on to the support library's ArrayMap
 * (com.android.support:collections).
 */
public class a_2<K, V> extends ArrayMap<K, V> {

    public a_2(int capacity) {
        super(capacity);
    }
}
