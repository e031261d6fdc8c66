/*
 * Holds one shared role-name constant, "admin".
 */
package com.quariren.common.utils.constants;

/**
 * 常量列表
 */
public class Constants {
    public static final String roles = "admin";
}
