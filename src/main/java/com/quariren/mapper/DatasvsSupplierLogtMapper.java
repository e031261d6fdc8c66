/*
 * Looks up a stored supplier response in t_datasvs_supplier_logt by service code.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsSupplierLogt;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsSupplierLogtMapper extends MyMapper<DatasvsSupplierLogt> {
    /**
     * Returns respons_data from one row with the given serve_cd, with no ordering to decide which
     * row, or null when none matches.
     */
    @Select("select respons_data ResponsData from t_datasvs_supplier_logt where  serve_cd = #{serve_cd}" +
            " limit 1")
    String selectRequestDataByProdAndElements(@Param("serve_cd") String serveCd, @Param("name") String name, @Param("id") String id, @Param("phone") String phone);
}
