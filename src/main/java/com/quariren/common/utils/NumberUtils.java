/*
 * Builds numeric verification codes, with each digit drawn on its own from one shared
 * SecureRandom; a length of zero gives an empty string.
 */
package com.quariren.common.utils;

import java.security.SecureRandom;

public class NumberUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 生成指定位数的数字验证码
     */
    public static String generateCode(int len) {
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
