/*
 * Holds one shared single-entry list, QR codes only; CaptureActivityHandler always uses it and
 * CaptureHandler falls back to it.
 */
package com.zenrimex.cyvabex.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The barcode formats the scanner decodes.
 */
public final class DecodeFormats {

    public static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>(1);

    static {
        QR_CODE_FORMATS.add(BarcodeFormat.QR_CODE);
    }

    private DecodeFormats() {
    }
}
