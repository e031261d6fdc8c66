/*
 * Holds one month's aggregated usage for a merchant and product and turns it into a
 * DatasvsMonthBill. transToInsertMonthBill starts a bill from scratch with zero adjustments and
 * all four statuses set to zero. transToUpdateMonthBill keeps the adjustment count and statuses of
 * an existing bill and recomputes its fees. Both return a fresh object and change no field of this
 * DTO or of the bill passed in.
 */
package com.quariren.model;

import com.quariren.entity.DatasvsMonthBill;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

@Data
public class BillQueryDto {

    private String yearMonth;
    private Integer mercId;
    private String mercName;
    private String prodCode;
    private String prodName;
    private BigDecimal singlePrice;
    private Long totalCount;
    private Long validCount;
    private BigDecimal validFeeSum;

    private Integer adjustCount;

    private BigDecimal adjustFee;

    private BigDecimal actualFee;

    /**
     * 商户月账单生成对象
     */
    public DatasvsMonthBill transToInsertMonthBill(String cName){
        DatasvsMonthBill datasvsMonthBill = new DatasvsMonthBill();
        datasvsMonthBill.setYearMonth(yearMonth);
        datasvsMonthBill.setMercId(mercId);
        // The merchant name comes from the cName argument, not from this DTO's mercName.
        datasvsMonthBill.setMercName(cName);
        datasvsMonthBill.setProdCode(prodCode);

        // intValue drops any fraction, so a singlePrice of 2.75 is stored as 2 and a validFeeSum
        // of 10.9 as 10; null inputs stay null.
        datasvsMonthBill.setSinglePrice(singlePrice!=null?singlePrice.intValue():null);
        datasvsMonthBill.setTotalCount(totalCount!=null?totalCount.intValue():null);
        datasvsMonthBill.setValidCount(validCount!=null?validCount.intValue():null);
        datasvsMonthBill.setValidFee(validFeeSum!=null?validFeeSum.intValue():null);

        datasvsMonthBill.setAdjustCount(0);
        datasvsMonthBill.setAdjustFee(0);
        // With no adjustment the actual fee equals the valid fee, and it is null when validFeeSum
        // was null.
        datasvsMonthBill.setActualFee(datasvsMonthBill.getValidFee());
        datasvsMonthBill.setCreateAt(new Date());
        datasvsMonthBill.setUpdateAt(new Date());
        //默认为0
        datasvsMonthBill.setAckStatus(0);
        datasvsMonthBill.setSendStatus(0);
        datasvsMonthBill.setTicketStatus(0);
        datasvsMonthBill.setPayStatus(0);
        return datasvsMonthBill;

    }

    /**
     * 商户月账单生成对象（沿用已有账单的调整数量与状态）
     */
    public DatasvsMonthBill transToUpdateMonthBill(String cName, DatasvsMonthBill updMonthBill){
        DatasvsMonthBill datasvsMonthBill = new DatasvsMonthBill();

        datasvsMonthBill.setYearMonth(yearMonth);
        datasvsMonthBill.setMercId(mercId);
        datasvsMonthBill.setMercName(cName);
        datasvsMonthBill.setProdCode(prodCode);

        // The update path needs singlePrice, validFeeSum and the existing adjustCount to be
        // non-null, because the fee arithmetic below unboxes them; for example a price of 2.75
        // truncates to 2, 3 adjustments give an adjustFee of 6, and a validFee of 10 yields an
        // actualFee of 16.
        datasvsMonthBill.setSinglePrice(singlePrice!=null?singlePrice.intValue():null);
        datasvsMonthBill.setTotalCount(totalCount!=null?totalCount.intValue():null);
        datasvsMonthBill.setValidCount(validCount!=null?validCount.intValue():null);
        datasvsMonthBill.setValidFee(validFeeSum!=null?validFeeSum.intValue():null);

        //按照实际赋值
        datasvsMonthBill.setAdjustCount(updMonthBill.getAdjustCount());
        //调整价格
        datasvsMonthBill.setAdjustFee(datasvsMonthBill.getSinglePrice()*updMonthBill.getAdjustCount());
        //实际金额 = 基础金额+调整金额
        datasvsMonthBill.setActualFee(datasvsMonthBill.getValidFee()+datasvsMonthBill.getAdjustFee());
        // createAt is stamped with the current time, not copied from the existing bill.
        datasvsMonthBill.setCreateAt(new Date());
        datasvsMonthBill.setUpdateAt(new Date());
        //默认已存在的账单状态
        datasvsMonthBill.setAckStatus(updMonthBill.getAckStatus());
        datasvsMonthBill.setSendStatus(updMonthBill.getSendStatus());
        datasvsMonthBill.setTicketStatus(updMonthBill.getTicketStatus());
        datasvsMonthBill.setPayStatus(updMonthBill.getPayStatus());

        datasvsMonthBill.setUpdateAt(new Date());
        datasvsMonthBill.setUpdateAt(new Date());
        return datasvsMonthBill;
    }
}
