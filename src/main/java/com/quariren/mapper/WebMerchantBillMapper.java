/*
 * MyBatis SQL for merchant bills and balances, on top of what MyMapper<WebMerchantBill> declares.
 * The read queries find bill rows through the merchant tied to a web user. They also compute a
 * balance as the stored daily balance minus the fees logged that day with is_fee = 1. Two write
 * statements act on the month containing yesterday: one deletes those bill rows, and the other
 * rebuilds them from the order log. Running the delete before the insert therefore regenerates the
 * month without duplicate rows.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebMerchantBill;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebMerchantBillMapper extends MyMapper<WebMerchantBill> {


    /**
     * The merchant is resolved through the user's t_web_user row, and up to six bills come back in
     * order of highest id first, which is insertion order rather than the month column. A user
     * with no merc_id matches nothing and yields an empty list.
     */
    @Select("select id, merc_id as mercId, state, month, month_desc as monthDesc, total_amt as totalAmt, " +
            "spend_amt as spendAmt, spend_detail as spendDetail, create_at as createAt, update_at as updateAt " +
            "from t_web_merchant_bill where merc_id = (select merc_id from t_web_user where user_id = #{user_id})" +
            "order by id desc limit 6")
    List<WebMerchantBill> selectLastSixMonths(@Param("user_id")Integer userId);

    /**
     * Month is matched by exact equality with the given Date, so it must equal the stored value.
     * For example, addMerchantBillTast run on the first of a month stores the last day of the
     * previous month. No match returns null, and two matching rows make MyBatis throw for this
     * single-object return.
     */
    @Select("select id, merc_id as mercId, state, month, month_desc as monthDesc, total_amt as totalAmt, " +
            "spend_amt as spendAmt, spend_detail as spendDetail, create_at as createAt, update_at as updateAt " +
            "from t_web_merchant_bill where merc_id = (select merc_id from t_web_user where user_id = #{user_id}) and month = #{month}")
    WebMerchantBill selectByMonth(@Param("user_id")Integer userId, @Param("month")Date month);

    /**
     * Takes today's row in t_datasvs_merchbal and subtracts today's billed fees from the order
     * log. ifnull makes a merchant with no fees subtract 0. Example: a stored 1000 with fees of 30
     * and 20 today gives 950. With no balance row dated today, the result is null.
     */
    @Select("select a.bal_amt  - ifnull(c.out_fee,0) as bal_amt from t_datasvs_merchbal a " +
            "  left join ( " +
            "             select merc_id,sum(fee) as out_fee from t_datasvs_order_log " +
            "              where is_fee = 1 and date(create_at) = CURDATE() " +
            "              group by merc_id " +
            "             )c " +
            "    on a.merc_id =c.merc_id " +
            " where a.data_dt = CURDATE() " +
            "      and a.merc_id = #{merc_id} " +
            " limit 1 ")
    Integer selectMerchantBalance(@Param("merc_id")Integer merc_id);

    /**
     * SUBDATE(CURDATE(),1) is yesterday, so a run on the first of a month targets the month just
     * ended. Clearing those bills lets addMerchantBillTast insert them again.
     */
    @Delete("delete from t_web_merchant_bill where  month(month) = month(SUBDATE(CURDATE(),1))")
    int delMerchantBillTast();

    /**
     * Builds one bill per merchant for the month containing yesterday. The inner query sums fee
     * and counts billed rows per merchant and product, and falls back to prod_cd when
     * t_web_product has no name. total_amt is the balance on the merchant's earliest snapshot day
     * that month; max() only collapses the copies carried by each product row. spend_amt adds the
     * per-product sums. detail is JSON text, e.g.
     * [{"name":"A","cnt":"3","amt":"12"},{"name":"B",...}]. A merchant with no snapshot that month
     * gets a null total_amt.
     */
    @Insert("insert into t_web_merchant_bill (merc_id,month,total_amt,spend_amt,spend_detail)" +
            "select  " +
            " a.merc_id, " +
            " SUBDATE(CURDATE(),1), " +
            " max(ba.bal_amt) as total_amt, " +
            " sum(amt) as spend_amt, " +
            " concat('[',group_concat('{','\"name\":\"',ifnull(b.name,a.prod_cd),'\",\"cnt\":\"',cnt,'\",\"amt\":\"',amt,'\"}'),']') as detail from ( " +
            " select " +
            "   merc_id, " +
            "   prod_cd, " +
            "   sum(fee) as amt, " +
            "   count(1) as cnt " +
            " from t_datasvs_order_log a " +
            "  where is_fee = 1 " +
            "       and month(create_at) = month(SUBDATE(CURDATE(),1)) " +
            " group by merc_id, prod_cd " +
            "  )a left join t_web_product b " +
            "  on a.prod_cd = b.pcode " +
            " left join " +
            " ( " +
            "  select " +
            "   a.merc_id, " +
            "   MIN(a.data_dt) AS DATA_DT " +
            " from t_datasvs_merchbal a " +
            " where month(a.data_dt) = month(SUBDATE(CURDATE(),1)) " +
            " GROUP BY a.merc_id " +
            ")aa on a.merc_id = aa.merc_id left join t_datasvs_merchbal ba on aa.merc_id = ba.merc_id and aa.DATA_DT = ba.data_dt " +
            "group by  a.merc_id ")
    int addMerchantBillTast();

    //查询每日商户余额
    @Select("SELECT" +
            "`a`.`merc_id` AS `merc_id`," +
            "`d`.`company_name` AS `company_name`," +
            "`a`.`data_dt` AS `data_dt`," +
            "(`a`.`bal_amt` - ifnull( `c`.`out_fee`, 0 )) AS `bal_amt` " +
            "FROM(( `t_datasvs_merchbal` `a`" +
            "LEFT JOIN (" +
            "SELECT" +
            "`c`.`merc_id` AS `merc_id`," +
            "`c`.`data_dt` AS `data_dt`," +
            "sum( `c`.`out_fee` ) AS `out_fee` " +
            "FROM(" +
            "SELECT " +
            "`t_datasvs_order_log`.`merc_id` AS `merc_id`," +
            "cast(  `t_datasvs_order_log`.`create_at` AS date ) AS `data_dt`, " +
            "`t_datasvs_order_log`.`fee` AS `out_fee` " +
            "FROM `t_datasvs_order_log` " +
            "WHERE(  `t_datasvs_order_log`.`is_fee` = 1 )" +
            ") `c`" +
            "GROUP BY" +
            "`c`.`merc_id`," +
            "`c`.`data_dt` " +
            ") `c` ON (((`a`.`merc_id` = `c`.`merc_id` ) AND ( `a`.`data_dt` = `c`.`data_dt` )))" +
            ")" +
            "LEFT JOIN  " +
            "`t_web_merchant` `d` ON ((`a`.`merc_id` = `d`.`merc_id` )))" +
            "where a.data_dt = DATE_SUB(CURDATE(),INTERVAL 1 DAY) ")
    List<Map> queryBalanceMap();

    //按运营商统计前一天的计费号码查询次数
    @Select("<script> SELECT count(*) count,\n" +
            "case when json_extract(respons_data->'$.data','$.isp') = '移动' then '移动'\n" +
            "when json_extract(respons_data->'$.data','$.isp') ='联通' then '联通' \n" +
            "when json_extract(respons_data->'$.data','$.isp')='电信' then '电信'\n" +
            "end  AS isp \t" +
            "FROM\n" +
            "\t\tt_datasvs_order_log \n" +
            "\tWHERE\n" +
            "\t\tprod_cd = 'PN0001' \n" +
            "<if  test='mercId!=null and mercId != \"\" '>   and  merc_id = #{mercId} </if> \t\tAND is_fee = 1 \n" +
            "\t\tAND data_dt = DATE_SUB(CURDATE(),INTERVAL 1 DAY) \n" +
            "\tGROUP BY\n" +
            "\t\tjson_extract(respons_data->'$.data','$.isp')  </script>")
    List<Map> queryIspCount(@Param("mercId") Long mercId);
}
