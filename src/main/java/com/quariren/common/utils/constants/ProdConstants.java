/*
 * Maps product codes to Chinese display names in a static map filled once when the class loads.
 * The prefixes group the codes: PA covers insurance-asset indexes, PE covers employment checks and
 * PC covers vehicle checks.
 */
package com.quariren.common.utils.constants;

import java.util.HashMap;

/**
 * 产品调用方法常量
 */
public class ProdConstants {
    /**
     * A plain HashMap, so a lookup of an unknown code returns null. Its contents can still be
     * changed at runtime despite the final reference.
     */
    public static final HashMap<String, String> prodMapping = new HashMap<>();

    static {
        // Entries are written only here, in the static initializer, before any caller can read the
        // map.
        prodMapping.put("PA0011", "个人保险总资产指数");
        prodMapping.put("PA0021", "高净值人群保险资产指数");
        prodMapping.put("PA0031", "个人保险购买能力指数");
        prodMapping.put("PA0032", "投资保险购买能力指数");
        prodMapping.put("PA0033", "长期保险购买能力指数");
        prodMapping.put("PA0041", "个人保险资产综合评分");
        prodMapping.put("PE0051", "人企雇佣关系核验");
        prodMapping.put("PE0052", "最近雇佣时长核验");
        prodMapping.put("PE0053", "当前在职时长核验");
        prodMapping.put("PE0054", "五年内累计在职时长核验");
        prodMapping.put("PE0055", "五年内工作单位数核验");
        prodMapping.put("PC0011", "人车一致核验");
        prodMapping.put("PC0012", "非营业车辆核验");
        prodMapping.put("PC0013", "车辆数查询");
        prodMapping.put("PC0014", "非营业车辆数查询");
        prodMapping.put("PC0015", "车辆总价值核验");
        prodMapping.put("PC0016", "车辆价值核验");
        prodMapping.put("PC0017", "新车购置价核验");
        prodMapping.put("PC0018", "车辆过户次数核验");
        prodMapping.put("PC0019", "车辆理赔情况核验");
        prodMapping.put("PC0020", "车辆出险次数核验");
        prodMapping.put("PC0021", "商业险有效性核验");
        prodMapping.put("PC0022", "交强险有效性核验");
        prodMapping.put("PC0023", "营业车核验");
        prodMapping.put("PC0024", "车龄查询");
        prodMapping.put("PC0025", "车辆种类查询");
        prodMapping.put("PC0026", "车辆核载人数查询");
        prodMapping.put("PC0027", "车牌号归属地查询");
        prodMapping.put("PC0028", "车型名称查询");
        prodMapping.put("PC0029", "核定载质量查询");
        prodMapping.put("PC0030", "整备质量查询");
    }
}
