/*
 * Writes supplier outcomes to t_datasvs_order_log and reports on it; each row is keyed by merchant
 * id plus request sequence id. The response updates store the response and the billed flag (and,
 * on success, the price) and stamp return_at, while updateDebitLogId links a row to a debit
 * record. The reports sum rows flagged is_fee = '1', mostly for yesterday, and the bill methods
 * take a BillQueryReq bound as req.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsOrderLog;
import com.quariren.model.BillQueryDto;
import com.quariren.model.BillQueryReq;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsOrderLogMapper extends MyMapper<DatasvsOrderLog> {

    /**
     * Matches on both merchant and sequence id, and because it returns void it gives no sign when
     * no row matched.
     */
    @Update("UPDATE t_datasvs_order_log SET fee_debit_log= #{uuid} WHERE merc_id = #{merchantId} and req_seq_id=#{reqSeqId}")
    void updateDebitLogId(@Param("uuid") String uuid, @Param("reqSeqId") String reqSeqId, @Param("merchantId") Integer merchantId);

    /**
     * Returns the rows changed, so 0 means there is no log row for this merchant and sequence id.
     * return_at comes from the database clock, not from Java.
     */
    @Update("UPDATE t_datasvs_order_log SET respons_data = #{responsData},is_fee = #{isFee},return_at = current_timestamp  WHERE merc_id=#{merchantId} and req_seq_id=#{reqSeqId}")
    Integer updateResponsDataByMercIdAndReqSeqId(@Param("isFee") Integer isFee,@Param("responsData") String responsData,
                                                 @Param("reqSeqId") String reqSeqId,@Param("merchantId") Integer merchantId);


    /**
     * Joins two grouped subqueries on merc_id and prod_cd. t counts yesterday's billed calls
     * together with company and product names, and t2 sums their fee. Pairs whose name joins fail
     * drop out of t and so out of the result. When mercId is given, it filters only the outer
     * query.
     */
    @Select("<script>SELECT\n" +
            "\tt.data_dt,\t" +
            "t.公司名称,\t" +
            "t.产品名称,\t" +
            "t.调用次数,\t" +
            "t.prod_cd,\n" +
            "\tt.merc_id,\t" +
            "t2.totalfee 总价 \n" +
            "FROM\t(" +
            "\tSELECT\t" +
            "\ta.data_dt,\t" +
            "\tb.company_name AS 公司名称,\n" +
            "\t\tc.`name` 产品名称,\t" +
            "\tcount( prod_cd ) AS 调用次数,\t" +
            "\ta.prod_cd,\t" +
            "\ta.merc_id \t" +
            "\n" +
            "\t\tFROM\t" +
            "\tt_datasvs_order_log a,\t" +
            "\tt_web_merchant b,\t" +
            "\tt_web_product c \n" +
            "\tWHERE\t" +
            "\ta.merc_id = b.merc_id \n" +
            "\t\tAND a.is_fee = '1' \n" +
            "\t\tAND a.prod_cd = c.pcode \n" +
            "\t\tAND a.data_dt = DATE_SUB( CURDATE(), INTERVAL 1 DAY ) \n" +
            "\tGROUP BY" +
            "\t\ta.merc_id," +
            "\t\ta.prod_cd," +
            "\t\ta.data_dt," +
            "\t\tb.company_name," +
            "\t\tc.`name` " +
            "\t\t) AS t," +
            "(\n" +
            "\tSELECT" +
            "\t\tmerc_id," +
            "\t\tsum( fee ) totalfee," +
            "\t\tprod_cd," +
            "\t\tdata_dt \n" +
            "\tFROM" +
            "\t\tt_datasvs_order_log " +
            "\tWHERE" +
            "\t\tis_fee = '1' " +
            "\t\tAND data_dt = DATE_SUB( CURDATE(), INTERVAL 1 DAY ) \n" +
            "\tGROUP BY" +
            "\t\tmerc_id," +
            "\t\tdata_dt," +
            "\t\tprod_cd \t) AS t2 WHERE\tt.merc_id = t2.merc_id \tAND t2.prod_cd = t.prod_cd" +
            "<if test='mercId!=null and mercId != \"\" '>and t.merc_id = #{mercId} </if>" +
            "</script>")
    List<Map> countMerchantTimes(@Param("mercId") Long mercId);

    /**
     * Lists the merchant's product fees and unit prices with product names, and drops any product
     * code missing from t_web_product.
     */
    @Select("select t.pcode ,t.merc_id,t.deal_fee ,t2.`name` ,t.unit_price FROM t_web_merchant_prod t ,t_web_product t2 " +
            "where merc_id = #{mercId} and t.pcode = t2.pcode")
    List<Map> queryUnitByMercId(@Param("mercId") Long mercId);

    /**
     * Covers data_dt from yesterday through today inclusive, so today's rows count too. When no
     * row matches, SUM gives null rather than zero.
     */
    @Select("<script>select sum(fee) from t_datasvs_order_log where is_fee = '1'  and data_dt BETWEEN DATE_SUB(CURDATE(),INTERVAL 1 DAY) AND curdate()" +
            "<if test='mercId!=null and mercId != \"\" '>and merc_id = #{mercId} </if> " +
            " </script>")
    BigDecimal queryCountYesterDayFee(@Param("mercId") Long mercId);

    /**
     * Works like the response update above but also sets fee from price. Returns the rows changed.
     */
    @Update("UPDATE t_datasvs_order_log SET respons_data = #{responsData},is_fee = #{isFee},fee=#{price},return_at = current_timestamp WHERE merc_id=#{merchantId} and req_seq_id=#{reqSeqId}")
    int updOrderPriceBySuccess(@Param("isFee") Integer isFee,
                               @Param("responsData") String responsData,
                               @Param("reqSeqId") String reqSeqId,
                               @Param("merchantId") Integer merchantId,
                               @Param("price") Integer price
                               );

    /**=========================** 查询账单begin **=========================*/
    List<DatasvsOrderLog> billQuery(@Param("req")BillQueryReq req);

    Integer billCount(@Param("req")BillQueryReq req);

    Integer billFee(@Param("req")BillQueryReq req);

    /**=========================** 查询账单end **=========================*/

    List<BillQueryDto> adminBillQuery(@Param("req")BillQueryReq req);


    List<BillQueryDto> queryByMonthMercId(@Param("mercId")Integer mercId,@Param("yearMonth")String yearMonth);

}
