package a.b.f.h;

import android.support.v4.util.ArraySet;

import java.util.AbstractSet;
import java.util.Iterator;

/**
 * Stand-in: the array set under its shortened name, handing on to the support library's ArraySet
 * (com.android.support:collections), which is final and so is held rather than extended.
 */
public class b_2<E> extends AbstractSet<E> {

    private final ArraySet<E> set;

    public b_2(int capacity) {
        set = new ArraySet<E>(capacity);
    }

    @Override
    public boolean add(E element) {
        return set.add(element);
    }

    @Override
    public boolean contains(Object element) {
        return set.contains(element);
    }

    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
