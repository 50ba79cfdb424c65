/*
 * Holds the common request fields that each request body passes up through this constructor. No
 * accessor is declared, so the constructor is the only place they are set.
 */
package zalroren.model;

public class BaseBody {

    private String packageName;
    private String deviceId;
    private int appVersion;
    private String channel;
    private boolean inter;

    public BaseBody(String packageName, String deviceId, int appVersion, String channel, boolean prod) {
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.channel = channel;
        // Stores the inverse of prod: prod true gives inter false, and prod false gives inter
        // true.
        this.inter = !prod;
    }
}
