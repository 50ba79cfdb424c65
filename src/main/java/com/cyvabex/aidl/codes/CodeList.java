/*
 * Looks up the profile's id-type value in the static codes list and returns the matching list
 * entry, or an empty string when nothing matches.
 */
package com.cyvabex.aidl.codes;

import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.profile.ProfileManager;

import java.util.List;

public class CodeList {

    public static final List<String> codes = Lists.newArrayList(new String[]{});

    public static String getCurrentCode() {
        return matchCode(ProfileManager.getInstance().getIdTypeX());
    }

    public static String matchCode(String code) {
        String targetCode = "";
        for (String codeItem : codes) {
            // TextUtils.equals also treats two nulls as equal, so a null element would match a
            // null code.
            if (TextUtils.equals(codeItem, code)) {
                targetCode = codeItem;
                break;
            }
        }
        return targetCode;
    }

}
