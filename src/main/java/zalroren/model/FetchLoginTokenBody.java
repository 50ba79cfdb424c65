/*
 * Request body for fetching a login token. The constructor reads loginType and fills only the
 * matching nested bean. Password login builds PwdLoginBean from pwd, third-party login builds
 * CodeLoginBean from uid, and both get a RelationBean made from _id and _type. Any other type
 * leaves both beans null. The plain setters change one field and never rebuild the beans.
 */
package zalroren.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FetchLoginTokenBody extends BaseBody {

    /**
     * Only these two values make the constructor build a bean.
     */
    public static final int LOGIN_TYPE_PASSWORD = 0;
    public static final int LOGIN_TYPE_THIRD_PART = 1;

    private int loginType;
    private CodeLoginBean codeLogin;
    private PwdLoginBean pwdLogin;

    /**
     * _id and _type are used for either login type; pwd is ignored when loginType is 1 and uid is
     * ignored when it is 0. Example: loginType 1 with uid "u" gives codeLogin{uid="u"} and
     * pwdLogin null.
     */
    public FetchLoginTokenBody(int loginType, String _id, String _type, String pwd, String uid, String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
        this.loginType = loginType;
        // A value such as 2 matches neither branch, leaving codeLogin and pwdLogin both null.
        if (this.loginType == LOGIN_TYPE_PASSWORD) {
            pwdLogin = new PwdLoginBean()
                    .setPwd(pwd)
                    .setRelation(new RelationBean()
                            .setAccountId(_id)
                            .setIdTypeX(_type));
        } else if (this.loginType == LOGIN_TYPE_THIRD_PART) {
            codeLogin = new CodeLoginBean()
                    .setUid(uid)
                    .setRelation(new RelationBean()
                            .setAccountId(_id)
                            .setIdTypeX(_type));
        }
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Changes only the number: the beans built for the old type stay, so switching 0 to 1 leaves
     * pwdLogin set and codeLogin null.
     */
    public FetchLoginTokenBody setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public CodeLoginBean getCodeLogin() {
        return codeLogin;
    }

    /**
     * Nothing stops both beans from being set at once; the constructor alone keeps them exclusive.
     */
    public FetchLoginTokenBody setCodeLogin(CodeLoginBean codeLogin) {
        this.codeLogin = codeLogin;
        return this;
    }

    public PwdLoginBean getPwdLogin() {
        return pwdLogin;
    }

    public FetchLoginTokenBody setPwdLogin(PwdLoginBean pwdLogin) {
        this.pwdLogin = pwdLogin;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "FetchLoginTokenBody{" +
                "loginType=" + loginType +
                ", codeLogin=" + codeLogin +
                ", pwdLogin=" + pwdLogin +
                '}';
    }

    /**
     * Identifies the account for either login form; the same shape is used inside both
     * PwdLoginBean and CodeLoginBean.
     */
    public static class RelationBean {
        /**
         * Gson reads and writes this field under the JSON key "_id" rather than the Java name.
         */
        @SerializedName("_id")
        private String accountId;
        /**
         * Gson maps this field to the JSON key "_type".
         */
        @SerializedName("_type")
        private String idTypeX;

        public String getAccountId() {
            return accountId;
        }

        public RelationBean setAccountId(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public String getIdTypeX() {
            return idTypeX;
        }

        public RelationBean setIdTypeX(String idTypeX) {
            this.idTypeX = idTypeX;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "RelationBean{" +
                    "accountId='" + accountId + '\'' +
                    ", idTypeX='" + idTypeX + '\'' +
                    '}';
        }
    }

    /**
     * Built by the constructor when loginType is 0, holding the password and its account relation.
     */
    public static class PwdLoginBean {
        private String pwd;
        private RelationBean relation;

        public RelationBean getRelation() {
            return relation;
        }

        public PwdLoginBean setRelation(RelationBean relation) {
            this.relation = relation;
            return this;
        }

        public String getPwd() {
            return pwd;
        }

        public PwdLoginBean setPwd(String pwd) {
            this.pwd = pwd;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "PwdLoginBean{" +
                    "relation=" + relation +
                    ", pwd='" + pwd + '\'' +
                    '}';
        }
    }

    /**
     * Built by the constructor when loginType is 1, holding the uid and its account relation.
     */
    public static class CodeLoginBean {

        private RelationBean relation;
        private String uid;

        public RelationBean getRelation() {
            return relation;
        }

        public CodeLoginBean setRelation(RelationBean relation) {
            this.relation = relation;
            return this;
        }

        public String getUid() {
            return uid;
        }

        public CodeLoginBean setUid(String uid) {
            this.uid = uid;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "CodeLoginBean{" +
                    "relation=" + relation +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }
}
