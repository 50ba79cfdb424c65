/*
 * Keeps one color filter per child state of a StateListDrawable and applies the matching filter
 * whenever the selected child changes. Filters are keyed in the order their states were added.
 * currentState remembers the last child that was selected successfully.
 */
package com.cyvabex.view;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

// StateListDrawable that applies a color filter per state
public class ColorFilterStateListDrawable extends StateListDrawable {
    private int currentState = -1;
    private int stateCount = 0;
    private SparseArray< ColorFilter > colorFilters = new SparseArray<>();

    @Override
    public void addState( int[] stateSet, Drawable drawable ) {
        addStateWithFilter( stateSet, drawable, null );
    }

    public void addStateWithFilter( int[] stateSet, Drawable drawable, ColorFilter colorFilter ) {
        // The count is read before super.addState so that the key equals the index of the child
        // this call appends.
        int index = stateCount;
        super.addState( stateSet, drawable );
        stateCount++;
        
        colorFilters.put( index, colorFilter );
    }

    @Override
    public boolean selectDrawable( int index ) {
        // The new filter is set before super selects, so the new child draws already filtered. If
        // selection fails, the filter of the still-current child is restored, which is null while
        // nothing has been selected yet.
        if (currentState != index) {
            setColorFilter(colorFilterFor(index));
        }
        boolean changed = super.selectDrawable( index );
        currentState = (changed ? index : currentState);
        if (!changed) {
            setColorFilter(colorFilterFor(currentState));
        }
        return changed;
    }
    
    private ColorFilter colorFilterFor( int index ) {
        return colorFilters != null ? colorFilters.get( index ) : null;
    }
}
