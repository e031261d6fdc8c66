/*
 * Lombok request holder: a merchant id plus its bill ids packed into one string.
 */
package com.quariren.model;

import lombok.Data;

@Data
public class AckBillReq {

    /**
     * 商户ID
     */
    private Integer mercId;

    /**
     * 账单ID集合
     */
    private String ids;
}
