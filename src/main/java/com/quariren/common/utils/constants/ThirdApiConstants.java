/*
 * Holds constants for a third-party API. respMapping turns response codes into readable Chinese
 * messages, RespCode gives those codes as named strings, and RiskListInspect numbers the collected
 * condition variables.
 */
package com.quariren.common.utils.constants;

import java.util.HashMap;

/**
 * 第三方api调用方法常量
 */
public class ThirdApiConstants {
    /**
     * Separate from the S000/S001 response codes; nothing here links the two.
     */
    public static final String SUCCESS = "suc";
    /**
     * Not final, so the map reference itself can be reassigned. Unknown codes return null.
     */
    public static HashMap<String, String> respMapping = new HashMap<>();

    static {
        // S codes are billed outcomes (计费), even when nothing is found. F codes are failures such
        // as bad signature, missing parameters or a disallowed IP.
        respMapping.put("S000", "处理成功(计费，一般100%都有结果)");
        respMapping.put("S001", "未查询到结果(计费)");
        respMapping.put("F000", "身份验证不通过");
        respMapping.put("F001", "参数缺失格式错误");
        respMapping.put("F002", "签名验证错误");
        respMapping.put("F003", "产品权限错误");
        respMapping.put("F004", "商户查询次数用完");
        respMapping.put("F005", "商户不存在");
        respMapping.put("F006", "产品编码输入错误");
        respMapping.put("F007", "不允许的ip");
    }

    /**
     * 采集条件变量枚举
     */
    public static class RiskListInspect{
        /**
         * 拥有车辆变量
         */
        public static final Integer A = 1;
        /**
         * 已婚变量
         */
        public static final Integer B = 2;
        /**
         * 拥有固定职业变量
         */
        public static final Integer C = 3;
        /**
         * 个人保险资产指数变量
         */
        public static final Integer D = 4;
        /**
         * 拥有非营业车辆变量
         */
        public static final Integer E = 5;
        /**
         * 车辆总价值变量
         */
        public static final Integer F = 6;
        /**
         * 拥有营业车辆变量
         */
        public static final Integer G = 7;
        /**
         * 小于40岁变量
         */
        public static final Integer H = 9;
        /**
         * 保险从业人变量
         */
        public static final Integer I = 15;
        /**
         * 已经参加一个或者多个社保变量
         */
        public static final Integer J = 16;
    }

    /**
     * Mirrors the respMapping keys as named strings, so callers can compare codes and fetch the
     * matching text with respMapping.get.
     */
    public static class RespCode{
        public static final String S000 = "S000";
        public static final String S001 = "S001";
        public static final String F000 = "F000";
        public static final String F001 = "F001";
        public static final String F002 = "F002";
        public static final String F003 = "F003";
        public static final String F004 = "F004";
        public static final String F005 = "F005";
        public static final String F006 = "F006";
        public static final String F007 = "F007";
    }
}
