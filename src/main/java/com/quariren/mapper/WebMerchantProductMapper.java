/*
 * Queries linking merchants to products through t_web_merchant_prod. A merchant's product codes
 * and a single active link serve lookups. A count query and a page query share the same joins and
 * optional name filters, so the total matches the paged rows. Both left join products on pcode
 * plus pversion and merchants on merc_id. Links missing either side still appear unless a filter
 * on that side is given.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebMerchantProduct;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebMerchantProductMapper extends MyMapper<WebMerchantProduct> {

    /**
     * Returns every pcode linked to the merchant regardless of use_state; an unlinked merchant
     * gives an empty list.
     */
    @Select("select pcode from t_web_merchant_prod where merc_id = #{merc_id}")
    List<Integer> selectProductByMercId(@Param("merc_id")Integer merc_id);

    /**
     * where 1=1 lets each optional filter begin with and. Null or empty strings skip that filter,
     * and other strings match anywhere in the name.
     */
    @Select("<script>select count(*) FROM t_web_merchant_prod a left join t_web_product b on a.pcode = b.pcode\n" +
            "           and a.pversion = b.pversion\n" +
            "          left join t_web_merchant c\n" +
            "           on a.merc_id = c.merc_id where 1=1 " +
            "<if test='searchMercName!=null and searchMercName != \"\" '> and c.company_name like  concat('%', #{searchMercName}, '%') </if>" +
            "<if test='searchProdName!=null and searchProdName != \"\" '> and b.name like  concat('%', #{searchProdName}, '%') </if>" +
            "</script>")
    int queryMerchantProductCount(@Param(value = "searchMercName") String searchMercName,
                                       @Param(value = "searchProdName") String searchProdName);

    /**
     * unitPrice comes back as an empty string when unit_price is null, and the newest links come
     * first. firstResult is a row offset, not a page number: page 3 of size 10 needs 20.
     */
    @Select("<script>SELECT  a.id,  a.pcode,  a.pversion, a.merc_id AS mercId, c.company_name AS companyName," +
            " b.name AS name, ifnull(a.unit_price,'') AS unitPrice," +
            " a.fee_type AS feeType, a.stand_fee AS standFee," +
            " a.test_cnt AS testCnt, a.test_src AS testSrc, a.free_cnt AS freeCnt, " +
            " a.deal_fee AS dealFee, a.use_state AS useState," +
            " a.create_at AS createAt,  a.update_at AS updateAt " +
            " FROM  t_web_merchant_prod a left join t_web_product b on a.pcode = b.pcode\n" +
            "    and a.pversion = b.pversion\n" +
            "    left join t_web_merchant c\n" +
            "    on a.merc_id = c.merc_id where 1=1" +
            "<if test='searchMercName!=null and searchMercName != \"\" '> and c.company_name like  concat('%', #{searchMercName}, '%') </if>" +
            "<if test='searchProdName!=null and searchProdName != \"\" '> and b.name like  concat('%', #{searchProdName}, '%') </if>" +
            "ORDER BY id desc <if test='firstResult!=null and pageSize != null '>LIMIT #{firstResult},#{pageSize}</if>" +
            "</script>")
    List<Map> queryMerchantProductList(@Param(value = "firstResult") int firstResult, @Param(value = "pageSize") int pageSize,
                                       @Param(value = "searchMercName") String searchMercName,
                                       @Param(value = "searchProdName") String searchProdName);

    /**
     * Only links with use_state = 1 count, and pid is a String compared with pcode. No active link
     * returns null, and two active rows for the pair make MyBatis throw.
     */
    @Select("select * from `t_web_merchant_prod`"+
            "where `merc_id` = #{mercId} and `pcode` = #{pid} and use_state = 1")
    WebMerchantProduct queryByMidProId(@Param("mercId")Integer mercId, @Param("pid")String pid);
}
