/*
 * Prunes collections of weak references. removeWeakReference walks the collection once, dropping
 * the entry that points at the given item and any entry whose referent was collected; remove only
 * forwards to it.
 */
package com.cyvetec.comic.util;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

public final class Algorithms {

    /**
     * Removes the reference to item, and every reference whose object is gone.
     */
    public static <T> void removeWeakReference(Collection<WeakReference<T>> refs, T item) {
        if (refs == null) {
            return;
        }
        Iterator<WeakReference<T>> it = refs.iterator();
        while (it.hasNext()) {
            WeakReference<T> ref = it.next();
            T referent = ref.get();
            // Matching is by identity, not equals, and a cleared reference is dropped whatever
            // item is.
            if (referent == null || referent == item) {
                refs.remove(ref);
            }
        }
    }

    public static <T> void remove(Collection<WeakReference<T>> refs, T item) {
        removeWeakReference(refs, item);
    }
}
