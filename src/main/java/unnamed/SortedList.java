/*
 * An ArrayList that keeps its elements in comparator order by inserting each added value at its
 * binary-search position. Adds that take an index or a collection throw
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class SortedList<T> extends ArrayList<T> {
    private Comparator<T> comparator;

    public SortedList(Comparator<T> aComparator) {
        super();
        comparator = aComparator;
    }

    @Override
    public void add(int index, T element) {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("null")
    @Override
    public boolean add(T value) {
        ensureCapacity(size()+1);
        int insertionPoint;
        if (value == null) {
            throw new IllegalArgumentException(
                    "SortedArrayList doesn't support null objects");
        } else {
            // binarySearch returns -(point)-1 when the value is absent, and the next line turns
            // that back into the point: for [1,3,5], adding 4 gives -3, then abs(-2) = 2, so 4
            // goes in at index 2. If an equal element is already present, its index is used and
            // the new value goes in at that index.
            insertionPoint = Collections.binarySearch(this, value, comparator);
            if (insertionPoint < 0) { //value not found in list
                insertionPoint = Math.abs(insertionPoint + 1); //get value insertion point
            }
            // insert in the middle if necessary
            super.add(insertionPoint, value);
            return true;
        }
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        throw new UnsupportedOperationException();
    }
}
