package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Parent out-call status body; it carries the uid alone, without the BaseBody fields.
 */
public class CheckParentOutCallBody {

    private final String uid;

    public CheckParentOutCallBody(String uid) {
        this.uid = uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "CheckParentOutCallBody{" +
                "uid='" + uid + '\'' +
                '}';
    }
}
