/*
 * Reads and writes the daily merchant balance table t_datasvs_merchbal and builds call and fee
 * reports from the order and supplier logs. Each day's balance row is derived from the previous
 * day's row, adding today's charges and subtracting yesterday's billed fees, while updateFee
 * debits a balance in place. The balance view is paged by queryMerchantBal, and queryCount applies
 * the same optional date filter so its total sizes those pages.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsMerchbal;
import com.quariren.merchant.to.DeliverVO;
import com.quariren.merchant.to.MerchantInvokeExeclBO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsMerchbalMapper extends MyMapper<DatasvsMerchbal> {

    /**
     * Subtracts debitFee from bal_amt on every row whose merc_id matches, because the filter has
     * no date condition. In SQL a null debitFee turns bal_amt into NULL. Returns the rows changed,
     * so 0 means the merchant has no balance row.
     */
    @Update("UPDATE t_datasvs_merchbal SET bal_amt = bal_amt-#{debitFee} WHERE merc_id=#{merchantId}")
    int updateFee(@Param("merchantId") Integer merchantId, @Param("debitFee") Long debitFee);

    /**
     * Inserts rows dated today from the rows dated yesterday. The new bal_amt is yesterday's
     * bal_amt plus today's charge_fee total minus yesterday's is_fee = 1 fee total, and ifnull
     * turns each missing total into 0: 1000 + 500 − 120 gives 1380. overdraft_amt sums
     * bal_warn_value over the merchant's t_web_merchant rows. Only merchants with a row dated
     * yesterday get a new row, and a null mercId processes all of them.
     */
    @Insert("<script> insert into t_datasvs_merchbal(merc_id,bal_amt,overdraft_amt,data_dt)\n" +
            "select a.merc_id,a.bal_amt + ifnull(b.charge_fee,0) - ifnull(c.out_fee,0) as bal_amt,ifnull(d.overdraft_amt,0) as overdraft_amt,CURDATE() as data_dt\n" +
            "from t_datasvs_merchbal a\n" +
            "  left join (select merc_id ,sum(charge_fee) as charge_fee\n" +
            "             from t_web_charge_account_log\n" +
            "             where date(create_at) = CURDATE()\n" +
            "             group by merc_id\n" +
            "            ) b\n" +
            "    on a.merc_id = b.merc_id\n" +
            "  left join (\n" +
            "              select merc_id,sum(fee) as out_fee from t_datasvs_order_log\n" +
            "              where is_fee = 1 and date(create_at) = SUBDATE(CURDATE(),1)\n" +
            "              group by merc_id\n" +
            "            )c\n" +
            "    on a.merc_id =c.merc_id\n" +
            "left join(\n" +
            "select merc_id, sum(ifnull(bal_warn_value,0)) as overdraft_amt\n" +
            "from t_web_merchant group by merc_id\n" +
            ")d on a.merc_id = d.merc_id \n" +
            "where a.data_dt = SUBDATE(CURDATE(),1)" +
            "<if  test='mercId!=null and mercId != \"\" '>" +
            "        and  a.merc_id = #{mercId}           " +
            " </if> " +
            " </script>")
    int merchantBalByDayTast(@Param("mercId") Long mercId);


    /**
     * Lists v_web_merchant_bal rows, newest data_dt first, and a null or empty dataDt drops the
     * date filter. curPage goes straight into LIMIT as a row offset, not a page number, so page 3
     * of size 10 needs curPage 20. LIMIT is left out when either value is null.
     */
    @Select("<script>SELECT *  FROM  v_web_merchant_bal a" +
            "<if test='dataDt!=null and dataDt != \"\" '> WHERE data_dt = #{dataDt} </if> " +
            "order by data_dt desc " +
            "<if test='curPage!=null and pageSize != null '>LIMIT #{curPage},#{pageSize}</if>" +
            "</script>")
    List<Map<String, Object>> queryMerchantBal(
            @Param("pageSize") Integer pageSize,
            @Param("curPage") Integer curPage,
            @Param("dataDt") String dataDt);


    /**
     * Applies the same optional dataDt filter as queryMerchantBal, so the count matches that
     * query's unpaged result.
     */
    @Select("<script>SELECT count(*) FROM v_web_merchant_bal" +
            "<if test='dataDt!=null and dataDt != \"\" '> WHERE data_dt =  #{dataDt} </if>" +
            "</script>")
    int queryCount(@Param("dataDt") String dataDt);


    /**
     * 调用次数统计
     */
    @Insert("INSERT INTO  `t_datasvs_merchant_invoke_info`( `serve_name`, `fee_amt`, `time_amt`, `data_dt` ,`supp_id`) select   b.serve_name ,sum(IFNULL(a.fee_amt,0)) total_amount , count(a.serve_cd), a.data_dt ,b.supp_id from t_datasvs_supplier_log a ,t_datasvs_supplier b where a.serve_cd = b.serve_prd and (a.state = 'R0000' OR a.state = '0' OR a.state = 'success' OR a.state = '00')  and DATEDIFF(now(),a.data_dt) = 1   GROUP BY a.serve_cd  ")
    int countMerchantInvokeInfo();

    /**
     * 开发者汇总信息
     */
    @Select("select  id,supp_id suppId ,serve_name serveName,(fee_amt/100) feeAmt,time_amt timeAmt,data_dt dataDt from t_datasvs_merchant_invoke_info  where Date(data_dt) between #{startTime} and #{endTime} ")
    List<DeliverVO> queryTotalInvokeInfo(@Param("startTime")String startTime,@Param("endTime") String endTime);

    /**
     * Groups is_fee = '1' order-log rows by merchant, product and day, with data_dt between
     * startTime and endTime inclusive. The inner joins drop orders whose merchant or product code
     * has no match. count counts non-null prod_cd values and totalFee sums fee. A null or empty
     * mercId covers all merchants.
     */
    @Select("<script> select  a.data_dt as time ," +
            " b.company_name as companyName ," +
            "c.`name` , " +
            "count(prod_cd) as count ," +
            "sum(a.fee) as totalFee   from t_datasvs_order_log a ,t_web_merchant b ," +
            "t_web_product c " +
            "where  data_dt BETWEEN #{startTime} AND #{endTime} and a.merc_id = b.merc_id and a.prod_cd = c.pcode " +
            "<if test='mercId!=null and mercId != \"\" '> and a.merc_id =#{mercId} </if>" +
            " and a.is_fee = '1' " +
            "GROUP BY a.merc_id ,a.prod_cd ," +
            "a.data_dt </script>")
    List<MerchantInvokeExeclBO> queryMerchantInvokeInfo(@Param("startTime")String startTime, @Param("endTime")String endTime, @Param("mercId")String mercId);

}
