/*
 * Fetches a single supplier row by its serve_prd code.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsSupplier;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsSupplierMapper extends MyMapper<DatasvsSupplier> {
    /**
     * Maps every column to DatasvsSupplier. Because the return type is a single object, MyBatis
     * throws if more than one row has the code.
     */
    @Select("select * from t_datasvs_supplier where serve_prd = #{code} ")
    DatasvsSupplier querySupplier(@Param("code") String providerCode);
}
