package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the user uri helpers of the native SDK. A uri is "[type:id@im.example]" with the
 * id type names the app itself uses before the SDK is up; a uid ("9999_" + number) is its own uri.
 */
public class MtcUser {

    public static String Mtc_UserFormUri(int idType, String id) {
        String name = MtcCloud.typeName(idType);
        return name == null || id == null ? "" : MtcCloud.formUri(name, id);
    }

    public static String Mtc_UserFormUriX(String idTypeName, String id) {
        return idTypeName == null || id == null ? "" : MtcCloud.formUri(idTypeName, id);
    }

    public static boolean Mtc_UserIsValidUid(String uri) {
        return uri != null && uri.startsWith("9999_") && uri.length() > 5;
    }

    public static boolean Mtc_UserIsValidUri(String uri) {
        return Mtc_UserIsValidUid(uri) || parts(uri) != null;
    }

    public static String Mtc_UserGetId(String uri) {
        if (Mtc_UserIsValidUid(uri)) {
            return uri;
        }
        String[] p = parts(uri);
        return p == null ? "" : p[1];
    }

    public static int Mtc_UserGetIdType(String uri) {
        if (Mtc_UserIsValidUid(uri)) {
            return 4;
        }
        String[] p = parts(uri);
        if (p != null) {
            for (int i = 1; i < MtcCloud.ID_TYPE_NAMES.length; i++) {
                if (p[0].equals(MtcCloud.ID_TYPE_NAMES[i])) {
                    return i;
                }
            }
        }
        return 0;
    }

    public static String Mtc_UserGetIdTypeX(String uri) {
        if (Mtc_UserIsValidUid(uri)) {
            return "uid";
        }
        String[] p = parts(uri);
        return p == null ? "" : p[0];
    }

    /** {type name, id} of "[type:id@im.example]", or null. */
    private static String[] parts(String uri) {
        String suffix = "@" + MtcCloud.DOMAIN + "]";
        if (uri == null || !uri.startsWith("[") || !uri.endsWith(suffix)) {
            return null;
        }
        String body = uri.substring(1, uri.length() - suffix.length());
        int colon = body.indexOf(':');
        if (colon <= 0 || colon == body.length() - 1) {
            return null;
        }
        return new String[]{body.substring(0, colon), body.substring(colon + 1)};
    }
}
