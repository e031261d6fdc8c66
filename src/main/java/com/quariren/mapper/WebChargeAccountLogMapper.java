/*
 * Reads account charge records from t_web_charge_account_log. It returns the newest records for
 * one merchant, and for admins a searchable, paged list with company names plus a matching count.
 * The list and the count use the same join and the same company-name filter, so the count sizes
 * the list's pages.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebChargeAccountLog;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebChargeAccountLogMapper extends MyMapper<WebChargeAccountLog> {

    /**
     * Returns at most the 20 newest records for the merchant, highest id first.
     */
    @Select("select id, merc_id as mercId, charge_num  as chargeNum , charge_way as chargeWay, charge_fee as chargeFee, create_at as createAt from t_web_charge_account_log " +
            "where merc_id = #{mercId} order by id desc limit 20")
    List<WebChargeAccountLog> selectTopAccountLog(@Param("mercId") Integer mercId);


    /**
     * The left join keeps records that have no merchant row, with a null companyName, but only
     * when no search term is given, because LIKE fails on null. The term may match anywhere in the
     * name. firstResult is a row offset, and both int parameters are never null, so LIMIT is
     * always applied.
     */
    @Select("<script>select a.id,a.merc_id as mercId,a.charge_num as chargeNum,a.charge_way as chargeWay,a.charge_fee as chargeFee,a.create_at as createAt,b.company_name as companyName FROM t_web_charge_account_log a left join t_web_merchant b on  a.merc_id = b.merc_id    " +
            " <if test='searchCriteria!=null and searchCriteria != \"\" '>" +
            " where b.company_name  like  CONCAT('%', #{searchCriteria}, '%') " +
            "</if>" +
            "ORDER BY id DESC " +
            "<if test='firstResult!=null and pageSize != null '>LIMIT #{firstResult},#{pageSize}</if>" +
            "</script>")
    List<Map> selectAccountLogAndCompanyName(@Param("firstResult") int firstResult, @Param("pageSize") int pageSize,@Param("searchCriteria") String searchCriteria);

    /**
     * Counts the log rows that the same search term keeps.
     */
    @Select("<script>SELECT count(*) FROM t_web_charge_account_log a left join t_web_merchant b on  a.merc_id = b.merc_id " +
            " <if test='searchCriteria!=null and searchCriteria != \"\" '>" +
            " where b.company_name  like  CONCAT('%', #{searchCriteria}, '%') " +
            "</if>" +
            "</script>")
    Integer selectCountWebChargeAccountLog(@Param("searchCriteria") String searchCriteria);
}
