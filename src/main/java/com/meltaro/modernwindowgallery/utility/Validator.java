package com.meltaro.modernwindowgallery.utility;

public class Validator {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * The whole number in str, or 0 when str is not one.
     */
    public static int convertToInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception ex) {
            return 0;
        }
    }
}
