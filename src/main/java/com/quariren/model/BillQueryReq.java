/*
 * Lombok holder for bill query filters: a date range and billing month as strings, a merchant id
 * and name, a product code, and an integer query type.
 */
package com.quariren.model;

import lombok.Data;

@Data
public class BillQueryReq {

    /**
     * 开始时间
     */
    private String dateStart;

    /**
     * 结束时间
     */
    private String dateEnd;

    /**
     * 商户ID
     */
    private Integer mercId;

    /**
     * 商户名称
     */
    private String mercName;

    /**
     * 账期月份
     */
    private String month;

    /**
     * 产品编码
     */
    private String prodCode;

    /**
     * 查询类型
     */
    private Integer queryFee;
}
