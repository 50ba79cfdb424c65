/* Stand-in for the Baidu OCR SDK: the failure of an OCR call. */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
