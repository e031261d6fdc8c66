/*
 * Paged lookup of product categories in t_web_prd_catge. A count query and a list query apply the
 * same optional substring filter on categ_name, so page totals line up.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebProCatge;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface WebProCatgeMapper extends MyMapper<WebProCatge> {
    /**
     * A null or empty searchCriteria drops the WHERE clause and counts every category.
     */
    @Select("<script>SELECT count(*) FROM t_web_prd_catge" +
            "<if test='searchCriteria!=null and searchCriteria != \"\" '> WHERE categ_name like  concat('%', #{searchCriteria}, '%') </if></script>")
    int queryProductCategoryCount(@Param(value = "searchCriteria") String searchCriteria);

    /**
     * Aliases map snake_case columns onto WebProCatge properties. Rows come in ascending id, and
     * firstResult is a row offset, so the second page of 15 starts at 15.
     */
    @Select("<script>SELECT  a.id, categ_name AS categName, categ_dedsc AS categDedsc," +
            " categ_cd AS categCd, head_url AS headUrl, back_icon_url AS backIconUrl, back_img_url AS backImgUrl, hot_name AS hotName, home_show AS homeShow," +
            " state, order_id AS orderId, create_at AS createAt, update_at AS updateAt FROM  t_web_prd_catge a" +
            "<if test='searchCriteria!=null and searchCriteria != \"\" '> WHERE categ_name like  concat('%', #{searchCriteria}, '%') </if>ORDER BY id ASC <if test='firstResult!=null and pageSize != null '>LIMIT #{firstResult},#{pageSize}</if></script>")
    List<WebProCatge> queryProductCategoryList(@Param(value = "firstResult") int firstResult, @Param(value = "pageSize") int pageSize,
                                               @Param(value = "searchCriteria") String searchCriteria);

}
