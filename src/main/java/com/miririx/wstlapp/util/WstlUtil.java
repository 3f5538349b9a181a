/*
 * Splits a comma list of phone models and trims each entry, so "OPPO R9, MI 8" gives "OPPO R9" and
 * "MI 8".
 */
package com.miririx.wstlapp.util;

public class WstlUtil {
    /** The phone models in the version file's phone_type, a comma-separated list. */
    public static String[] getPhoneTypes(String phoneType) {
        String[] phoneTypes = phoneType.split(",");
        for (int i = 0; i < phoneTypes.length; i++) {
            phoneTypes[i] = phoneTypes[i].trim();
        }
        return phoneTypes;
    }
}
