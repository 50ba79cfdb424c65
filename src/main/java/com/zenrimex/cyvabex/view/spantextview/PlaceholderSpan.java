/*
 * ViewReplacementSpan subtype whose constructor passes a null view and zero width.
 */
package com.zenrimex.cyvabex.view.spantextview;

public class PlaceholderSpan extends ViewReplacementSpan {

    protected PlaceholderSpan() {
        super(null, 0);
    }
}
