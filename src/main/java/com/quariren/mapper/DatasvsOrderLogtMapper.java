/*
 * Updates and counts t_datasvs_order_logt, which uses the same merc_id and req_seq_id key as the
 * main order log.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsOrderLogt;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsOrderLogtMapper extends MyMapper<DatasvsOrderLogt> {

    /**
     * Unlike the main log's response update, this one leaves return_at unchanged. Returns the rows
     * changed.
     */
    @Update("UPDATE t_datasvs_order_logt SET respons_data = #{responsData},is_fee = #{isFee} WHERE merc_id=#{merchantId} and req_seq_id=#{reqSeqId}")
    int updateResponsDataByMercIdAndReqSeqId(@Param("isFee") Integer isFee, @Param("responsData") String responsData,
                                             @Param("reqSeqId") String reqSeqId, @Param("merchantId") Integer merchantId);

    /**
     * Counts billed rows for one merchant and product. count(fee) skips rows whose fee is null and
     * gives 0 when no row matches.
     */
    @Select("select ifnull(count(fee),0) FROM t_datasvs_order_logt where is_fee = 1 and merc_id =  #{merc_id} and prod_cd = #{prod_cd} ")
    Integer getTestTimesByMercIdAndProdCd(@Param("merc_id") Integer mercId, @Param("prod_cd") String prodCd);
}
