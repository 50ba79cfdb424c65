package com.zenrimex.cyvabex.errors;

import com.zenrimex.cyvabex.error.CodedException;

/**
 * The coded exception of calls into the client and the app's servers; the code, detail and
 * description come from CodedException.
 */
public class MtcException extends CodedException {

    public MtcException() {
        super();
    }

    public MtcException(int code) {
        super(code);
    }

    public MtcException(String message) {
        super(message);
    }

    public MtcException(Throwable cause) {
        super(cause);
    }

    public MtcException(int code, String message) {
        super(code, message);
    }
}
