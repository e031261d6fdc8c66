/*
 * Builds one displayable row of a monthly product detail, either zero-filled or from a
 * MonthDetailQueryDto, translating the product code to a name through ProdConstants.prodMapping;
 * getByIndex then reads the six columns as strings by position.
 */
package com.quariren.model;

import com.quariren.common.utils.constants.ProdConstants;
import lombok.Data;

@Data
public class MonthDetailDto {
    private String billDate;
    private String prodName;
    private Integer totalCount;
    private Integer validCount;
    private Double singlePrice;
    private Double validFee;

    /**
     * Indexes 0 to 5 follow field order from billDate to validFee; any other index gives an empty
     * string.
     */
    public String getByIndex(int index) {
        switch (index) {
            case 0:
                return billDate;
            case 1:
                return prodName;
            case 2:
                return totalCount.toString();
            case 3:
                return validCount.toString();
            case 4:
                return singlePrice.toString();
            case 5:
                return validFee.toString();
            default:
                return "";
        }
    }

    /**
     * Counts and fee start at zero; the price is kept exactly as passed, without scaling.
     */
    public MonthDetailDto(Double singlePrice, String prodCode, String date) {
        this.billDate = date;
        this.prodName = ProdConstants.prodMapping.get(prodCode);
        this.totalCount = 0;
        this.validCount = 0;
        this.singlePrice = singlePrice;
        this.validFee = 0.0;
    }

    public MonthDetailDto(String prodCode, MonthDetailQueryDto detailQueryDto) {
        this.billDate = detailQueryDto.getBillDate();
        this.prodName = ProdConstants.prodMapping.get(prodCode);
        this.totalCount = detailQueryDto.getTotalCount().intValue();
        this.validCount = detailQueryDto.getValidCount().intValue();
        // Integer price and fee are divided by 100d, so 1250 becomes 12.5; the Long counts above
        // are narrowed to int.
        this.singlePrice = detailQueryDto.getSinglePrice() / 100d;
        this.validFee = detailQueryDto.getValidFee() / 100d;
    }

}
