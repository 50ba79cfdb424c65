/*
 * Request body for an offer enquiry. The constructor fills only the common BaseBody fields; the
 * uid, countries, languages, test flag and memberships are then set through chained setters. Each
 * setter returns the same instance, so one chain fills one object, and anything left unset stays
 * null or false. VipInfo is built the same way and attached through setVipInfo. toString prints
 * every field, with the nested VipInfo shown through its own toString.
 */
package zalroren.model;

import androidx.annotation.NonNull;

/**
 * Offer enquiry body: who asks, from where, in which language, and which memberships they hold.
 */
public class EnquireEventBody extends BaseBody {

    private String uid;
    /**
     * Three separate country values travel side by side; nothing here derives one from another.
     */
    private String country;
    private String deviceCountry;
    private String phoneCountry;
    private String language;
    private String deviceLanguage;
    /**
     * Stays false unless setTest is called.
     */
    private boolean test;
    /**
     * Null until setVipInfo runs, and then printed as "null".
     */
    private VipInfo vipInfo;

    /**
     * Only BaseBody is filled here; every own field keeps its default until a setter sets it.
     */
    public EnquireEventBody(String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        super(packageName, deviceId, appVersion, channel, prod);
    }

    /**
     * Setters return this so calls can be chained.
     */
    public EnquireEventBody setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public EnquireEventBody setCountry(String country) {
        this.country = country;
        return this;
    }

    public EnquireEventBody setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
        return this;
    }

    public EnquireEventBody setPhoneCountry(String phoneCountry) {
        this.phoneCountry = phoneCountry;
        return this;
    }

    public EnquireEventBody setLanguage(String language) {
        this.language = language;
        return this;
    }

    public EnquireEventBody setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
        return this;
    }

    public EnquireEventBody setTest(boolean test) {
        this.test = test;
        return this;
    }

    public EnquireEventBody setVipInfo(VipInfo vipInfo) {
        // Keeps the reference given, so later changes to that VipInfo show up in this body.
        this.vipInfo = vipInfo;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes, for example uid='null'.
        return "EnquireEventBody{" +
                "uid='" + uid + '\'' +
                ", country='" + country + '\'' +
                ", deviceCountry='" + deviceCountry + '\'' +
                ", phoneCountry='" + phoneCountry + '\'' +
                ", language='" + language + '\'' +
                ", deviceLanguage='" + deviceLanguage + '\'' +
                ", test=" + test +
                ", vipInfo=" + vipInfo +
                '}';
    }

    /**
     * The five membership flags, each true while that membership is active.
     */
    public static class VipInfo {
        /**
         * All five flags default to false, so a VipInfo built with no setter calls marks every
         * membership inactive.
         */
        private boolean cyvabexVip;
        private boolean premium;
        private boolean edu;
        private boolean family;
        private boolean kidsVip;

        /**
         * Like the outer body, each setter returns the same VipInfo so the flags can be set in one
         * chain.
         */
        public VipInfo setCyvabexVip(boolean cyvabexVip) {
            this.cyvabexVip = cyvabexVip;
            return this;
        }

        public VipInfo setPremium(boolean premium) {
            this.premium = premium;
            return this;
        }

        public VipInfo setEdu(boolean edu) {
            this.edu = edu;
            return this;
        }

        public VipInfo setFamily(boolean family) {
            this.family = family;
            return this;
        }

        public VipInfo setKidsVip(boolean kidsVip) {
            this.kidsVip = kidsVip;
            return this;
        }

        @NonNull
        @Override
        public String toString() {
            return "VipInfo{" +
                    "cyvabexVip=" + cyvabexVip +
                    ", premium=" + premium +
                    ", edu=" + edu +
                    ", family=" + family +
                    ", kidsVip=" + kidsVip +
                    '}';
        }
    }
}
