/*
 * Response model whose payload is a list of id strings; BaseResponse holds the common result
 * fields.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Reply whose payload lists ids that no account holds yet.
 */
public class GetAvailableCyvaBexIdsResponse extends BaseResponse<GetAvailableCyvaBexIdsResponse.DataBean> {

    @NonNull
    @Override
    public String toString() {
        return "GetAvailableCyvaBexIdsResponse{" +
                super.toString() +
                "}";
    }

    public static class DataBean {

        /**
         * Null when the reply has no list. Callers should check for null as well as for an empty
         * list.
         */
        private List<String> cyvabexIds;

        public List<String> getCyvabexIds() {
            return cyvabexIds;
        }

        @NonNull
        @Override
        public String toString() {
            return "DataBean{" +
                    "cyvabexIds=" + cyvabexIds +
                    '}';
        }
    }
}
