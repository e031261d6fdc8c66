/*
 * Spring repository for WebMerchant rows, adding no queries beyond those MyMapper declares.
 */
package com.quariren.mapper;

import com.quariren.common.utils.MyMapper;
import com.quariren.entity.WebMerchant;

import org.springframework.stereotype.Repository;

@Repository
public interface WebMerchantMapper extends MyMapper<WebMerchant> {
}
