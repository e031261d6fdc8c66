/*
 * Product queries over t_web_product. One reads every product a merchant is linked to, pairing
 * catalogue columns with the merchant's own terms. The others count and page the whole catalogue
 * with an optional substring filter on name, and both must use the same filter so the page total
 * matches the listed rows. The merchant query returns raw maps keyed by column aliases, while the
 * paging query fills WebProduct beans.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebProduct;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebProductMapper extends MyMapper<WebProduct> {

    /**
     * The inner join keeps only products whose link row for this merchant has the same pcode and
     * pversion, so other versions of a product are left out. testCnt and freeCnt come from the
     * link table rather than the catalogue. use_state and deal_fee have no alias, so each map
     * holds them under their snake_case column names. use_state is not filtered, so inactive links
     * are listed too.
     */
    @Select("SELECT\n" +
            "\ta.id,\n" +
            "\ta.pcode,\n" +
            "\ta.pversion,\n" +
            "\ta.is_show AS isShow,\n" +
            "\ta.state,\n" +
            "\ta.ptype,\n" +
            "\ta.name,\n" +
            "\ta.desci,\n" +
            "\ta.detal,\n" +
            "\ta.head_url AS headUrl,\n" +
            "\ta.bkgroud_url AS bkgroudUrl,\n" +
            "\ta.use_scope useScope,\n" +
            "\ta.use_method AS useMethod,\n" +
            "\ta.data_scale AS dataScale,\n" +
            "\ta.fee_type AS feeType,\n" +
            "\ta.stand_fee AS standFee,\n" +
            "\ta.interface_type AS interfaceType,\n" +
            "\ta.categ_name AS categName,\n" +
            "\ta.is_hot AS isHot,\n" +
            "\ta.test_api AS testApi,\n" +
            "\tb.test_cnt AS testCnt,\n" +
            "\tb.free_cnt AS freeCnt,\n" +
            "\ta.pro_api AS proApi,\n" +
            "\ta.login_show AS loginShow,\n" +
            "\ta.demo_code AS demoCode,\n" +
            "\ta.error_code AS errorCode,\n" +
            "\ta.create_at AS createAt,\n" +
            "\ta.update_at AS updateAt,\n" +
            "\ta.sign_method AS signMethod,\n" +
            "\ta.sign_data AS signData,\n" +
            "\ta.input_exam AS inputExam,\n" +
            "\ta.input_para AS inputPara,\n" +
            "\ta.output_para AS outputPara,\n" +
            "\ta.output_exam AS outputExam,\n" +
            "\tb.use_state,\n" +
            "\tb.deal_fee\n" +
            "FROM\n" +
            "\tt_web_product a\n" +
            "\tINNER JOIN t_web_merchant_prod b ON a.pcode = b.pcode \n" +
            "\tAND a.pversion = b.pversion \n" +
            "WHERE\n" +
            "\tb.merc_id =#{merc_id}")
    List<Map> selectProductByMercId(@Param("merc_id") Integer merc_id);

    /**
     * Uses the same filter as queryProductListPage. A null or empty searchCriteria counts all
     * products; otherwise it counts names containing the text anywhere.
     */
    @Select("<script>SELECT count(*) FROM t_web_product" +
            "<if test='searchCriteria!=null and searchCriteria != \"\" '> WHERE name like  concat('%', #{searchCriteria}, '%') </if></script>")
    int queryProductCount(@Param(value = "searchCriteria") String searchCriteria);

    /**
     * Unlike selectProductByMercId, testCnt and freeCnt here are the product's own values. Results
     * are ordered by id for stable paging, and the LIMIT always applies because both paging
     * arguments are ints.
     */
    @Select("<script>SELECT   a.id,\n" +
            "  a.pcode,\n" +
            "  a.pversion,\n" +
            "  a.is_show AS isShow,\n" +
            "  a.state,\n" +
            "  a.ptype,\n" +
            "  a.name,\n" +
            "  a.desci,\n" +
            "  a.detal,\n" +
            "  a.head_url AS headUrl,\n" +
            "  a.bkgroud_url AS bkgroudUrl,\n" +
            "  a.use_scope useScope,\n" +
            "  a.use_method AS useMethod,\n" +
            "  a.data_scale AS dataScale,\n" +
            "  a.fee_type AS feeType,\n" +
            "  a.stand_fee AS standFee,\n" +
            "  a.interface_type AS interfaceType,\n" +
            "  a.categ_name AS categName,\n" +
            "  a.is_hot AS isHot,\n" +
            "  a.test_api AS testApi,\n" +
            "  a.test_cnt AS testCnt,\n" +
            "  a.free_cnt AS freeCnt,\n" +
            "  a.pro_api AS proApi,\n" +
            "  a.login_show AS loginShow,\n" +
            "  a.demo_code AS demoCode,\n" +
            "  a.error_code AS errorCode,\n" +
            "  a.create_at AS createAt,\n" +
            "  a.sign_method AS signMethod,\n" +
            "  a.sign_data AS signData,\n" +
            "  a.input_exam AS inputExam,\n" +
            "  a.input_para AS inputPara,\n" +
            "  a.output_para AS outputPara,\n" +
            "  a.output_exam AS outputExam,\n" +
            "  a.update_at AS updateAt\n" +
            " FROM  t_web_product a" +
            "<if test='searchCriteria!=null and searchCriteria != \"\" '> WHERE name like  concat('%', #{searchCriteria}, '%') </if>ORDER BY id ASC <if test='firstResult!=null and pageSize != null '>LIMIT #{firstResult},#{pageSize}</if></script>")
    List<WebProduct> queryProductListPage(@Param(value = "firstResult") int firstResult, @Param(value = "pageSize") int pageSize,
                                          @Param(value = "searchCriteria") String searchCriteria);

}
