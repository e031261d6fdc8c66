/*
 * Validates mainland mobile numbers: null returns false instead of throwing, and matches()
 * requires the whole string to fit the pattern.
 */
package com.quariren.common.utils.constants;

import java.util.regex.Pattern;

public class RegexUtils {

    /** 中国大陆手机号: 11 digits starting with 1 and 3-9 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
