/*
 * Generic response envelope carrying a numeric result code, a reason text and a payload whose type
 * T is fixed by each subclass. The class declares no setter or constructor for these fields, so
 * they keep their defaults (0, null) unless set reflectively, for example by a JSON deserializer.
 */
package zalroren.model;

import androidx.annotation.NonNull;

public class BaseResponse<T> {

    /**
     * 1 is the only success code; every other constant here marks a failure. The values are not
     * contiguous, so compare against the constants rather than ranges.
     */
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL_PARAMETER_ERROR_1000 = 1000;
    public static final int RESULT_FAIL_PARAMETER_ERROR_1001 = 1001;
    public static final int RESULT_FAIL_UNKNOW_PACKAGE_NAME = 4015;
    public static final int RESULT_FAIL_UNREGISTERED = 4017;
    public static final int RESULT_FAIL_PARAMETER_ERROR_1035 = 1035;
    public static final int RESULT_FAIL_VIP_EXPIRED = 3005;
    public static final int RESULT_FAIL_NOT_VIP = 3004;
    public static final int RESULT_FAIL_HOUR_LIMIT = 3003;
    public static final int RESULT_FAIL_MONTH_LIMIT = 3002;
    public static final int RESULT_FAIL_RUN_OUT_OF_TIME = 5000;
    public static final int RESULT_FAIL_SERVICE_NOT_BEEN_ACTIVATED = 5001;
    public static final int RESULT_FAIL_COUNTRY_NOT_SUPPORTED = 5002;
    public static final int RESULT_FAIL_TO_PHONE_BANNED = 5003;
    public static final int RESULT_FAIL_NOT_FRIEND = 5004;
    public static final int RESULT_FAIL_NOT_BIND_PHONE = 5005;
    public static final int RESULT_FAIL_OUT_CALL_SERVICE_UNAVAILABLE = 5006;


    /**
     * Left unset, this stays 0, which equals no constant above and so is neither success nor a
     * known failure.
     */
    private int result;
    private String reason;
    private T data;

    public int getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    public T getData() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        // Reason is quoted, data is printed through its own toString, or as "null" when absent.
        return "result=" + result +
                ", reason='" + reason + '\'' +
                ", data=" + data;
    }
}
