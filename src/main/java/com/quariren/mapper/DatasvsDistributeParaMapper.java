/*
 * Counts and lists every row of t_datasvs_distribute_para, so a caller can pair the total with the
 * paged list; other operations come from MyMapper.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsDistributePara;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsDistributeParaMapper extends  MyMapper<DatasvsDistributePara> {

    /**
     * Counts all rows with no filter, so the total matches the unfiltered list below.
     */
    @Select("<script>SELECT count(*) FROM t_datasvs_distribute_para</script>")
    int queryProDistParaCount();


    /**
     * Aliases columns to entity property names, and ordering by id keeps pages stable. Both
     * parameters are primitive int and so are never null, which means LIMIT is always applied.
     * firstResult is a row offset, so 20,10 returns rows 21 to 30.
     */
    @Select("<script>SELECT  a.id, prod_cd AS prodCd, serve_cd AS serveCd, dist_value AS distValue, state AS state, type AS type, create_at AS createAt, update_at AS updateAt  FROM  t_datasvs_distribute_para a ORDER BY id ASC " +
                "<if test='firstResult!=null and pageSize != null '>LIMIT #{firstResult},#{pageSize}</if>" +
            "</script>")
    List<DatasvsDistributePara> queryProDistParaList(@Param("firstResult") int firstResult, @Param("pageSize") int pageSize);


}
