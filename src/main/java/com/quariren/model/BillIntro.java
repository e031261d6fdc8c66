package com.quariren.model;

import lombok.Data;

/**
 * 对账单总览
 */
@Data
public class BillIntro {
    private String companyName;
    private Integer totalCount;
    private Integer successCount;
    /**
     * 成功率, e.g. "50.0%"
     */
    private String rate;
    /**
     * 总费用, e.g. "120分"
     */
    private String totalFee;
}
