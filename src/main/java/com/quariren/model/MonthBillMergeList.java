/*
 * Lombok data holder for one merchant's monthly bill: a header with year-month, merchant, total
 * fee and four status codes, plus the product lines the bill is made of.
 */
package com.quariren.model;

import lombok.Data;

import java.util.Date;
import java.util.List;

@Data
public class MonthBillMergeList {

    private String yearMonth;
    private Integer mercId;
    private String mercName;
    private Integer actualTotalFee;
    private Integer ackStatus;
    private Integer sendStatus;
    private Integer ticketStatus;
    private Integer payStatus;
    private List<BillProduct> products;

    /**
     * One product line, with unit price, total and valid counts, fees, adjustments and timestamps.
     */
    @Data
    public static class BillProduct {

        private Integer id;
        private String prodCode;
        private String prodName;
        private Integer singlePrice;
        private Integer totalCount;
        private Integer validCount;
        private Integer validFee;
        private Integer adjustFee;
        private Integer adjustCount;
        private Integer actualFee;

        private Date createAt;
        private Date updateAt;

    }

}
