/*
 * Raw per-date aggregate row that MonthDetailDto scales and converts for display.
 */
package com.quariren.model;

import lombok.Data;

@Data
public class MonthDetailQueryDto {
    private String billDate;
    private Long totalCount;
    private Long validCount;
    private Integer singlePrice;
    private Integer validFee;
}
