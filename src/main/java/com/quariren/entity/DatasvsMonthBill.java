/*
 * Maps a monthly bill row of t_datasvs_month_bill: one product's counts, fees and workflow
 * statuses for a merchant in a year-month. Lombok generates the accessors, equals, hashCode and
 * toString. mergeList groups such rows by year-month and then by merchant, and turns each group
 * into one MonthBillMergeList. That entry's products come from toProdList, and its total is the
 * sum of their actual fees. needUpdate tells whether any status or adjustment on a row is nonzero.
 */
package com.quariren.entity;

import com.quariren.common.utils.constants.ProdConstants;
import com.quariren.model.MonthBillMergeList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import static java.util.stream.Collectors.groupingBy;

@Table(name = "t_datasvs_month_bill")
@Data
@ToString
@EqualsAndHashCode
public class DatasvsMonthBill {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "y_month")
    private String yearMonth;

    @Column(name = "merc_id")
    private Integer mercId;

    @Column(name = "merc_name")
    private String mercName;

    @Column(name = "prod_code")
    private String prodCode;

    @Column(name = "single_price")
    private Integer singlePrice;

    @Column(name = "total_count")
    private Integer totalCount;

    @Column(name = "valid_count")
    private Integer validCount;

    @Column(name = "valid_fee")
    private Integer validFee;

    @Column(name = "adjust_fee")
    private Integer adjustFee;

    @Column(name = "adjust_count")
    private Integer adjustCount;

    @Column(name = "actual_fee")
    private Integer actualFee;

    @Column(name = "create_at")
    private Date createAt;

    @Column(name = "update_at")
    private Date updateAt;

    @Column(name = "ack_status")
    private Integer ackStatus;

    @Column(name = "send_status")
    private Integer sendStatus;

    @Column(name = "ticket_status")
    private Integer ticketStatus;

    @Column(name = "pay_status")
    private Integer payStatus;

    /**
     * 按年月和商户分组合并
     */
    public static List<MonthBillMergeList> mergeList(List<DatasvsMonthBill> list) {
        // Groups rows on two levels, with year-month as the outer key and merchant id as the inner
        // key. groupingBy throws on a null key, so every row needs yearMonth and mercId. For
        // example, two rows for merchant 7 in month M1 and one in month M2 yield two merged
        // entries, and the first has two products.
        Map<String, Map<Integer, List<DatasvsMonthBill>>> collect =
                list.stream().collect(groupingBy(DatasvsMonthBill::getYearMonth, groupingBy(DatasvsMonthBill::getMercId)));

        ArrayList<MonthBillMergeList> monthBillMergeLists = new ArrayList<>(10);

        // groupingBy builds HashMaps by default, so the output follows hash order, not input
        // order.
        for (String yearMonth : collect.keySet()) {

            Map<Integer, List<DatasvsMonthBill>> mercListMap = collect.get(yearMonth);

            for (Integer mercId : mercListMap.keySet()) {
                List<DatasvsMonthBill> datasvsMonthBills = mercListMap.get(mercId);

                if (!datasvsMonthBills.isEmpty()) {
                    /**
                     * 数据转化
                     */
                    MonthBillMergeList monthBillMergeList = new MonthBillMergeList();

                    monthBillMergeList.setMercId(mercId);
                    // The merchant name and the four statuses are taken only from the group's
                    // first row, so the rows of one merchant and month are expected to agree on
                    // them.
                    monthBillMergeList.setMercName(datasvsMonthBills.get(0).getMercName());
                    monthBillMergeList.setYearMonth(yearMonth);
                    monthBillMergeList.setAckStatus(datasvsMonthBills.get(0).getAckStatus());
                    monthBillMergeList.setPayStatus(datasvsMonthBills.get(0).getPayStatus());
                    monthBillMergeList.setSendStatus(datasvsMonthBills.get(0).getSendStatus());
                    monthBillMergeList.setTicketStatus(datasvsMonthBills.get(0).getTicketStatus());

                    monthBillMergeList.setProducts(toProdList(datasvsMonthBills));

                    /**
                     * 设置总价：累加各产品实际费用
                     */
                    Integer sum = 0;
                    // Each actualFee is unboxed while adding, so a null fee throws a
                    // NullPointerException. For example, fees of 300 and 450 give a total of 750.
                    for (MonthBillMergeList.BillProduct billProduct : monthBillMergeList.getProducts()) {
                        sum += billProduct.getActualFee();
                    }
                    monthBillMergeList.setActualTotalFee(sum);

                    monthBillMergeLists.add(monthBillMergeList);
                }
            }
        }

        return monthBillMergeLists;
    }

    /**
     * 账单列表产品列表模型
     */
    public static List<MonthBillMergeList.BillProduct> toProdList(List<DatasvsMonthBill> monthBills) {

        return monthBills.stream().map((monthBill -> {

            MonthBillMergeList.BillProduct billProduct = new MonthBillMergeList.BillProduct();
            billProduct.setId(monthBill.getId());
            billProduct.setProdCode(monthBill.getProdCode());
            // The display name is looked up from the product code in ProdConstants.prodMapping; it
            // is not stored in the row.
            billProduct.setProdName(ProdConstants.prodMapping.get(monthBill.getProdCode()));
            billProduct.setCreateAt(monthBill.getCreateAt());
            billProduct.setUpdateAt(monthBill.getUpdateAt());

            billProduct.setAdjustCount(monthBill.getAdjustCount());
            billProduct.setAdjustFee(monthBill.getAdjustFee());

            billProduct.setSinglePrice(monthBill.getSinglePrice());
            billProduct.setValidCount(monthBill.getValidCount());
            billProduct.setValidFee(monthBill.getValidFee());
            billProduct.setActualFee(monthBill.getActualFee());
            billProduct.setTotalCount(monthBill.getTotalCount());
            return billProduct;
        })).collect(Collectors.toList());
    }

    /**
     * 判断产品状态更新
     */
    public boolean needUpdate() {
        // Returns true as soon as any status or adjustment value is nonzero. All six are Integer
        // objects being unboxed, so a null value reached before a nonzero one throws a
        // NullPointerException.
        if (sendStatus != 0 || ackStatus != 0 || ticketStatus != 0 || payStatus != 0 || adjustCount != 0 || adjustFee != 0) {
            return true;
        }
        return false;
    }
}
