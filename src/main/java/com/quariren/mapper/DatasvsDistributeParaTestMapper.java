/*
 * Gives DatasvsDistributeParaTest rows the inherited MyMapper operations and adds no queries.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.DatasvsDistributeParaTest;

import org.springframework.stereotype.Repository;

@Repository
public interface DatasvsDistributeParaTestMapper extends MyMapper<DatasvsDistributeParaTest> {
}
