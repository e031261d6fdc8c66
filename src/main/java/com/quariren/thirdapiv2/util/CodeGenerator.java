/*
 * Produces 10-digit numeric strings and records each one in a shared concurrent map, so later
 * calls retry on a repeat; once the map holds the maximum count it is emptied.
 */
package com.quariren.thirdapiv2.util;

import cn.hutool.core.util.RandomUtil;

import java.util.concurrent.ConcurrentHashMap;

public class CodeGenerator {

    private static final int MaxSize = 100000;

    private static final ConcurrentHashMap<String, Boolean> RandomPool = new ConcurrentHashMap<>(MaxSize);

    private static final int Max_Retry_Count = 8;

    public static String generate() {

        String s = "";

        for (int i = 0; i < Max_Retry_Count; i++) {
            s = RandomUtil.randomNumbers(10);
            // putIfAbsent returns null only when this string was not already in the pool, so a
            // null result ends the retry loop early.
            Boolean b = RandomPool.putIfAbsent(s, true);
            if (b == null) {
                break;
            }
        }

        int size = RandomPool.size();
        // The size check runs after the insert, so clearing starts again from an empty pool.
        if (size >= MaxSize) {
            RandomPool.clear();
        }

        return s;
    }

}
