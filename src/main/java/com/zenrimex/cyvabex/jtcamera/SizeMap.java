/*
 * Groups sizes by aspect ratio. Each ratio keys a TreeSet that keeps its sizes deduplicated and in
 * Size's natural order.
 */
package com.zenrimex.cyvabex.jtcamera;

import androidx.collection.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<Size>> sizesByRatio = new ArrayMap<>();

    public boolean addSize(Size size) {
        // The scan is linear over the existing ratios, and the first ratio that matches takes the
        // size. A size already in that set returns false and leaves the map unchanged.
        for (AspectRatio ratio : sizesByRatio.keySet()) {
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = sizesByRatio.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                }
                sizes.add(size);
                return true;
            }
        }
        // Not found. Create a new entry.
        final SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        // A new key is built from the size's own dimensions.
        sizesByRatio.put(AspectRatio.create(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    Set<AspectRatio> getRatios() {
        // This returns the live key set, so later adds and clear() show through it.
        return sizesByRatio.keySet();
    }

    SortedSet<Size> getSizes(AspectRatio ratio) {
        return sizesByRatio.get(ratio);
    }

    void clear() {
        sizesByRatio.clear();
    }

}
