/*
 * Gathers plain elements and the contents of arrays, collections, iterables or iterators into one
 * list. toArray then copies that list out.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SpreadBuilder {
    public final ArrayList<Object> list;

    public SpreadBuilder(int size) {
        this.list = new ArrayList<>(size);
    }

    public void add(Object element) {
        this.list.add(element);
    }

    public int size() {
        return this.list.size();
    }

    /**
     * Null is ignored and empty arrays add nothing. Collection is tested before Iterable so the
     * bulk addAll is used, and any other type throws.
     */
    public void spread(Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Object[]) {
            Object[] objArr = (Object[]) value;
            if (objArr.length > 0) {
                ArrayList<Object> list = this.list;
                // Capacity is reserved once for the whole array, so large arrays do not grow the
                // list step by step.
                list.ensureCapacity(list.size() + objArr.length);
                Collections.addAll(this.list, (Object[]) value);
                return;
            }
            return;
        }
        if (value instanceof Collection) {
            this.list.addAll((Collection) value);
            return;
        }
        if (value instanceof Iterable) {
            Iterator<Object> it = ((Iterable) value).iterator();
            while (it.hasNext()) {
                this.list.add(it.next());
            }
            return;
        }
        if (value instanceof Iterator) {
            Iterator it2 = (Iterator) value;
            while (it2.hasNext()) {
                this.list.add(it2.next());
            }
            return;
        }
        throw new UnsupportedOperationException("Don't know how to spread " + value.getClass());
    }

    /**
     * Follows List.toArray: a large enough array is filled in place, otherwise a new array of the
     * same component type is returned.
     */
    public Object[] toArray(Object[] array) {
        return this.list.toArray(array);
    }
}
