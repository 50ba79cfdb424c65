/*
 * Holds a preview Size that is fixed at construction, since no setter exists, along with an
 * optional listener.
 */
package com.zenrimex.cyvabex.jtcamera;

class Preview {

     interface PreviewCallback {
    }

     private Size size;

     private PreviewCallback listener;

    Preview(Size size) {
        this.size = size;
    }

    void setListener(PreviewCallback listener) {
        this.listener = listener;
    }

    Size getSize() {
        return size;
    }
}
