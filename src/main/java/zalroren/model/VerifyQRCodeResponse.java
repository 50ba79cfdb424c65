package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Reply to a QR link check: a code (1041 for an unknown link), and what the link stands for with
 * the uid of its sharer.
 */
public class VerifyQRCodeResponse {

    private int code;
    private String type;
    private String id;
    private String uid;

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "VerifyQRCodeResponse{" +
                "code=" + code +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }
}
